package Upstream.JUME.GUI3D;

import Upstream.MolCT.Atom_t;
import Upstream.MolCT.Bond_t;
import Upstream.MolCT.MolCT_t;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Vertices are x,y,z triples in vert. The first n_atoms are the atoms in molecule order; after
 * them come four cross-bond vertices per double or triple bond.
 */
class Model3D {

	/**
	 * Also the starting capacity of every bond array.
	 */
	final static int MAX_ATOMS = 256;
	float fact;

	int n_atoms, n_bonds, max_vert, act_vert=0, max_bond, act_bond=0;
	float vert [];
	// extent of model, in atom coords
	float xmin, xmax, ymin, ymax, zmin, zmax;
	short bond_to [];
	short bond_from [];
	byte bond_type [];
	byte bond_attr [];
	int bond_vert [];
	Atom3D atoms [];
	int tvert []; // transformed verts
	int sort_map [];
	boolean transformed;
	Matrix3D mat = new Matrix3D ();
	/**
	 * Keyed by lower-case symbol. "BC" has no entry, so cross-bond vertices get defaultAtom.
	 */
	static Hashtable atomTable = new Hashtable ();
	static Atom3D defaultAtom;
	static {
		atomTable.put ("c", new Atom3D (0, 0, 0));
		atomTable.put ("h", new Atom3D (220, 220, 220));
		atomTable.put ("n", new Atom3D (0, 0, 220));
		atomTable.put ("o", new Atom3D (255, 0, 0));
		atomTable.put ("p", new Atom3D (220, 0, 220));
		atomTable.put ("s", new Atom3D (255, 255, 0));
		atomTable.put ("f", new Atom3D (0, 255, 0));
		atomTable.put ("cl", new Atom3D (0, 255, 0));
		atomTable.put ("br", new Atom3D (0, 255, 0));
		atomTable.put ("i", new Atom3D (0, 255, 0));
		atomTable.put ("hn", new Atom3D (150, 255, 255));
		defaultAtom = new Atom3D (150, 75, 0);
	} // static

	Model3D () {
		// rotate so that appears 3d
		mat.xrot (20);
		mat.yrot (30);
	} // ctor

	Model3D (MolCT_t mol) throws Exception {
		this();
		Atom_t a;
		Bond_t b;
		int i;
		Bond3D b3d = new Bond3D ();
		n_atoms = mol.getNumAtoms ();
		for (i=0; i<n_atoms; i++) {
			a = mol.getAtom (i);
			addVert (a.getSymbol (), a.getX (), a.getY (), a.getZ ());
		} // for atoms
		n_bonds = mol.getNumBonds ();
		// Cross-bond vertices follow the atoms, because all atoms are added before any bond.
		int s_ivert = n_atoms;
		for (i=0; i<n_bonds; i++) {
			b = mol.getBond (i);
			addBond (b.getAtomUid1 (), b.getAtomUid2 (), 
				b.getType (), b.getAttr ());
			// double or triple bond
			if (b.getType ()==Bond_t.DOUBLE_BOND ||
				b.getType ()==Bond_t.TRIPLE_BOND) {
				// calculate the cross-bond
				b3d.calc (b);
				// Order l1, l2, r1, r2: drawOneBond joins vertices 0-1 and 2-3 of each group of
				// four.
				addVert ("BC", b3d.a1lx, b3d.a1ly, b3d.a1lz);
				addVert ("BC", b3d.a2lx, b3d.a2ly, b3d.a2lz);
				addVert ("BC", b3d.a1rx, b3d.a1ry, b3d.a1rz);
				addVert ("BC", b3d.a2rx, b3d.a2ry, b3d.a2rz);
				// Index of the first of the four vertices; addBond sets -1 for other bonds.
				bond_vert [i] = s_ivert;
				s_ivert += 4;
			} // if double or triple
		} // for bonds
	} // ctor with MolCT_t

	// n.b. the arrays grow when full
	void addVert (String symbol, float c1, float c2, float c3) {
		int a = act_vert;
		if (vert==null) {
			// Capacity of 1024 vertices on the first call, doubled whenever it is full.
			max_vert = 1024;
			vert = new float [max_vert*3];
			atoms = new Atom3D [max_vert];
		} // if first time
		else if (a==max_vert) {
			max_vert *= 2;
			vert = Arrays.copyOf (vert, max_vert*3);
			atoms = Arrays.copyOf (atoms, max_vert);
		} // if full
		Atom3D ats = (Atom3D) atomTable.get (symbol.toLowerCase ());
		if (ats==null) {
			ats = defaultAtom;
		}
		atoms [a] = ats;
		a *= 3;
		vert[a++] = c1;
		vert[a++] = c2;
		vert[a] = c3;
		act_vert++;
	} // addVert

	// n.b. the arrays grow when full
	void addBond (short uid1, short uid2, byte type, byte attr) {
		int a = act_bond;
		if (bond_from==null) {
			max_bond = MAX_ATOMS;
			bond_from = new short [max_bond];
			bond_to = new short [max_bond];
			bond_type = new byte [max_bond];
			bond_attr = new byte [max_bond];
			bond_vert = new int [max_bond];
		} // if first
		else if (a==max_bond) {
			max_bond *= 2;
			bond_from = Arrays.copyOf (bond_from, max_bond);
			bond_to = Arrays.copyOf (bond_to, max_bond);
			bond_type = Arrays.copyOf (bond_type, max_bond);
			bond_attr = Arrays.copyOf (bond_attr, max_bond);
			bond_vert = Arrays.copyOf (bond_vert, max_bond);
		} // if full
		// Uids are read as 1-based, so uid k is vertex k-1; this needs the uids to follow molecule
		// atom order.
		bond_from[a] = (short) (uid1-1);
		bond_to[a] = (short) (uid2-1);
		bond_type[a] = type;
		bond_attr[a] = attr;
		bond_vert[a] = -1;
		act_bond++;
	} // addBond

	// transform verts into tvert, which is sized for
	// easy indexing with vert, i.e. tvert[0..2] 
	// will be transformed correspondingly to vert[0..2]
	void transform () {
		// Once transformed, later calls reuse tvert until the flag is cleared.
		if (transformed||act_vert<=0) return;
		if (tvert==null ||
			tvert.length<act_vert*3) {
			tvert = new int [act_vert*3];
		} // if
		mat.transform (vert, tvert, act_vert);
		transformed = true;
	} // transform

	void paint (Graphics g) {
		if (vert==null||act_vert<=0) return;
		transform ();
		int tvt []= tvert;
		int sman []= sort_map;
		int m, n;
		if (sman==null) {
			sman = new int [act_vert];
			sort_map = sman;
			for (n=act_vert; --n>=0; ) {
				// Entries are offsets into tvert (index*3), not vertex numbers.
				sman [n] = n*3; // build an identity map
			} // init sort_map
		} // if sort_map==null
		// bubble sort by z
		int max = act_vert-1;
		// Ascending z; the map is kept between paints, so a later sort starts nearly sorted. A
		// pass without swaps ends the sort.
		for (n=max; --n>=0; ) {
			boolean sorted=true;
			for (m=0; m<=n; m++) {
				int t1 = sman[m]; int t2 = sman[m+1];
				if (tvt[t1+2]>tvt[t2+2]) {
					// z greater means: s[i+1] is
					// 'below' s[i], must be painted first
					sman[m+1] = t1;
					sman[m] = t2;
					sorted = false;
				} // ifz
			} // for j=0..i
			if (sorted) break;
		} // for i=0..max
		// draw in order of z 
		if (act_vert<=0) return;
		g.setColor (Color.black);
		int i;
		// Each bond is drawn once, at its first endpoint in z order. Atoms painted later cover it.
		boolean bonddrawn [] = new boolean [n_bonds];
		for (i=0; i<n_bonds; i++) {
			bonddrawn [i] = false;
		} // for
		for (i=0; i<act_vert; i++) {
			n = sman[i];
			// Only atom vertices are painted. Cross-bond vertices appear only as line ends in
			// drawOneBond.
			if (n<n_atoms*3) {
				for (int bc=0; bc<n_bonds; bc++) {
					// atom is at bond end and
					// the bond has not been painted yet
					if (bonddrawn[bc]) continue;
					if (bond_from[bc]*3==n  ||
						bond_to[bc]*3==n) {
						// paint bond
						bonddrawn[bc] = true;
						drawOneBond (g, tvt, bc);
					} // if bond painted here
				} // for all bonds
				// clamp depth to 0..15
				m = tvt[n+2];
				if (m<0) m=0;
				if (m>15) m=15;
				atoms [n/3].paint (g, tvt[n], 
					tvt[n+1], m, fact);
			} // if atom
		} // for
	} // paint

	void drawOneBond (Graphics g, int tvt[], int bc) {
		int bvert = bond_vert [bc];
		int bfrom = bond_from [bc]*3;
		int bto = bond_to [bc]*3;
		// not a double bond
		if (bond_type[bc]!=Bond_t.DOUBLE_BOND) {
			g.drawLine (tvt[bfrom],tvt[bfrom+1],
				tvt[bto],tvt[bto+1]);
		} // if not double bond
		// double or triple bond
		if (bond_type[bc]==Bond_t.DOUBLE_BOND||
			bond_type[bc]==Bond_t.TRIPLE_BOND) {
			int bl1 = bvert*3; bvert++;
			int bl2 = bvert*3; bvert++;
			// cross-bond lines
			g.drawLine (tvt[bl1],tvt[bl1+1],
				tvt[bl2],tvt[bl2+1]);
			int br1 = bvert*3; bvert++;
			int br2 = bvert*3; bvert++;
			g.drawLine (tvt[br1],tvt[br1+1],
				tvt[br2],tvt[br2+1]);
		} // if double or triple bond
	} // drawOneBond

	/** setup bounding box */
	void findBB ()	{
		// With no vertices the previous extents stay unchanged.
		if (act_vert<=0) return;
		int i;
		float fx, fy, fz;
		fx = vert[0];
		fy = vert[1];
		fz = vert[2];
		float axmin, axmax, aymin, aymax, azmin, azmax;
		axmin=axmax=fx; aymin=aymax=fy; azmin=azmax=fz;
		// Stops at i=3; vertex 0 already seeded the minima and maxima.
		for (i=act_vert*3-3; i>0; i-=3) {
			fx = vert [i];
			if (fx<axmin) axmin = fx;
			if (fx>axmax) axmax = fx;
			fy = vert [i+1];
			if (fy<aymin) aymin = fy;
			if (fy>aymax) aymax = fy;
			fz = vert [i+2];
			if (fz<azmin) azmin = fz;
			if (fz>azmax) azmax = fz;
		} // for
		xmin=axmin; xmax=axmax;
		ymin=aymin; ymax=aymax;
		zmin=azmin; zmax=azmax;
	} // findBB
} // class Model3D
