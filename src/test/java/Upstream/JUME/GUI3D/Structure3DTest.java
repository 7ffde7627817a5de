package Upstream.JUME.GUI3D;

import static org.junit.Assert.*;

import Upstream.MolCT.Atom_t;
import Upstream.MolCT.MolCT_t;

import org.junit.Test;

/** The 3D view's model of a large molecule. */
public class Structure3DTest {

	@Test
	public void aChainOf300DoubleBondsIsModelled() {
		// 299 bonds and 300 + 4 * 299 vertices, past the first capacities of 256 and 1024
		MolCT_t chain = new MolCT_t();
		Atom_t last = chain.addAtom("C", 0, 0, 0);
		for (int i = 1; i < 300; i++) {
			Atom_t next = chain.addAtom("C", 40 * i, (i % 2) * 20, i % 3);
			chain.connectAtoms(last, next, (byte) 2);
			last = next;
		}
		Structure3D view = new Structure3D();
		view.init(200, 200, chain);
		view.run();
		assertNotNull(view.md);
		assertEquals(299, view.md.act_bond);
		assertEquals(300 + 4 * 299, view.md.act_vert);
	}
}
