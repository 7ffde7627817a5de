package Upstream;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Helpers for driving the Swing programs in tests. */
public class TestSupport {

  public interface Action { void run() throws Exception; }

  /** Runs the action on the event thread and waits for it. */
  public static void onEdt(Action action) {
    Throwable[] error = new Throwable[1];
    try {
      SwingUtilities.invokeAndWait(() -> {
        try { action.run(); } catch (Throwable t) { error[0] = t; }
      });
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    if (error[0] != null) throw new RuntimeException(error[0]);
  }

  /** Lets the event thread finish what is queued. */
  public static void settle() {
    onEdt(() -> { });
  }

  public static void waitFor(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
      try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
  }

  public static <T extends Component> List<T> findAll(Container root, Class<T> type, Predicate<T> test) {
    List<T> found = new ArrayList<>();
    for (Component c : root.getComponents()) {
      if (type.isInstance(c) && test.test(type.cast(c))) found.add(type.cast(c));
      if (c instanceof Container) found.addAll(findAll((Container) c, type, test));
    }
    return found;
  }

  public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
    List<T> found = findAll(root, type, test);
    return found.isEmpty() ? null : found.get(0);
  }

  /** The showing window whose title contains the text, waiting for it to appear. */
  public static Window showingWindow(String title) {
    Window[] found = new Window[1];
    waitFor("window " + title, () -> {
      for (Window w : Window.getWindows())
        if (w.isShowing() && title(w).contains(title)) { found[0] = w; return true; }
      return false;
    });
    return found[0];
  }

  static String title(Window w) {
    if (w instanceof Frame) return String.valueOf(((Frame) w).getTitle());
    if (w instanceof Dialog) return String.valueOf(((Dialog) w).getTitle());
    return "";
  }

  /** The text of the message dialog with this title, which is then closed. */
  public static String closeMessage(String title) {
    Window dialog = showingWindow(title);
    JOptionPane pane = find((Container) dialog, JOptionPane.class, p -> true);
    String message = String.valueOf(pane.getMessage());
    onEdt(() -> dialog.dispose());
    return message;
  }

  /** Answers the next modal input dialog with this title from another thread. */
  public static void answer(String title, String text) {
    Thread thread = new Thread(() -> {
      Window dialog = showingWindow(title);
      onEdt(() -> {
        JOptionPane pane = find((Container) dialog, JOptionPane.class, p -> true);
        if (text == null) {
          pane.setValue(JOptionPane.CANCEL_OPTION);
        } else {
          find(pane, JTextField.class, f -> true).setText(text);
          find(pane, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
        }
        dialog.dispose();
      });
    });
    thread.start();
  }

  /** Clicks the showing menu item with this text, in whichever window holds it. */
  public static void clickMenuItem(String text) {
    JMenuItem[] item = new JMenuItem[1];
    waitFor("menu item " + text, () -> {
      for (Window w : Window.getWindows()) {
        JMenuItem i = find(w, JMenuItem.class, m -> m.isShowing() && text.equals(m.getText()));
        if (i != null) { item[0] = i; return true; }
      }
      return false;
    });
    onEdt(() -> item[0].doClick());
  }

  /** Disposes every window left showing, modal dialogs included. */
  public static void closeAll() {
    onEdt(() -> {
      for (Window w : Window.getWindows()) w.dispose();
    });
  }

  /** An SD entry of a bonded C and O, the O at (x2, 0, z2): at 0, 0 the entry has no layout. */
  public static String entry(String title, double x2, double z2) {
    return String.format("%s%n  test%n%n  2  1  0  0  0  0  0  0  0  0999 V2000%n"
        + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0%n"
        + "%10.4f    0.0000%10.4f O   0  0  0  0  0  0  0  0  0  0  0  0%n"
        + "  1  2  1  0  0  0  0%nM  END%n$$$$%n", title, x2, z2);
  }

  public static File write(File file, String text) throws IOException {
    try (FileWriter writer = new FileWriter(file)) {
      writer.write(text);
    }
    return file;
  }
}
