/*
 * Wraps a JFrame that listens to its own window events and acts only on a close request. It can
 * first send an action event carrying a preset command to one listener, then hides itself and,
 * depending on two flags, disposes of itself and ends the JVM. All other window events are
 * ignored.
 */
package Upstream.Utilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

public class CloseableJFrame extends JFrame implements WindowListener
{ 
    boolean exit_on_close=false, dispose_on_close=false;
    String close_command="";
    ActionListener commander=null;

    public CloseableJFrame()
    { super();
      addWindowListener(this);
    }

    public CloseableJFrame(String title)
    { super(title);
      addWindowListener(this);
    }
    
    /**
     * The close command becomes the action command of the event sent to who when the window is
     * closed.
     */
    public CloseableJFrame(String title, String cmd, ActionListener who)
    { super(title);
      addWindowListener(this);
      this.commander=who;
      this.close_command=cmd;
    }
    
    public void exitOnClose(boolean on)
    { exit_on_close=on;
    }

    public void disposeOnClose(boolean on)
    { dispose_on_close=on;
    }
    
    /**
     * Order matters: the listener runs while the frame still exists, then the frame hides,
     * disposes and exits; with both flags off it is only hidden and can be shown again.
     */
    public void windowClosing(WindowEvent evt)
    { if(commander!=null)
      { ActionEvent cmd_evt=new ActionEvent(this, 
                          ActionEvent.ACTION_PERFORMED,
                          close_command);
        commander.actionPerformed(cmd_evt);
      }
      hide();
      if(dispose_on_close) dispose();
      if(exit_on_close)   System.exit(0);
    }
    
    public void windowOpened (WindowEvent evt)
    {  
    }
    
    public void windowClosed (WindowEvent evt)
    {  
    }
    
    public void windowIconified (WindowEvent evt)
    {
    }
    
    public void windowDeiconified (WindowEvent evt)
    {
    }
    
    public void windowActivated (WindowEvent evt)
    {
    }
    
    public void windowDeactivated (WindowEvent evt)
    {
    }
    
}
