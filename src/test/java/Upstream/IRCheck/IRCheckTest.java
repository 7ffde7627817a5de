/*
 * Starts the real IRCheck window once for all tests and drives it by setting fields and clicking
 * buttons on the event thread. A calculation counts as ended once both Calculate buttons are
 * enabled again. The tests share that one window, its static fields and the IRData folder in the
 * working directory, so each test leaves the fields usable for the next. Every model a test
 * creates carries the TestModel prefix, so start and stop can delete them.
 */
package Upstream.IRCheck;

import static Upstream.TestSupport.*;
import static org.junit.Assert.*;

import Upstream.Utilities.FileTools;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The IRCheck jobs, driven through IRCheckGUI as main starts it. */
public class IRCheckTest {
  static final String MODEL = "TestModel";

  @BeforeClass
  public static void start() throws Exception {
    // Clears models left by an earlier run before main reads IRData into the model list.
    removeTestModels();
    IRCheckGUI.main(new String[0]);
    waitFor("IRCheck window", () -> IRCheckGUI.frame.isShowing());
  }

  @AfterClass
  public static void stop() throws Exception {
    closeAll();
    removeTestModels();
  }

  static void removeTestModels() throws Exception {
    // A prefix match, so TestModel2 and TestModel3 are deleted too.
    for (String name : new File("IRData").list())
      if (name.startsWith(MODEL)) FileTools.deleteAllIncl("IRData/" + name);
  }

  static void idle() {
    // startCalculation disables both Calculate buttons, so both being enabled means no calculation
    // is running.
    waitFor("calculation end", () -> IRCheckGUI.new_calc_btn.isEnabled() && IRCheckGUI.use_calc_btn.isEnabled());
    settle();
  }

  static void buildModel(String name, String structures, String spectra) {
    onEdt(() -> {
      IRCheckGUI.new_name_fld.setText(name);
      IRCheckGUI.new_sdf_fld.setText(structures);
      IRCheckGUI.new_jmp_fld.setText(spectra);
      // The auxiliary field is left as it is.
      IRCheckGUI.new_calc_btn.doClick();
    });
  }

  @Test
  public void startsWithTheBaseModel() {
    assertEquals("Base", IRCheckGUI.model_combo.getItemAt(0));
    assertEquals("Idle", IRCheckGUI.new_status_fld.getText());
  }

  @Test
  public void aNewModelIsListedAndItsInfoShown() {
    buildModel(MODEL, "IRData/Base/mol_form", "IRData/Base/jcamp_data");
    idle();
    showingWindow("IRCheck Modeling Result");
    assertEquals(MODEL, IRCheckGUI.model_combo.getSelectedItem());
    assertTrue(IRCheckFiles.completeModel("IRData/" + MODEL, "mol_form", "jcamp_data"));

    // The info dialog is modal, and showMessageDialog does not return until it is dismissed, so
    // the click is started on its own thread and this thread stays free to read the message.
    new Thread(() -> onEdt(() -> IRCheckGUI.info_btn.doClick())).start();
    assertTrue(closeMessage("Model " + MODEL).contains("Structures:  3"));
  }

  /** Checks the candidates against the Base model and the unknown spectrum, into a new file. */
  static File checkCandidates() throws Exception {
    // The file already exists, empty, before the run writes to it.
    File out = File.createTempFile("ircheck", ".irk");
    out.deleteOnExit();
    onEdt(() -> {
      IRCheckGUI.model_combo.setSelectedItem("Base");
      IRCheckGUI.use_sdf_fld.setText("src/test/data/candidates.sdf");
      IRCheckGUI.use_jmp_fld.setText("src/test/data/unknown.jdx");
      IRCheckGUI.use_out_fld.setText(out.getPath());
      IRCheckGUI.use_calc_btn.doClick();
    });
    idle();
    return out;
  }

  /** Presses Abort, as a user would, once the status field shows this text. */
  static void abortAt(JTextField status, JButton abort, String text) {
    status.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        // setText replaces the document text by a remove and then an insert, so insertUpdate is
        // where the full new text appears.
        if (!status.getText().equals(text)) return;
        // Fires once: later status changes, including those of later runs, press nothing.
        status.getDocument().removeDocumentListener(this);
        ButtonModel click = abort.getModel();
        // Releasing an armed, pressed button model fires its action, which reaches actionPerformed
        // as a mouse click would.
        click.setArmed(true);
        click.setPressed(true);
        click.setPressed(false);
      }
      public void removeUpdate(DocumentEvent e) { }
      public void changedUpdate(DocumentEvent e) { }
    });
  }

  @Test
  public void checkingCandidatesWritesOneRankLineEachAndNamesTheBest() throws Exception {
    File out = checkCandidates();
    showingWindow("IRCheck Result");
    List<String> lines = Files.readAllLines(out.toPath());
    // Four candidates give four lines, one each.
    assertEquals(4, lines.size());
    // the unknown is an ethanol spectrum: the Ethanol candidate matches the Base model's ethanol
    assertTrue(lines.get(1), lines.get(1).matches("0 0\\.9\\d+ Ethanol"));
    assertTrue("toluene has no model structure of its composition", lines.get(2).startsWith("2 "));
  }

  @Test
  public void badInputIsRefusedAndTheButtonsComeBack() {
    // The name check shows a modal error on the event thread, so this click also runs from another
    // thread.
    new Thread(() -> buildModel("Base", "IRData/Base/mol_form", "IRData/Base/jcamp_data")).start();
    assertTrue(closeMessage("Error").contains("new model name"));
    buildModel(MODEL + "2", "missing.sdf", "IRData/Base/jcamp_data");
    // The window does not check the files, so this error appears only after the calculation has
    // started, and idle then waits for it to end.
    assertTrue(closeMessage("Error").contains("Can't open structure file missing.sdf"));
    idle();
    assertFalse(IRCheckGUI.new_abort_btn.isEnabled());

    onEdt(() -> {
      IRCheckGUI.stru_fld.setText("high");
      IRCheckGUI.use_calc_btn.setEnabled(true);
    });
    new Thread(() -> onEdt(() -> IRCheckGUI.use_calc_btn.doClick())).start();
    assertTrue(closeMessage("Error").contains("must be numbers"));
    // Restores the default so later tests that check candidates can parse it.
    onEdt(() -> IRCheckGUI.stru_fld.setText("0.90"));
  }

  @Test
  public void abortStopsBothCalculations() throws Exception {
    abortAt(IRCheckGUI.new_status_fld, IRCheckGUI.new_abort_btn, "Structure 1 of 3");
    buildModel(MODEL + "3", "IRData/Base/mol_form", "IRData/Base/jcamp_data");
    idle();
    assertEquals("Calculation stopped by user!", IRCheckGUI.new_status_fld.getText());
    // The aborted model is left incomplete, so getModels would not list it.
    assertFalse(IRCheckFiles.completeModel("IRData/" + MODEL + "3", "mol_form", "jcamp_data"));

    // an Abort while the spectra are read comes too late for that model and stops nothing after it
    abortAt(IRCheckGUI.new_status_fld, IRCheckGUI.new_abort_btn, "Reading spectra");
    buildModel(MODEL + "3", "IRData/Base/mol_form", "IRData/Base/jcamp_data");
    idle();
    abortAt(IRCheckGUI.use_status_fld, IRCheckGUI.use_abort_btn, "Candidate 1 of 4");
    // Aborting at the first of four candidates leaves one line in the output file.
    File out = checkCandidates();
    assertEquals("Calculation stopped by user!", IRCheckGUI.use_status_fld.getText());
    assertEquals("the first candidate is written", 1, Files.readAllLines(out.toPath()).size());
    assertTrue(IRCheckGUI.use_calc_btn.isEnabled());
  }
}
