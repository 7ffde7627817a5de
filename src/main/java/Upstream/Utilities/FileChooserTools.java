/*
 * Wraps a file chooser that starts in the working directory and returns the chosen path as a
 * string, or null when the dialog is not approved. Each call sets the title, initial file and
 * optional extension filter afresh, so one instance can be reused across calls.
 */
package Upstream.Utilities;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

public class FileChooserTools extends JFileChooser
{
    Component parent;

    public FileChooserTools(Component parent)
    { super();
      this.parent=parent;
      String new_path=System.getProperty("user.dir");
      this.setCurrentDirectory(new File(new_path));
    }

    public String show(String title, String btn_txt, String file_name)
    { 
      return(show(title, btn_txt, file_name, null, ""));
    }

    public String show(String title, String btn_txt, String file_name, 
                       String[] extns, String extdesc)
    { String selname=null;
      this.setDialogTitle(title);
      // Clears filters from earlier calls so they do not pile up in the filter list.
      this.resetChoosableFileFilters();
      if(file_name!=null)
        this.setSelectedFile(new File(file_name));
      if(extns!=null)
      { FileFilterTools ext_filter=new FileFilterTools(extns, extdesc);
        this.addChoosableFileFilter(ext_filter);
        this.setFileFilter(ext_filter);
      } 
      // Modal; cancel or error leaves selname null.
      if(this.showDialog(parent, btn_txt)==JFileChooser.APPROVE_OPTION)
        selname=this.getSelectedFile().getPath();
      return(selname);
    }

}
