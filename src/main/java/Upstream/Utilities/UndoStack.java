/*
 * Keeps a bounded history of objects for undo and redo, optionally as serialized deep copies. push
 * stores a state just above current, discarding whatever was at or above that index, and drops the
 * oldest entry once more than max_stack are held; pop walks current back and undoPop walks it
 * forward again.
 */
package Upstream.Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.NoSuchElementException;
import java.util.Vector;

public class UndoStack {
    Vector stack;
    /**
     * Index of the entry pop returns next; -1 when nothing is left to pop.
     */
    int current;
    int top;
    int count;
    int max_stack;
    
    public UndoStack() {
        stack = new Vector();
        current = -1;
        top = 0;
        count = 0;
        max_stack = 10;
    }
    
    public UndoStack(int max_stack) {
        stack = new Vector();
        current = -1;
        top = 0;
        count = 0;
        this.max_stack = max_stack;
    }
    
    public final boolean isEmpty() { return current == -1; }
    
    public final boolean isOnTop() { return current == top - 1; }
    
    /**
     * Appends after the last entry without moving current or top, so a later push discards it.
     */
    public void setForUndo(Object obj, boolean deep) {
        Object obj2;
        if (deep) {
            obj2 = deepClone(obj);
        } else {
            obj2 = obj;
        }
        stack.addElement(obj2);
    }
    
    public void push(Object obj, boolean deep) {
        Object obj2;
        if (deep) {
            obj2 = deepClone(obj);
        } else {
            obj2 = obj;
        }
        current++;
        top = current + 1;
        stack.setSize(current);
        stack.addElement(obj2);
        // At most one entry is dropped per push: with max_stack 10, the eleventh push removes
        // index 0 and current and top fall back to 9 and 10.
        if (stack.size() > max_stack) {
            stack.removeElementAt(0);
            current--;
            top--;
        }
    }
    
    public Object undoPop() {
        Object obj = null;
        try {
            // With entries [A, B, C] after three pops (current -1), undoPop returns B, then C,
            // then null.
            if (current + 2 < stack.size()) {
                current++;
                obj = stack.elementAt(current + 1);
            }
        } catch (NoSuchElementException e) {
        }
        return obj;
    }
    
    public Object pop() {
        Object obj = null;
        try {
            if (current >= 0) {
                obj = stack.elementAt(current);
                current--;
            }
        } catch (NoSuchElementException e) {
        }
        return obj;
    }
    
    /**
     * Serialization round trip in memory, so obj and all it references must be Serializable; on
     * any failure the error is printed and null is returned, which push then stores.
     */
    public static Object deepClone(Object obj) {
        Object obj2 = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
            ObjectOutputStream out = new ObjectOutputStream(baos);
            out.writeObject(obj);
            out.flush();
            out.close();
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream in = new ObjectInputStream(bais);
            obj2 = in.readObject();
            in.close();
        } catch (Exception e) {
            System.out.println(e);
        }
        return obj2;
    }
}
