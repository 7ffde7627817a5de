package Upstream.Utilities;

import static org.junit.Assert.*;

import org.junit.Test;

/** The redo end of the undo stack that the editor's Undo and Redo rest on. */
public class UndoStackTest {

  @Test
  public void redoAtTheNewestStateGivesNothing() {
    UndoStack stack = new UndoStack();
    stack.push("first", false);
    stack.setForUndo("current", false);
    assertNull(stack.undoPop());
    assertEquals("first", stack.pop());
    assertEquals("current", stack.undoPop());
  }
}
