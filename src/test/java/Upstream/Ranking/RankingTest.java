package Upstream.Ranking;

import static Upstream.TestSupport.*;
import static org.junit.Assert.*;

import Upstream.JUME.StructureDrawing;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** RankingInitializer, the library entry that shows ranked structures. */
public class RankingTest {
  File sdf, rank;

  @Before
  public void copyExample() throws Exception {
    File dir = Files.createTempDirectory("ranking").toFile();
    sdf = new File(dir, "Ranking.sdf");
    rank = new File(dir, "Ranking.krk");
    Files.copy(new File("examples/Ranking.sdf").toPath(), sdf.toPath());
    Files.copy(new File("examples/RankingLogKow.krk").toPath(), rank.toPath(),
               StandardCopyOption.REPLACE_EXISTING);
    rank.setLastModified(sdf.lastModified() + 1000);
  }

  @After
  public void stop() {
    closeAll();
  }

  static List<StructureDrawing> cells(Window w) {
    return findAll((Container) w, StructureDrawing.class, d -> d.isShowing());
  }

  @Test
  public void showResShowsTheStructuresRankedByLogKowWithColouredPromptsAndPaging() {
    RankingInitializer ranking = new RankingInitializer();
    assertEquals("TLogP and IRCheck are loaded", 2, ranking.getMethods());
    ranking.showRes(null, sdf.getPath(), rank.getPath(), '0');
    Window w = showingWindow("Log Kow Ranking Result");
    waitFor("9 cells", () -> cells(w).size() == 9);
    assertEquals("12   log Kow 4.66 Heptane", cells(w).get(0).getPromptString());
    assertEquals("quality 2 is poor", new Color(10027059), cells(w).get(1).getPromptColor());
    assertEquals(new Color(13209), cells(w).get(0).getPromptColor());

    // entry 3 ranks tenth, so typing its index turns to the second page
    onEdt(() -> {
      JTextField index = find((Container) w, JTextField.class, f -> true);
      index.setText("3");
      index.postActionEvent();
    });
    assertEquals(3, cells(w).size());
    assertEquals("3   log Kow 0.25 Propanol", cells(w).get(0).getPromptString());
    assertEquals("1   log Kow -0.77 Methanol", cells(w).get(2).getPromptString());
  }

  @Test
  public void unsortedRankingKeepsTheFileOrder() {
    new RankingInitializer().showRes(null, sdf.getPath(), rank.getPath(), '\u0001');
    Window w = showingWindow("Log Kow Ranking Result");
    waitFor("9 cells", () -> cells(w).size() == 9);
    assertEquals("1   log Kow -0.77 Methanol", cells(w).get(0).getPromptString());
  }

  @Test
  public void rankFileErrorsAreReported() throws Exception {
    String[][] cases = {
      { "x 1.0 Methanol\n", "Invalid code value" },
      { "0 high Methanol\n", "Invalid result value" },
      { "0\n", "Not enough values" },
      { "0 1.0 Methanol\n0 2.0 Ethanol\n", "Not enough entries" },
    };
    for (String[] c : cases) {
      write(rank, c[0]);
      rank.setLastModified(sdf.lastModified() + 1000);
      new RankingInitializer().showRes(null, sdf.getPath(), rank.getPath(), '0');
      assertTrue(c[1], closeMessage("Ranking Error").contains(c[1]));
    }
  }

  @Test
  public void withoutARankFileTheLogKowIsComputedAndShownHighestFirst() throws Exception {
    rank.delete();
    new RankingInitializer().showRes(null, sdf.getPath(), rank.getPath(), '0');
    Window w = showingWindow("Log Kow Ranking Result");
    waitFor("9 cells", () -> cells(w).size() == 9);
    assertEquals(12, Files.readAllLines(rank.toPath()).size());
    assertTrue(cells(w).get(0).getPromptString().endsWith("Heptane"));
    float last = Float.MAX_VALUE;
    for (StructureDrawing cell : cells(w)) {
      float value = Float.parseFloat(cell.getPromptString().split("\\s+")[3]);
      assertTrue(cell.getPromptString(), value <= last);
      last = value;
    }
  }
}
