/*
 * Probes for a platform helper executable by appending an extension chosen from the os.name
 * prefix, and loads JNI libraries, each reporting success as a boolean.
 */
package Upstream.Utilities;

import java.io.File;

/**
 * Checks for platform-specific executables and JNI libraries.
 *
 */

public class Native {
  public static final String SYSTEM_NAME = System.getProperty("os.name");

  /**
   * On a system that matches none of the three prefixes, this keeps its previous value, empty at
   * first, and initExe returns false.
   */
  public static String exe_ext = "";

  public static boolean initExe(String base) {
    boolean ok = false;
    if (SYSTEM_NAME.startsWith("Mac")) {
      exe_ext = ".MacOS";
      File test_exe = new File(base + exe_ext);
      if (test_exe.exists())
        ok = true;
    }
    else if (SYSTEM_NAME.startsWith("Irix")) {
      exe_ext = ".Irix";
      File test_exe = new File(base + exe_ext);
      if (test_exe.exists())
        ok = true;
    }
    else if (SYSTEM_NAME.startsWith("Windows")) {
      exe_ext = ".EXE";
      File test_exe = new File(base + exe_ext);
      if (test_exe.exists())
        ok = true;
    }
    return ok;
  }

  public static boolean initJNI(String base) {
    boolean ok = false;
    try {
      // loadLibrary maps base to the platform's library file name and searches java.library.path,
      // and a missing library raises UnsatisfiedLinkError, which becomes false.
      System.loadLibrary(base);
      ok = true;
    }
    catch (UnsatisfiedLinkError e) {
      //Library not available; report failure
    }
    return ok;
  }
}
