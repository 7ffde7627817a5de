package Upstream.JUME;

import Upstream.MolCT.Atom_t;
import Upstream.MolCT.Bond_t;
import Upstream.MolCT.MolCT_t;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import javax.swing.JPanel;

public  class StructureDrawing extends JPanel
{
	
	static final Color		DEFAULT_COLOR = Color.black;
	static final Color		SELECT_COLOR                  = Color.red;
	static final Color		HIGHLIGHT_COLOR               = Color.white;
	static final Color		DRAGGER_COLOR                 = Color.blue;
	static final Color		TEMP_COLOR                    = Color.yellow;
	static final Color		LABEL_COLOR                   = new Color(0xCC, 0x00, 0x00);
	static final Color		LABEL_BG_COLOR                = new Color(0xFF, 0xFF, 0xBB);
	static final Color		ANYBOND_COLOR = new Color( 0x82,0x82,0x82); // medium gray

	
	private DataHandle		handle;
	private Font			symbol_font;
	private Font			index_font;
	private Font			label_font;
	private FontMetrics		symbol_fm;
	private FontMetrics		label_fm;
	private Image			offscreen;       		// offscreen image buffer
	private int				imgwidth;       		// image width
	private int 			imgheight;		//image height
	private BondOffset		bo;
	private MoveOffset 		move_offset;
	private double			scaling_factor = 1.0;
	private String			prompt = "";
	private Color			prompt_color = Color.black;
	public boolean			show_labels             = false;
	public boolean			highlight_labels        = false;
	public boolean 			show_terminal_symbols   = true;
	public boolean          show_all_symbols        = false;
	public boolean          show_any_bonds          = true;
	
	public StructureDrawing(DataHandle h)
	{
		// Double buffering is turned off because paint does its own through the offscreen image.
		super(false);

		handle = h;
		setFonts();

		move_offset = null;

		setBackground(Preferences.bkg_color);
		
		//pair for bond drawing
		bo = new BondOffset();
	}
	
	public DataHandle getDataHandle()
	{
		return handle;
	}
	
	//--------------------------------------------------------------------
	//						PAINTING
	//--------------------------------------------------------------------

	public void update(Graphics g)
	{
		paint(g);
	}
	
		
	/**Refreshes the screen*/
	
	public void paint(Graphics g)
	{
		// Do nothing if the window is too thin
		Dimension d = getSize();
		
		if ( d.width == 0 || d.height == 0)
			return;
		
		// Create the offscreen buffer if needed

		if (offscreen == null
			|| imgwidth != d.width
			|| imgheight != d.height)
		{
			// The buffer is rebuilt only when the panel size changes. Otherwise the same image is
			// cleared and reused.
			offscreen = createImage(imgwidth = d.width, imgheight = d.height);
		}
		

 		//take the offscreen graphics for drawing
		Graphics og = offscreen.getGraphics();
				
		// Clear the offscreen buffer
		og.setColor(Preferences.bkg_color);
		og.fillRect(0, 0, d.width, d.height);

		setBackground(Preferences.bkg_color);
		
		Rectangle r = getBounds();

		og.setColor(Color.black);
		og.drawRect(0, 0, r.width - 1, r.height - 1);

		MolCT_t mol = (MolCT_t) handle.getObject();

		boolean invalid_coords  = false;
	  	Rectangle mol_extent = mol.getExtent(false);
	  	// More than one atom with a zero-size extent means all atoms share one point. The layout
	  	// is then unusable and an error text is drawn instead.
	  	if (mol.getNumAtoms() > 1
	  		&&	 mol_extent.width == 0 && mol_extent.height == 0)
	   		invalid_coords = true;
   
		
		// DRAW ATOMS

		for (int i = 0; i  <  mol.getNumAtoms(); i++)
			drawAtom(og,  mol.getAtom(i), null, false);

		// DRAW BONDS

		for (int i = 0; i  <  mol.getNumBonds(); i++)
			drawBond(og,  mol.getBond(i), null);


		// DRAW LABELS

		if (show_labels)
			drawLabels(og, false);

		// ERROR STRING

		if (invalid_coords)
		{
			String errorstring;
			// A molecule comment replaces the default message.
			if (mol.comment.equals(""))
				errorstring = "No drawing coordinates!";
			else
				errorstring = mol.comment;
			
			drawErrorString(errorstring, mol.getAtom(0), og);
		}

		// PROMPT STRING

		if (!prompt.equals(""))
			drawPromptString(og);

		// copy drawing area (offscreen image) to the screen
		g.drawImage(offscreen, 0, 0, Preferences.bkg_color, this);
		og.dispose();
	}

	
//----------------------------------------------------------------
// MISC
//----------------------------------------------------------------
	private final int scale(int c)
	{
		// Truncates toward zero: 13 * 0.75 = 9.75 becomes 9.
		return (int) (c * scaling_factor);
	}

	public void resetScalingFactor()
	{
		scaling_factor = 1.0;
		setFonts();
	}
	
	/** factors below 1 make the drawing smaller */
	
	public void modifyScalingFactor(double sf)
	{
		// Factors compound: two calls with 0.5 leave 0.25.
		scaling_factor *= sf;
		setFonts();
	}
	
	public void setScalingFactor(double inp)
	{
		this.scaling_factor = inp;
		setFonts();
	}
	
	public double getScalingFactor()
	{
		return scaling_factor;
	}
	
	/**
	 * Each font has only two sizes, switched at a scaling factor of 1.
	 */
	private void setFonts()
	{
		//main atom symbol
		
		if(scaling_factor >= 1)
			symbol_font = new Font("Helvetica", Font.BOLD, 15);
		else
			symbol_font = new Font("Helvetica", Font.BOLD, 9);
		
		
			
		if(scaling_factor >= 1)
			index_font = new Font("Helvetica", Font.BOLD, 10);
		else
			index_font = new Font("Helvetica", Font.BOLD, 6);
		
		if (scaling_factor >= 1)
			label_font = new Font("Helvetica",Font.PLAIN, 12);
		else
			label_font = new Font("Helvetica",Font.PLAIN, 8);

	}
	
	// Decide whether the symbol should be drawn at all
	private boolean showSymbol(Atom_t a)
	{
		// Only plain carbons are hidden. A C symbol is kept when the atom is unbound, charged, a
		// radical, or terminal with show_terminal_symbols set.
		if (show_all_symbols)
			return true;
		else if (!a.getSymbol().equals("C")) 					// not a carbon
			return true;
		else if (a.getNumBonds() == 0) 							// free atom
			return true;
		else if (a.getCharge() != 0) 							// charged atom
			return true;
		else if (a.getRadical() != 0) 							// radical
			return true;
		else if (show_terminal_symbols && a.getNumBonds() == 1) // terminal carbon
			return true;
		else
			return false;
	}
	
	/**Redraws an atom and its bonds in the given color */
	
	protected void drawAroundAtom(Atom_t c, Color new_color, boolean show_always)
	{
		drawAtom(c, new_color, show_always);
		for (int i = 0; i < c.getNumBonds(); i++)
			drawBond(c.getBond(i), new_color);
	}

	/**
	 * drawAtom - draws an atom to StructureDrawing panel
	 *
	 * @param a	atom to draw
	 */
	protected void drawAtom(Atom_t a, Color new_color, boolean show_always)
	{
		// This draws straight onto the screen, not the offscreen buffer, so the next paint
		// replaces it.
		drawAtom(getGraphics(), a, new_color, show_always);
	}	
	
	private void drawAtom(Graphics g, Atom_t a, Color new_color, boolean show_always)
	{
		
		g.setFont(symbol_font);
		symbol_fm = g.getFontMetrics(symbol_font);
		FontMetrics index_fm = g.getFontMetrics(index_font);
		
		if (new_color == null)
		{
			if (a.isSelected())
			{
				g.setColor(SELECT_COLOR);
				// A selected atom always shows its symbol, even a hidden carbon, so the selection
				// colour stays visible.
				show_always = true;
			}
			else
			{
				g.setColor(DEFAULT_COLOR);
			}
		}
		else
		{
			g.setColor(new_color); // used for highlighting, etc.
		}
	
		// SYMBOL

		String symbol_string = a.getSymbol();
		
		
		//Check if the symbol should be drawn at all. This is done
		//in order to drastically reduce the number of symbols
		//in the molecule, which makes it more readable. To override
		//this behavior, set the "show_always" parameter to true.
		
		if(!showSymbol(a) && show_always == false)
		{
			// A hidden symbol still gets the error mark when the implicit hydrogen count is -1. Its
			// box from an earlier paint is cleared, so that no bond is clipped against it.
			a.symbol_rect = null;
			if (a.getImplicitHydrogens() == Atom_t.H_ERROR)
				drawErrorSymbol(a, g);
			return;
		}
	
		// atomic numbers -1 and -2 are drawn as pseudo groups with an oxygen suffix
		boolean pseudo_hydrogen = false;
		if  (a.getAtomicNo() < 0
			&&(a.getAtomicNo() == Atom_t.NO2 || a.getAtomicNo() == Atom_t.COOH))
		{
			pseudo_hydrogen = true;
		}
		
		// Only the first character of the symbol is kept. The oxygen part follows as "O" with
		// subscript 2 for -1, or as "OOH"/"HOO" for -2.
		if (pseudo_hydrogen)
			symbol_string = String.valueOf(symbol_string.charAt(0));
	
		//getStringWidth returns the width in pixels
		int symbol_width  = symbol_fm.stringWidth(symbol_string);
		
		//height from font baseline to the top of the font
		int  symbol_height = symbol_fm.getAscent();
		//symbolheight is the center of the coordinate...center the text at the coordinate
		int x = scale(a.getX()) - symbol_width / 2;
		int y = scale(a.getY()) + symbol_height/2 - 1;

		//set the values for calculating where to place the atom label
		//and where it touches with bond
		
  		int sw = symbol_fm.stringWidth(symbol_string);
  		
		// Subscripts are lowered and charges raised by 30% of the ascent, e.g. 4 px for a 14 px
		// ascent.
		int label_width = 0, index_width = 0, index_desc = (int)(symbol_height*0.30);
		boolean label_position_left = false;

		if (move_offset != null)
		{
			if (a.isSelected())
			{
				x += move_offset.movex;
				y += move_offset.movey;
			}
		}
		
		
		//Draw the element symbol
		g.drawString(symbol_string, x, y);
		
		//Rectangle around this 
		Rectangle symbol_rect = new Rectangle(x, y-symbol_height, sw, symbol_height);
	
		// H
		
		byte h_count = a.getImplicitHydrogens();
		if (h_count == Atom_t.H_ERROR)
			drawErrorSymbol(a, g);
			
		// Pseudo atoms enter here even with no implicit hydrogens.
		if (h_count > 0 || pseudo_hydrogen)
		{
			// which side of the symbol to draw "H"?
			int center_x = 0;
			// The mean neighbour x picks the side for the H label. Neighbours at x 100 and 140
			// around an atom at 110 average 120, so H goes on the left, away from the bonds. A
			// free atom gets it on the right.
			for (int i = 0; i < a.getNumBonds(); i++)
				center_x += a.getBond(i).getNeighbor(a).getX();
			if (!(center_x == 0))
				center_x /= a.getNumBonds();
	
			label_position_left = (a.getNumBonds() > 0 && center_x > a.getX());
							
			String hs = "H";
	
			if  (a.getAtomicNo() == Atom_t.COOH)
			{
				hs = label_position_left ? "HOO" : "OOH";
				h_count = 1;
			}
			else if (a.getAtomicNo() == Atom_t.NO2)
				hs = "O";
			if (a.getAtomicNo() == Atom_t.COOH)
				h_count = 1;
			else if (a.getAtomicNo() == Atom_t.NO2)
				h_count = 2;
			
			String hs2 = null; // separate string for subscripts ("H2")
			label_width = symbol_fm.stringWidth(hs);
			if (h_count > 1)
			{
				hs2 = String.valueOf(h_count);
				index_width = index_fm.stringWidth(hs2);
			}
			
			// hydrogen any count
		
			if (hs.equals("H") && !show_always && a.hasAnyBonds())
				g.setColor(ANYBOND_COLOR);
			
			if (label_position_left)
			{
				// draw "H" on the left of the C
				g.drawString(hs, x-label_width-index_width, y);
				
				if (h_count > 1)
				{
					g.setFont(index_font);
					g.drawString(hs2, x-index_width, y+index_desc);
					g.setFont(symbol_font);
					symbol_rect.height += index_desc;
				}
		
				symbol_rect.x = x - label_width - index_width;
				symbol_rect.width += label_width + index_width;
			}
			else
			{
				// draw "H" on the right of the C
				g.drawString(hs, x+symbol_width, y);
				if (h_count > 1)
				{
					g.setFont(index_font);
					g.drawString(hs2, x+symbol_width+label_width, y+index_desc);
					g.setFont(symbol_font);
					symbol_rect.height += index_desc;
				}
				symbol_rect.width += label_width + index_width;
			}
		}
		
		//charge
	
		if (a.getCharge() != 0)
		{
			StringBuffer charge_string = new StringBuffer();
			// The magnitude is printed only when it is not 1: charge 2 gives "2+", charge -1 gives
			// "-".
			int plus_minus = (a.getCharge() > 0) ? '+' : '-';
			if (Math.abs(a.getCharge()) != 1)
				charge_string.append(Math.abs(a.getCharge()));
			charge_string.append((char)plus_minus);
			
			g.setFont(index_font);
			// With H on the right the charge goes after the H label; with H on the left it follows
			// the symbol directly.
			int dx = (label_position_left ? 0 : label_width);
			g.drawString(charge_string.toString(), x+symbol_width+dx, y-index_desc);
			g.setFont(symbol_font);
			
			int char_width = index_fm.stringWidth(charge_string.toString());
			// The box grows only by what the charge adds beyond a right-hand subscript, since both
			// sit in the same column.
			if (char_width > index_width)
				symbol_rect.width += char_width - index_width;
		}
		
	
		//give the atom a bit of a margin to aviod the bonds to overlap with letters
		if (symbol_rect  != null)
		{
			symbol_rect.height += 2;
			symbol_rect.width  += 3;
			symbol_rect.x -=2;
		}
		
		a.symbol_rect = symbol_rect;
	}

	//small error symbol

	private void drawErrorSymbol(Atom_t a, Graphics g)
	{
		String symbol_string = "X";
	  	
//		getStringWidth returns the width in pixels
		int  symbol_width = symbol_fm.stringWidth(symbol_string);
//		height from font baseline to the top of the font
		int  symbol_height = symbol_fm.getAscent();
//		symbolheight is the center of the coordinate...center the text at the coordinate
		int x = scale(a.getX()) - symbol_width / 2;
		int y = scale(a.getY()) + symbol_height/2 - 1;

		Color old_color = g.getColor();
		g.setColor(TEMP_COLOR);
		g.drawString(symbol_string, x, y);
		g.setColor(old_color);
	}
	
	private void drawErrorString(String s, Atom_t a, Graphics g)
	{
		Rectangle r = getBounds();
		symbol_fm = g.getFontMetrics(symbol_font);
		
		int  symbol_width = symbol_fm.stringWidth(s);
		int  symbol_height = symbol_fm.getAscent();
		// The error text is centred in the panel, not at the atom.
		int x = r.width/2 - symbol_width/2;
		int y = r.height/2 + symbol_height/2;
		
		g.setFont(symbol_font);
		g.setColor(TEMP_COLOR);
		g.drawString(s, x, y);
	
	}
	
	private void drawPromptString(Graphics g)
	{
		symbol_fm = g.getFontMetrics(symbol_font);
		
		int  symbol_height = symbol_fm.getAscent();

		// The prompt sits top left, indented by one ascent, with its baseline at 1.5 ascents.
		int x = symbol_height;
		int y = (int) (symbol_height * 1.5);

		g.setFont(symbol_font);
		g.setColor(prompt_color);
		g.drawString(prompt, x, y);
		
	}
	
	public void setPromptColor(Color c)
	{
		prompt_color = c;
	}
	
	public void setPromptString(String s)
	{
		prompt = s;
	}
	
	public Color getPromptColor()
	{
		return prompt_color;
	}
	
	public String getPromptString()
	{
		return prompt;
	}

			
	//--------------------------------------------------------------------
	//		drawBond
	//--------------------------------------------------------------------

	protected void drawBond(Bond_t b, Color new_color)
	{
		drawBond(getGraphics(), b, new_color);
	}
	
	private void drawBond(Graphics g, Bond_t b, Color new_color)
	{
		if (new_color == null)
		{
			if (b.isSelected())
				g.setColor(SELECT_COLOR);
			else if (b.getType() == Bond_t.ANY_BOND) // any bond
				g.setColor(ANYBOND_COLOR);
			else
				g.setColor(DEFAULT_COLOR);

		}
		else
		{
			g.setColor(new_color);  // used for highlightning
		}

		// Only ends on selected atoms follow the drag, so bonds to unselected atoms stretch while
		// dragging. o1 and o2 are rewritten for every bond before it is drawn.
		if (move_offset != null)
		{
			if (b.getAtom1().isSelected())
			{
				move_offset.o1x = move_offset.movex;
				move_offset.o1y = move_offset.movey;
			}
			else
			{
				move_offset.o1x = 0;
				move_offset.o1y = 0;
			}
			if (b.getAtom2().isSelected())
			{
				move_offset.o2x = move_offset.movex;
				move_offset.o2y = move_offset.movey;
			}
			else
			{
				move_offset.o2x = 0;
				move_offset.o2y = 0;
			}
		}
		
		Atom_t a1 = b.getAtom1();
		Atom_t a2 = b.getAtom2();
		// bo is shared by all bonds. setPoints resets its end points, the side-point marker and
		// dont_draw each time.
		bo.setPoints(a1.getX(), a1.getY(), a2.getX(), a2.getY());
		bo.setBond(b);

		
		// Bond types other than 1, 2, 3 and 15 are not drawn.
		switch (b.getType())
		{
			case Bond_t.SINGLE_BOND:
			case Bond_t.ANY_BOND: // drawn as a single bond
				drawSingleBond(g, bo);
				break;
			case Bond_t.DOUBLE_BOND:
				drawDoubleBond(g, bo);
				break;
			case Bond_t.TRIPLE_BOND:
				drawTripleBond(g, bo);
				break;
		}
	}

	private final void drawOffsetLine(Graphics g, int x1, int y1, int x2, int y2)
	{
		if (move_offset != null)
		{
			g.drawLine(x1 + move_offset.o1x, y1 + move_offset.o1y, x2 + move_offset.o2x, y2 + move_offset.o2y);
		}
		else
		{
			g.drawLine(x1, y1, x2, y2);
		}
	}

	/**
	 * The first point follows atom 1 and the other two follow atom 2, so the wedge tip is at atom
	 * 1.
	 */
	private void drawFilledOffsetPolygon(Graphics g, boolean filled, int x1, int y1, int x2, int y2, int x3, int y3)
	{
		Polygon p = new Polygon();
		if (move_offset != null)
		{
			p.addPoint(x1 + move_offset.o1x, y1 + move_offset.o1y);
			p.addPoint(x2 + move_offset.o2x, y2 + move_offset.o2y);
			p.addPoint(x3 + move_offset.o2x, y3 + move_offset.o2y);
		}
		else
		{
			p.addPoint(x1, y1);
			p.addPoint(x2, y2);
			p.addPoint(x3, y3);
		}

		g.drawPolygon(p);
		if (filled)
		{
			g.fillPolygon(p);
		}
	}

	private void drawSingleBond(Graphics g, BondOffset bo)
	{
		// attributes 4 and 5 are drawn as wedges (filled for 4, outlined for 5)
		if (bo.bond.getAttr() == Bond_t.WEDGE_UP
			|| bo.bond.getAttr() == Bond_t.WEDGE_DOWN)
		{
			// The wedge half-width is 0.11*40 = 4.4 px at scale 1.
			bo.calculateBondOffsets(0.11*scaling_factor);
			bo.applyClipping();
			if (bo.dont_draw)
				return;
			drawFilledOffsetPolygon(g, bo.bond.getAttr() == Bond_t.WEDGE_UP,
				 bo.a1.x, bo.a1.y, bo.a2l.x, bo.a2l.y, bo.a2r.x, bo.a2r.y);
		}
		else
		{
			bo.applyClipping();
			if (bo.dont_draw)
				return;
			drawOffsetLine(g, bo.a1.x, bo.a1.y, bo.a2.x, bo.a2.y);
		}
	}

	/**
	 * drawDoubleBond - draws a double bond
	 *
	 * @param g		graphics to draw to
	 * @param bo	BondOffset instance with endpoints
	 * 				coordinates stored already
	 */
	private void drawDoubleBond(Graphics g, BondOffset bo)
	{
		// A centred double bond (attr 1) uses two lines 4 px either side of the axis. Otherwise
		// the axis line is kept, and one shorter line is drawn 5.2 px to the left (attr 2) or to
		// the right.
		double factor = (bo.bond.getAttr() == Bond_t.MIDDLE_BOND)
			? 0.1
			: 0.13;

		bo.calculateBondOffsets(factor*scaling_factor);

		bo.applyClipping();
		if (bo.dont_draw)
			return;

		if (bo.bond.getAttr() == Bond_t.MIDDLE_BOND)
		{
			drawOffsetLine(g, bo.a1r.x, bo.a1r.y, bo.a2r.x, bo.a2r.y);
			drawOffsetLine(g, bo.a1l.x, bo.a1l.y, bo.a2l.x, bo.a2l.y);
		}
		else
		{
			drawOffsetLine(g, bo.a1.x, bo.a1.y, bo.a2.x, bo.a2.y);
			if (bo.bond.getAttr() == Bond_t.LEFT_BOND)
				drawOffsetLine(g, bo.a1l.x, bo.a1l.y, bo.a2l.x, bo.a2l.y);
			else
				drawOffsetLine(g, bo.a1r.x, bo.a1r.y, bo.a2r.x, bo.a2r.y);
		}
	}

	/**
	 * drawTripleBond - draws a triple bond
	 *
	 * @param g		graphics to draw to
	 * @param bd	BondOffset instance with endpoints coordinates stored already
	 */
	private void drawTripleBond(Graphics g, BondOffset bd)
	{
		// The side lines sit 4.8 px from the axis at scale 1.
		bd.calculateBondOffsets(0.12*scaling_factor);
		bd.applyClipping();

		if (bd.dont_draw)
			return;

		drawOffsetLine(g, bd.a1r.x, bd.a1r.y, bd.a2r.x, bd.a2r.y);
		drawOffsetLine(g, bd.a1l.x, bd.a1l.y, bd.a2l.x, bd.a2l.y);
		drawOffsetLine(g, bd.a1.x, bd.a1.y, bd.a2.x, bd.a2.y);
	}

	class MoveOffset
	{
		int movex = 0;
		int movey = 0;
		int o1x = 0;
		int o1y = 0;
		int o2x = 0;
		int o2y = 0;

		public String toString()
		{
			return new StringBuffer("mx=").append(movex)
										.append(" my=")
										.append(movey)
										.append("    o1x=")
										.append(o1x)
										.append(" o1y=")
										.append(o1y)
										.append("    o2x=")
										.append(o2x)
										.append(" o2y=")
										.append(o2y)
										.toString();
		}
	}

	// class with two points calculated from endpoint points of a bond

	class BondOffset
	{
		private Point  a1, a2, a1l, a2l, a1r, a2r;
		private Bond_t bond = null;
		private boolean dont_draw = false;

		BondOffset()
		{
			a1 = new Point();
			a2 = new Point();
			a1l = new Point();
			a1r = new Point();
			a2l = new Point();
			a2r = new Point();
		}

		final void setBond(Bond_t b)
		{
			bond = b;
		}

		final void setPoints(int x1, int y1, int x2, int y2)
		{
			a1.x = scale(x1);
			a1.y = scale(y1);
			a2.x = scale(x2);
			a2.y = scale(y2);
			// Integer.MAX_VALUE marks the side points as not computed for this bond, so
			// applyClipping clips only a1 and a2, as for a plain line. calculateBondOffsets
			// overwrites it.
			a1l.x = Integer.MAX_VALUE;
			dont_draw = false;
		}

		private void calculateBondOffsets(double fraction)
		{
			double cleavage = 0.06;
			double dx = a2.x - a1.x;
			double dy = a2.y - a1.y;
			// f turns the bond vector into pixels, so the side lines sit fraction*40 px from the
			// axis whatever the bond length. E.g. dx=30 and dy=40 give length 50 and f=0.8;
			// fraction 0.1 then gives ddx=-3.2 and ddy=2.4, a 4 px offset.
			double f = 40.0 / Math.sqrt(dx*dx + dy*dy);
			double ddx = -dy * fraction * f;
			double ddy = dx * fraction * f;
			double ddx1 = 0;
			double ddy1 = 0;

			// Triple bonds, off-centre double bonds and wedges pull the side ends in by 0.06*40 =
			// 2.4 px along the axis at both ends. The centred double bond (attr 1) keeps its full
			// length.
			if (bond.getType() == Bond_t.TRIPLE_BOND
				|| bond.getAttr() != Bond_t.MIDDLE_BOND)
			{
				ddx1 = dx * cleavage * f;
				ddy1 = dy * cleavage * f;
			}

			a1r.x = (int) Math.round(a1.x + ddx + ddx1);
			a1r.y = (int) Math.round(a1.y + ddy + ddy1);
			a1l.x = (int) Math.round(a1.x - ddx + ddx1);
			a1l.y = (int) Math.round(a1.y - ddy + ddy1);

			a2r.x = (int) Math.round(a2.x + ddx - ddx1);
			a2r.y = (int) Math.round(a2.y + ddy - ddy1);
			a2l.x = (int) Math.round(a2.x - ddx - ddx1);
			a2l.y = (int) Math.round(a2.y - ddy - ddy1);
		}

		private void applyClipping()
		{
			Point na1 = a1, na2 = a2, na1l = a1l, na2l = a2l, na1r = a1r, na2r = a2r;

			boolean clip1 = showSymbol(bond.getAtom1());
			boolean clip2 = showSymbol(bond.getAtom2());

			// With no symbol at either end there is nothing to clip against, and the points are
			// used as set.
			if (!clip1 && !clip2)
				return;

			// symbol_rect is filled in by drawAtom, which is why paint draws every atom before any
			// bond.
			Rectangle s1 = bond.getAtom1().symbol_rect;
			Rectangle s2 = bond.getAtom2().symbol_rect;
			// Overlapping symbol boxes mean the atoms sit too close for a visible line, so the
			// bond is skipped.
			if (s1 != null && s2 != null)
				dont_draw = s1.intersects(s2);
			else
				dont_draw = false;

			if (dont_draw)
				return;

			// symbol_rect was recorded at the dragged position, so clipping works on moved copies
			// of the points. Points that are not clipped stay unshifted.
			if (move_offset != null)
			{
				na1  = new Point(a1.x+move_offset.o1x, a1.y+move_offset.o1y);
				na1l = new Point(a1l.x+move_offset.o1x,a1l.y+ move_offset.o1y);
				na1r = new Point(a1r.x+move_offset.o1x,a1r.y+ move_offset.o1y);
				na2  = new Point(a2.x+move_offset.o2x, a2.y+ move_offset.o2y);
				na2l = new Point(a2l.x+move_offset.o2x,a2l.y+ move_offset.o2y);
				na2r = new Point(a2r.x+move_offset.o2x,a2r.y+ move_offset.o2y);
			}

			if (clip1)
			{
				a1  = calcClipping(na1, s1, na2);
				if (a1l.x  != Integer.MAX_VALUE)
				{
					a1r = calcClipping(na1r, s1, na2r);
					a1l =calcClipping(na1l, s1, na2l);
				}
			}

			if (clip2)
			{
				a2 = calcClipping(na2, s2, na1);
				if (a1l.x != Integer.MAX_VALUE)
				{
					a2r = calcClipping(na2r, s2, na1r);
					a2l = calcClipping(na2l, s2, na1l);
				}
			}

			// Clipped points come back in moved coordinates. The offset is subtracted again
			// because drawOffsetLine and drawFilledOffsetPolygon add it when drawing.
			if (move_offset != null)
			{
				if (clip1)
				{
					a1.translate(-move_offset.o1x, -move_offset.o1y);
					a1l.translate(-move_offset.o1x, -move_offset.o1y);
					a1r.translate(-move_offset.o1x, -move_offset.o1y);
				}
				if (clip2)
				{
					a2.translate(-move_offset.o2x, -move_offset.o2y);
					a2l.translate(-move_offset.o2x, -move_offset.o2y);
					a2r.translate(-move_offset.o2x, -move_offset.o2y);
				}
			}
		}

		/**
		 * Returns where the ray from p1 towards p2 leaves rectangle s1, with p1 inside s1. dx1/dy1
		 * hit a vertical edge and dx2/dy2 a horizontal one. An axis-parallel ray keeps 1e10 for
		 * the edge it cannot reach, so the other edge wins. Example: p1=(0,0), s1 at (-10,-8)
		 * sized 20x16, p2=(40,20). The vertical hit is (10,5) and the horizontal hit (16,8); the
		 * nearer one, (10,5), is returned.
		 */
		private Point calcClipping(Point p1, Rectangle s1, Point p2)
		{
			double dx1, dy1, dx2, dy2;

			dx1 = dx2 = dy1 = dy2 = 1e10;

			if (Math.abs(p2.x - p1.x) > 0)
			{
				dx1 = (p2.x > p1.x) ? s1.x + s1.width - p1.x : s1.x - p1.x;
				dy1 = dx1 * (p2.y - p1.y) / (p2.x - p1.x);
			}

			if (Math.abs(p2.y - p1.y) > 0)
			{
				dy2 = (p2.y > p1.y) ? s1.y + s1.height - p1.y : s1.y - p1.y;
				dx2 = dy2 * (p2.x - p1.x) / (p2.y - p1.y);
			}

			if (Math.abs(dx2) > Math.abs(dx1))
				return new Point(p1.x + (int) Math.round(dx1), p1.y + (int) Math.round(dy1));
			else
				return new Point(p1.x + (int) Math.round(dx2), p1.y + (int) Math.round(dy2));
		}
	}

	public void setMoveOffset(int x, int y)
	{
		if (move_offset == null)
			move_offset = new MoveOffset();
		move_offset.movex = x;
		move_offset.movey = y;
	}

	public void clearMoveOffset()
	{
		move_offset = null;
	}

	public void drawLabel(Atom_t a, Color new_color, boolean show_always)
	{
		if (!show_labels)
			return;

		Graphics g = getGraphics();
		symbol_fm = g.getFontMetrics(symbol_font);

		if (new_color == null)
		{
			g.setColor(LABEL_COLOR);
		}
		else
		{
			g.setColor(new_color); // used for highlightning
		}

		g.setFont(label_font);

		drawLabel(g, a, show_always);
	}

	private void drawLabel(Graphics g, Atom_t a, boolean show_always)
	{
		if (a.label == null || a.label.length() == 0)
			return;

		int x = scale(a.getX()) + 5;
		int y = scale(findFreeSpace(a));
		if (showSymbol(a) || show_always)
		{
			// Without a stored box the label starts one symbol width right of the atom. With a box
			// it starts 5 px past it, beyond any H and charge.
			if (a.symbol_rect == null)
				x += symbol_fm.stringWidth(a.getSymbol()) - 5;
			else
				x = a.symbol_rect.x + a.symbol_rect.width + 5;
		}

		if (highlight_labels)
		{
			Color save_color = g.getColor();
			g.setColor(LABEL_BG_COLOR);
			int width = label_fm.stringWidth(a.label);
			int height = label_fm.getAscent();

			g.fillRoundRect(x-1, y-height+1, width+2, height+2, 3, 3);
			g.setColor(save_color);
		}

		g.drawString(a.label, x, y);
	}

	private void drawLabels(Graphics g, boolean show_always)
	{
		MolCT_t mol = (MolCT_t) handle.getObject();

		symbol_fm = g.getFontMetrics(symbol_font);

		Color old_color = g.getColor();
		g.setColor(LABEL_COLOR);

		g.setFont(label_font);
		label_fm = g.getFontMetrics(label_font);

		for (int i = 0; i < mol.getNumAtoms(); i++)
		{
			drawLabel(g, mol.getAtom(i), show_always);
		}

		return;
	}

	/**
	 * Returns an unscaled label baseline 5 below the atom. It moves 10 up or down away from up to
	 * three neighbours lying to the right. Screen y grows downward, so a negative delta means the
	 * neighbour is above. Neighbours within 12 in y block the default spot.
	 */
	private int findFreeSpace(Atom_t a)
	{
		final int VERT_GAP = 5;
		final int VERT_GAP2 = 10;
		final int SPACE = 12;
		Atom_t neib[] = new Atom_t[3];
		int count = 0;
		int ydelta;
		int y = VERT_GAP;

		for (int i = 0; i < a.getNumBonds(); i++)
		{
			Atom_t a2 = a.getBond(i).getNeighbor(a);
			if (a2.getX() > a.getX())           // to the right from a
				neib[count++] = a2;

			// Stopping at three keeps neib from overflowing.
			if (count > 2)
				break;
		}

		ydelta = a.getY();
		y += ydelta;

		if (count == 0)                       // no neighbors. Put label at the bottom
			return y;

		if (count == 1)		// one neighbor, place label by the side of it
		{
			ydelta = neib[0].getY() - ydelta;
			if (Math.abs(ydelta) > SPACE) // free space
				return y;

			if (ydelta < 0)   // the neighbor is above. Label below
				return y + VERT_GAP2;
			else                 // the neighbor is below. Label on top
				return y - VERT_GAP2;
		}

		if (count == 2)
		{
			if (neib[0].getY() - ydelta >= 0 && neib[1].getY() - ydelta >= 0)
				return y - VERT_GAP2;

			if (neib[0].getY() - ydelta < 0 && neib[1].getY() - ydelta < 0)
				return y + VERT_GAP2;

			int dy1 = neib[0].getY() - ydelta;
			int dy2 = neib[1].getY() - ydelta;
			int dyabs1 = Math.abs(dy1);
			int dyabs2 = Math.abs(dy2);

			if (dyabs1 > SPACE && dyabs2 > SPACE)     // free space
				return y;
			if (dyabs1 < SPACE && dyabs2 < SPACE)    // no free space
				return y - VERT_GAP2;

			if (dyabs1 > dyabs2) // top neighbor is higher -> put label beneath
				return (dy2 > 0) ? y + VERT_GAP2 : y - VERT_GAP2;
			else
				return (dy1 > 0) ? y + VERT_GAP2 : y - VERT_GAP2;
		}

		if (neib[0].getY() - ydelta >= 0 && neib[1].getY() - ydelta >= 0 && neib[2].getY() - ydelta >= 0)
			return y - VERT_GAP2;

		if (neib[0].getY() - ydelta < 0 && neib[1].getY() - ydelta < 0 && neib[2].getY() - ydelta < 0)
			return y + VERT_GAP2;

		return y;
	}
}
