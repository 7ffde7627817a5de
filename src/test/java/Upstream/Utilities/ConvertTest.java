package Upstream.Utilities;

import static org.junit.Assert.*;

import org.junit.Test;

/** The number formatting and sorting that molfile writing and ranking rest on. */
public class ConvertTest {

  @Test
  public void floatsAreRoundedPaddedAndRightAligned() {
    assertEquals("      1.24", Convert.float2fixStrR(1.236f, 10, 2));
    assertEquals("   -0.5000", Convert.float2fixStrR(-0.5f, 10, 4));
    assertEquals("    3.0000", Convert.float2fixStrR(120.0f / 40.0f, 10, 4));
    assertEquals("007", Convert.int2fixStrR(7, 3, "0"));
  }

  @Test
  public void sortingKeepsTheIndexPairedWithItsValue() {
    float[] values = { 3.5f, -1f, 2f, 3.5f, 0f };
    int[] index = { 1, 2, 3, 4, 5 };
    assertEquals(0, Convert.sortFloatArr(values, index, values.length));
    assertArrayEquals(new float[] { -1f, 0f, 2f, 3.5f, 3.5f }, values, 0f);
    assertEquals(2, index[0]);
    assertEquals(5, index[1]);
    assertEquals(3, index[2]);
    assertEquals(1, Convert.sortFloatArr(null, index, 0, 4, true));
  }
}
