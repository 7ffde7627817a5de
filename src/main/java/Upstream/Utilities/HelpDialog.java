/*
 * Shows HTML help pages in a non-modal dialog, with Top, Back and Forward icon buttons above a
 * read-only editor pane. Page names are joined to a directory and turned into file: URLs. Every
 * load then goes through setPageFromUrl, which also records history and picks the top page, and
 * Hyperactive feeds clicked links into the same method. The history stack keeps the visited URLs
 * and a cursor, so Back moves the cursor down and Forward moves it up, and later entries stay
 * until a new page is pushed.
 */
package Upstream.Utilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class HelpDialog extends JDialog implements ActionListener {

  JEditorPane editorPane;
  JScrollPane scrollPane;
  String base_dir;
  String top_page = null;

  PreUndoStack history_stack = new PreUndoStack(0); //Zero means no size limit
  int history_pos = 0;

  JButton top_button;
  JButton back_button;
  JButton forward_button;

  public HelpDialog(JFrame frame) {
    this(frame, new Dimension(300, 400));
  }

  public HelpDialog(JFrame frame, Dimension preferredSize) {
    super(frame, "Help Dialog", false);
    base_dir = System.getProperty("user.dir");
    JPanel panel = new JPanel();
    // All three buttons start disabled. Top is enabled once a top page is known, and Back once the
    // history holds at least two pages.
    top_button = createImgButton(panel, "Top", false);
    back_button = createImgButton(panel, "Back", false);
    forward_button = createImgButton(panel, "Forward", false);

    editorPane = new JEditorPane();
    editorPane.setEditable(false);
    // Hyperactive hands activated links back to this dialog, so they are loaded and recorded like
    // any other page.
    editorPane.addHyperlinkListener(new Hyperactive(this));

    scrollPane = new JScrollPane(editorPane);
    scrollPane.setPreferredSize(preferredSize);
    scrollPane.setMinimumSize(new Dimension(10, 10));
    getContentPane().add(scrollPane, BorderLayout.CENTER);
    getContentPane().add(panel, BorderLayout.NORTH);
    pack();
  }

  public void setPreferredSize(Dimension preferredSize) {
    scrollPane.setPreferredSize(preferredSize);
  }

  JButton createImgButton(JPanel panel, String name, boolean enabled) {
    // The icon comes from Icons/ under the upper-cased name, so "Back" loads Icons/BACK.GIF, and
    // the name also becomes the tool tip.
    JButton b = GUI.newImgJButton(name, enabled);
    panel.add(b);
    b.addActionListener(this);
    b.setEnabled(enabled);
    return b;
  }

  public void setBaseDir(String base) {
    base_dir = base;
  }

  public void setTopPage(String name) {
    setTopPage(name, base_dir);
  }

  /**
   * With dir "docs" and name "a.html", this gives "docs", the file separator and "a.html", then
   * "file:docs/a.html" where the separator is "/".
   */
  public void setTopPage(String name, String dir) {
    setTopPageInternal(createFullName(name, dir));
  }

  public void setTopPageInternal(String fullName) {
    setTopPageFromUrl(createUrlName(fullName));
  }

  public void setTopPageFromUrl(String url) {
    top_page = url;
    if (!top_button.isEnabled()) {
      top_button.setEnabled(true);
    }
  }

  public void setPage(String name) {
    setPage(name, base_dir);
  }

  public void setPage(String name, String dir) {
    setPageInternal(createFullName(name, dir));
  }

  private void setPageInternal(String fullName) {
    setPageFromUrl(createUrlName(fullName), true);
  }

  public void setPageFromUrl(String url, boolean add) {
    URL page = null;
    // A malformed URL or a failed load is printed and leaves the history and the top page
    // unchanged, though the title has already been set.
    try {
      page = new URL(url);
      setTitle(url);
      editorPane.setPage(page);
      if (add)
        pushOnHistoryStack(url);
      // The first page that loads becomes the top page when none was set before.
      if (top_page == null)
        setTopPageFromUrl(url);
    }
    catch (Exception e) {
      System.out.println(e);
    }
  }

  private String createFullName(String name, String dir) {
    return dir + System.getProperty("file.separator") + name;
  }

  private String createUrlName(String fullName) {
    return "file:" + fullName;
  }

  private void pushOnHistoryStack(Object obj) {
    history_stack.push(obj);
    if (!back_button.isEnabled())
      if (!history_stack.isEmpty())
        back_button.setEnabled(true);
    if (forward_button.isEnabled())
      forward_button.setEnabled(false);
        
  }
      
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == top_button) {
      // Top is recorded like a link, so pushing it drops any forward entries.
      setPageFromUrl(top_page, true);
    }
    else if (e.getSource() == back_button) {
      // pop returns the entry below the cursor: after visiting A then B, Back returns A and leaves
      // B above the cursor for Forward.
      String url = (String) history_stack.pop();
      if (history_stack.isEmpty())
        back_button.setEnabled(false);
      if (!forward_button.isEnabled())
        forward_button.setEnabled(true);
      setPageFromUrl(url, false);
    }
    else if (e.getSource() == forward_button) {
      String url = (String) history_stack.undoPop();
      // Forward is turned off once the cursor reaches the newest entry.
      if (history_stack.isOnTop())
        forward_button.setEnabled(false);
      back_button.setEnabled(true);
      setPageFromUrl(url, false);
    }
  }
}
