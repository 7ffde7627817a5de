/*
 * Holds a fixed table of 155 symbol entries addressed by small integer indices: a placeholder at
 * 0, the chemical elements at their atomic numbers 1 to 105, then non-element symbols up to 154.
 * Each entry keeps a symbol string, a weight, a whole-number mass and three five-slot byte arrays
 * for valencies and for positive and negative additions, and index-based getters read them. One
 * shared instance is built on first use by getTable. A static array filled when the class loads
 * lists symbol indices in a mostly alphabetical order, and getAlphabetic and printLexicalOrder
 * read it. getAtomicNumber finds an index from a name by a linear scan; every other getter takes
 * the index directly and relies on Java's own array bounds checks.
 */
package Upstream.MolCT;

import java.io.Serializable;

/** Contains information about every atom in the periodic table
 * such as elemental weight, stable valencies, and positive and
 * negative charges connected with a change in the number of bonds.
 * In addition information is kept for dummy atoms
 * such as a black box or blobs and arbitrary atoms which are
 * just letters attached to a molecule but not necessarily atoms.
 */

public class ElementTable_t implements Serializable
{
   /**
    * Filled once by the static block at the end of the class and shared by all instances; it has
    * MAX_SYMBOLS + 1 = 156 entries, each an index into atomic_symbol, so walking it in order
    * visits symbols mostly sorted by name, e.g. entries 2, 3 and 4 hold 89, 47 and 13, which are
    * Ac, Ag and Al.
    */
   private static short lexical_table[];

   /**
    * Length of atomic_symbol and the bound for the getAtomicNumber scan and the printLexicalOrder
    * guard, so valid symbol indices run 0 to 154; raising it without adding constructor entries
    * leaves null slots that make getAtomicNumber throw a NullPointerException.
    */
   public static final int MAX_SYMBOLS = 155;
   public static final int MAX_LEGALS = 100;
   public static final int MAX_SPECIAL = 127;

   /**
    * Per-instance array indexed by symbol number; the constructor assigns every slot from 0 to
    * 154, so no slot is null once construction ends.
    */
   private AtomicSymbol atomic_symbol[] = new AtomicSymbol[MAX_SYMBOLS];

   /**
    * Cached shared instance; it stays null until the first getTable call.
    */
   private static ElementTable_t theTable = null;

/**
 * Builds the table on the first call and returns that same object on every later call; the
 * constructor is protected, so code in the package or a subclass can still create other instances,
 * and getTable never hands those out.
 */
public static ElementTable_t
getTable() {
  // Without this check every call would rebuild all 155 entries, and callers would each hold a
  // separate table.
  if (theTable == null)
     theTable = new ElementTable_t();
  return theTable;
}

/**
 * Fills the slots in index order, one constructor call per slot. The valency array lists positive
 * values first and puts -1 in unused slots, and numberOfValencies stops counting at the first
 * non-positive slot. Every entry gets fresh array literals, so no two entries share an array.
 * Passing new byte[5] yields five zeros, which Java gives a new byte array by default.
 */
protected
ElementTable_t()
{
  // Slot 0 has zero weight and no valencies; getAtomicNumber also returns 0 for a name it cannot
  // find, so the result for "Z" looks the same as a miss.
  atomic_symbol[0] = new AtomicSymbol("Z",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  // A single valency of 1, so numberOfValencies(1) is 1, validValency(1, 1) is true and
  // validValency(1, 2) is false.
  atomic_symbol[1] = new AtomicSymbol("H",1.008,1,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[]{ -1,0,0,0,0 }, new byte[]{ -1,0,0,0,0 });
  // With every valency slot at -1, numberOfValencies returns 0 and validValency is false for any
  // value.
  atomic_symbol[2] = new AtomicSymbol("He",4.0,4,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[3] = new AtomicSymbol("Li",7.016,7,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[]{ -1,0,0,0,0 }, new byte[]{ 1,0,0,0,0 });
  atomic_symbol[4] = new AtomicSymbol("Be",9.012,9,
          new byte[] { 2,-1,-1,-1,-1 }, new byte[]{ -1,0,0,0,0 }, new byte[]{ 1,0,0,0,0 });
  atomic_symbol[5] = new AtomicSymbol("B",11.009,11,
          new byte[] { 3,-1,-1,-1,-1 }, new byte[]{ -1,0,0,0,0 }, new byte[]{ 1,0,0,0,0 });
  atomic_symbol[6] = new AtomicSymbol("C",12.0,12,
          new byte[] { 4,-1,-1,-1,-1 }, new byte[]{ -1,0,0,0,0 }, new byte[]{ -1,0,0,0,0 });
  // Two valencies, 3 and 5, so numberOfValencies(7) is 2; the first two slots of the addition
  // arrays line up by index with these valencies, e.g. getPositiveAdd(7, 1) is -1, the value
  // paired with valency 5.
  atomic_symbol[7] = new AtomicSymbol("N",14.003,14,
          new byte[] { 3,5,-1,-1,-1 }, new byte[]{ 1,-1,0,0,0 }, new byte[]{ -1,-1,0,0,0 });
  atomic_symbol[8] = new AtomicSymbol("O",15.995,16,
          new byte[] { 2,4,-1,-1,-1 }, new byte[]{ 1,1,0,0,0 }, new byte[]{ -1,-1,0,0,0 });
  atomic_symbol[9] = new AtomicSymbol("F",18.998,19,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[]{ 1,0,0,0,0 }, new byte[]{ -1,0,0,0,0 });
  atomic_symbol[10] = new AtomicSymbol("Ne",19.992,20,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[11] = new AtomicSymbol("Na",22.99,23,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[]{ -1,0,0,0,0 }, new byte[]{ 1,0,0,0,0 });
  atomic_symbol[12] = new AtomicSymbol("Mg",23.985,24,
          new byte[] { 2,-1,-1,-1,-1 }, new byte[]{ -1,0,0,0,0 }, new byte[]{ 1,0,0,0,0 });
  atomic_symbol[13] = new AtomicSymbol("Al",26.982,27,
          new byte[] { 3,-1,-1,-1,-1 }, new byte[]{ -1,0,0,0,0 }, new byte[]{ 1,0,0,0,0 });
  atomic_symbol[14] = new AtomicSymbol("Si",27.977,28,
          new byte[] { 4,-1,-1,-1,-1 }, new byte[]{ -1,0,0,0,0 }, new byte[]{ 1,0,0,0,0 });
  atomic_symbol[15] = new AtomicSymbol("P",30.974,31,
          new byte[] { 3,5,-1,-1,-1 }, new byte[]{ 1,1,0,0,0 }, new byte[]{ -1,1,0,0,0 });
  // Three valencies, so the count stops at slot 3 where -1 appears, and three addition slots carry
  // values while the last two stay 0.
  atomic_symbol[16] = new AtomicSymbol("S",31.972,32,
          new byte[] { 2,4,6,-1,-1 }, new byte[]{ 1,1,1,0,0 }, new byte[]{ -1,1,1,0,0 });
  // Four valencies fill slots 0 to 3, so numberOfValencies(17) is 4; the -1 in the fifth slot is
  // what ends the count there.
  atomic_symbol[17] = new AtomicSymbol("Cl",34.969,35,
          new byte[] { 1,3,5,7,-1 }, new byte[]{ 1,1,1,1,0 }, new byte[]{ -1,1,1,1,0 });
  atomic_symbol[18] = new AtomicSymbol("Ar",40.0,40,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[19] = new AtomicSymbol("K",38.964,39,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[]{ -1,0,0,0,0 }, new byte[]{ 1,0,0,0,0 });
  atomic_symbol[20] = new AtomicSymbol("Ca",39.963,40,
          new byte[] { 2,-1,-1,-1,-1 }, new byte[]{ -1,0,0,0,0 }, new byte[]{ 1,0,0,0,0 });
  // From here through Zn at 30, entries carry no valencies and all-zero addition arrays, so
  // validValency rejects every value for them.
  atomic_symbol[21] = new AtomicSymbol("Sc",44.956,45,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[22] = new AtomicSymbol("Ti",48.0,48,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[23] = new AtomicSymbol("V",50.944,51,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[24] = new AtomicSymbol("Cr",51.940,52,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[25] = new AtomicSymbol("Mn",54.938,55,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[26] = new AtomicSymbol("Fe",55.935,56,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[27] = new AtomicSymbol("Co",58.933,59,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[28] = new AtomicSymbol("Ni",57.935,58,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[29] = new AtomicSymbol("Cu",62.930,63,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[30] = new AtomicSymbol("Zn",63.929,64,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[31] = new AtomicSymbol("Ga",68.926,69,
          new byte[] { 3,-1,-1,-1,-1 }, new byte[]{ -1,0,0,0,0 }, new byte[]{ 1,0,0,0,0 });
  atomic_symbol[32] = new AtomicSymbol("Ge",73.922,74,
          new byte[] { 4,-1,-1,-1,-1 }, new byte[]{ -1,0,0,0,0 }, new byte[]{ -1,0,0,0,0 });
  atomic_symbol[33] = new AtomicSymbol("As",74.922,75,
          new byte[] { 3,5,-1,-1,-1 }, new byte[]{ 1,1,0,0,0 }, new byte[]{ -1,1,0,0,0 });
  atomic_symbol[34] = new AtomicSymbol("Se",79.916,80,
          new byte[] { 2,4,6,-1,-1 }, new byte[]{ 1,1,1,0,0 }, new byte[]{ -1,1,1,0,0 });
  // Weights are stored per isotope value given, so neighbouring entries need not rise with index,
  // e.g. Br at 35 weighs less than Se at 34.
  atomic_symbol[35] = new AtomicSymbol("Br",78.918,79,
          new byte[] { 1,3,5,7,-1 }, new byte[]{ 1,1,1,1,0 }, new byte[]{ -1,1,1,1,0 });
  atomic_symbol[36] = new AtomicSymbol("Kr",84.0,84,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[37] = new AtomicSymbol("Rb",84.912,85,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[]{ -1,0,0,0,0 }, new byte[]{ 1,0,0,0,0 });
  atomic_symbol[38] = new AtomicSymbol("Sr",87.906,88,
          new byte[] { 2,-1,-1,-1,-1 }, new byte[]{ -1,0,0,0,0 }, new byte[]{ 1,0,0,0,0 });
  atomic_symbol[39] = new AtomicSymbol("Y",89.905,90,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[40] = new AtomicSymbol("Zr",89.904,90,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[41] = new AtomicSymbol("Nb",92.906,93,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[42] = new AtomicSymbol("Mo",97.906,98,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[43] = new AtomicSymbol("Tc",98.906,99,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[44] = new AtomicSymbol("Ru",101.904,102,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[45] = new AtomicSymbol("Rh",102.905,103,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[46] = new AtomicSymbol("Pd",105.903,106,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[47] = new AtomicSymbol("Ag",106.905,107,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[48] = new AtomicSymbol("Cd",113.904,114,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[49] = new AtomicSymbol("In",114.904,115,
          new byte[] { 3,-1,-1,-1,-1 }, new byte[]{ -1,0,0,0,0 }, new byte[]{ 1,0,0,0,0 });
  atomic_symbol[50] = new AtomicSymbol("Sn",119.902,120,
          new byte[] { 2,4,-1,-1,-1 }, new byte[]{ -1,-1,0,0,0 }, new byte[]{ -1,1,0,0,0 });
  atomic_symbol[51] = new AtomicSymbol("Sb",120.904,121,
          new byte[] { 3,5,-1,-1,-1 }, new byte[]{ -1,-1,0,0,0 }, new byte[]{ -1,1,0,0,0 });
  atomic_symbol[52] = new AtomicSymbol("Te",129.907,130,
          new byte[] { 2,4,6,-1,-1 }, new byte[]{ 1,1,1,0,0 }, new byte[]{ -1,1,1,0,0 });
  atomic_symbol[53] = new AtomicSymbol("I",126.9,127,
          new byte[] { 1,3,5,7,-1 }, new byte[]{ 1,1,1,1,0 }, new byte[]{ -1,-1,1,1,0 });
  atomic_symbol[54] = new AtomicSymbol("Xe",131.904,132,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[55] = new AtomicSymbol("Cs",133.905,134,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[]{ -1,0,0,0,0 }, new byte[]{ 1,0,0,0,0 });
  atomic_symbol[56] = new AtomicSymbol("Ba",137.905,138,
          new byte[] { 2,-1,-1,-1,-1 }, new byte[]{ -1,0,0,0,0 }, new byte[]{ 1,0,0,0,0 });
  atomic_symbol[57] = new AtomicSymbol("La",138.906,139,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[58] = new AtomicSymbol("Ce",139.905,140,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[59] = new AtomicSymbol("Pr",140.907,141,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[60] = new AtomicSymbol("Nd",141.908,142,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[61] = new AtomicSymbol("Pm",145.0,145,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[62] = new AtomicSymbol("Sm",151.919,152,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[63] = new AtomicSymbol("Eu",152.921,153,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[64] = new AtomicSymbol("Gd",157.924,158,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[65] = new AtomicSymbol("Tb",159.925,160,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[66] = new AtomicSymbol("Dy",163.929,164,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[67] = new AtomicSymbol("Ho",164.930,165,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[68] = new AtomicSymbol("Er",165.930,166,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[69] = new AtomicSymbol("Tm",168.934,169,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[70] = new AtomicSymbol("Yb",173.939,174,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[71] = new AtomicSymbol("Lu",174.941,175,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[72] = new AtomicSymbol("Hf",179.947,180,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[73] = new AtomicSymbol("Ta",180.948,181,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[74] = new AtomicSymbol("W",183.951,184,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[75] = new AtomicSymbol("Re",186.956,187,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[76] = new AtomicSymbol("Os",192.0,192,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[77] = new AtomicSymbol("Ir",192.963,193,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[78] = new AtomicSymbol("Pt",194.965,195,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[79] = new AtomicSymbol("Au",196.967,197,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[80] = new AtomicSymbol("Hg",201.971,202,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[81] = new AtomicSymbol("Tl",204.975,205,
          new byte[] { 1,3,-1,-1,-1 }, new byte[]{ -1,-1,0,0,0 }, new byte[]{ -1,-1,0,0,0 });
  atomic_symbol[82] = new AtomicSymbol("Pb",207.977,208,
          new byte[] { 2,4,-1,-1,-1 }, new byte[]{ -1,-1,0,0,0 }, new byte[]{ -1,-1,0,0,0 });
  atomic_symbol[83] = new AtomicSymbol("Bi",208.980,209,
          new byte[] { 3,5,-1,-1,-1 }, new byte[]{ -1,-1,0,0,0 }, new byte[]{ -1,1,0,0,0 });
  atomic_symbol[84] = new AtomicSymbol("Po",208.982,209,
          new byte[] { 2,4,6,-1,-1 }, new byte[]{ -1,-1,-1,0,0 }, new byte[]{ -1,1,1,0,0 });
  atomic_symbol[85] = new AtomicSymbol("At",0.0,0,
          new byte[] { 1,3,5,7,-1 }, new byte[]{ 1,1,1,1,0 }, new byte[]{ -1,1,1,1,0 });
  atomic_symbol[86] = new AtomicSymbol("Rn",222.018,222,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[87] = new AtomicSymbol("Fr",233.020,233,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[]{ -1,0,0,0,0 }, new byte[]{ -1,0,0,0,0 });
  atomic_symbol[88] = new AtomicSymbol("Ra",226.025,226,
          new byte[] { 2,-1,-1,-1,-1 }, new byte[]{ -1,0,0,0,0 }, new byte[]{ -1,0,0,0,0 });
  atomic_symbol[89] = new AtomicSymbol("Ac",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[90] = new AtomicSymbol("Th",232.038,232,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[91] = new AtomicSymbol("Pa",231.036,231,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[92] = new AtomicSymbol("U",234.051,234,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[93] = new AtomicSymbol("Np",237.050,237,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[94] = new AtomicSymbol("Pu",244.06,244,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[95] = new AtomicSymbol("Am",243.06,243,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[96] = new AtomicSymbol("Cm",247.070,247,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[97] = new AtomicSymbol("Bk",247.05,247,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[98] = new AtomicSymbol("Cf",251.080,251,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[99] = new AtomicSymbol("Es",252.08,252,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[100] = new AtomicSymbol("Fm",257.1,257,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[101] = new AtomicSymbol("Md",258.1,258,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[102] = new AtomicSymbol("No",259.1,259,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[103] = new AtomicSymbol("Lr",262.110,262,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  // Slots 104 and 105 close the run of element entries sitting at their atomic numbers; every slot
  // after this holds a non-element symbol with weight 0.0.
  atomic_symbol[104] = new AtomicSymbol("Ku",261.110,261,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[105] = new AtomicSymbol("Ha",262.110,262,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  // All five valency slots hold 1 to 5 with no -1 marker, so numberOfValencies stops on its i < 5
  // bound and returns 5, and validValency accepts any value from 1 to 5.
  atomic_symbol[106] = new AtomicSymbol("R",0.0,0,
          new byte[]{ 1,2,3,4,5 }, new byte[5], new byte[5]);
  // Qa to Qc here and Qd to Qs at 112 to 126 each carry a single valency of 1 and zero weight, so
  // validValency(index, 1) is true for them and any other value is false.
  atomic_symbol[107] = new AtomicSymbol("Qa",0.0,0,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[108] = new AtomicSymbol("Qb",0.0,0,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[109] = new AtomicSymbol("Qc",0.0,0,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  // Slots 110 and 111 hold these one-character symbols with no valencies; the lexical table lists
  // them first, at entries 0 and 1.
  atomic_symbol[110] = new AtomicSymbol("*",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[111] = new AtomicSymbol("?",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[112] = new AtomicSymbol("Qd",0.0,0,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[113] = new AtomicSymbol("Qe",0.0,0,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[114] = new AtomicSymbol("Qf",0.0,0,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[115] = new AtomicSymbol("Qg",0.0,0,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[116] = new AtomicSymbol("Qh",0.0,0,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[117] = new AtomicSymbol("Qi",0.0,0,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[118] = new AtomicSymbol("Qj",0.0,0,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[119] = new AtomicSymbol("Ql",0.0,0,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[120] = new AtomicSymbol("Qm",0.0,0,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[121] = new AtomicSymbol("Qn",0.0,0,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[122] = new AtomicSymbol("Qo",0.0,0,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[123] = new AtomicSymbol("Qp",0.0,0,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[124] = new AtomicSymbol("Qq",0.0,0,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[125] = new AtomicSymbol("Qr",0.0,0,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[126] = new AtomicSymbol("Qs",0.0,0,
          new byte[] { 1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[127] = new AtomicSymbol("",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[128] = new AtomicSymbol("",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  // Ja to Jz fill slots 129 to 154 with no valencies and zero weight; Jz at 154 is the last slot,
  // MAX_SYMBOLS - 1.
  atomic_symbol[129] = new AtomicSymbol("Ja",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[130] = new AtomicSymbol("Jb",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[131] = new AtomicSymbol("Jc",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[132] = new AtomicSymbol("Jd",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[133] = new AtomicSymbol("Je",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[134] = new AtomicSymbol("Jf",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[135] = new AtomicSymbol("Jg",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[136] = new AtomicSymbol("Jh",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[137] = new AtomicSymbol("Ji",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[138] = new AtomicSymbol("Jj",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[139] = new AtomicSymbol("Jk",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[140] = new AtomicSymbol("Jl",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[141] = new AtomicSymbol("Jm",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[142] = new AtomicSymbol("Jn",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[143] = new AtomicSymbol("Jo",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[144] = new AtomicSymbol("Jp",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[145] = new AtomicSymbol("Jq",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[146] = new AtomicSymbol("Jr",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[147] = new AtomicSymbol("Js",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[148] = new AtomicSymbol("Jt",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[149] = new AtomicSymbol("Ju",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[150] = new AtomicSymbol("Jv",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[151] = new AtomicSymbol("Jw",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[152] = new AtomicSymbol("Jx",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[153] = new AtomicSymbol("Jy",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);
  atomic_symbol[154] = new AtomicSymbol("Jz",0.0,0,
          new byte[] { -1,-1,-1,-1,-1 }, new byte[5], new byte[5]);

}
/**
 * _symbol must be 0 to 154, otherwise the array access throws; e.g. 17 gives "Cl". For a symbol
 * that occurs once, this is the inverse of getAtomicNumber.
 */
public final String
getAtomicSymbol( int _symbol )
{
  return atomic_symbol[_symbol].symbol;
}
/**
 * The weight is kept as a float, so the double returned is the widened float value, e.g. the 1.008
 * given for H comes back as a double near 1.008 but not equal to the literal 1.008.
 */
public final double
getAtomicWeight( int _symbol )
{
  return atomic_symbol[_symbol].weight;
}
/**
 * i may run from 0 to 155, one past the last symbol index, because lexical_table has MAX_SYMBOLS +
 * 1 entries; the result is a symbol index for the other getters, e.g. getAlphabetic(4) is 13,
 * which getAtomicSymbol turns into "Al".
 */
public final short
getAlphabetic( int i )
{
  return lexical_table[i];
}
/**
 * Returns the raw slot with no filtering, so an unused slot yields -1; e.g. getValency(16, 2) is 6
 * for S and getValency(16, 3) is -1.
 */
public final byte
getValency( int _symbol, int _valency_num ) // 0 - 4
{
  return atomic_symbol[_symbol].valency[_valency_num];
}
/**
 * Raw slot from positive_add; entries built with new byte[5] give 0 in every slot, e.g.
 * getPositiveAdd(2, 0) is 0 for He, while getPositiveAdd(7, 0) is 1 for N.
 */
public final byte
getPositiveAdd( int _symbol, int _pos ) // 0 - 4
{
  return atomic_symbol[_symbol].positive_add[_pos];
}
/**
 * Raw slot from negative_add, read the same way as getPositiveAdd, e.g. getNegativeAdd(15, 1) is 1
 * for P and getNegativeAdd(15, 0) is -1.
 */
public final byte
getNegativeAdd( int _symbol, int _neg ) // 0 - 4
{
  return atomic_symbol[_symbol].negative_add[_neg];
}
/**
 * Counts leading positive slots and stops at the first zero or negative value or after five, e.g.
 * Cl {1,3,5,7,-1} gives 4, N gives 2, He gives 0 and R {1,2,3,4,5} gives 5.
 */
public final byte
numberOfValencies( int _symbol )
{
  byte i = 0;

  // i < 5 is tested first, and && short-circuits, so for an entry with five positive slots such as
  // R the loop ends without reading a sixth slot that does not exist.
  while ( (i < 5) && (atomic_symbol[_symbol].valency[i] > 0) )
    i++;
  return( i );
}
/**
 * Scans all five slots instead of stopping at the first -1, so a match is found wherever it sits;
 * only positive slots can match, so a val of zero or below is never valid, e.g. validValency(16,
 * 4) is true for S and validValency(16, 3) is false.
 */
public boolean
validValency( int _symbol, int val )
{
  byte i = 0;
  boolean valid = false;

  // first see if in list of valid values
  while ( i < 5 ) {
    if ( (atomic_symbol[_symbol].valency[i] > 0)
         && (atomic_symbol[_symbol].valency[i] == val) ) {
      valid = true;
      // Leaving at the first match only saves the remaining comparisons; the result would be the
      // same without it.
      break;
    }
    i++;
  }
  return( valid );
}
/**
 * Compares sym with each symbol in index order using String.equals, so the match is case-sensitive
 * and the lowest matching index wins, e.g. "Fe" gives 26 but "fe" finds nothing; a null sym never
 * equals a String, so it also ends at 0. A miss costs all 155 comparisons.
 */
public short
getAtomicNumber( String sym ) // slow linear search
{
  for ( int i = 0; i < MAX_SYMBOLS; i++ ) {
    if ( getAtomicSymbol( i ).equals(sym) )
      return( (short)i );
  }
  // Reached when no slot matched; 0 is also the index of "Z", so a caller cannot tell that symbol
  // from a miss by the result alone.
  return( (short)0 );
}
/**
 * Builds one line per lexical_table entry, made of the position, a tab, the stored symbol index, a
 * tab and that entry's symbol from toString, e.g. the first line is "0", tab, "110", tab, "*"; the
 * capacity of 1000 is only a starting size that the buffer grows past.
 */
public String
printLexicalOrder()
{
  StringBuffer sb = new StringBuffer(1000);
  short syn;
  for ( int i = 0; i < lexical_table.length; i++ ) {
    syn = lexical_table[i];
    // Skips any stored index at or above MAX_SYMBOLS, which would overrun atomic_symbol; every
    // value the static block stores is below 155, so with the current data no line is skipped.
    if ( syn < MAX_SYMBOLS )
      sb.append(new StringBuffer(String.valueOf(i)).append("\t").append(syn)
         .append("\t").append(atomic_symbol[syn].toString())
         .append("\n").toString());
  }
  return( sb.toString() );
}
  /**
   * Non-static inner class, so each entry keeps a reference to its enclosing table, and
   * serializing an entry on its own also writes out that table.
   */
  class AtomicSymbol implements Serializable
  {
      String symbol = new String();
      /**
       * Narrowed from the double passed to the constructor, so precision beyond float is lost when
       * stored.
       */
      float weight;
      /**
       * Whole-number mass passed as the constructor's third argument, e.g. 16 for O, whose weight
       * is 15.995.
       */
      int nweight;
      /**
       * Five slots read by the getters with indices 0 to 4; positive values come first and -1
       * marks an unused slot.
       */
      byte valency[];
      /**
       * Five slots that, in the filled entries, line up by index with valency, e.g. S has three
       * valencies and three nonzero slots here.
       */
      byte positive_add[];
      byte negative_add[];

  /**
   * Stores the three arrays by reference without copying, so changing an array passed in would
   * change this entry; the table passes a new literal for each call.
   */
  public AtomicSymbol( String _sym, double _wt, int _nwt, byte vall[], byte pos[], byte neg[] )
  {
    symbol = _sym;
    weight = (float)_wt;
    nweight = _nwt;
    valency = vall;
    positive_add = pos;
    negative_add = neg;
  }
  /**
   * Returns only the symbol, which is the text printLexicalOrder writes as the last column of each
   * line.
   */
  public String
  toString()
  {
    return( symbol );
  }
}
static {
    // Runs once when the class is initialized, so the lexical order is in place before any
    // instance exists; the array is one entry longer than atomic_symbol, and its extra entry is
    // filled at 155.
    lexical_table = new short[ MAX_SYMBOLS + 1 ];
    // Entries 0 and 1 point to "*" (110) and "?" (111), ahead of the letter symbols, just as those
    // characters sort before letters in character-code order.
    lexical_table[0] = 110;
    lexical_table[1] = 111;
    lexical_table[2] = 89;
    lexical_table[3] = 47;
    lexical_table[4] = 13;
    lexical_table[5] = 95;
    lexical_table[6] = 18;
    lexical_table[7] = 33;
    lexical_table[8] = 85;
    lexical_table[9] = 79;
    // Entry 10 holds 5 ("B") between "Au" at 9 and "Ba" at 11, so a one-letter symbol sorts before
    // longer symbols that share its first letter.
    lexical_table[10] = 5;
    lexical_table[11] = 56;
    lexical_table[12] = 4;
    lexical_table[13] = 83;
    lexical_table[14] = 97;
    lexical_table[15] = 35;
    lexical_table[16] = 6;
    lexical_table[17] = 20;
    lexical_table[18] = 48;
    lexical_table[19] = 58;
    lexical_table[20] = 98;
    lexical_table[21] = 17;
    lexical_table[22] = 96;
    lexical_table[23] = 27;
    lexical_table[24] = 24;
    lexical_table[25] = 55;
    lexical_table[26] = 29;
    lexical_table[27] = 128;
    lexical_table[28] = 66;
    lexical_table[29] = 68;
    lexical_table[30] = 99;
    lexical_table[31] = 63;
    lexical_table[32] = 9;
    lexical_table[33] = 26;
    lexical_table[34] = 100;
    lexical_table[35] = 87;
    lexical_table[36] = 31;
    lexical_table[37] = 64;
    lexical_table[38] = 32;
    lexical_table[39] = 1;
    lexical_table[40] = 105;
    lexical_table[41] = 2;
    lexical_table[42] = 72;
    lexical_table[43] = 80;
    lexical_table[44] = 67;
    lexical_table[45] = 53;
    lexical_table[46] = 49;
    lexical_table[47] = 77;
    lexical_table[48] = 19;
    lexical_table[49] = 36;
    lexical_table[50] = 104;
    lexical_table[51] = 57;
    lexical_table[52] = 3;
    lexical_table[53] = 103;
    lexical_table[54] = 71;
    lexical_table[55] = 101;
    lexical_table[56] = 12;
    lexical_table[57] = 25;
    lexical_table[58] = 42;
    lexical_table[59] = 7;
    lexical_table[60] = 11;
    lexical_table[61] = 41;
    lexical_table[62] = 60;
    lexical_table[63] = 10;
    lexical_table[64] = 28;
    lexical_table[65] = 102;
    lexical_table[66] = 93;
    lexical_table[67] = 8;
    lexical_table[68] = 76;
    lexical_table[69] = 15;
    lexical_table[70] = 91;
    lexical_table[71] = 82;
    lexical_table[72] = 46;
    lexical_table[73] = 61;
    lexical_table[74] = 84;
    lexical_table[75] = 59;
    lexical_table[76] = 78;
    lexical_table[77] = 94;
    lexical_table[78] = 88;
    lexical_table[79] = 37;
    lexical_table[80] = 75;
    lexical_table[81] = 45;
    lexical_table[82] = 86;
    lexical_table[83] = 44;
    lexical_table[84] = 16;
    lexical_table[85] = 51;
    lexical_table[86] = 21;
    lexical_table[87] = 34;
    lexical_table[88] = 14;
    lexical_table[89] = 62;
    lexical_table[90] = 50;
    lexical_table[91] = 38;
    lexical_table[92] = 129;
    lexical_table[93] = 73;
    lexical_table[94] = 65;
    lexical_table[95] = 43;
    lexical_table[96] = 52;
    lexical_table[97] = 90;
    lexical_table[98] = 22;
    lexical_table[99] = 81;
    lexical_table[100] = 69;
    lexical_table[101] = 92;
    lexical_table[102] = 23;
    lexical_table[103] = 74;
    lexical_table[104] = 54;
    lexical_table[105] = 39;
    lexical_table[106] = 70;
    // entry 107 is left as 0
    lexical_table[108] = 30;
    // Entry 109 holds 40 ("Zr"), the last element name in the sorted run; the entries after it no
    // longer follow name order.
    lexical_table[109] = 40;
    // From entry 110 the table lists the non-element symbols by index: R (106), Qa to Qc (107 to
    // 109), then Qd onward from 112, skipping the "*" and "?" slots already placed at entries 0
    // and 1.
    lexical_table[110] = 106;
    lexical_table[111] = 107;
    lexical_table[112] = 108;
    lexical_table[113] = 109;
    lexical_table[114] = 112;
    lexical_table[115] = 113;
    lexical_table[116] = 114;
    lexical_table[117] = 115;
    lexical_table[118] = 116;
    lexical_table[119] = 117;
    lexical_table[120] = 118;
    lexical_table[121] = 119;
    lexical_table[122] = 120;
    lexical_table[123] = 121;
    lexical_table[124] = 122;
    lexical_table[125] = 123;
    lexical_table[126] = 124;
    lexical_table[127] = 125;
    lexical_table[128] = 126;
    lexical_table[129] = 127;
    // Entries 130 to 155 each hold their own position minus one, which walks Ja through Jz,
    // indices 129 to 154.
    lexical_table[130] = 129;
    lexical_table[131] = 130;
    lexical_table[132] = 131;
    lexical_table[133] = 132;
    lexical_table[134] = 133;
    lexical_table[135] = 134;
    lexical_table[136] = 135;
    lexical_table[137] = 136;
    lexical_table[138] = 137;
    lexical_table[139] = 138;
    lexical_table[140] = 139;
    lexical_table[141] = 140;
    lexical_table[142] = 141;
    lexical_table[143] = 142;
    lexical_table[144] = 143;
    lexical_table[145] = 144;
    lexical_table[146] = 145;
    lexical_table[147] = 146;
    lexical_table[148] = 147;
    lexical_table[149] = 148;
    lexical_table[150] = 149;
    lexical_table[151] = 150;
    lexical_table[152] = 151;
    lexical_table[153] = 152;
    lexical_table[154] = 153;
    // Entry 155 is the extra slot beyond the last symbol index and holds 154, the "Jz" entry.
    lexical_table[155] = 154;

}
} /* ElementTable_t */
