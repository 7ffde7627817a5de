/*
 * Checks Convert's fixed-width formatting: floats are rounded to the given number of decimals and
 * padded with spaces on the left to the width, and ints are padded with the given fill string.
 */
package Upstream.Utilities;

import static org.junit.Assert.*;

import org.junit.Test;

/** The number formatting that molfile writing rests on. */
public class ConvertTest {

  @Test
  public void floatsAreRoundedPaddedAndRightAligned() {
    assertEquals("      1.24", Convert.float2fixStrR(1.236f, 10, 2));
    assertEquals("   -0.5000", Convert.float2fixStrR(-0.5f, 10, 4));
    assertEquals("    3.0000", Convert.float2fixStrR(120.0f / 40.0f, 10, 4));
    assertEquals("007", Convert.int2fixStrR(7, 3, "0"));
  }

  @Test
  public void roundingUpToANewDigitAndSmallValuesKeepTheirDecimals() {
    // 9.996 rounded to two decimals carries into a new digit and gives 10.00, still right-aligned
    // in 10 characters.
    assertEquals("     10.00", Convert.float2fixStrR(9.996f, 10, 2));
    assertEquals("    0.0001", Convert.float2fixStrR(0.00012f, 10, 4));
  }
}
