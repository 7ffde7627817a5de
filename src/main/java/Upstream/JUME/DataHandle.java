/*
 * Observable holder of one object; setObject notifies observers with the new value on every call,
 * even when the value is unchanged, while the constructors notify nobody.
 */
package Upstream.JUME;

import java.util.Observable;

public class DataHandle extends Observable {
  Object handle;

  public DataHandle() { handle = null; }
  public DataHandle(Object _handle) { handle = _handle; }
  public void setObject(Object _handle) { 
    handle = _handle; 
    setChanged();
    notifyObservers(handle);
  }
  public Object getObject() { return handle; }
}
