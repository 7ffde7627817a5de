/*
 * Builds an index for an SD-file on a background thread through the native JNICreateIndex and
 * reports the outcome to a StructureDisplay. A positive result is the structure count, zero means
 * an empty file, and negative values are error codes that getErrString turns into dialog text.
 */
package Upstream.JUME;

import javax.swing.JOptionPane;

public class IndexThread extends Thread
{
  String sdf_name = null;
  StructureDisplay struc_disp = null;

  public static native long JNICreateIndex(String sdf_name);

  public IndexThread(StructureDisplay struc_disp, String name) {
    this.struc_disp = struc_disp;
    sdf_name = name;
  }

  public void run()
  {
    long result = JNICreateIndex (sdf_name);
    if (result < 0) {
      JOptionPane.showMessageDialog(null, getErrString(result),
				    "Error", JOptionPane.ERROR_MESSAGE);
    } else if (result == 0) {
      JOptionPane.showMessageDialog(null, "Error: SD-file "+sdf_name+" is empty",
				    "Error", JOptionPane.ERROR_MESSAGE);
    } else {
      // Both the minimum and the total counts get the result; a frame titled Sample becomes
      // "Sample   250 structures" for a result of 250.
      struc_disp.min_structures =
      struc_disp.num_structures = (int)result;
      if (struc_disp.frame != null) {
        String title = struc_disp.frame.getTitle();
        struc_disp.frame.setTitle(title+"   "+result+" structures");
      }
      if (struc_disp.next_page != null) {
	struc_disp.next_page.setEnabled(true);
	struc_disp.last_page.setEnabled(true);
      }
    }
  }

  private String getErrString(long err)
  {
    String s;

    switch((int)err) {
    case -1:
	s = "Error: Not enough memory";
	break;
    case -2:
	s = "Error: Can't open sd-file";
	break;
    case -3:
	s = "Error: Can't open index file";
	break;
    case -4:
	s = "Error: Can't write to index file";
	break;
    case -10:
	s = "Error: JNI environment not defined";
	break;

    // Codes without their own text, such as -5, give "Error in index file. Code: -5".
    default:
	s = new StringBuffer("Error in index file. Code: ")
                .append(err).toString();
        break;

    }

    return(s);
  }

  private void CallbackSpin (String s)
  {
  }

  private void CallbackShow (String s)
  {
    System.out.println (s);
  }
}
