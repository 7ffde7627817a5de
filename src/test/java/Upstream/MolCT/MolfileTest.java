/*
 * Checks the molfile reader and writer on in-memory text. write and read wrap Molfile around a
 * StringWriter or StringReader with the platform separator NL, and info runs getInformation with
 * an entry limit. Molecules built with addAtom and connectAtoms are sent through a write and a
 * read, and the test compares coordinates, charges, bond types and attributes, group abbreviations
 * and formulas. It also checks first-bond scaling and entry counting, and on MolCT_t rotation,
 * serialization and atom deletion.
 */
package Upstream.MolCT;

import static Upstream.TestSupport.entry;
import static org.junit.Assert.*;

import Upstream.Utilities.UndoStack;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/** The molfile reading and writing rules that save, load and the displays rest on. */
public class MolfileTest {
  /**
   * Every write and read here passes NL; anyLineSeparatorIsRead passes the other separator to show
   * that reading works either way.
   */
  static final String NL = System.getProperty("line.separator");

  static String write(MolCT_t m) throws Exception {
    StringWriter out = new StringWriter();
    Molfile.write(m, NL, out);
    return out.toString();
  }

  static MolCT_t read(String text) throws Exception {
    return Molfile.read(new StringReader(text), NL, true);
  }

  static Info_t info(String text, int limit) throws Exception {
    Info_t info = new Info_t();
    // With limit 0 all three entries are counted; with limit 1 counting stops at 2, one past the
    // limit.
    info.limit = limit;
    Molfile.getInformation(info, new StringReader(text), NL);
    return info;
  }

  @Test
  public void writeThenReadKeepsAtomsChargesBondsAndAttributes() throws Exception {
    MolCT_t m = new MolCT_t();
    Atom_t c = m.addAtom("C", 0, 0, 0), o = m.addAtom("O", 40, 0, 0), n = m.addAtom("N", 0, 40, 0);
    m.connectAtoms(c, o, (byte) 2).setAttr((byte) 3);
    m.connectAtoms(c, n, (byte) 1).setAttr((byte) 5);
    n.setCharge((byte) -1);
    m.addAtom("Br", 80, 40, 0).setCharge((byte) 2);

    // Atoms come back in insertion order, so N is index 2 and Br index 3.
    MolCT_t r = read(write(m));
    assertEquals(4, r.getNumAtoms());
    assertEquals("N", r.getAtom(2).getSymbol());
    assertEquals(-1, r.getAtom(2).getCharge());
    assertEquals(2, r.getAtom(3).getCharge());
    assertEquals(40, r.getAtom(1).getX());
    assertEquals(40, r.getAtom(2).getY());
    assertEquals(2, r.getBond(0).getType());
    assertEquals("double bond side", 3, r.getBond(0).getAttr());
    assertEquals("down wedge", 5, r.getBond(1).getAttr());
    assertEquals(m.getMolecularFormula(), r.getMolecularFormula());
  }

  @Test
  public void readScalesTheFirstBondTo40Units() throws Exception {
    // The O sits 3.0 from the C in the file; read scales that first bond to 40 units, so the x
    // difference is 40.
    MolCT_t m = read(entry("Pair", 3.0, 0));
    assertEquals(40, m.getAtom(1).getX() - m.getAtom(0).getX());
  }

  @Test
  public void atomsWithoutBondsKeepTheirCoordinates() throws Exception {
    MolCT_t m = new MolCT_t();
    m.addAtom("Na", 0, 0, 0).setCharge((byte) 1);
    m.addAtom("Cl", 80, 40, 0).setCharge((byte) -1);
    // Without a bond there is nothing to scale by, so the values 80 and 40 come back unchanged.
    MolCT_t r = read(write(m));
    assertEquals(80, r.getAtom(1).getX());
    assertEquals(40, r.getAtom(1).getY());
  }

  @Test
  public void anyLineSeparatorIsRead() throws Exception {
    // Picks whichever of the two separators the platform does not use.
    String other = NL.equals("\n") ? "\r\n" : "\n";
    read(entry("Previous", 1.5, 0));
    MolCT_t m = Molfile.read(new StringReader(entry("Pair", 3.0, 0)), other, true);
    assertEquals(2, m.getNumAtoms());
    Info_t info = new Info_t();
    Molfile.getInformation(info, new StringReader(entry("a", 1.5, 0)), other);
    assertEquals(1, info.entries);
  }

  @Test
  public void aSerializedCopyComputesItsFormula() {
    MolCT_t m = new MolCT_t();
    m.connectAtoms(m.addAtom("C", 0, 0, 0), m.addAtom("O", 40, 0, 0), (byte) 1);
    // deepClone serializes the molecule, so the copy's formula must still be computable after
    // deserialization.
    MolCT_t copy = (MolCT_t) UndoStack.deepClone(m);
    assertEquals("C H4 O ", copy.getMolecularFormula());
    assertNotNull("the element table serializes", UndoStack.deepClone(ElementTable_t.getTable()));
  }

  @Test
  public void automaticRotationLaysABondFlat() {
    // a vertical bond is flattened by the 90 degree trial, one at 60 degrees by the 300 degree one
    int[][] ends = { { 0, 200 }, { 100, 173 } };
    for (int[] end : ends) {
      MolCT_t m = new MolCT_t();
      m.connectAtoms(m.addAtom("C", 0, 0, 0), m.addAtom("C", end[0], end[1], 0), (byte) 1);
      // rotate returns true after turning the molecule, and a height of 0 means both atoms now
      // share one y.
      assertTrue(m.rotate(0.0));
      assertEquals(0, m.getExtent(false).height);
    }
  }

  @Test
  public void groupAbbreviationsSurviveWritingAndReading() throws Exception {
    MolCT_t m = new MolCT_t();
    m.connectAtoms(m.addAtom("C", 0, 0, 0), m.addAtom("NO2", 40, 0, 0), (byte) 1);
    String text = write(m);
    assertTrue(text.contains("M  SMT   1 NO2"));
    MolCT_t r = read(text);
    assertEquals(2, r.getNumAtoms());
    // The abbreviation is read back as Atom_t.NO2, and the formula counts its N and O2 plus the 3
    // hydrogens on the carbon.
    assertEquals(Atom_t.NO2, r.getAtom(1).getAtomicNo());
    assertEquals("C H3 N O2 ", r.getMolecularFormula());
  }

  @Test
  public void getInformationTellsTheDimensionAndCountsEntries() throws Exception {
    assertEquals(2, info(entry("a", 1.5, 0), 0).dimensions);
    // An O at x 0 and z 0 lies on the C, so the entry has no layout and the dimension is 0; a
    // nonzero z gives 3.
    assertEquals(0, info(entry("a", 0, 0), 0).dimensions);
    assertEquals(3, info(entry("a", 1.5, 0.5), 0).dimensions);
    String three = entry("a", 1.5, 0) + entry("b", 1.5, 0) + entry("c", 1.5, 0);
    assertEquals(3, info(three, 0).entries);
    assertEquals("counting stops one past the limit", 2, info(three, 1).entries);
    MolCT_t m = new MolCT_t();
    m.addAtom("C", 0, 0, 0);
    assertEquals("a lone molfile is one entry", 1, info(write(m), 0).entries);
  }

  @Test
  public void formulaShowsImplicitHydrogensChargeAndValenceErrors() {
    MolCT_t m = new MolCT_t();
    Atom_t n = m.addAtom("N", 0, 0, 0);
    for (int i = 0; i < 4; i++) m.connectAtoms(n, m.addAtom("C", 40 * i, 40, 0), (byte) 1);
    n.setCharge((byte) 1);
    // Each carbon has one bond and gets 3 hydrogens, giving 12, while the charged N with four
    // bonds gets none.
    assertEquals("C4 H12 N +", m.getMolecularFormula());
    assertEquals(4 * 12.0 + 12 * 1.008 + 14.003, m.getMolecularWeight(), 0.001);
    Atom_t c = m.getAtom(1);
    // Carbon 1 already has a single bond to N, and two double bonds bring it to 1 + 2 + 2 = 5.
    m.connectAtoms(c, m.addAtom("O", 0, 80, 0), (byte) 2);
    m.connectAtoms(c, m.addAtom("O", 40, 80, 0), (byte) 2);
    assertTrue("a carbon with five bonds", m.getMolecularFormula().endsWith("(VALENCY ERROR)"));
  }

  @Test
  public void deletingAnAtomTakesItsBondsAndRenumbers() {
    MolCT_t m = new MolCT_t();
    Atom_t a = m.addAtom("C", 0, 0, 0), b = m.addAtom("C", 40, 0, 0), c = m.addAtom("O", 80, 0, 0);
    m.connectAtoms(a, b, (byte) 1);
    m.connectAtoms(b, c, (byte) 1);
    // Both bonds touching b go with it, and the remaining atoms are renumbered, so c gets uid 2.
    m.deleteAtom(b);
    assertEquals(0, m.getNumBonds());
    assertEquals(2, c.getUid());
  }
}
