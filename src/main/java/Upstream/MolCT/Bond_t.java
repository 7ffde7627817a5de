/*
 * Holds an edge between two Atom_t of one molecule, with a type code, an attribute code and a
 * selection flag. getValencyCount gives the bond's share of an atom's valence in tenths of a bond
 * order; Atom_t adds these up when it counts hydrogens. Changing the type resets both atoms'
 * cached hydrogen counts. The constructor does not add the bond to either atom's bond list.
 */
package Upstream.MolCT;

import java.io.Serializable;

public class Bond_t implements Serializable {
    /**
     * Type codes are used directly as indexes into the table in getValencyCount, so they must stay
     * between 0 and 15.
     */
    public static final byte INVISIBLE_BOND = 0;
    public static final byte SINGLE_BOND = 1;
    public static final byte DOUBLE_BOND = 2;
    public static final byte TRIPLE_BOND = 3;
	public static final byte QUADRUPLE_BOND = 4;
    public static final byte AROMATIC_BOND = 5;
    public static final byte STEREOUP_BOND = 6;
    public static final byte STEREODOWN_BOND = 7;
	public static final byte STEREOEITHER_BOND = 8;
    public static final byte COORDINATIVE_BOND = 9;
    public static final byte COMPLEX_BOND = 10;
    public static final byte PI_BOND = 11;
    public static final byte HALF_BOND = 12;
    public static final byte IONIC_BOND = 13;
    public static final byte QUERY_BOND = 14;
    public static final byte ANY_BOND = 15;      // wild-card bond
    
    /**
     * NORMAL_BOND, the default attribute, has the same value as MIDDLE_BOND.
     */
    public static final byte NORMAL_BOND = 1;
    
    public static final byte MIDDLE_BOND	= 1;
	public static final byte LEFT_BOND	= 2;
	public static final byte RIGHT_BOND	= 3;
    public static final byte WEDGE_UP = 4;
    public static final byte WEDGE_DOWN = 5;
    
    private MolCT_t parent;                  /*** the collection this bond belongs to ***/
    
    protected short uid;
    protected Atom_t atom1, atom2;           /*** our two atoms, in no particular order ***/
    protected byte bond_type;                /*** type of bond                        ***/
    protected byte bond_attr;
    protected boolean selected;

    Bond_t(MolCT_t parent, Atom_t atom1, Atom_t atom2, byte bond_type) {

	this.parent		= parent;
        this.atom1		= atom1; this.atom2 = atom2;
        this.bond_type		= bond_type;
	this.bond_attr          = NORMAL_BOND;
	this.selected		= false;
	    }

    int getValencyCount() {
		// Types with no entry here (invisible, coordinative, complex, pi, ionic, query) count 0.
		// Example: a double bond gives 20, which is 2 bond orders once Atom_t divides by 10.
		byte [] valency_count = new byte[16];
		valency_count[SINGLE_BOND] 			= 10;
		valency_count[DOUBLE_BOND] 			= 20;
		valency_count[TRIPLE_BOND] 			= 30;
		valency_count[QUADRUPLE_BOND]   = 40;
		valency_count[AROMATIC_BOND]		=	 15;
		valency_count[STEREOUP_BOND] 		= 10;
		valency_count[STEREODOWN_BOND] = 10;
        valency_count[STEREOEITHER_BOND] = 10;
        valency_count[HALF_BOND]				=	5;
        valency_count[ANY_BOND] 				= 10;

				        return valency_count[getType()];
        }

    /**
     * Checks only type, attribute and selection; the end atoms are not compared.
     */
    boolean isSame( Object o )
    {
	if( o == this ) return true;
	if( !(o instanceof Bond_t) ) return false;
				
	Bond_t tmpBond = (Bond_t)o;

	if (bond_type != tmpBond.bond_type)	return false;
	if (bond_attr != tmpBond.bond_attr)	return false;
	if (selected != tmpBond.selected)		return false;
	return true;
}
		
    final void setUid(short new_uid) 	{uid = new_uid;}

    public final void setSelected(boolean new_select)    {selected = new_select; }
    public final void toggleSelected()                {selected = !selected;}

    public final void setAttr(byte new_attr)   {bond_attr = new_attr;}

		/*** CHANGE BOND TYPE HERE ***/
    public final void setType(byte new_type) 	{bond_type = new_type; atom1.setRecompute(); atom2.setRecompute();} 
	
    public final short getAtomUid1()			{return atom1.uid;}
    public final short getAtomUid2()			{return atom2.uid;}
    public final Atom_t getAtom1()         {return atom1;}
    public final Atom_t getAtom2()		{return atom2;}
    public final byte getType()                {return bond_type;}
    public final byte getAttr()           {return bond_attr;}
    public final boolean isSelected()    {return selected;}
 
    /**
     * Compares by identity and returns null when a is not one of the two ends.
     */
    public Atom_t getNeighbor(Atom_t a) {
        if (a == atom1)
            return atom2;
        else if (a == atom2)
            return atom1;
        else
            return null;
        }

    /**
     * Example: a selected double bond between atoms 3 and 5 prints "(S 3-5 2)".
     */
    public String toString() {
        String selected_str = selected ? "S " : "  ";
        return new String("(" + selected_str + atom1.uid + "-" + 
            atom2.uid + " " + bond_type + ")");
        }
    }
