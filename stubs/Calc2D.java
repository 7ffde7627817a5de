/*
 * Calc2D.java - the Java part of the stand-in for the Calc2D native library (stubs/Calc2D.c),
 * which cannot be had. An SD entry whose atoms all sit at one point gets its 2D layout from the
 * Chemistry Development Kit's structure diagram generator.
 */
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.vecmath.Point2d;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

public class Calc2D {

  /** The laid out x, y and z = 0 of each atom of a molfile entry, in the entry's order. */
  public static double[] compute(byte[] entry) throws Exception {
    IAtomContainer mol = new MDLV2000Reader(new StringReader(new String(entry, StandardCharsets.ISO_8859_1)))
        .read(SilentChemObjectBuilder.getInstance().newAtomContainer());
    new StructureDiagramGenerator().generateCoordinates(mol);
    double[] xyz = new double[3 * mol.getAtomCount()];
    for (int k = 0; k < mol.getAtomCount(); k++) {
      Point2d point = mol.getAtom(k).getPoint2d();
      xyz[3 * k] = point.x;
      xyz[3 * k + 1] = point.y;
    }
    return xyz;
  }
}
