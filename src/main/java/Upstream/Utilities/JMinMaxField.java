package Upstream.Utilities;

import java.awt.AWTEvent;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * This field is one of a min/max pair. When it loses focus, a positive integer that is out of
 * order with the other field is copied into that field: min 10 with max 5 sets max to 10.
 */
public class JMinMaxField extends JTextField {
  public int thisInt;
  public int thatInt;
  int index;
  boolean isMin; //true if A min field, false if a max
  /**
   * This must be set with setThatField before the field first loses focus, or processFocusEvent
   * throws NullPointerException.
   */
  JMinMaxField that;

  public JMinMaxField(String text, int len, boolean min) {
    super(text, len);
    isMin = min;
    enableEvents(AWTEvent.FOCUS_EVENT_MASK);
  }

  public JMinMaxField(int len, boolean min) {
    super(len);
    isMin = min;
    enableEvents(AWTEvent.FOCUS_EVENT_MASK);
  }

  public JMinMaxField(String text, boolean min) {
    super(text, 3);
    isMin = min;
    enableEvents(AWTEvent.FOCUS_EVENT_MASK);
  }

  public void setThatField(JMinMaxField r) { that = r; }
  
  /**
   * A negative value clears the field, so -1 can mean empty.
   */
  public void setIntText(int i) {
    String s = "";
    if (i >= 0)
      s += i;
    setText(s);
  }
  
  public void processFocusEvent(FocusEvent e) {
    super.processFocusEvent(e);
    
    // Both values are reset on every focus event, and -1 means the field was empty or not read.
    thisInt = -1;
    thatInt = -1;
    
    if (e.getID() == FocusEvent.FOCUS_LOST) {
      
      //// Get Integer in That Field
      String thatString = that.getText();
      if (thatString.length() > 0)
        thatInt = Convert.str2int(thatString);
      
      //// Read This String
      String thisString = getText();
      //Keep from NumberformatException later
      if (thisString.length() > 0) {
        if (Convert.isPosInt(thisString)) {
          thisInt = Convert.str2int(thisString);
          
          //// Check if out of order and update That Field
          if ((Convert.isPosInt(thatString)) && 
              ((isMin) && (thisInt > thatInt) || (!isMin) && (thisInt < thatInt))) {
            thatInt = thisInt;
            String thatIntString = Convert.int2str(thatInt);
            that.setText(thatIntString);
            that.repaint();
          }
        }
        else {
          //// Cannot make into a positive integer. Reject field.
          getToolkit().beep();
          setText("");
          repaint();
        }
      }
    }
  }
}
