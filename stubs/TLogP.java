/*
 * TLogP.java - the Java part of the stand-in for the TLogP native library (stubs/TLogP.c), which
 * cannot be had. Its built-in log Kow estimate is the Chemistry Development Kit's XLogP.
 */
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.qsar.descriptors.molecular.XLogPDescriptor;
import org.openscience.cdk.qsar.result.DoubleResult;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.tools.CDKHydrogenAdder;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

public class TLogP {

  /** The log Kow of a molfile entry, or no value when its atoms can't be typed. */
  public static double[] compute(byte[] entry) {
    try {
      IAtomContainer mol = new MDLV2000Reader(new StringReader(new String(entry, StandardCharsets.ISO_8859_1)))
          .read(SilentChemObjectBuilder.getInstance().newAtomContainer());
      AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(mol);
      for (IAtom atom : mol.atoms())
        if (atom.getAtomTypeName() == null || atom.getAtomTypeName().equals("X")) return new double[0];
      CDKHydrogenAdder.getInstance(mol.getBuilder()).addImplicitHydrogens(mol);
      XLogPDescriptor xlogp = new XLogPDescriptor();
      xlogp.setParameters(new Object[] { true, false });  // aromaticity perceived, no salicyl rule
      return new double[] { ((DoubleResult) xlogp.calculate(mol).getValue()).doubleValue() };
    }
    catch (Exception ex) {
      return new double[0];
    }
  }
}
