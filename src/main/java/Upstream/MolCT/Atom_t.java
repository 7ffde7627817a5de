/*
 * Holds one atom of a molecule graph: element number (negative for the NO2, COOH and Ph groups),
 * coordinates, charge, isotope, stereo and radical codes, optional fixed valence, and its list of
 * Bond_t. The implicit hydrogen count is cached. Each setter that affects valence, and each bond
 * insertion or removal, resets the cache through setRecompute, which also flags the parent
 * molecule. getImplicitHydrogens then recomputes it: it sums the bonds' valence in tenths, finds
 * the smallest allowed valence for the element (adjusted for charge) that covers this sum, and
 * takes the difference.
 */
package Upstream.MolCT;

import Upstream.JUME.AtcManagerInterface;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Vector;

public class Atom_t implements Serializable {
    /**
     * Values 0 to 6 are chirality codes; 7 to 9 below are parity codes. Both kinds are stored in
     * the same stereo field.
     */
    public static final byte STEREO_NONE    = 0; 
    public static final byte STEREO_S   = 1;
	public static final byte STEREO_R   = 2;
    public static final byte STEREO_ANY 	   = 3;
    public static final byte STEREO_PRO_R  	= 4;
    public static final byte STEREO_PRO_S  	= 5;
    public static final byte STEREO_PRO_ANY  = 6;

    public static final byte STEREO_ODD      = 7;
    public static final byte STEREO_EVEN     = 8;
    public static final byte STEREO_EITHER       = 9;

	public static final byte NORADICAL      = 0;;
	public static final byte RADICAL     	= 1;
	public static final byte BIRADICAL      = 2;

    private static final byte H_RECOMPUTE = -3; // hydrogen count needs recomputing
    private static final byte H_ANY      = -2;  // any hydrogen count OK
    public static final byte H_ERROR     = -1;  // underspecified valence - unknown h count

	/**
	 * Negative atomic numbers mark group pseudo-atoms; the two convert methods map them to and
	 * from their symbols.
	 */
	public static final byte NO2			 = -1;
	public static final byte COOH            = -2;
	public static final byte PH              = -3;
    public static final byte ANY_SA_ATOM                = -98;

    public static final byte UNKNOWN_SA                 = -99;

    private MolCT_t parent;              // the coll of molecule this atom belongs to

    protected short uid;                 // unique id  from parent
    protected Vector bonds;              // list of bonds connected to this atom
    protected short atomic_no;           // atomic number of atom  

    protected int x,y,z;

    protected boolean selected;

    protected byte isotope;
    protected byte charge;               // charge
    protected byte stereo;
	protected byte radical;
    protected byte fix_val;                         /* 0 means the valence is not fixed */
    protected byte fix_hdr;                         /* -1 means the hydrogen count is not fixed */

	/* label :          optional label name of the atom.               */
	/* symbol_rect :    screen area of the atom symbol.                */
    public String label;
	public transient Rectangle symbol_rect;

    /**
     * Starts as H_RECOMPUTE, so the first getImplicitHydrogens computes it. It is serialized, so a
     * copy keeps that state.
     */
    private byte num_hydrogens = H_RECOMPUTE;
    
	public AtcManagerInterface atc_manager;
    
    /**
     * Package-private, so atoms are created only by code in this package, normally with a parent
     * molecule.
     */
    Atom_t(MolCT_t parent, short atomic_no) {
        this(parent, atomic_no, 0, 0, 0);
        }

   Atom_t(MolCT_t parent, short atomic_no, int x, int y, int z) {

        this.parent = parent;
        bonds = new Vector(4,4);
        this.atomic_no = atomic_no;
        isotope = 0;
        charge = 0;
        stereo = 0;
		radical = 0;
        fix_val = 0;
        fix_hdr = -1;
        this.x = x;
        this.y = y;
        this.z = z;
        selected = false;

		label = null;
		symbol_rect = null;
                atc_manager = null;
        }

    /**
     * Compares element, isotope, coordinates, selection, bond count, charge and radical. It does
     * not compare stereo, label, the fixed valence or hydrogen count, or the bonds themselves. If
     * this atom has no atc_manager, the other atom must have none either.
     */
    boolean isSame( Object o )
    {
        if( o == this ) return true;
        if( !(o instanceof Atom_t) ) return false;

        Atom_t tmp = (Atom_t)o;
        if (atomic_no != tmp.atomic_no)			return false;
        if (isotope != tmp.isotope)				return false;
        if (x != tmp.x)							return false;
        if (y != tmp.y)							return false;
        if (z != tmp.z) 						return false;
        if (selected != tmp.selected)			return false;
        if( getNumBonds() != tmp.getNumBonds() ) return false;
        if( getCharge() != tmp.getCharge() ) 		return false;
        if( getIsotope() != tmp.getIsotope() )	return false;
        if( getRadical() != tmp.getRadical() )	return false;
        if( atc_manager == null )            	return tmp.atc_manager == null;
        if( !atc_manager.isSame(tmp.atc_manager) ) return false;
        
        return true;
    }

	public final int getX()					{return x;}
    public final int getY()					{return y;}
    public final int getZ()					{return z;}

	public final void setX(int x_) 			{x = x_;}
	public final void setY(int y_) 			{y = y_;}
	public final void setZ(int z_) 			{z = z_;}

    public final int getNumBonds()         	{return bonds.size();}
    public final boolean isSelected()    	{return selected;}

    public final Bond_t getBond(int i) 	{return (Bond_t)bonds.elementAt(i);}

    public final short getAtomicNo() 		{return atomic_no;}
    public final byte getIsotope() 		{return isotope;}
    public final byte getCharge() 			{return charge;}
    public final byte getStereo() 			{return stereo;}
    public final byte getRadical()		{return radical;}
    public final short getUid()			{return uid;}

    /**
     * Gives the i-th allowed valence from the element table. A pseudo-atom has the single valence
     * 1, and -1 marks the end of its list.
     */
    public final byte getValency(int i)      {
        if( atomic_no < 0 )
            return i == 0 ? 1 : (byte)-1;
        else
            return ElementTable_t.getTable().getValency(atomic_no, i);
        }

    /**
     * True only if at least one attached bond is the wildcard ANY_BOND.
     */
    public boolean hasAnyBonds() {
        for (int i = 0; i < getNumBonds(); i++)
            if (getBond(i).getType() == Bond_t.ANY_BOND)
                return true;
        return false;
        }

    /**
     * Only hydrogen with isotope 2 gets its own symbol; isotope 3 still shows as the plain element
     * symbol.
     */
    public final String getSymbol()   	 {
        if (atomic_no == 1 && isotope == 2)
            return "D";
        else
            return convertAtomicNoToSymbol(atomic_no);
        }

    /**
     * D and T set both element and isotope; any other symbol resets the isotope to 0. Every path
     * resets the hydrogen cache.
     */
    public final void setSymbol(String symbol) {
        if( symbol.equals("D") ) {
            atomic_no = 1;
            isotope = 2;
            }
        else if( symbol.equals("T") ) {
            atomic_no = 1;
            isotope = 3;
            }
        else {
            atomic_no = convertSymbolToAtomicNo(symbol);
            isotope = 0;		/*** Reset isotope ***/
            }
        setRecompute();
        }

    public final void setCharge(byte new_charge) 	{charge = new_charge; setRecompute();}
    final void setIsotope(byte new_iso) 	{isotope = new_iso;   setRecompute();} 
    final void setStereo(byte new_stereo)	{stereo = new_stereo; setRecompute(); }
	final void setRadical(byte new_radical) 	{radical = new_radical; setRecompute();}
    final void setFixValence(byte new_fix_val)	{fix_val = new_fix_val; setRecompute();}
    /**
     * fix_hdr is not read by the hydrogen computation, so unlike its neighbours it does not reset
     * the cache.
     */
    final void setFixHydrogens(byte new_fix_hdr)	{fix_hdr = new_fix_hdr; }
    final void setUid(short new_uid) 	{uid = new_uid;}

	public final void toggleSelected()       {selected = !selected;}
    public final void setSelected(boolean select) 	{selected = select;}

	public final int getFixHydrogens() 	{return fix_hdr;}

	final void insertBond(Bond_t bond)		{ bonds.addElement(bond); setRecompute();}
	
	final void removeBond(Bond_t bond)	{ bonds.removeElement(bond); setRecompute();}

    /**
     * Example: carbon with one double bond has explicit valence 20/10 = 2; the smallest listed
     * valence for carbon that covers 2 is 4, giving 2 hydrogens. A negative difference is stored
     * as H_ERROR.
     */
    public byte getImplicitHydrogens() {
        if (num_hydrogens == H_RECOMPUTE) {
            byte chem_valency = computeImplicitHydrogens();
            if (chem_valency < 0)
                chem_valency = H_ERROR;
            setHydrogens(chem_valency);
            }
        return num_hydrogens;
        }

    /**
     * Resets this atom's cache and sets the parent's recompute flag; an atom without a parent
     * resets only itself.
     */
    void setRecompute() {
        num_hydrogens = H_RECOMPUTE;
        if (parent != null)
            parent.recompute = true;
        }

    private void setHydrogens(byte num) {
        // Values below H_RECOMPUTE or above 15 are stored as H_ERROR.
        if( num < Atom_t.H_RECOMPUTE || num > Bond_t.ANY_BOND )      // sanity check
            num = Atom_t.H_ERROR;
        num_hydrogens = num;
        }

    private byte computeExplicitValency() {
        // Bonds add 10 per bond order: single 10, aromatic 15, half 5. Example: two aromatic bonds
        // and one single bond give 40, so valence 4.
        byte valency = 0;    /*** counted in tenths of a bond order ***/
        for (int i = 0; i < getNumBonds(); i++)
            valency += getBond(i).getValencyCount();
        
        // An atom with a lone aromatic bond would get 15/10 = 1 after integer division; adding 5
        // makes it 2.
        if( getNumBonds() == 1 && getBond(0).getType() == Bond_t.AROMATIC_BOND)
            valency += 5;

		// Any radical state, biradical included, adds one bond order, which uses up one hydrogen
		// slot.
		if( radical != NORADICAL)
			valency += 10;

        // An element whose first table valence is negative has no known valence and returns -1.
        if (getValency(0) < 0)
            return (byte)-1;
        else
            return (byte)(valency / 10);
        }

    public byte computeMinimalValidValency() {
        return computeMinimalValidValency(computeExplicitValency());
        }

    private byte computeMinimalValidValency(byte valency) {
        ElementTable_t table = ElementTable_t.getTable();
        byte chem_valency;
        // Walks the element's valences in table order, at most five, shifting each by the charge
        // times the table's per-charge addition, and stops at the first one that is at least the
        // explicit valence. Example: an uncharged atom whose table lists 2, 4, 6 with explicit
        // valence 3 gets 4. If none is large enough, the non-positive value that ends the list is
        // returned, which later yields H_ERROR.
        for( int i = 0 ; (chem_valency = getValency(i)) > 0 && i < 5 ; i += 1 ) {
			if( atomic_no > 0 && charge > 0 )
				chem_valency += table.getPositiveAdd(atomic_no, i) * charge;
			else if( atomic_no > 0 && charge < 0)
				chem_valency += table.getNegativeAdd(atomic_no, i) * (-charge);

            if( chem_valency >= valency )
                break;
            }
		return chem_valency;
        }

    protected byte computeImplicitHydrogens() {   // implicit hydrogens
        byte valency = computeExplicitValency();

		byte min_valency;
		// A nonzero fixed valence replaces the table lookup completely.
		if (fix_val != 0)
			min_valency = fix_val;
		else
            min_valency = computeMinimalValidValency(valency);
        // Writes the raw difference into the cache; getImplicitHydrogens then replaces a negative
        // value with H_ERROR.
        num_hydrogens = (byte)(min_valency - valency);
        return num_hydrogens;
        }

    /**
     * Produces text such as "3: 6 S  (10,20)  2| " followed by each bond's own text.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(20);
        String select_str = selected ? " S " : "   ";
        buf.append(uid + ": " + atomic_no + select_str + " (" +
            x + "," + y + ")  " + bonds.size() + "| ");
        for (int i = 0; i < bonds.size(); i++)
            buf.append(bonds.elementAt(i));
        return buf.toString();
        }
    
    private static String convertAtomicNoToSymbol(short atomic_no) {
        if( atomic_no < 0 ) {
            // Any other negative number gives "?".
            switch(atomic_no) {
                case NO2: return "NO2";
                case COOH: return "COOH";
				case PH: return "Ph";
                default: return "?";
                }
            }
        else {
            return ElementTable_t.getTable().getAtomicSymbol(atomic_no);
            }
        }
    
    public static short convertSymbolToAtomicNo(String symbol) {
        if( symbol.equals("NO2") )		                return NO2;
		if( symbol.equals("COOH") )		                return COOH;
		if( symbol.equals("Ph") )									return PH;
        // For "D", only the element number 1 comes back here; setSymbol is where the isotope is
        // set.
        if( symbol.equals("D") )                        return 1;
            
        return ElementTable_t.getTable().getAtomicNumber(symbol);
        }
    }
