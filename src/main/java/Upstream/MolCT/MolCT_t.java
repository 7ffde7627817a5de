/*
 * Keeps a molecule as two vectors, one of atoms and one of bonds, and edits, queries and
 * transforms it. Each atom and bond carries a uid equal to its position plus one: adding assigns
 * the new size, and deleting renumbers the rest. deepClone and addMolecule rely on that numbering
 * to map bonds onto copied atoms. Structural edits set the recompute flag, and getMolecularFormula
 * and getMolecularWeight rebuild the cached formula and weight only while it is set. Extent,
 * mirroring and rotation act on the selected atoms, or on all atoms when none are selected.
 */
package Upstream.MolCT;

import Upstream.JUME.AtcManagerInterface;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Vector;

public class MolCT_t implements Serializable{
    static final int ATOM_DELTA = 100;
    static final int BOND_DELTA = 100;
    public String comment = "";
    
    /**
     * Drawing distance unit; addMolecule leaves a gap of twice this between the existing drawing
     * and the appended molecule.
     */
    public static final int BOND_LENGTH = 40;
    
    public boolean recompute = true;	//if true then recompute formula
    
    /*
     * construct
     */
    public MolCT_t() {
        atoms = new Vector(10,10);
        bonds = new  Vector(10,10);
        recompute = true;
    }
    
    /**
     * Compares atoms and then bonds pairwise by index, so two molecules with equal parts stored in
     * a different order are not the same.
     */
    public boolean isSame(Object o){
        if(!(o instanceof MolCT_t)){
            return false;
        }
        
        if(o == this){
            return true;
        }
        
        MolCT_t obj = (MolCT_t) o;
        
        if(this.getNumAtoms() != obj.getNumAtoms()) return false;
        
        if(this.getNumBonds() != obj.getNumBonds()) return false;
        
        short k = 0;
        for(k = 0 ; k < this.getNumAtoms() ; ++k){
            Atom_t a1 = this.getAtom(k);
            Atom_t a2 = obj.getAtom(k);
            if(!a1.isSame(a2)) return false;
        }
        
        for(k = 0 ; k < this.getNumBonds() ; ++k){
            Bond_t b1 = this.getBond(k);
            Bond_t b2 = obj.getBond(k);
            if(!b1.isSame(b2)) return false;
        }
        
        return true;
    }
    
    /*
     * deep clone
     */
    public Object deepClone(){
        /*
         * create one.
         */
        MolCT_t obj = new MolCT_t();
        //search my atoms
        short uid[] = new short[this.getNumAtoms() + 1];
        // uid[] maps each atom's uid to its index. Because uids run from 1 to the atom count, the
        // array needs one slot more than the count.
        int k = 0;
        for( k=0; k<this.getNumAtoms(); k++ ){
            Atom_t a = getAtom(k);
            uid[a.uid] = (short) k;
            obj.addAtom(a);
        }
        
        //search my bonds
        for( k=0; k<this.getNumBonds(); k++ ){
            Bond_t b = getBond(k);
            short atom1;
            short atom2;
            atom1 = uid[(b.getAtom1()).uid];
            atom2 = uid[(b.getAtom2()).uid];
            // Bonds are rebuilt through connectAtoms so that the copied atoms get their own bond
            // lists; only the attribute and selection are carried over afterwards.
            Bond_t objB = obj.connectAtoms(obj.getAtom(atom1), obj.getAtom(atom2),
            b.getType());
            objB.setAttr(b.getAttr());
            objB.setSelected(b.isSelected());
        }
        return obj;
    }
    
    /*
     * Clone an atom to me
     */
    private Atom_t addAtom(Atom_t a){
        // Builds a copy that belongs to this molecule, copying the state, label and atc_manager
        // (through its clone) of an atom that may belong to another molecule; deepClone and
        // addMolecule use this.
        Atom_t newAtom = addAtom(a.atomic_no, a.getX(), a.getY(), a.getZ());
        newAtom.setSelected(a.isSelected());
        newAtom.setIsotope(a.getIsotope());
        newAtom.setCharge(a.getCharge());
        newAtom.setStereo(a.getStereo());
        newAtom.setRadical(a.getRadical());
        newAtom.label = a.label == null? null: new String(a.label);
        newAtom.atc_manager = a.atc_manager == null? null: (AtcManagerInterface) a.atc_manager.clone();
        return newAtom;
    }
    
    public Atom_t addAtom(String s, int x, int y, int z) {
        // The atom is created with atomic number 6, and setSymbol is then applied to it with the
        // given string.
        Atom_t A = addAtom((short) 6,x,y,z);
        A.setSymbol(s);
        return A;
    }
    
    public Atom_t addAtom(short atomic_no, int x, int y, int z) {
        Atom_t A = new Atom_t(this, atomic_no,x,y,z);
        atoms.addElement(A);
        // The uid is the new size, so the first atom gets 1; this matches the renumbering done in
        // deleteAtom.
        A.setUid( (short) atoms.size() );
        recompute = true;
        return A;
    }
    
    public Atom_t addAtom(short atomic_no) {
        return addAtom(atomic_no, 0,0,0);
    }
    
    public boolean deleteAtom(Atom_t a) {
        if ( atoms.removeElement(a) == false )
            return false;
        int k=a.bonds.size();
        // Bonds are removed from the last one down, because deleteBond takes each one out of a's
        // own bond list as it goes.
        while (k > 0){
            Bond_t b = a.getBond(k-1);
            deleteBond(a, b.getNeighbor(a), b);
            k--;
        }
        // Closes the gap left by the removed atom so that uids stay equal to index plus one.
        for( k=0; k<atoms.size(); k++ )
            getAtom(k).setUid( (short) (k+1) );
        recompute = true;
        return true;
    }
    
    public Bond_t connectAtoms(Atom_t a1, Atom_t a2, byte type) {
        if ( a1 == a2 ) return null;	//can't connect Atom to itself
        // Any existing bond between the pair is removed first, so a pair never ends up with two
        // bonds; the new bond replaces the old one.
        if(  deleteBond(a1, a2) != null )
            System.out.println("Warning: atoms already connected");
        Bond_t B = new Bond_t(this, a1, a2, type);
        bonds.addElement(B);
        B.setUid( (short) bonds.size() );
        a1.insertBond(B);
        a2.insertBond(B);
        a1.setRecompute();
        a2.setRecompute();
        recompute = true;
        return B;
    }
    
    public void addMolecule(MolCT_t m2, boolean abs) {
        // link[] is indexed by m2's uids (1 to n), so slot 0 stays empty, and the loop at the end
        // starts at 1.
        Atom_t link[] = new Atom_t[ m2.getNumAtoms() + 1 ];
        int x = 0, x0 = 0, y0 = 0;
        
        // Clears the current selection so that afterwards, in relative mode, only the appended
        // atoms are selected.
        setSelected(false);
        
        if ( !abs ) {		//relative: set new mol to the right of me
            // Example: if this molecule spans x 0..100 and m2 starts at x 10, each new atom moves
            // right by 100 - 10 + 80 = 170. y0 lines up the two top edges.
            Rectangle r = getExtent(false);
            x = r.x + r.width;
            r = m2.getExtent(false);
            x0 = r.x;
            y0 = r.y - getExtent(false).y;
        }
        
        //copy m2's atoms and remember different atom addresses
        
        for( int k=0; k<m2.getNumAtoms(); k++ ) {
            Atom_t A = m2.getAtom(k);
            Atom_t newAtom = addAtom(A);
            link[A.uid] = newAtom;
        }
        
        //copy m2's bonds
        
        for( int k=0; k<m2.getNumBonds(); k++ ) {
            Bond_t b = m2.getBond(k);
            short atom1;
            short atom2;
            atom1 = (b.getAtom1()).uid;
            atom2 = (b.getAtom2()).uid;
            // Bond endpoints are translated from m2's uids to the copies made above, so the new
            // bond links atoms of this molecule.
            Bond_t newBond = connectAtoms(link[atom1], link[atom2], b.getType());
            newBond.setAttr(b.getAttr());
            newBond.setSelected(b.isSelected());
        }
        
        // In absolute mode the copies keep m2's coordinates and their copied selection state.
        if (abs) return;
        
        for (int k=1; k<link.length; k++) {	//select newly inserted atoms
            Atom_t A = link[k];		//and shift them next to me
            A.setSelected(true);
            A.setX(A.getX() + x - x0 + BOND_LENGTH * 2);
            A.setY(A.getY() - y0);
        }
    }
    
    /**
     * Scans only a1's bond list and returns the first bond whose other end is a2, or null if there
     * is none.
     */
    public Bond_t getBond(Atom_t a1, Atom_t a2) {
        for( int k=0; k<a1.getNumBonds(); k++ )
            if( a1.getBond(k).getNeighbor(a1) == a2 )
                return a1.getBond(k);
        return null;
    }
    
    public Bond_t deleteBond(Atom_t a1, Atom_t a2) {
        return deleteBond(a1, a2, null);
    }
    
    public Bond_t deleteBond(Bond_t b) {
        if ( b == null ) return null;
        return deleteBond(b.getAtom1(), b.getAtom2(), b);
    }
    
    /**
     * When b is null, the bond is found from the atom pair, and null is returned if they are not
     * bonded. The bond is removed from the molecule and from both atoms, and the remaining bonds
     * get new uids.
     */
    public Bond_t deleteBond(Atom_t a1, Atom_t a2, Bond_t b) {
        if ( b == null ) {
            b = getBond(a1, a2);
            if ( b == null ) {
                return null;
            }
        }
        bonds.removeElement(b);
        a1.removeBond( b );
        a2.removeBond( b );
        a1.setRecompute();
        a2.setRecompute();
        for( int k=0; k<bonds.size(); k++ )
            getBond(k).setUid( (short) (k+1) );
        recompute = true;
        return b;
    }
    
    public void setOffset(int x, int y, boolean selectedOnly) {
        for( int k=0; k<getNumAtoms(); k++ ) {
            Atom_t A = getAtom(k);
            if ( selectedOnly )
                if ( A.isSelected() == false )
                    continue;
            A.x += x;
            A.y += y;
        }
    }
    
    public final int getNumAtoms() {
        return atoms.size();
    }
    
    /**
     * Indices at or past the end give null instead of throwing; a negative index still reaches
     * Vector.elementAt and throws.
     */
    public final Atom_t getAtom(int k) {
        if ( k >= getNumAtoms() ) return null;
        return (Atom_t) atoms.elementAt(k);
    }
    
    public final int getNumBonds() {
        return bonds.size();
    }
    
    public final Bond_t getBond(int k) {
        if ( k >= getNumBonds() ) return null;
        return (Bond_t) bonds.elementAt(k);
    }
    
    /**
     * Superatoms are the atoms with a negative atomic number, the same test
     * computeMolecularFormula uses to expand them.
     */
    public final int getNumSuperAtoms() {
        int n = 0;
        for( int k=0; k<atoms.size(); k++ )
            if ( getAtom(k).atomic_no < 0 )
                n++;
        return n;
    }
    
    public int getNumSelectedAtoms() {
        int n = 0;
        for( int k=0; k<atoms.size(); k++ )
            if ( getAtom(k).isSelected() )
                n++;
        return n;
    }
    
    /**
     * Returns the nearest atom whose squared distance is under 100, that is, closer than 10 units.
     * Example: an atom at (5,5) and a point at (10,10) give d = 50, a hit.
     */
    public Atom_t atomAt(int x, int y) {
        long dm = Long.MAX_VALUE;
        Atom_t Am = null;
        for( int k=0; k<atoms.size(); k++ ) {
            Atom_t A = getAtom(k);
            int dx = x - A.getX();
            int dy = y - A.getY();
            long d = dx * dx + dy * dy;
            if ( (d < 100) && (d < dm) ) {
                dm = d;
                Am = A;
            }
        }
        return Am;
    }
    
    public Bond_t bondAt(int x, int y) {
        double dm = Double.MAX_VALUE;
        Bond_t Bm = null;
        for( int k=0; k<bonds.size(); k++ ) {
            Bond_t B = getBond(k);
            double dx = B.getAtom2().getX() - B.getAtom1().getX();
            double dy = B.getAtom2().getY() - B.getAtom1().getY();
            double dx2 = x - B.getAtom1().getX();
            double dy2 = y - B.getAtom1().getY();
            double l2 =dx * dx + dy * dy;
            double r2 = dx2 * dx2 + dy2 * dy2;
            // a2 is the dot product of the point's offset with the bond vector; between 0 and l2,
            // the point projects onto the segment itself.
            double a2 = dx2 * dx + dy2 * dy;			//a^2+b^2=c^2
            if ( (a2 < 0) || (a2 > l2) ) continue;	//outside edge
            // Squared perpendicular distance. Example: bond (0,0)-(40,0), point (20,5): r2 = 425,
            // a2 = 800, l2 = 1600, d = 425 - 400 = 25, a hit.
            double d = r2 - a2 * a2 / l2;	//length between (x,y) and bond
            if ( (d < 100) && (d < dm) ) {
                dm = d;
                Bm = B;
            }
        }
        return Bm;
    }
    
    /**
     * For each selected atom, shifted by (x,y), that lands within hit range of an unselected atom,
     * folds it into that atom and returns how many merges were made.
     */
    public int mergeMovedAtoms(int x, int y) {
        int m = 0;
        // Walks backwards because mergeAtoms deletes mA from the atom vector, and lower indices
        // stay valid after that.
        for( int k=getNumAtoms(); k>0; k-- ) {
            Atom_t mA = getAtom(k-1);
            if ( mA.isSelected() == false ) continue;
            
            Atom_t A = atomAt(mA.getX() + x, mA.getY() + y);
            if ( A == null ) continue;
            if ( A.isSelected() == true ) continue;
            
            mergeAtoms(A, mA);
            m++;
        }
        return m;
    }
    
    /**
     * Moves mA's bonds onto A, keeping which end is atom1, and skips bonds to A itself and bonds A
     * already has. New bonds go into A's and the neighbour's lists, not mA's, so the loop over
     * mA's bonds is unaffected. deleteAtom then drops mA together with its old bonds.
     */
    private void mergeAtoms(Atom_t A, Atom_t mA) {
        for( int k=0; k<mA.getNumBonds(); k++ ) {
            Bond_t b = mA.getBond(k);
            Atom_t a = b.getNeighbor(mA);
            if ( a == A ) continue;
            Bond_t d = getBond(a, A);
            if ( d != null ) continue;
            Bond_t newB = null;
            if ( b.getAtom1() == a )
                newB = connectAtoms(a, A, b.getType());
            else
                newB = connectAtoms(A, a, b.getType());
            newB.setAttr( b.getAttr() );
        }
        deleteAtom(mA);
        recompute = true;
    }
    
    /**
     * Returns the bounding box as max minus min. Example: atoms at (10,20) and (50,5) give
     * Rectangle(10,5,40,15). An empty molecule gives a zero rectangle.
     */
    public Rectangle getExtent(boolean selectedOnly) {
        if ( getNumAtoms() == 0 ) return new Rectangle(0,0,0,0);
        
        int x2 = Integer.MIN_VALUE;
        int x1 = Integer.MAX_VALUE;
        int y2 = Integer.MIN_VALUE;
        int y1 = Integer.MAX_VALUE;
        
        // With nothing selected, a request for the selected atoms falls back to all atoms.
        if ( getNumSelectedAtoms() == 0 )
            selectedOnly = false;
        
        for( int k=0; k<getNumAtoms(); k++ ) {
            Atom_t A = getAtom(k);
            if ( selectedOnly )
                if ( A.isSelected() == false )
                    continue;
            if ( A.getX() > x2 ) x2 = A.getX();
            if ( A.getX() < x1 ) x1 = A.getX();
            if ( A.getY() > y2 ) y2 = A.getY();
            if ( A.getY() < y1 ) y1 = A.getY();
        }
        return new Rectangle(x1, y1, x2 - x1, y2 - y1);
    }
    
    /**
     * A reflection reverses the handedness of wedge bonds, so LEFT and RIGHT attributes swap on
     * every bond, selected or not.
     */
    private  void switchLeftAndRightBonds() {
        for( int k=0; k<getNumBonds(); k++ ) {
            Bond_t b = getBond(k);
            if(b.getAttr() == Bond_t.RIGHT_BOND)
                b.setAttr(Bond_t.LEFT_BOND);
            else if(b.getAttr() == Bond_t.LEFT_BOND)
                b.setAttr(Bond_t.RIGHT_BOND);
        }
    }
    /*
     * mirror around x axis
     */
    public void mirrorX() {
        Rectangle r = getExtent(true);
        // y0 is the middle of the extent. Example: y from 10 to 30 gives y0 = 20, so an atom at y
        // 12 moves to 28.
        int y0 = r.y + r.height / 2;
        int n = getNumAtoms();
        int ns = getNumSelectedAtoms();
        for( int k=0; k<n; k++ ){
            Atom_t A = getAtom(k);
            if( ns <= 0 || A.selected) A.y = 2*y0 - A.y;
        }
        switchLeftAndRightBonds();
    }
    
    public void mirrorY() {
        Rectangle r = getExtent(true);
        // x0 is the middle of the extent; each chosen atom is reflected across the vertical line
        // through it.
        int x0 = r.x + r.width / 2;
        int n = getNumAtoms();
        int ns = getNumSelectedAtoms();
        for( int k=0; k<n; k++ ){
            Atom_t A = getAtom(k);
            if( ns <= 0 || A.selected) A.x = 2*x0 - A.x;
        }
        switchLeftAndRightBonds();
    }
    
    /*
     * rotate by the given angle in degrees;
     * if it is 0.0, find the angle giving the smallest
     * vertical span and rotate by that
     */
    public boolean rotate(double radians) {
        Point center = new Point();
        int n = getNumAtoms();
        int ns = getNumSelectedAtoms();
        double x[], y[];
        // The working arrays hold only the atoms that take part: the selected ones, or all atoms
        // when none are selected.
        int nxy = ns > 0 ? ns : n;
        x = new double[nxy];
        y = new double[nxy];
        int nn = 0;
        for( int k=0; k<n; k++ ) {
            Atom_t A = getAtom(k);
            if( ns <= 0 || A.selected) {
                x[nn] = A.getX();
                y[nn] = A.getY();
                nn++;
            }
        }
        // The rotation centre is the middle of the bounding box of those coordinates, rounded to
        // whole units.
        center.x = (int) Math.round( (getMax(x, nxy) + getMin(x, nxy)) / 2 );
        center.y = (int) Math.round( (getMax(y, nxy) + getMin(y, nxy)) / 2 );
        /*
         * unless an angle is forced in
         */
        if( radians != 0.0 ) {
            // A nonzero argument is taken as degrees and turned into radians here.
            radians /= 180;
            radians *= Math.PI;
        }
        else{
            /*
             * find the best way
             * dm is minimum y span for
             * a particular angle
             */
            double dm = getMax(y,nxy) - getMin(y,nxy);
            /*
             * now try other angles
             */
            double rr = Math.PI/6;
            // Trials rotate the working arrays cumulatively: 30, 60 and 90 degrees, then 90 + 210
            // = 300 (that is, -60), 330, and 360, which brings them back to where they started.
            rotateCoordinates(x, y, center, nxy, rr);
            double d = getMax(y,nxy) - getMin(y,nxy);
            if( d < dm ){
                dm = d;
                radians = rr;
            }
            rotateCoordinates(x, y, center, nxy, rr);
            d = getMax(y,nxy) - getMin(y,nxy);
            if( d < dm ){
                dm = d;
                radians = 2*rr;
            }
            rotateCoordinates(x, y, center, nxy, rr);
            d = getMax(y,nxy) - getMin(y,nxy);
            if( d < dm ){
                dm = d;
                radians = Math.PI/2;
            }
            rotateCoordinates(x, y, center, nxy, rr+Math.PI);
            d = getMax(y,nxy) - getMin(y,nxy);
            if( d < dm ){
                dm = d;
                radians = -Math.PI/2;
            }
            rotateCoordinates(x, y, center, nxy, rr);
            d = getMax(y,nxy) - getMin(y,nxy);
            if( d < dm ){
                dm = d;
                radians = -2*rr;
            }
            rotateCoordinates(x, y, center, nxy, rr);
            d = getMax(y,nxy) - getMin(y,nxy);
            if( d < dm ){
                dm = d;
                radians = -rr;
            }
            // If no trial narrowed the vertical span, nothing is moved and false is returned.
            if( radians == 0.0 ) return false;
            // The last three trials are labelled 30 degrees short of the angle they tried.
            if( radians < 0.0 ) radians += rr;
        }
        // This is applied to the working arrays, which after the full-circle trials again hold the
        // starting coordinates.
        if( radians != 0.0 ) rotateCoordinates(x, y, center, nxy, radians);
        nn = 0;
        // Atoms are visited in the same order as when the arrays were filled, so nn lines each
        // atom up with its rotated coordinates.
        for( int k=0; k<n; k++ ) {
            Atom_t A = getAtom(k);
            if( ns <= 0 || A.selected) {
                A.x = (int) Math.round(x[nn]);
                A.y = (int) Math.round(y[nn]);
                nn++;
            }
        }
        return true;
    }
    
    private void rotateCoordinates(double x[], double y[], Point center,
    int nxy, double radians){
        for( int k=0; k<nxy; k++ ){
            double dx = x[k] - center.x;
            double dy = y[k] - center.y;
            double r = Math.sqrt( dx*dx + dy*dy );
            // A point on the centre has no angle, and rotation leaves it where it is.
            if( r == 0.0 ) continue;
            // Rebuilds the polar angle from asin, which only covers -90..90 degrees. Example: dx =
            // -1, dy = -1 gives asin = -PI/4, which the next lines turn into -3PI/4.
            double angle = Math.asin(dy/r);
            /* cos x, sin x */
            if( dx < 0.0  && dy >= 0.0 ) angle = Math.PI-angle; /* 90 < x < 180 */
            else if( dx < 0.0  && dy < 0.0 ) angle = -Math.PI-angle;
            angle += radians;
            x[k] = center.x + r*Math.cos(angle);
            y[k] = center.y + r*Math.sin(angle);
        }
    }
    
    /**
     * Starts from -1000000, so an empty range returns that value and coordinates below it are
     * never found; getMin mirrors this with +1000000.
     */
    private double getMax(double[] x, int nxy){
        double m = -1000000.0;
        for( int k=0; k<nxy; k++ ) if( x[k] > m) m = x[k];
        return m;
    }
    
    private double getMin(double[] x, int nxy){
        double m = 1000000.0;
        for( int k=0; k<nxy; k++ ) if( x[k] < m) m = x[k];
        return m;
    }
    
    public void setSelected(boolean b) {
        for( int k=0; k<getNumAtoms(); k++ )
            getAtom(k).setSelected(b);
        for( int k=0; k<getNumBonds(); k++ )
            getBond(k).setSelected(b);
    }
    
    //computes molecular FORMULA and WEIGHT
    
    protected void computeMolecularFormula() {
        // valenceErr is set when any atom reports negative implicit hydrogens; it only adds a note
        // to the formula.
        int charge = 0, valenceErr = 0;
        StringBuffer buf = new StringBuffer(50);
        ElementTable_t el = ElementTable_t.getTable();
        
        mol_wght = 0.0;
        // Counts indexed by atomic number; slots 155 and 156 hold deuterium and tritium, which the
        // output loop names D and T.
        short[] atoms = new short[ 158 ];
        
        for( int k=0; k<getNumAtoms(); k++ ) {
            Atom_t A = getAtom(k);
            if ( A.atomic_no < 0 ) {	//superatoms expand to their constituent atoms
            	switch( A.atomic_no ){
            		case Atom_t.PH:
            			// Expands each superatom into element counts. Example: one PH adds C6 and
            			// H5, so the formula counts its atoms.
            			atoms[ 6 ] += 6;
            			atoms[ 1 ] += 5;
            			break;
            		case Atom_t.COOH:
            			atoms[ 6 ]++;
            			atoms[ 8 ]+= 2;
            			atoms[ 1 ]++;
            			break;
            		case Atom_t.NO2:
            			atoms[ 7 ]++;
            			atoms[ 8 ]+= 2;
            			break;
            		default:
            			break;
            	}
            }
            /* hydrogen isotopes */
            else if( A.atomic_no == 1 ){
            	if( A.isotope == 2 ) atoms[ 155 ] ++;
            	else if( A.isotope == 3 ) atoms[ 156 ] ++;
            	else atoms[ A.atomic_no ] ++;
            }
            else atoms[ A.atomic_no ] ++;

            /*
             * implicit hydrogens
             */
            byte ih = A.getImplicitHydrogens();
            if( ih > 0 ) atoms[ 1 ] += ih;
            if( ih < 0 ) valenceErr = 1;
            charge += A.getCharge();
        }

        /*
         * generate formula string
         * C first
         */
        
        if ( atoms[6] > 0 ) {
            buf.append( el.getAtomicSymbol( 6 ) );
            if ( atoms[6] > 1 ) buf.append( atoms[6] );
            buf.append(" ");
            mol_wght += atoms[ 6 ] * el.getAtomicWeight( 6 );
        }
        /*
         * Then H
         */
        if ( atoms[1] > 0 ) {
            buf.append( el.getAtomicSymbol( 1 ) );
            if ( atoms[1] > 1 ) buf.append( atoms[1] );
            buf.append(" ");
            mol_wght += atoms[ 1 ] * el.getAtomicWeight( 1 );
        }
        
        /*
         * Then the rest
         */
        for( int k=0; k<158; k++ ) {
            if ( k == 6 || k == 1 ) continue;
            if ( atoms[ k ] == 0 ) continue;
            double weight = 0.0;
            String name = "";
            if( k == 155 ){
            	name = "D";
            	weight = 2.014;
            }
            else if( k == 156 ){
            	name = "T";
            	weight = 3.02;
            }
            else{
            	name = el.getAtomicSymbol( k );
            	weight = el.getAtomicWeight( k );
            }
            buf.append( name );
            if ( atoms[k] > 1 ) buf.append( atoms[k] );
            buf.append(" ");
            mol_wght += atoms[ k ] * weight;
        }
        // Only the net charge is written, with the magnitude dropped when it is 1. Example: -2
        // appends "2-" and +1 appends "+".
        if ( charge != 0 ) {
            if ( Math.abs(charge) != 1 )
                buf.append( Math.abs(charge) );
            if ( charge > 0 ) buf.append("+");
            else buf.append("-");
        }
        
        /*
         * check valence
         */
        if ( valenceErr != 0 ) {
            buf.append(" (VALENCY ERROR)");
        }
        
        mol_form = buf.toString();
        
        // Clears the flag so later calls reuse mol_form and mol_wght until a structural edit sets
        // it again.
        recompute = false;
    }
    
    /**
     * Computes the formula lazily: it is rebuilt only when recompute is set, otherwise the cached
     * string is returned.
     */
    public String getMolecularFormula() {
        if ( recompute )
            computeMolecularFormula();
        
        return mol_form;
    }
    
    public double getMolecularWeight() {
        if ( recompute )
            computeMolecularFormula();
        
        return mol_wght;
    }
    
    /**
     * Writes a header with the atom and bond counts, then one line per atom and per bond, each
     * prefixed with its uid.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(100);
        buf.append(atoms.size());
        buf.append(" ");
        buf.append(bonds.size());
        buf.append('\n');
        for( int k=0; k<atoms.size(); k++ ) {
            Atom_t A = getAtom(k);
            buf.append(String.valueOf(A.uid) + ": " + A.toString());
            buf.append('\n');
        }
        for( int k=0; k<bonds.size(); k++ ) {
            Bond_t B = getBond(k);
            buf.append(String.valueOf(B.uid) + ": " + B.toString());
            buf.append('\n');
        }
        return buf.toString();
    }
    
    
    /********************************************
     * Class variables
     ********************************************/
    private double mol_wght;		//molecular weight
    /**
     * Cache filled by computeMolecularFormula and valid only while recompute is false.
     */
    private String mol_form;		//molecular formula
    /**
     * Vectors of Atom_t and Bond_t in which each element's uid equals its index plus one.
     */
    private Vector atoms, bonds;
}
