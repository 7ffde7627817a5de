/*
 * Checks that FileTools.list prints a directory tree to System.out, one name per line with
 * children indented, by capturing the output in a buffer.
 */
package Upstream.Utilities;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/** The directory helpers. */
public class FileToolsTest {

  @Test
  public void listPrintsEachEntryIndentedByDepth() throws Exception {
    File dir = Files.createTempDirectory("list").toFile();
    new File(dir, "sub").mkdir();
    new File(dir, "sub/inner.txt").createNewFile();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream console = System.out;
    // System.out is restored in finally, so a failure inside list leaves the console intact for
    // later tests.
    System.setOut(new PrintStream(out, true));
    try {
      FileTools.list(dir.getPath());
    } finally {
      System.setOut(console);
    }
    // The temporary tree is deleted before the assertion, so it is removed even if the assertion
    // fails.
    FileTools.deleteAllIncl(dir.getPath());
    assertEquals("sub" + FileTools.SYSTEM_NL + "     inner.txt" + FileTools.SYSTEM_NL, out.toString());
  }
}
