/*
 * Saves and loads a model's text information as a whole file; write replaces any earlier content,
 * and read returns the content with each line ended by a newline, printing any I/O error instead
 * of throwing it.
 */
package Upstream.IRCheck;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class IRCheckInfo {
  public static void write (String filename, String info) {
    FileWriter fw;
    BufferedWriter bw = null;

    try {
      fw = new FileWriter(filename);
      bw = new BufferedWriter(fw);
      bw.write(info);
      bw.close();
    }
    catch (Exception ex) {
      System.out.println(ex);
    }
    finally {
      try { if (bw != null) bw.close(); } catch (IOException ex) { }
    }
  }

  public static String read(String filename) {
    FileReader       fr;
    BufferedReader   br = null;
    String line, info;
    int ret;

    info = "";
    ret = 0;
    File fname = null;
    fname = new File(filename);
    if (fname.exists()) {
      try {
        fr = new FileReader(filename);
        br = new BufferedReader(fr);
        while ( (line = br.readLine()) != null)
          info = new StringBuffer(info).append(line).append("\n").toString();
           br.close();
      }
      catch (Exception ex) {
        System.out.println(ex);
      }
      finally {
        try { if (br != null) br.close(); } catch (IOException ex) { }
      }
    }

    // A missing file, an empty one, or a read that fails before any line yields this fallback
    // text; a file holding one blank line yields a single newline instead.
    if (info.equals(""))
        info = "No information saved for this model!";

    return info;
  }
}
