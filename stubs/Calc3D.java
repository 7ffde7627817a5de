/*
 * Calc3D.java - the Java part of the stand-in for the Calc3D native library (stubs/Calc3D.c),
 * which cannot be had. A molfile entry gets its 3D coordinates from the Chemistry Development
 * Kit's ModelBuilder3D, after its atom types are configured and implicit hydrogens added.
 */
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.vecmath.Point3d;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.modeling.builder3d.ModelBuilder3D;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.tools.CDKHydrogenAdder;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

public class Calc3D {

  /** The x, y and z of each atom of a molfile entry, in the entry's order. */
  public static double[] compute(byte[] entry) throws Exception {
    IAtomContainer mol = new MDLV2000Reader(new StringReader(new String(entry, StandardCharsets.ISO_8859_1)))
        .read(SilentChemObjectBuilder.getInstance().newAtomContainer());
    AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(mol);
    CDKHydrogenAdder.getInstance(mol.getBuilder()).addImplicitHydrogens(mol);
    mol = ModelBuilder3D.getInstance(mol.getBuilder()).generate3DCoordinates(mol, false);
    double[] xyz = new double[3 * mol.getAtomCount()];
    for (int k = 0; k < mol.getAtomCount(); k++) {
      Point3d point = mol.getAtom(k).getPoint3d();
      xyz[3 * k] = point.x;
      xyz[3 * k + 1] = point.y;
      xyz[3 * k + 2] = point.z;
    }
    return xyz;
  }
}
