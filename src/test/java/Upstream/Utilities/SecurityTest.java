/*
 * Checks the registration gate. isRegistered refuses a missing file, a file with two lines and a
 * four-line file whose key is wrong. register is driven through its dialog from a second thread;
 * it answers a wrong key with an error message and leaves no file behind.
 */
package Upstream.Utilities;

import static Upstream.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** The registration check stays in force: without the right key nothing registers. */
public class SecurityTest {

  @After
  public void stop() {
    closeAll();
  }

  @Test
  public void isRegisteredRefusesAMissingIncompleteOrWrongRegistration() throws Exception {
    File file = File.createTempFile("registration", ".txt");
    // createTempFile only supplies a unique path; deleting the file makes the first check see no
    // registration.
    file.delete();
    Security security = new Security("JUME 1.1", file.getPath());
    assertFalse(security.isRegistered());
    write(file, "Ann\nLab\n");
    assertFalse(security.isRegistered());
    write(file, "Ann\nLab\nBasel\nAAAAAAAAAA\n");
    assertFalse(security.isRegistered());
    file.delete();
  }

  @Test
  public void registerRefusesAWrongKeyAndWritesNothing() throws Exception {
    File file = File.createTempFile("registration", ".txt");
    file.delete();
    Security security = new Security("JUME 1.1", file.getPath());
    boolean[] result = { true };
    // register waits on its dialog, so it runs on the event thread from a separate thread while
    // the test thread fills the fields.
    Thread register = new Thread(() -> onEdt(() -> result[0] = security.register(new JFrame())));
    register.start();

    Window dialog = showingWindow("Register JUME");
    onEdt(() -> {
      List<JTextField> fields = findAll((Container) dialog, JTextField.class, f -> true);
      String[] values = { "Ann", "Lab", "Basel", "AAAAAAAAAA" };
      for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
    });
    // invokeLater rather than onEdt, because the click opens a modal error message that
    // invokeAndWait would wait on; closeMessage reads that message and disposes it.
    SwingUtilities.invokeLater(() -> button(dialog, "Register").doClick());
    assertEquals("This key is not correct!", closeMessage("Error"));
    // Not Yet ends the dialog so register returns false, and the join waits at most 20 seconds.
    SwingUtilities.invokeLater(() -> button(dialog, "Not Yet").doClick());
    register.join(20000);
    assertFalse(result[0]);
    assertFalse(file.exists());
  }

  static AbstractButton button(Window w, String text) {
    return find((Container) w, AbstractButton.class, b -> text.equals(b.getText()));
  }
}
