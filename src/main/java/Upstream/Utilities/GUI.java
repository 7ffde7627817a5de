package Upstream.Utilities;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Utility class for creating GUI classes.
 *
 */
public class GUI {

  public static final int FIELD_COL = 3;

  public static final int FONT_SIZE = 12;

  /**
   * TOP, LEFT, BOTTOM and RIGHT have the same values as the SwingConstants of those names. CENTER
   * (5) does not, since SwingConstants.CENTER is 0. Any value outside 1..5 makes getLoc return the
   * top left corner of the screen.
   */
  public static final byte TOP    = 1;
  public static final byte LEFT   = 2;
  public static final byte BOTTOM = 3;
  public static final byte RIGHT  = 4;
  public static final byte CENTER = 5;

  public static final Font PLAIN_FONT = new Font("SansSerif", Font.PLAIN, FONT_SIZE);
  public static final Font BOLD_FONT  = new Font("SansSerif", Font.BOLD,   FONT_SIZE);
  /**
   * The BIG fonts are double size: 2 * 12 = 24 points.
   */
  public static final Font BIG_FONT   = new Font("SansSerif", Font.BOLD,   FONT_SIZE*2);

  public static final Font SERIF_FONT = new Font("Serif", Font.PLAIN, FONT_SIZE);
  public static final Font BOLD_SERIF = new Font("Serif", Font.BOLD,  FONT_SIZE);
  public static final Font BIG_SERIF  = new Font("Serif", Font.BOLD,  FONT_SIZE*2);

  public static final Font PROP_FONT  = new Font("Monospaced", Font.PLAIN, FONT_SIZE);
  public static final Font FAT_PROP   = new Font("Monospaced", Font.BOLD,  FONT_SIZE);
  public static final Font BIG_PROP   = new Font("Monospaced", Font.BOLD,  FONT_SIZE*2);

  /**
   * Every button, check box and radio button made here reads these two flags, so changing one
   * changes all of them.
   */
  public static final boolean PAINT_FOCUS = false;
  public static final boolean ROLLOVER    = false;

  /**
   * This is a relative file path, so icons are found from the working directory. Names are
   * upper-cased and get ".GIF" added, so "Back" loads "Icons/BACK.GIF".
   */
  static final String ICON_PATH = "Icons/";

  /** Places the second JFrame offset from the first one, kept on the screen. */
  public static void stagger(JFrame this_frame, JFrame that_frame,
                             int x_offset, int y_offset) {
    // The limits come from Toolkit.getScreenSize, so screen insets such as a taskbar are not taken
    // into account.
    Dimension screen_size = this_frame.getToolkit().getScreenSize();

    Point this_loc = this_frame.getLocation();
    Point that_loc = new Point((this_loc.x+x_offset), (this_loc.y+y_offset));//Top left corner

    //Make sure that that frame is on the screen
    Rectangle that_bounds = that_frame.getBounds();
    // The right and bottom edges are clamped before the left and top ones. For a frame larger than
    // the screen the last clamp wins and its top left corner stays visible: with a screen 1024
    // wide and a frame 1200 wide, x becomes -176 and then 0.
    if ((that_loc.x+that_bounds.width) > screen_size.width) //If off right side
      that_loc.x = screen_size.width - that_bounds.width; //Just set to right edge
    if ((that_loc.y+that_bounds.height) > screen_size.height) //If off bottom
      that_loc.y = screen_size.height - that_bounds.height; //Just set to bottom
    if (that_loc.x < 0) that_loc.x = 0;
    if (that_loc.y < 0) that_loc.y = 0;

    that_frame.setLocation(that_loc);
  }

  /** Locates one JFrame in a specified location relative to another. */
  public static void locate(JFrame this_frame, JFrame that_frame, byte orientation) {
    that_frame.setLocation(getLoc(this_frame.getToolkit().getScreenSize(),
                                  this_frame.getBounds(), that_frame.getBounds(), orientation));
  }

  /** Locates a JDialog in a specified location relative to a JFrame. */
  public static void locate(JFrame this_frame, JDialog that_dialog, byte orientation) {
    that_dialog.setLocation(getLoc(this_frame.getToolkit().getScreenSize(),
                                   this_frame.getBounds(), that_dialog.getBounds(), orientation));
  }

  /** Locates a JDialog in a specified location relative to another JDialog. */
  public static void locate(JDialog this_dialog, JDialog that_dialog, byte orientation) {
    that_dialog.setLocation(getLoc(this_dialog.getToolkit().getScreenSize(),
                                   this_dialog.getBounds(), that_dialog.getBounds(), orientation));
  }

  /**
   * The byte constants widen to int here. TOP and BOTTOM place the second window vertically and
   * align left edges. LEFT and RIGHT place it horizontally and align top edges.
   */
  private static Point getLoc(Dimension screen_size,
                              Rectangle this_bounds, Rectangle that_bounds, int orientation) {
    Point that_loc = new Point();
    switch (orientation) {
      case TOP:
        // The test is strict, so exactly enough room does not count. With y = 100 and a height of
        // 100 the result is 0, which is not > 0, so the window goes below instead.
        if ((this_bounds.y-that_bounds.height) > 0) //If room on top ...
          that_loc.y = (this_bounds.y - that_bounds.height);//Put on top edge above this one
        else if (((this_bounds.y+this_bounds.height)+that_bounds.height) < screen_size.height)
          that_loc.y = (this_bounds.y + this_bounds.height); //Put on bottom below this one
        else
          that_loc.y = 0; //Just set to top edge of screen
        that_loc.x = this_bounds.x; //Left corners should be aligned
        break;
      case BOTTOM:
        // BOTTOM tries below first and then above. If neither fits, it is pinned to the bottom of
        // the screen, where TOP falls back to y = 0.
        if (((this_bounds.y+this_bounds.height)+that_bounds.height) < screen_size.height)
          that_loc.y = (this_bounds.y + this_bounds.height); //Put on top below this one
        else if ((this_bounds.y-that_bounds.height) > 0)
          that_loc.y = (this_bounds.y - that_bounds.height); //Put on top above this one
        else
          that_loc.y = (screen_size.height - that_bounds.height); //Just set to bottom of screen
        that_loc.x = this_bounds.x; //Left corners should be aligned
        break;
      case LEFT:
        // LEFT mirrors TOP along x. It prefers the left side, then the right side, then x = 0.
        if ((this_bounds.x-that_bounds.width) > 0) //If room on left of this one ...
          that_loc.x = (this_bounds.x - that_bounds.width); //Put on left edge of this one
        else if (((this_bounds.x+this_bounds.width)+that_bounds.width) < screen_size.width)
          that_loc.x = this_bounds.x + this_bounds.width; //Put on right edge of this one
        else
          that_loc.x = 0; //Just set to left edge of screen
        that_loc.y = this_bounds.y; //Tops corners should be aligned
        break;
      case RIGHT:
        // RIGHT mirrors BOTTOM. It prefers the right side, then the left side, then the right edge
        // of the screen.
        if (((this_bounds.x+this_bounds.width)+that_bounds.width) < screen_size.width)
          that_loc.x = this_bounds.x + this_bounds.width; //Put on right edge of this one
        else if ((this_bounds.x-that_bounds.width) > 0) //If room on left of this one ...
          that_loc.x = (this_bounds.x - that_bounds.width); //Put on left edge of this one
        else
          that_loc.x = (screen_size.width - that_bounds.width); //Just set to right edge of screen
        that_loc.y = this_bounds.y; //Tops corners should be aligned
        break;
      case CENTER:
        // This centres one window on the other with integer division. With x = 100, width 400 and
        // a second window 200 wide: 100 + 200 - 100 = 200.
        that_loc.x = (this_bounds.x+(this_bounds.width/2))  - (that_bounds.width/2);
        that_loc.y = (this_bounds.y+(this_bounds.height/2)) - (that_bounds.height/2);
        break;
      default:
        that_loc.x = that_loc.y = 0;
        // This returns early, so an invalid orientation skips the clamping below.
        return that_loc;//Invalid case, put in top left corner
    }

    //Make sure that dialog is visible
    if ((that_loc.x+that_bounds.width) > screen_size.width) //If off right side
      that_loc.x = screen_size.width - that_bounds.width; //Just set to right edge
    // As in stagger, the left and top clamps run last, so an oversized window keeps its top left
    // corner on screen.
    if ((that_loc.y+that_bounds.height) > screen_size.height) //If off bottom
      that_loc.y = screen_size.height - that_bounds.height; //Just set to bottom
    if (that_loc.x < 0) that_loc.x = 0;
    if (that_loc.y < 0) that_loc.y = 0;

    return that_loc;
  }

  /** Centers a frame on the screen. */
  public static void centerOnScreen(JFrame frame) {
    frame.setLocation(getCenterLoc(frame.getToolkit().getScreenSize(), frame.getSize()));
  }

  /** Centers a dialog on the screen. */
  public static void centerOnScreen(JDialog dialog) {
    dialog.setLocation(getCenterLoc(dialog.getToolkit().getScreenSize(), dialog.getSize()));
  }

  /** Centers a dialog or window on the screen. */
  public static void centerOnScreen(Window dialog) {
    dialog.setLocation(getCenterLoc(dialog.getToolkit().getScreenSize(), dialog.getSize()));
  }

  /** Center a dialog on the top of the screen. */
  public static void centerOnScreenTop(JDialog dialog) {
    Point point = getCenterLoc(dialog.getToolkit().getScreenSize(), dialog.getSize());
    // The horizontal centring is kept; only the top edge is moved to the top of the screen.
    point.y = 0;
    dialog.setLocation(point);
  }

  /**
   * The result is not clamped and goes negative when the window is larger than the screen. A
   * screen of 1280x800 and a dialog of 400x300 give (440, 250).
   */
  private static Point getCenterLoc(Dimension s, Dimension d) {
    int s_w = s.width;
    int s_h = s.height;
    int d_w = d.width;
    int d_h = d.height;
    return new Point((s_w-d_w)/2, (s_h-d_h)/2);
  }

  /** Creates a JLabel with the default font. */
  public static JLabel newBldJLabel() {
    return newBldJLabel("", SwingConstants.LEFT);
  }
  /** Creates a JLabel with the default font and the specified text. */
  public static JLabel newBldJLabel(String label) {
    return newBldJLabel(label, SwingConstants.LEFT);
  }
  /** Creates a JLabel with the default font and the specified text and alignment. */
  public static JLabel newBldJLabel(String label, int alignment) {
    // No font is set, so the label keeps the look-and-feel default font.
    return new JLabel(label, alignment);
  }
  /** Creates a plain font JLabel. */
  public static JLabel newPlnJLabel() {
    return newPlnJLabel("", SwingConstants.LEFT);
  }
  /** Creates a plain font JLabel with the specified text. */
  public static JLabel newPlnJLabel(String label) {
    return newPlnJLabel(label, SwingConstants.LEFT);
  }
  /** Creates a plain font JLabel with the specified text and alignment. */
  public static JLabel newPlnJLabel(String label, int alignment) {
    // Only the style changes to PLAIN. The family and size are copied from the default font, so
    // they follow the look and feel.
    JLabel j_label = new JLabel(label, alignment);
    Font old_font = j_label.getFont();
    String family = old_font.getName();
    int size = old_font.getSize();
    Font new_font = new Font(family, Font.PLAIN, size);
    j_label.setFont(new_font);
    return j_label;
  }
  /** Creates a JLabel with an image. */
  public static JLabel newImgJLabel(String name) {
    // The icon file name is upper-cased; a null name throws NullPointerException here.
    name = name.toUpperCase();
    ImageIcon icon = new ImageIcon(ICON_PATH+name+".GIF");
    JLabel j_label = new JLabel(icon);
    return j_label;
  }

  /** Creates a JTextField. */
  public static JTextField newPlnJTextField() {
    return new JTextField();
  }
  /** Creates a JTextField with the specified text. */
  public static JTextField newPlnJTextField(String text) {
    return new JTextField(text);
  }
  /** Creates a JTextField with the specified number of columns. */
  public static JTextField newPlnJTextField(int columns) {
    return new JTextField(columns);
  }
  /** Creates a JTextField with the specified text and number of columns. */
  public static JTextField newPlnJTextField(String text, int columns) {
    return new JTextField(text, columns);
  }

  /** Creates an empty JPanel inside a titled border with a left-justified title at top. */
  public static JPanel newBorderedJPanel(String title) {
    JPanel j_panel = new JPanel();
    j_panel.setBorder(BorderFactory.createTitledBorder(title));
    // The cast holds because the border just set was made by createTitledBorder.
    TitledBorder border = (TitledBorder)j_panel.getBorder();
    border.setTitlePosition(TitledBorder.TOP);
    border.setTitleJustification(TitledBorder.LEFT);
    return j_panel;
  }

  /** Creates an enabled JButton. */
  public static JButton newBldJButton() {
    return newBldJButton("", true);
  }
  /** Creates an enabled JButton with the specified name. */
  public static JButton newBldJButton(String name) {
    return newBldJButton(name, true);
  }
  /** Creates a JButton with the specified name and enabled state. */
  public static JButton newBldJButton(String name, boolean enabled) {
    // An empty name gives a button with no text.
    JButton button = new JButton(name);
    button.setEnabled(enabled);
    button.setFocusPainted(GUI.PAINT_FOCUS);//Do not paint focus box
    button.setRolloverEnabled(GUI.ROLLOVER);//Do not highlight button when mouse over icon
    return button;
  }

  /** Creates a default JCheckBox. */
  public static JCheckBox newJCheckBox() {
    JCheckBox j_check_box = new JCheckBox();
    j_check_box.setFocusPainted(GUI.PAINT_FOCUS);//Do not paint focus box
    j_check_box.setRolloverEnabled(GUI.ROLLOVER);//Do not highlight button when mouse over icon
    return j_check_box;
  }
  /** Creates a bold JCheckBox with specified label. */
  public static JCheckBox newBldJCheckBox(String label) {
    JCheckBox j_check_box = new JCheckBox(label);
    j_check_box.setFocusPainted(GUI.PAINT_FOCUS);//Do not paint focus box
    j_check_box.setRolloverEnabled(GUI.ROLLOVER);//Do not highlight button when mouse over icon
    return j_check_box;
  }
  /** Creates a plain font JCheckBox with specified label. */
  public static JCheckBox newPlnJCheckBox(String label) {
    JCheckBox j_check_box = new JCheckBox(label);
    Font old_font = j_check_box.getFont();
    String family = old_font.getName();
    int size = old_font.getSize();
    Font new_font = new Font(family, Font.PLAIN, size);
    j_check_box.setFont(new_font);
    j_check_box.setFocusPainted(GUI.PAINT_FOCUS);//Do not paint focus box
    j_check_box.setRolloverEnabled(GUI.ROLLOVER);//Do not highlight button when mouse over icon
    return j_check_box;
  }

  /** Creates a bold JRadioButton with specified label. */
  public static JRadioButton newBldJRadioButton(String label) {
    JRadioButton uds_radio = new JRadioButton(label);
    uds_radio.setFocusPainted(GUI.PAINT_FOCUS);//Do not paint focus box
    uds_radio.setRolloverEnabled(GUI.ROLLOVER);//Do not highlight button when mouse over icon
    return uds_radio;
  }
  /** Creates a plain font JRadioButton with specified label. */
  public static JRadioButton newPlnJRadioButton(String label) {
    JRadioButton uds_radio = new JRadioButton(label);
    Font old_font = uds_radio.getFont();
    String family = old_font.getName();
    int size = old_font.getSize();
    Font new_font = new Font(family, Font.PLAIN, size);
    uds_radio.setFont(new_font);
    uds_radio.setFocusPainted(GUI.PAINT_FOCUS);//Do not paint focus box
    uds_radio.setRolloverEnabled(GUI.ROLLOVER);//Do not highlight button when mouse over icon
    return uds_radio;
  }

  /** Creates an enabled JButton with an image named after the specified name. */
  public static JButton newImgJButton(String name) {
    // The name is used both for the image and as the tool tip.
    return newImgJButton(name, name, true);
  }
  /** Creates a JButton with an image named after the specified name. */
  public static JButton newImgJButton(String name, boolean enabled) {
    return newImgJButton(name, name, enabled);
  }
  /**
   * Creates an enabled JButton with an image named after the image name and
   * tool tip set to specified tip.
   */
  public static JButton newImgJButton(String name, String tip) {
    return newImgJButton(name, tip, true);
  }
  /**
   * Creates a JButton with an image named after the image name and
   * tool tip set to specified tip.
   */
  public static JButton newImgJButton(String name, String tip, boolean enabled) {
    // Only the image name is upper-cased; the tool tip keeps the name as passed.
    name = name.toUpperCase();
    ImageIcon icon = new ImageIcon(ICON_PATH+name+".GIF");
    JButton button = new JButton(icon);
    button.setToolTipText(tip);
    button.setEnabled(enabled);
    button.setFocusPainted(GUI.PAINT_FOCUS);//Do not paint focus box
    button.setRolloverEnabled(GUI.ROLLOVER);//Do not highlight button when mouse over icon
    return button;
  }

  /** Creates an enabled, selected JToggleButton with an image named after the image name. */
  public static JToggleButton newImgJToggleButton(String name, boolean list_first) {
    // This always builds a selected and enabled button.
    return newImgJToggleButton(name, list_first, true);
  }
  /**
   * Creates a JToggleButton with an image named after the image name; the name is used
   * as tool tip if list_first is set, and selected sets both selection and enabled state.
   */
  public static JToggleButton newImgJToggleButton(String name, boolean list_first,
                                                  boolean selected) {
    // The tool tip keeps the original case of the name, while the image file uses the upper-cased
    // name.
    String image_name = name.toUpperCase();
    ImageIcon icon = new ImageIcon(ICON_PATH+image_name+".GIF");
    JToggleButton button = new JToggleButton(icon, selected);
    if (list_first) {
      button.setToolTipText(name);
    }
    // Enabled follows selected, so an unselected button is also disabled.
    button.setEnabled(selected);
    button.setFocusPainted(GUI.PAINT_FOCUS);//Do not paint focus box
    button.setRolloverEnabled(GUI.ROLLOVER);//Do not highlight button when mouse over icon
    return button;
  }

  /** Creates an empty, plain JComboBox. */
  public static JComboBox newPlnJComboBox() {
    // As with the labels, only the style changes; the default family and size are kept.
    JComboBox combo_box = new JComboBox();
    Font old_font = combo_box.getFont();
    String family = old_font.getName();
    int size = old_font.getSize();
    Font new_font = new Font(family, Font.PLAIN, size);
    combo_box.setFont(new_font);
    return combo_box;
  }
  /** Creates a plain JComboBox from array. */
  public static JComboBox newPlnJComboBox(Object[] array) {
    JComboBox combo_box = new JComboBox(array);
    Font old_font = combo_box.getFont();
    String family = old_font.getName();
    int size = old_font.getSize();
    Font new_font = new Font(family, Font.PLAIN, size);
    combo_box.setFont(new_font);
    return combo_box;
  }
  /** Creates a bold JComboBox. */
  public static JComboBox newBldJComboBox() {
    // No font is set, so the default font of the look and feel is used.
    return new JComboBox();
  }
  /** Creates a bold JComboBox from array. */
  public static JComboBox newBldJComboBox(Object[] array) {
    return new JComboBox(array);
  }

  /**
   * Creates an empty JTabbedPane with default (JTabbedPane.TOP) tab placement.
   */
  public static JTabbedPane newBldJTabbedPane() {
    return new JTabbedPane();
  }
  /**
   * Creates an empty JTabbedPane with specified tab placement.
   */
  public static JTabbedPane newBldJTabbedPane(int placement) {
    // The placement must be a SwingConstants side (TOP, BOTTOM, LEFT or RIGHT); other values make
    // JTabbedPane throw IllegalArgumentException.
    return new JTabbedPane(placement);
  }

  /** Creates a JMenu with the specified name. */
  public static JMenu newBldJMenu(String name) {
    return new JMenu(name);
  }

  /** Creates a JMenuItem with the specified name. */
  public static JMenuItem newBldJMenuItem(String name) {
    return new JMenuItem(name);
  }
}
