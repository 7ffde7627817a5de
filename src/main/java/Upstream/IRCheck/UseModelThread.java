/*
 * Applies an existing model on a background thread: run calls the native JNIUseIRModel with the
 * model name, the two correlation values, the input SD-file, the output path and the spectrum
 * file, then sorts the text result by prefix. Error results go to a dialog, Calculation stopped
 * becomes the status text, and anything else opens a numbered result window. Unlike the new-model
 * thread, nothing is written to disk here. Afterwards run resets the use-model status field and
 * the buttons of IRCheckGUI.
 */
package Upstream.IRCheck;

import Upstream.Utilities.CloseableJFrame;
import Upstream.Utilities.GUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

class UseModelThread extends Thread {
  float   stru_corr = 0.0f;
  float   spec_corr = 0.0f;
  String  mod     = null;
  String  inp_sdf = null;
  String  out     = null;
  String  inp_jmp = null;
  JTextField field = null;
  /**
   * Selects the upper-case algorithm code in run instead of the lower-case one.
   */
  boolean regr = false;
  static final Color APPLET_COLOR = new Color(204,204,204);

  public native String JNIUseIRModel(String dirname, float ext_score,
                              float mol_prox, String inp_sdf,
                              String out_sdf, String inp_jmp,
                              char format, char algo);
  public native void JNIAbortKernel ();

  UseModelThread(String mod, float stru_corr, float spec_corr, String inp_sdf, String out,
                 String inp_jmp, boolean regr) {
     this.mod      = mod;
     this.stru_corr= stru_corr;
     this.spec_corr= spec_corr;
     this.inp_sdf  = inp_sdf;
     this.out      = out;
     this.inp_jmp  = inp_jmp;
     this.regr     = regr;
  }

  public void run() {
     String result=null, status="Idle";
     char algo, format;

     try{
        algo  = 'l';
        if (regr) algo  = 'L';
        format = '2';

        // stru_corr is passed as ext_score and spec_corr as mol_prox, in that order.
        result = JNIUseIRModel(mod, stru_corr, spec_corr, inp_sdf, out, inp_jmp, format, algo);
        if (result.startsWith("Error")) {
                 JOptionPane.showMessageDialog(IRCheckGUI.frame,result, "Error",JOptionPane.ERROR_MESSAGE);
        } else if (result.startsWith("Calculation stopped")) {
                         status = result;
        } else {
                         displayResult(result);
        }
     }
     catch(Exception ex) {
       System.out.println(ex);
     }
     // Runs after every outcome, including an exception, so the abort button is disabled and both
     // calculate buttons are enabled again; status reverts to Idle except after a stop.
     IRCheckGUI.use_status_fld.setText(status);
     IRCheckGUI.use_status_fld.repaint();
     IRCheckGUI.use_abort_btn.setEnabled(false);
     IRCheckGUI.use_calc_btn.setEnabled(true);
     IRCheckGUI.new_calc_btn.setEnabled(true);
  }

  private void CallbackSpin(String text) {
  }

  private void CallbackShow(String text) {
      IRCheckGUI.use_status_fld.setText(text);
      IRCheckGUI.use_status_fld.repaint();
  }

   private void displayResult(String result) {
        // Uses num_check_res rather than the modeling counter, so check windows are numbered on
        // their own.
        IRCheckGUI.num_check_res++;
        String title = new StringBuffer("IRCheck Result ")
               .append(IRCheckGUI.num_check_res).toString();
        CloseableJFrame frame = new CloseableJFrame(title );

        JTextArea info = new JTextArea(6, 40);
        info.setFont(GUI.FAT_PROP);
        info.setMargin(new Insets(15,25,20,25));
        info.setMinimumSize(new Dimension(240,140));
        info.setEditable(false);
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
