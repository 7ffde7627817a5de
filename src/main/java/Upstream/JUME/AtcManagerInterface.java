/*
 * Contract for objects that collect handles, compare themselves against a handle, clone themselves
 * and render as text or as written output.
 */
package Upstream.JUME;

import java.io.IOException;
import java.io.Writer;

public interface AtcManagerInterface {
  public void add(Object handle);
  public String asString();
  public void writeAssembleOutput(int current_line, String label, Writer writer) throws IOException; 
  public boolean isSame(Object handle);
  public Object clone();
}
