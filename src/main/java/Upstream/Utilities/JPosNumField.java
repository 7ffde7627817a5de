/*
 * Text field that checks its content when focus is lost: non-empty text that Convert.isPosInt
 * rejects causes a beep and is cleared, while empty text is left alone.
 */
package Upstream.Utilities;

import java.awt.AWTEvent;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

public class JPosNumField extends JTextField {


  public JPosNumField(int len) {
    super(len);
    // Turning on focus events makes Swing call processFocusEvent even when no listener is
    // attached.
    enableEvents(AWTEvent.FOCUS_EVENT_MASK);
  }

  public JPosNumField(String text) {
    super(text);
    enableEvents(AWTEvent.FOCUS_EVENT_MASK);
  }

  public void processFocusEvent(FocusEvent e) {
    super.processFocusEvent(e);
    
    if (e.getID() == FocusEvent.FOCUS_LOST) {
      String thisString = getText();
      if (thisString.length() < 1) { return; }
      if (!Convert.isPosInt(thisString)) {
        //// Cannot make into a positive integer. Reject field.
        getToolkit().beep();
        setText("");
        repaint();
      }
    }
  }
}
