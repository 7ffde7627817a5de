package Upstream.Utilities;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * current is the index of the entry being shown, and -1 when nothing has been pushed. Pushing A,
 * B, C and popping once shows B; pushing D then gives [A, B, D].
 */
class PreUndoStack {
  Vector stack;
  int max_size;
  int current;

  PreUndoStack(int max) {
    max_size = max;
    stack = new Vector(10);
    current = (-1);
  }

  /**
   * This is true while there is no earlier entry to go back to, even if one entry is stored.
   */
  boolean isEmpty() {
    if (current <= 0)
      return true;
    else
      return false;
  }

  boolean isOnTop() {
    if (current == (stack.size()-1))
      return true;
    else
      return false;
  }

  void push(Object item) {
    current++;
    // Truncating to current discards the entries that were popped past, before the new item is
    // added.
    stack.setSize(current); //Remove all element that were undone
    stack.addElement(item);
    // With a limit, the oldest entry is dropped and current shifts down so it still points at the
    // new item.
    if (max_size > 0) //Allow a zero size to indicate that there is no limit
      if (stack.size() > max_size) { //Remove old objects if needed
        stack.removeElementAt(0);
        current--;
      }
  }

  Object pop() {
    Object item = null;
    try {
      // At the first entry, or with none, nothing moves and null is returned.
      if (current > 0) {
        item = stack.elementAt(current-1);
        current--;
      }
    }
    catch (NoSuchElementException e) {
    }
    return item;
  }

  Object undoPop() { //Just like pop above but current increases
    Object item = null;
    try {
      // At the newest entry nothing moves and null is returned.
      if (current+1 < stack.size()) {
        current++;
        item = stack.elementAt(current);
      }
    }
    catch (NoSuchElementException e) {
    }
    return item;
  }
}
