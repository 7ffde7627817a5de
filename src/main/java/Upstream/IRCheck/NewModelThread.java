/*
 * Builds a new model on a background thread: run clears and recreates the folder IRData/<mod>,
 * hands the inputs to the native JNINewModel call and sorts its text result by prefix. A result
 * starting with Error is shown in a dialog, and one starting with Calculation stopped becomes the
 * status text. Any other result is saved to mod_info in the model folder, shown in a numbered
 * window and followed by IRCheckGUI.updateCombos. Whatever the outcome, run resets the new-model
 * status field and the buttons of IRCheckGUI.
 */
package Upstream.IRCheck;

import Upstream.Utilities.CloseableJFrame;
import Upstream.Utilities.FileTools;
import Upstream.Utilities.GUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

class NewModelThread extends Thread {
  static final Color APPLET_COLOR = new Color(204,204,204);
  String mod     = null;
  String inp     = null;
  String jmp     = null;
  String aux     = null;

  /**
   * Relative to the working directory; built once in the constructor from mod.
   */
  String dir_path = null;

  JTextField field = null;

  public native String JNINewModel(String pathname, String inp,
                            String dipol, String jmp,
                            String spz, String moldim,
                            char format, char algo);
  public native void JNIAbortKernel ();

  NewModelThread(String mod, String inp, String jmp, String aux) {
     this.mod      = mod;
     this.inp      = inp;
     this.jmp      = jmp;
     this.aux      = aux;
     this.dir_path = new StringBuffer("IRData").append(File.separator)
                                                     .append(this.mod).toString();
  }

  public void run() {
     String result=null, status="Idle";

     try{
        // Any earlier model of the same name is deleted before the native call starts, so its old
        // data is gone even if this run fails or is stopped.
        if ((new File(dir_path)).exists())
                FileTools.deleteAllIncl (dir_path);
        FileTools.mkdir(dir_path);

        char format = '2'; char algo = 'l';

        result = JNINewModel(mod, inp, "", jmp, aux, "", format, algo);
        if (result.startsWith("Error")) {
                 JOptionPane.showMessageDialog(IRCheckGUI.frame,result, "Error",JOptionPane.ERROR_MESSAGE);
        } else if (result.startsWith("Calculation stopped")) {
                         status = result;
        } else {
                         displayResult(result);
                         IRCheckGUI.updateCombos(false, mod);
        }
     }
     catch(Exception ex) {
       System.out.println(ex);
     }
     // Reached after success, error or exception alike; status stays Idle unless the run was
     // stopped, and both calculate buttons are enabled again.
     IRCheckGUI.new_status_fld.setText(status);
     IRCheckGUI.new_status_fld.repaint();
     IRCheckGUI.new_abort_btn.setEnabled(false);
     IRCheckGUI.new_calc_btn.setEnabled(true);
     IRCheckGUI.use_calc_btn.setEnabled(true);
  }

  private void CallbackSpin(String text) {
  }

  private void CallbackShow(String text) {
      IRCheckGUI.new_status_fld.setText(text);
      IRCheckGUI.new_status_fld.repaint();
  }

   private void displayResult(String result) {
        // The shared counter numbers each result window, so the third result is titled IRCheck
        // Modeling Result 3.
        IRCheckGUI.num_mod_res++;
        String title = new StringBuffer("IRCheck Modeling Result ")
               .append(IRCheckGUI.num_mod_res).toString();
        CloseableJFrame frame = new CloseableJFrame(title );
        String filename = new StringBuffer(dir_path).append(File.separator).append("mod_info").toString();
        IRCheckInfo.write(filename, result);

        JTextArea info = new JTextArea(10, 40);
        info.setFont(GUI.FAT_PROP);
        info.setMargin(new Insets(15,25,20,25));
        info.setEditable(false);
        info.setMinimumSize(new Dimension(340,200));
        info.setBackground(APPLET_COLOR);
        info.append(result);

        frame.getContentPane().add(info,BorderLayout.CENTER);
        frame.disposeOnClose(true);
        frame.setResizable(false);
        frame.pack();
        GUI.locate(IRCheckGUI.frame, frame, GUI.CENTER);
        frame.setVisible(true);
  }
}
