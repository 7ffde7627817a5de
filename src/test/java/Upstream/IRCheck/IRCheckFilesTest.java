/*
 * Builds a throwaway IRData-like folder step by step, checking when checkModels accepts it and
 * which folders getModels lists, and in what order; model makes a folder with mol_form and, when
 * complete, jcamp_data.
 */
package Upstream.IRCheck;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** The model directory rules that IRCheck's start and its model list rest on. */
public class IRCheckFilesTest {

  static File model(File dir, String name, boolean complete) throws Exception {
    File model = new File(dir, name);
    model.mkdir();
    new File(model, "mol_form").createNewFile();
    // Calling model again on an existing folder only adds the missing file, which is how Base is
    // completed below.
    if (complete) new File(model, "jcamp_data").createNewFile();
    return model;
  }

  @Test
  public void onlyCompleteModelsCountAndTheBaseModelComesFirst() throws Exception {
    File dir = Files.createTempDirectory("irdata").toFile();
    String path = dir.getPath();
    // A folder that does not exist fails the check.
    assertFalse(IRCheckFiles.checkModels(path + "/missing", "xparsym", "Base"));
    new File(dir, "xparsym").mkdir();
    model(dir, "Base", false);
    assertFalse("the base model lacks its spectra", IRCheckFiles.checkModels(path, "xparsym", "Base"));
    model(dir, "Base", true);
    assertTrue(IRCheckFiles.checkModels(path, "xparsym", "Base"));

    model(dir, "Alcohols", true);
    model(dir, "Half", false);
    // Half lacks jcamp_data and xparsym holds neither file, so only Base and Alcohols are listed,
    // Base first although Alcohols sorts before it.
    String[] models = IRCheckFiles.getModels(path, "xparsym", "Base");
    assertEquals(Arrays.asList("Base", "Alcohols"), Arrays.asList(models));
  }
}
