/*
 * Listens for hyperlink activity in the help dialog's editor pane and routes each activated link
 * either to the HTML document's frame handling or to the dialog's page loader.
 */
package Upstream.Utilities;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/** Since HTMLEditorKit does not automatically recognized the frame hyperlink class,
    this class has been added.
 */
class Hyperactive implements HyperlinkListener {

  HelpDialog help_dialog;

  Hyperactive(HelpDialog help_dialog) {
    this.help_dialog = help_dialog;
  }
  
  public void hyperlinkUpdate(HyperlinkEvent event) {
    HyperlinkEvent.EventType type = event.getEventType();
    // Only activation is handled, so entered and exited events are ignored.
    if (type == HyperlinkEvent.EventType.ACTIVATED) {
      JEditorPane pane = (JEditorPane) event.getSource();
      if (event instanceof HTMLFrameHyperlinkEvent) {
        HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) event;
        HTMLDocument doc = (HTMLDocument) pane.getDocument();
        // The document updates the target frame in place instead of replacing the whole page.
        doc.processHTMLFrameHyperlinkEvent(evt);
      }
      else {
        try {
          // With add set to true, the link joins the back history, and any error is printed
          // instead of thrown.
          help_dialog.setPageFromUrl(event.getURL().toExternalForm(), true);
        }
        catch (Throwable t) {
          t.printStackTrace();
        }
      }   
    }
  }
}
