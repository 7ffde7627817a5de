/*
 * Replaces each abbreviated group in a molecule (an atom with a negative atomic number) with
 * explicit atoms and bonds, and records what was added. expand finds each group and stores its
 * name, its first bond and the vector from its bonded neighbour. It then calls the matching
 * expander, which reuses the group atom as the attachment atom and appends new atoms placed by
 * repositionAtom. All arrays share one slot number per group, counted in the order the groups are
 * met.
 */
package Upstream.MolCT;

public class SuperAtom_t
{
	/**
	 * Stride of the flat lists: entry k*LIST holds slot k's count and is followed by 1-based
	 * indices, so one slot can record at most 15 atoms or bonds.
	 */
	public final static byte LIST = 16;

	protected int[] xVector = null;
	protected int[] yVector = null;
	protected int[] cnctBonds = null;
	protected int[] atomLists = null;
	protected int[] bondLists = null;
	protected String[] names = null;


	/**
	 * num must be at least the number of group atoms expand will meet, since each one takes a
	 * slot.
	 */
	public SuperAtom_t(int num) {
		xVector = new int[num];
		yVector = new int[num];
		cnctBonds = new int[num];
		atomLists = new int[num * LIST];
		bondLists = new int[num * LIST];
		names = new String[num];
	}

	/* public */
	public void expand(MolCT_t mol, int first) {
		int free_idx = 0;

		/* process each atom in list */
		for (int idx = 0; idx < mol.getNumAtoms(); idx++) {
			Atom_t atom = mol.getAtom(idx);
			if (atom.atomic_no < 0) {
				/* only for superatoms */
				names[free_idx] = atom.getSymbol();
				/* get direction vector */
				Bond_t conn_bond = atom.getBond(0);
				Atom_t orig_atom = conn_bond.getNeighbor(atom);
				xVector[free_idx] = atom.x - orig_atom.x;
				yVector[free_idx] = atom.y - orig_atom.y;
				cnctBonds[free_idx] = conn_bond.uid;
				/* expand */
				switch (atom.atomic_no) {
					case Atom_t.PH:
						expandPhenyl(mol,idx,free_idx); 
						break;
					case Atom_t.COOH:
						expandAcid(mol,idx,free_idx); 
						break;
					case Atom_t.NO2:
						expandNitro(mol,idx,free_idx); 
						break;
					// Unknown types stay unexpanded but still use up a slot, so slot numbers stay
					// aligned with the order of the groups.
					default: ;
				}
				free_idx++;
			}
		}
	}

	private void expandNitro(MolCT_t mol, int idx, int free_idx) {
		// Incrementing before each add yields the new atom's 1-based number, matching idx + 1 for
		// the group atom, provided addAtom appends.
		int cur_atom_idx = mol.getNumAtoms();

		atomLists[free_idx * LIST] = 3;
		Atom_t atom_0 = mol.getAtom(idx);
		atom_0.atomic_no = 7;
		atomLists[free_idx * LIST + 1] = idx + 1;

		cur_atom_idx++;
		Atom_t atom_1 = mol.addAtom((short)8,atom_0.x,atom_0.y,atom_0.z);
		// The two oxygens go 60 degrees (1.0472 rad) either side of the outward vector, one bond
		// length away.
		repositionAtom(atom_1,1.0,1.0472,free_idx);
		atomLists[free_idx * LIST + 2] = cur_atom_idx;
		cur_atom_idx++;
		Atom_t atom_2 = mol.addAtom((short)8,atom_0.x,atom_0.y,atom_0.z);
		repositionAtom(atom_2,1.0,-1.0472,free_idx);
		atomLists[free_idx * LIST + 3] = cur_atom_idx;

		int cur_bond_idx = mol.getNumBonds();
		bondLists[free_idx * LIST] = 2;
		cur_bond_idx++;
		mol.connectAtoms(atom_0,atom_1,Bond_t.DOUBLE_BOND);
		bondLists[free_idx * LIST + 1] = cur_bond_idx;
		cur_bond_idx++;
		mol.connectAtoms(atom_0,atom_2,Bond_t.DOUBLE_BOND);
		bondLists[free_idx * LIST + 2] = cur_bond_idx;
	}

	private void expandAcid(MolCT_t mol, int idx, int free_idx) {
		int cur_atom_idx = mol.getNumAtoms();

		atomLists[free_idx * LIST] = 3;
		Atom_t atom_0 = mol.getAtom(idx);
		atom_0.atomic_no = 6;
		atomLists[free_idx * LIST + 1] = idx + 1;

		cur_atom_idx++;
		Atom_t atom_1 = mol.addAtom((short)8,atom_0.x,atom_0.y,atom_0.z);
		// Same layout as the nitro case, but the oxygen at -60 degrees is double-bonded and the
		// one at +60 degrees single-bonded.
		repositionAtom(atom_1,1.0,-1.0472,free_idx);
		atomLists[free_idx * LIST + 2] = cur_atom_idx;
		cur_atom_idx++;
		Atom_t atom_2 = mol.addAtom((short)8,atom_0.x,atom_0.y,atom_0.z);
		repositionAtom(atom_2,1.0,1.0472,free_idx);
		atomLists[free_idx * LIST + 3] = cur_atom_idx;

		int cur_bond_idx = mol.getNumBonds();
		bondLists[free_idx * LIST] = 2;
		cur_bond_idx++;
		mol.connectAtoms(atom_0,atom_1,Bond_t.DOUBLE_BOND);
		bondLists[free_idx * LIST + 1] = cur_bond_idx;
		cur_bond_idx++;
		mol.connectAtoms(atom_0,atom_2,Bond_t.SINGLE_BOND);
		bondLists[free_idx * LIST + 2] = cur_bond_idx;
	}

	/**
	 * Builds a regular hexagon of unit side with the group atom as the vertex facing the
	 * neighbour. The other vertices lie at 1, sqrt 3, 2, sqrt 3 and 1 units, at +60, +30, 0, -30
	 * and -60 degrees, so the far vertex is straight out.
	 */
	private void expandPhenyl(MolCT_t mol, int idx, int free_idx) {
		int cur_atom_idx = mol.getNumAtoms();

		atomLists[free_idx * LIST] = 6;
		Atom_t atom_0 = mol.getAtom(idx);
		atom_0.atomic_no = 6;
		atomLists[free_idx * LIST + 1] = idx + 1;

		cur_atom_idx++;
		Atom_t atom_1 = mol.addAtom((short)6,atom_0.x,atom_0.y,atom_0.z);
		repositionAtom(atom_1,1.0,1.0472,free_idx);
		atomLists[free_idx * LIST + 2] = cur_atom_idx;
		cur_atom_idx++;
		Atom_t atom_2 = mol.addAtom((short)6,atom_0.x,atom_0.y,atom_0.z);
		repositionAtom(atom_2,1.7321,0.5236,free_idx);
		atomLists[free_idx * LIST + 3] = cur_atom_idx;
		cur_atom_idx++;
		Atom_t atom_3 = mol.addAtom((short)6,atom_0.x,atom_0.y,atom_0.z);
		repositionAtom(atom_3,2.0,0.0,free_idx);
		atomLists[free_idx * LIST + 4] = cur_atom_idx;
		cur_atom_idx++;
		Atom_t atom_4 = mol.addAtom((short)6,atom_0.x,atom_0.y,atom_0.z);
		repositionAtom(atom_4,1.7321,-0.5236,free_idx);
		atomLists[free_idx * LIST + 5] = cur_atom_idx;
		cur_atom_idx++;
		Atom_t atom_5 = mol.addAtom((short)6,atom_0.x,atom_0.y,atom_0.z);
		repositionAtom(atom_5,1.0,-1.0472,free_idx);
		atomLists[free_idx * LIST + 6] = cur_atom_idx;

		int cur_bond_idx = mol.getNumBonds();
		bondLists[free_idx * LIST] = 6;
		cur_bond_idx++;
		mol.connectAtoms(atom_0,atom_1,Bond_t.DOUBLE_BOND).setAttr(Bond_t.LEFT_BOND);
		bondLists[free_idx * LIST + 1] = cur_bond_idx;
		cur_bond_idx++;
		mol.connectAtoms(atom_1,atom_2,Bond_t.SINGLE_BOND);
		bondLists[free_idx * LIST + 2] = cur_bond_idx;
		cur_bond_idx++;
		mol.connectAtoms(atom_2,atom_3,Bond_t.DOUBLE_BOND).setAttr(Bond_t.LEFT_BOND);
		bondLists[free_idx * LIST + 3] = cur_bond_idx;
		cur_bond_idx++;
		mol.connectAtoms(atom_3,atom_4,Bond_t.SINGLE_BOND);
		bondLists[free_idx * LIST + 4] = cur_bond_idx;
		cur_bond_idx++;
		mol.connectAtoms(atom_4,atom_5,Bond_t.DOUBLE_BOND).setAttr(Bond_t.LEFT_BOND);
		bondLists[free_idx * LIST + 5] = cur_bond_idx;
		cur_bond_idx++;
		mol.connectAtoms(atom_5,atom_0,Bond_t.SINGLE_BOND);
		bondLists[free_idx * LIST + 6] = cur_bond_idx;
	}

	private void repositionAtom(Atom_t atom, double bond_len,
								double alpha_rot, int free_idx) {
		double fac = MolCT_t.BOND_LENGTH;
		// asin only covers [-pi/2, pi/2], so a negative x is mirrored: (-3,4) gives
		// asin(0.8)=0.927, then pi-0.927=2.214 rad. A zero vector gives NaN, which casts to 0, so
		// the atom stays on the group atom.
		double alpha_xy = Math.asin(yVector[free_idx] /
				Math.sqrt(yVector[free_idx] * yVector[free_idx] +
				xVector[free_idx] * xVector[free_idx]));

		if (xVector[free_idx] < 0)
			alpha_xy = Math.PI - alpha_xy;

		double alpha = alpha_xy + alpha_rot;
		double x = fac*bond_len*Math.cos(alpha);
		double y = fac*bond_len*Math.sin(alpha);
		atom.x += (int)x;
		atom.y += (int)y;
	}
}
