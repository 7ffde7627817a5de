package Upstream.JUME.GUI3D;

import Upstream.MolCT.Atom_t;
import Upstream.MolCT.Bond_t;

/** calculates drawing coordinates for a bond
 */
public class Bond3D {
	/**
	 * End points of the two offset lines drawn for a multiple bond. The r set is each atom shifted
	 * by the scaled offset vector and the l set is shifted by its negative. a1 and a2 are the
	 * bond's two atoms.
	 */
	public int a1rx, a1ry, a1rz, a2rx, a2ry, a2rz, a1lx, a1ly, a1lz, a2lx, a2ly, a2lz;

	Bond3D () {}

	/** calculates drawing coordinates for this bond
	 * and stores them in a1rx etc.
	 */
	public void calc(Bond_t b) {
		// Half the gap between the two offset lines: a double bond's lines lie 8 units apart, any
		// other type 12.
		double scale = 6;
		// double bond
		if (b.getType()==Bond_t.DOUBLE_BOND) scale = 4;

		// get the bonded atoms and their corrdinates
		Atom_t a1 = b.getAtom1();
		Atom_t a2 = b.getAtom2();
		int x1 = a1.getX(); int y1 = a1.getY(); int z1 = a1.getZ();
		int x2 = a2.getX(); int y2 = a2.getY(); int z2 = a2.getZ();

		// find another atom to characterize the plane
		// in which the cross bond shall lie:
		// that atom must not lie on the line of the bond
		Atom_t a0 = getUsableNeighbor(a1, a2);
		// If no neighbour of a1 is usable, a neighbour of a2 is tried. The vertex then moves to
		// a2, so the vector to the neighbour starts at the atom it is bonded to.
		boolean reverse = false;
		if (a0==null) {
			a0 = getUsableNeighbor(a2, a1);
			if (a0!=null) reverse = true;
		}
		double[] res = new double[3];
		// x;y;z is one vertex, x+dx;y+dy;z+dz is the other one
		int x, y, z;
		int dx, dy, dz;
		if (reverse) {
			// reverse direction of calculations
			x=x2; y=y2; z=z2;
			dx=x1-x; dy=y1-y; dz=z1-z;
		} else {
			x=x1; y=y1; z=z1;
			dx=x2-x; dy=y2-y; dz=z2-z;
		}
		if (a0!=null) {
			int x0 = a0.getX();
			int y0 = a0.getY();
			int z0 = a0.getZ();
			// vector from the vertex to the neighbour,
			// lying in the same plane as the bond
			int dx1 = x0-x;
			int dy1 = y0-y;
			int dz1 = z0-z;
			// cross product: normal vector of the plane
			int dxa = dy*dz1 - dz*dy1;
			int dya = dz*dx1 - dx*dz1;
			int dza = dx*dy1 - dy*dx1;
			// count zero components to avoid divisions by zero
			int eliminationcount = 0;
			if (dx==0) eliminationcount++;
			if (dxa==0) eliminationcount++;
			if (dy==0) eliminationcount++;
			if (dya==0) eliminationcount++;
			if (dz==0) eliminationcount++;
			if (dza==0) eliminationcount++;
			double cy1, cx1;
			switch (eliminationcount) {
				case 3: // these cases will not occur often;
					// take some extra care for the computations ...
					if ((dy==0&&dz==0)||
						(dya==0&&dza==0)) {
						// corresponding coordinates in x are === 0:
						// normal vector will point in y or z direction
						res[0] = 0; res[1] = 1;
						if (dy==0&&dz==0) res[2] = -(double)dya/dza;
						else if (dya==0&&dza==0) res[2] = -(double)dy/dz;
						else {
							res[0] = 1; res[1] = 1; res[2] = 1;
						}
					} else if ((dx==0&&dz==0)||
						(dxa==0&&dza==0)) {
						// corresponding coordinates in y are === 0:
						// normal vector will point in x or z direction
						res[1] = 0; res[0] = 1;
						if (dx==0&&dz==0) res[2] = -(double)dxa/dza;
						else if (dxa==0&&dza==0) res[2] = -(double)dx/dz;
						else {
							res[0] = 1; res[1] = 1; res[2] = 1;
						}
					} else if ((dx==0&&dy==0)||
						(dxa==0&&dya==0)) {
						// corresponding coordinates in z are === 0:
						// normal vector will point in x or y direction
						res[2] = 0; res[0] = 1;
						if (dx==0&&dy==0) res[1] = -(double)dxa/dya;
						else if (dxa==0&&dya==0) res[1] = -(double)dx/dy;
						else {
							res[0] = 1; res[1] = 1; res[2] = 1;
						}
					} else {
						res[0] = 1; res[1] = 1; res[2] = 1;
					}
					break;
				case 2:
				case 4:
					if (dx==0&&dxa==0) {
						res[0] = 1; res[1] = 0; res[2] = 0;
					} else if (dy==0&&dya==0) {
						res[0] = 0; res[1] = 1; res[2] = 0;
					} else if (dz==0&&dza==0) {
						res[0] = 0; res[1] = 0; res[2] = 1;
					} else {
						res[0] = 1; res[1] = 1; res[2] = 1;
					}
					break;
				case 0:
					// res = (1, cy1/cx1, r2), with r2 chosen so that res·n = 0. Solving res·d = 0
					// as well gives exactly cy1/cx1. So res lies in the plane and at right angles
					// to the bond.
					cy1 = dx*dza - dxa*dz;
					cx1 = dya*dz - dy*dza;
					res[0] = 1;
					res[1] = cy1/cx1;
					res[2] = (-dxa - res[1]*dya) / dza;
					break;
				case 1:
				default:
					res[0] = 1; res[1] = 1; res[2] = 1;
					break;
			} // switch
		} else {
			// default assumption: bonds at right angles
			if (dx==0) res[0] = 1;
			else if (dy==0) res[1] = 1;
			else if (dz==0) res[2] = 1;
			else {
				// Offset (1,1,r2) with r2 making it perpendicular to d. For d=(2,3,5), r2 =
				// -(2+3)/5 = -1.
				res[0] = 1;
				res[1] = 1;
				res[2] = -(double)(dx+dy)/(double)dz;
			}
		}
		// The (int) casts below truncate toward zero, so each component shrinks by under one unit;
		// 3.46 becomes 3.
		scale(res, scale);
		a1rx = x1+ (int)res[0]; a2rx = x2+ (int)res[0];
		a1ry = y1+ (int)res[1]; a2ry = y2+ (int)res[1];
		a1rz = z1+ (int)res[2]; a2rz = z2+ (int)res[2];
		a1lx = x1- (int)res[0]; a2lx = x2- (int)res[0];
		a1ly = y1- (int)res[1]; a2ly = y2- (int)res[1];
		a1lz = z1- (int)res[2]; a2lz = z2- (int)res[2];
	} // calc

	/**
	 * Returns the first neighbour other than oatom whose per-axis ratios to the bond vector differ
	 * by more than tolerance, i.e. which is not collinear. Returns null if every other neighbour
	 * is collinear or there is none.
	 */
	private Atom_t getUsableNeighbor(Atom_t atom, Atom_t oatom) {
		// a neighbour of atom (other than oatom) that does not
		// lie on the line through atom and oatom
		final double tolerance = 0.001;
		int nbonds = atom.getNumBonds();
		short ouid = oatom.getUid();
		int dx = oatom.getX()-atom.getX();
		int dy = oatom.getY()-atom.getY();
		int dz = oatom.getZ()-atom.getZ();
		int i, dx1, dy1, dz1;
		Bond_t b;
		Atom_t a;
		for (i=0; i<nbonds; i++) {
			b = atom.getBond(i);
			a = b.getNeighbor(atom);
			if (a.getUid()!=ouid) {
				dx1 = a.getX()-atom.getX();
				dy1 = a.getY()-atom.getY();
				dz1 = a.getZ()-atom.getZ();
				double fx = (double)dx/(double)dx1;
				double fy = (double)dy/(double)dy1;
				if (Math.abs(fx-fy)>tolerance) return a;
				double fz = (double)dz/(double)dz1;
				if (Math.abs(fy-fz)>tolerance) return a;
			}
			// else continue
		}
		return null;
	} // getUsableNeighbor

	/**
	 * Rescales in place to length r; (1,1,1) with r=6 gives about 3.46 per component.
	 */
	private void scale(double[] drp, double r) {
		// scale to length r
		double fact = r/Math.sqrt(drp[0]*drp[0]+
					drp[1]*drp[1]+
					drp[2]*drp[2]);
		drp[0] *= fact;
		drp[1] *= fact;
		drp[2] *= fact;
	}
} // class Bond3D
