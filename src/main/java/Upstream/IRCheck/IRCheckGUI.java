/*
 * Runs a Swing window with two forms. One form sends a model name, an SD file, a JCAMP-DX file and
 * an optional auxiliary file to a NewModelThread. The other sends a chosen model, two correlation
 * limits, candidate and spectrum files, an output path and a regression flag to a UseModelThread.
 * Widgets and threads sit in static fields, so tests in the package reach them directly, and one
 * instance listens to every button. main must load the native library and find a usable IRData
 * folder before the constructor runs, because the constructor fills the model list from that
 * folder.
 */
package Upstream.IRCheck;

import Upstream.Utilities.CloseableJFrame;
import Upstream.Utilities.Convert;
import Upstream.Utilities.GUI;
import Upstream.Utilities.Native;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The IRCheck window: builds new IR models into IRData and checks candidate structures against a
 * model and an unknown spectrum. Each calculation runs in its own thread, which enables the
 * buttons again when it ends.
 */
public class IRCheckGUI implements ActionListener {
  /**
   * Relative to the working directory; with XPARSYM and BASE_MODEL these name what checkModels and
   * getModels require and what the name check in actionPerformed refuses.
   */
  static final String DATA_DIR   = "IRData";
  static final String XPARSYM    = "xparsym";
  static final String BASE_MODEL = "Base";

  static CloseableJFrame frame = null;
  static int num_mod_res = 0;
  static int num_check_res = 0;

  static JTextField new_name_fld, new_sdf_fld, new_jmp_fld, new_aux_fld, new_status_fld;
  static JButton    new_calc_btn, new_abort_btn;

  static JComboBox  model_combo;
  static JButton    info_btn;
  static JTextField stru_fld, spec_fld, use_sdf_fld, use_jmp_fld, use_out_fld, use_status_fld;
  static JCheckBox  regr_box;
  static JButton    use_calc_btn, use_abort_btn;

  /**
   * Set by each Calculate press; an Abort press reaches the thread held here, which is the last
   * one started from that form.
   */
  static NewModelThread new_thread = null;
  static UseModelThread use_thread = null;

  /**
   * Loads the IRCheck library and checks IRData before the window opens; either failure is shown
   * and ends the program.
   */
  public static void main(String args[]) {
    // error stays null only when both checks pass, and the model check runs only once the library
    // has loaded.
    String error = null;
    if (!Native.initJNI("IRCheck"))
      error = "Error: Can't load the IRCheck library!";
    else if (!IRCheckFiles.checkModels(DATA_DIR, XPARSYM, BASE_MODEL))
      error = new StringBuffer("Error: ").append(DATA_DIR).append(" holds no ").append(XPARSYM)
                .append(" folder or no complete ").append(BASE_MODEL).append(" model!").toString();
    if (error != null) {
      JOptionPane.showMessageDialog(null, error, "Error", JOptionPane.ERROR_MESSAGE);
      // Exit status 1 marks the failed start; no window exists yet at this point.
      System.exit(1);
    }
    new IRCheckGUI();
  }

  IRCheckGUI() {
    frame = new CloseableJFrame("IRCheck");
    frame.exitOnClose(true);

    JPanel new_panel = GUI.newBorderedJPanel("New Model");
    new_panel.setLayout(new BorderLayout());
    // Zero rows with two columns: each addField call adds a label and then its field, so each call
    // fills one new row.
    JPanel fields = new JPanel(new GridLayout(0, 2, 4, 2));
    new_name_fld = addField(fields, "Model Name", "");
    new_sdf_fld  = addField(fields, "Structures (SD file)", "");
    new_jmp_fld  = addField(fields, "Spectra (JCAMP-DX file)", "");
    new_aux_fld  = addField(fields, "Auxiliary File (optional)", "");
    new_panel.add(fields, BorderLayout.CENTER);
    new_calc_btn   = GUI.newBldJButton("Calculate");
    new_abort_btn  = GUI.newBldJButton("Abort", false);
    new_status_fld = GUI.newPlnJTextField("Idle", 24);
    new_panel.add(createRow(new_calc_btn, new_abort_btn, new_status_fld), BorderLayout.SOUTH);

    JPanel use_panel = GUI.newBorderedJPanel("Check Structures");
    use_panel.setLayout(new BorderLayout());
    fields = new JPanel(new GridLayout(0, 2, 4, 2));
    model_combo = GUI.newPlnJComboBox();
    info_btn = GUI.newBldJButton("Info");
    info_btn.addActionListener(this);
    JPanel model_row = new JPanel(new BorderLayout());
    model_row.add(model_combo, BorderLayout.CENTER);
    model_row.add(info_btn, BorderLayout.EAST);
    fields.add(GUI.newPlnJLabel("Model"));
    fields.add(model_row);
    stru_fld    = addField(fields, "Structure Correlation", "0.90");
    spec_fld    = addField(fields, "Spectrum Correlation", "0.40");
    use_sdf_fld = addField(fields, "Candidate Structures (SD file)", "");
    use_jmp_fld = addField(fields, "Unknown Spectrum (JCAMP-DX file)", "");
    use_out_fld = addField(fields, "Output File", "");
    regr_box = GUI.newPlnJCheckBox("Regression");
    fields.add(regr_box);
    use_panel.add(fields, BorderLayout.CENTER);
    use_calc_btn   = GUI.newBldJButton("Calculate");
    use_abort_btn  = GUI.newBldJButton("Abort", false);
    use_status_fld = GUI.newPlnJTextField("Idle", 24);
    use_panel.add(createRow(use_calc_btn, use_abort_btn, use_status_fld), BorderLayout.SOUTH);

    // Runs after model_combo exists and before pack, so the window is sized with the model names
    // already in place.
    updateCombos(true, BASE_MODEL);

    frame.getContentPane().add(new_panel, BorderLayout.NORTH);
    frame.getContentPane().add(use_panel, BorderLayout.CENTER);
    frame.pack();
    GUI.centerOnScreen(frame);
    frame.setVisible(true);
  }

  private JTextField addField(JPanel panel, String label, String text) {
    JTextField field = GUI.newPlnJTextField(text, 24);
    panel.add(GUI.newPlnJLabel(label));
    panel.add(field);
    return field;
  }

  /**
   * Registers this instance on both buttons, so actionPerformed tells them apart only by event
   * source; the status field is read-only because the calculation writes its progress there.
   */
  private JPanel createRow(JButton calc_btn, JButton abort_btn, JTextField status_fld) {
    JPanel row = new JPanel();
    calc_btn.addActionListener(this);
    abort_btn.addActionListener(this);
    status_fld.setEditable(false);
    row.add(calc_btn);
    row.add(abort_btn);
    row.add(status_fld);
    return row;
  }

  /**
   * Refills the model combo box from the complete models in IRData, base model first, and selects
   * model. at_start is true for the first fill when the window is made, false for a refill after
   * a model was built; both read the models as they are on disk.
   */
  static void updateCombos(boolean at_start, String model) {
    String[] models = IRCheckFiles.getModels(DATA_DIR, XPARSYM, BASE_MODEL);
    // The list is rebuilt from scratch, so models deleted or made incomplete on disk drop out of
    // it.
    model_combo.removeAllItems();
    for (int i=0;i<models.length;i++)
      model_combo.addItem(models[i]);
    model_combo.setSelectedItem(model);
  }

  private void showError(String text) {
    JOptionPane.showMessageDialog(frame, text, "Error", JOptionPane.ERROR_MESSAGE);
  }

  /** Both Calculate buttons are disabled while either calculation runs. */
  private void startCalculation(JButton abort_btn, JTextField status_fld, Thread thread) {
    // The other form's Abort is left as it is, so only the form that started the run can abort it;
    // the Calculate buttons are enabled again when the calculation ends.
    new_calc_btn.setEnabled(false);
    use_calc_btn.setEnabled(false);
    abort_btn.setEnabled(true);
    status_fld.setText("Calculation started");
    // The status text is set before start, so any status the thread writes comes after it.
    thread.start();
  }

  public void actionPerformed(ActionEvent evt) {
    Object source = evt.getSource();
    String model;

    if (source == new_calc_btn) {
      // The thread deletes IRData/<name> before it builds, so the base model and xparsym are
      // never offered to it.
      model = new_name_fld.getText().trim();
      // The name is trimmed before this check, and the comparison is case-sensitive.
      if (model.equals("") || model.equals(BASE_MODEL) || model.equals(XPARSYM)) {
        showError(new StringBuffer("Please enter a new model name, other than ")
                    .append(BASE_MODEL).append(" and ").append(XPARSYM).append("!").toString());
        return;
      }
      new_thread = new NewModelThread(model, new_sdf_fld.getText().trim(),
                                      new_jmp_fld.getText().trim(), new_aux_fld.getText().trim());
      startCalculation(new_abort_btn, new_status_fld, new_thread);
    }
    else if (source == new_abort_btn) {
      // In this file the Abort button is enabled only by startCalculation, which runs after
      // new_thread is assigned.
      new_thread.JNIAbortKernel();
    }
    else if (source == use_calc_btn) {
      float stru_corr, spec_corr;
      try {
        stru_corr = Convert.str2float(stru_fld.getText().trim());
        spec_corr = Convert.str2float(spec_fld.getText().trim());
      }
      catch (NumberFormatException ex) {
        // Nothing is started on a parse error, so the buttons keep their state; for example "high"
        // in the structure field ends here.
        showError("The correlations must be numbers!");
        return;
      }
      // The output path comes before the spectrum path in this call, unlike the order of the
      // fields on screen.
      use_thread = new UseModelThread((String)model_combo.getSelectedItem(), stru_corr, spec_corr,
                                      use_sdf_fld.getText().trim(), use_out_fld.getText().trim(),
                                      use_jmp_fld.getText().trim(), regr_box.isSelected());
      startCalculation(use_abort_btn, use_status_fld, use_thread);
    }
    else if (source == use_abort_btn) {
      use_thread.JNIAbortKernel();
    }
    else if (source == info_btn) {
      model = (String)model_combo.getSelectedItem();
      // For example, model Base reads IRData/Base/mod_info, joined with the platform's separator.
      String info = IRCheckInfo.read(new StringBuffer(DATA_DIR).append(File.separator).append(model)
                                       .append(File.separator).append("mod_info").toString());
      JOptionPane.showMessageDialog(frame, info, new StringBuffer("Model ").append(model).toString(),
                                    JOptionPane.INFORMATION_MESSAGE);
    }
  }
}
