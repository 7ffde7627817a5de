/*
 * Locates model subdirectories under a directory, where a model counts as complete when its folder
 * holds entries named mol_form and jcamp_data, as tested by completeModel. countModels counts
 * complete subdirectories other than xparsym, and getModels uses that count to size an array that
 * it fills with base_model first and the other complete models after it. checkModels tells whether
 * an xparsym subdirectory and a complete base_model subdirectory both exist. deleteFile removes
 * one file by path.
 */
package Upstream.IRCheck;

import java.io.File;

public class IRCheckFiles {
  public static String[] getModels (String directory,
                                    String xparsym, String base_model)
  {
    int  num, match;
    String hlp_dir ;

    // countModels includes base_model when it is complete, while the loop below skips it and
    // writes from slot 1, so the array fits exactly when base_model is a complete subdirectory,
    // which checkModels confirms; for example complete base, m1 and m2 plus xparsym give num 3 and
    // the array [base, m1, m2].
    num = countModels (directory,xparsym);
    String[] models = new String [num];

    String[] list = (new File(directory)).list();
    match = 0;
    models[0] = base_model;
    for (int i=0;i<list.length;i++) {
      hlp_dir = new StringBuffer(directory).append(File.separator)
                                           .append(list[i]).toString();
      if ( (new File(hlp_dir)).isDirectory() &&
           ( !list[i].equals(xparsym) ) &&
           ( !list[i].equals(base_model) ) &&
           ( completeModel (hlp_dir,"mol_form","jcamp_data")) ) {
        match++;
        models[match] = list[i];
      }
    }
    return models;
  }

  public static int countModels (String directory,String xparsym) {
        int  num;
        String dir_path ;

        num = 0;
        String[] list = (new File(directory)).list();
        for (int i=0;i<list.length;i++) {
           dir_path = new StringBuffer(directory).append(File.separator)
                                                 .append(list[i]).toString();
           if ((new File(dir_path)).isDirectory() && ( !list[i].equals(xparsym) )
                && (completeModel (dir_path,"mol_form","jcamp_data")))
                        num++;
        }
        return num;
  }/*end countModels*/

  public static boolean checkModels (String directory,
                                     String xparsym, String base_model) {
      boolean bas_chk = false, xpr_chk = false, retcheck = false;
      String dir_path;

      File fname = new File(directory);
      if (!fname.exists()) return retcheck;

      String[] list = fname.list();
      for (int i=0;i<list.length;i++) {
        dir_path = new StringBuffer(directory).append(File.separator)
                                              .append(list[i]).toString();
        if ((new File(dir_path)).isDirectory() ) {
          // The xparsym folder only has to exist as a directory, while base_model must also be
          // complete.
          if ( list[i].equals(xparsym) )
             xpr_chk = true;
          else if (list[i].equals(base_model) &&
                (completeModel (dir_path,"mol_form","jcamp_data")))
             bas_chk = true;
        }
      }
      if ((bas_chk==true) && (xpr_chk==true)) retcheck = true;
      return retcheck;
  }/*end checkModels*/

  public static boolean completeModel (String dir_name,
                                        String d_vec, String descr_dat) {
    boolean descr_dat_chk = false , retcheck = false;
    String dir;

    dir = new StringBuffer(dir_name).append(File.separator).append(d_vec).toString();
    File fd_vec = new File(dir);
    // exists() accepts either a file or a directory under each name.
    if ( fd_vec.exists() )
        retcheck = true;

    dir = new StringBuffer(dir_name).append(File.separator).append(descr_dat).toString();
    File fdescr_dat = new File(dir);
    if ( fdescr_dat.exists()  )
        descr_dat_chk = true;

    if ( (retcheck) && (descr_dat_chk) )
       return true;
    return false;
  }//end completeModel

public static boolean deleteFile(String file_name) {
  File fname = new File(file_name);
  if (!fname.exists()) return false;
  // The result of delete() is ignored, so true means only that the path existed.
  fname.delete();
  return true;
}
}
