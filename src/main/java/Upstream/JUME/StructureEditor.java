package Upstream.JUME;

import Upstream.MolCT.Atom_t;
import Upstream.MolCT.Bond_t;
import Upstream.MolCT.Info_t;
import Upstream.MolCT.MolCT_t;
import Upstream.MolCT.Molfile;
import Upstream.Utilities.AboutDialog;
import Upstream.Utilities.CloseableJFrame;
import Upstream.Utilities.Convert;
import Upstream.Utilities.FileChooserTools;
import Upstream.Utilities.GUI;
import Upstream.Utilities.HelpDialog;
import Upstream.Utilities.Native;
import Upstream.Utilities.UndoStack;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/** StructureEditor is the user interface that allows researchers to build and manipulate molecular
	structures.  It is the focal point of JUME, but the StructureEditor can be extracted from the 
	program and used in other demonstration programs.  This means that StructureEditor must be able
	to stand on it's own as an applet and within other containers too.

	@see StructureDisplay
	@see StructureDrawing
	@see MolCT_t
*/
public class StructureEditor extends JApplet implements ActionListener, MouseListener, MouseMotionListener, KeyListener  {

	/** Program name and version shown in frame titles. */
	final static String VERSION_STRING = "JUME 1.1";

	/** String constant that recovers the local line separator. */
	final static String SYSTEM_NL = System.getProperty("line.separator");
	
	public static CloseableJFrame jume_frame = null;

	/** Atom button list for use in determining what atom button can be
		pushed as a corresponding text symbol changes. */
	static AbstractButton[] atom_button;

	/** Mode button list. */
	static AbstractButton[] mode_button;

	/** Declaration of a constant that lets the user draw bonds in the
		StructureEditor window. */
	final static byte DRAW_MODE   = 0;

	/** Declaration of a constant that lets the user move and select atoms
		in the StructureEditor window. */
	final static byte MOVE_MODE   = 1;

	/** Declaration of a constant that enables a delete operation in
		response to mouse actions. */
	final static byte DELETE_MODE = 2;

	/** One of the sub-modes for the MOVE_MODE key. */
	final static byte SELECT_MODE = 33;

	final static Color APPLET_COLOR = new Color( 0xCCCCCC );

	/** For deleting items in the StructureDrawing area one may choose
		a rectangular region of the drawing or one may draw an
		irregular shape to capture objects that are not immediately
		adjacent to a rectangle side. */
	final static byte RECTANGLE_MODE = 0;

	/** Constant declaration. */
	final static byte LASSO_MODE   = 1;
	
	/** Labels of the popup menu items. */
	final static String[] popup_label = {
		"Show/Hide All Symbols", "Show/Hide Terminal Symbols"
	};

	/** Action commands of the popup menu items. */
	final static String[] popup_cmnd = {
		"all_symb", "terminal_symb"
	};
	
	/** StructureEditor retains a UndoStack so that one can always 
		reverse a previous operation. */
	UndoStack undo_stack;

	/** Dialog that describes to users how to operate StructureEditor,
		DataHandle and StructureDrawing.  This dialog is invoked
		by specific operations of the GUI elements of this panel. */
	HelpDialog help_dialog = null;

	/** Dialog that posts a collection of predefined chemical molecules
		templates.  These templates are consistently available to the
		user while operating StructureEditor. */
	JFrame template_dialog = null;

	/** Dialog that presents information similar to the About . . .
		box in many of todays GUI component programs.  */
	AboutDialog about_dialog = null;

	/** File chooser, created on first use. */
	FileChooserTools file_chooser = null;
	boolean first_chooser_call = true;
	
	/** Java independent GridBagLayout. */
	GridBagLayout gridbag;

	/** Container that holds the drawing area. */
	JPanel drawing_area;

	/** Container that holds the button area together. */
	JPanel button_panel;

	/** Clear button. */
	JButton clear_button;
	
	/** Center the image in the drawing area. */
	JButton center_button;
	
	/** Button to display library of templates. */
	JButton template_button;
	
	/** Flip the molecular left for right. */
	JButton mirrorx_button;
	
	/** Flip the molecular top to bottom. */
	JButton mirrory_button;
	
	/** Rotation button. */
	JButton rotate_button;
	
	/** Options button. */
	JButton option_button;
	
	/** Save button. */
	JButton save_button;
	
	/** Load molecules. */
	JButton load_button;

	/** An UndoStack entry provides a method for going back through
		molecular changes. */
    JButton undo_button;

	/** Moves forward again in the UndoStack after an undo. */
	JButton redo_button;

	/** Posts HelpDialog user instructions. */
	JButton help_button;

	/** Editable atom symbol field. */
	JComboBox atom_field;

	/** A field at the bottom of the drawing area that summarizes
		elemental count and molecular weight. */
	JTextField mol_form;

	/** Container for additional operations on the active drawing. */
	JPopupMenu popup_menu;

	/** Bond attribute used for newly drawn bonds. */
	byte current_bondattr;

	/** Atom symbol used for newly drawn atoms. */
    String current_atom;

	/** One of DRAW_MODE, MOVE_MODE or DELETE_MODE. */
	byte input_mode;

	/** Either RECTANGLE_MODE or LASSO_MODE. */
	byte select_mode;

	/** Sub-mode of MOVE_MODE: MOVE_MODE when an atom was grabbed,
		SELECT_MODE otherwise. */
	byte sub_mode;

	/** Charge change applied to a clicked atom: 0, 1 or -1. */
	byte charge_incr = 0;

	/** System that renders the 2D chemical structure onto a 
		Panel Component.  This is consistent with the MVC paradigm. */
	private StructureDrawing sd;

	/** StructureEditor maintains a data structure that stores information
		about the instance of a chemical structure that appears in the
		contained StructureDrawing. */
	private DataHandle handle;
  
	Point[] lookup_table = null;
	int lookup_table_size;

    String template_name = null;

	Point anchor = null;
	Point tmp_pt = null;
	/** Location of the last mouse press. */
	Point exact_anchor;
	
	boolean outside = false;

	Atom_t tmp_atom = null;
	Bond_t tmp_bond = null;
	Polygon lasso = null;
	boolean tmp_selection;
	boolean was_popup = false;

	static StructureEditor se = null;
    static boolean is_applet = true;
	static boolean is_standalone = true;
	
	/** True once the Calc2D native library has been loaded. */
	public static boolean calc2D_loaded = false;
	
	/** True once the Calc3D native library has been loaded. */
	public static boolean calc3D_loaded = false;
	
	/** Load flags of the ranking libraries. */
	public static boolean rankKow_loaded = false;
	public static boolean rankHNMR_loaded = false;
	public static boolean rankCNMR_loaded = false;
	public static boolean rankIR_loaded = false;
	public static boolean rankMS_loaded = false;

	/** Global JUME preferences. */
	public static Preferences prefs = null;

	/** Molecule currently displayed by the editor. */
	public static MolCT_t molecule = null;

	/** ActionListener interface for extended popup menu. */
	static ActionListener ext_listener = null;

	/** Extension command name string array. */
	static String[] ext_popup_cmnd;
	/** Extension command label string array. */
	static String[] ext_popup_label;


	///////////////////////     public methods     ////////////////////////


	/** main() creates a StructureEditor object and establishes the user
		interface before adding it to a stand-alone frame. This is the JUME
		initialization routine. */
	public static void main (String args[]) {

		is_applet = false;

		se = new StructureEditor();
		// init makes jume_frame, so the frame is filled only after init.
		se.init();	// initialization is here when standalone, not in Applet

		se.setTemplateName("Templates.sdf");
		se.initPreferences(null);
		jume_frame.getContentPane().add("Center", se);

		jume_frame.pack();
		jume_frame.setVisible(true);

    }


	/** This static routine is used by external applications that
		wish to include a demonstration of the StructureEditor without
		accessing the full JUME application.
		@param  se    reference to the StructureEditor that demonstration
					  applet uses for its presentation.
		@param  ext_listener embedded applet's ActionListener
		@param  ext_popup_cmnd At-large command string names
		@param  ext_popup_label At-large label string names
	*/
	public static void mainExtern(StructureEditor se, ActionListener ext_listener, String[] ext_popup_cmnd, String[] ext_popup_label) {

		mainExtern(se, ext_listener, ext_popup_cmnd, ext_popup_label, true);
    }


	public static void mainExtern(StructureEditor se, ActionListener ext_listener, String[] ext_popup_cmnd, String[] ext_popup_label, boolean visible) {
		mainExtern(se, ext_listener, ext_popup_cmnd, ext_popup_label, false, visible);
	}


	public static void mainExtern(StructureEditor se, ActionListener ext_listener, String[] ext_popup_cmnd, String[] ext_popup_label, boolean show_all_symbols, boolean visible) {

		// These statics must be set before init, because init reads is_standalone for the frame's
		// close behaviour and is_applet for the file buttons.
		is_applet = false;
		is_standalone = false;
		StructureEditor.se = se;
		StructureEditor.ext_listener = ext_listener;
		StructureEditor.ext_popup_cmnd = ext_popup_cmnd;
		StructureEditor.ext_popup_label = ext_popup_label;

		se.init();
		// sd exists only after init.
		se.sd.show_all_symbols = show_all_symbols;

		jume_frame.getContentPane().add("Center", se);
		jume_frame.pack();
		jume_frame.setVisible(visible);
    }


	/** The user interface which Java applications use to share data must guarantee that when
		one program changes information in a Data Storage Handle that this data structure be
		available for use by the other process or thread.
		@return  DataHandle data structure from which the memory reference of 2D MolCT_t
				 structure may be read and written */
	public DataHandle getHandle() {
        return handle;
    }


    /** This is the basic Java initialization routine. Among other things this
		routine sets up the user interface and the 2D structure drawing.
		The 2D structure drawing component is passed a DataHandle 
		by reference. */
    public void init() {

		// The frame is made before displayAbout, which uses it as the dialog owner. Every call to
		// init replaces the static jume_frame.
		jume_frame = new CloseableJFrame(VERSION_STRING);
		jume_frame.exitOnClose(is_standalone);
		jume_frame.disposeOnClose(is_standalone);
		if (is_standalone)
			displayAbout();

		// The static flags mean each native library is loaded at most once, however many times
		// init runs.
		if (!calc2D_loaded)
			calc2D_loaded = Native.initJNI("Calc2D");
		if (!calc3D_loaded)
			calc3D_loaded = Native.initJNI("Calc3D");

		System.out.println(new StringBuffer("StructureEditor.init() called"
			+ ", is_applet=").append(is_applet)
			.append(", calc2D=").append(calc2D_loaded)
			.append(", calc3D=").append(calc3D_loaded).toString());

		exact_anchor = new Point();
		handle = new DataHandle(new MolCT_t());
		// The undo stack is made with a size of 20.
		undo_stack = new UndoStack(20);
		sd = new StructureDrawing(handle);

		clear_button = GUI.newImgJButton("Clear", false);
		clear_button.addActionListener(this);

		center_button = GUI.newImgJButton("Center", false);
		center_button.addActionListener(this);

		// Save, Load, Templates and Options exist only outside an applet, and stay null
		// otherwise. The layout and updateSd check save_button for this.
		if (!is_applet) {
            save_button = GUI.newImgJButton("Save", false);
            save_button.addActionListener(this);

            load_button = GUI.newImgJButton("Load", true);
            load_button.addActionListener(this);
        
        	template_button = GUI.newImgJButton("Templates", true);
        	template_button.addActionListener(this);

			option_button = GUI.newImgJButton("Options", true);
			option_button.addActionListener(this);
    	}

		undo_button = GUI.newImgJButton("Undo", false);
		undo_button.addActionListener(this);

		redo_button = GUI.newImgJButton("Redo", false);
		redo_button.addActionListener(this);

		mirrorx_button = GUI.newImgJButton("MirrorX", false);
		mirrorx_button.addActionListener(this);
		
		mirrory_button = GUI.newImgJButton("MirrorY", false);
		mirrory_button.addActionListener(this);
		
		rotate_button = GUI.newImgJButton("Rotate", false);
		rotate_button.addActionListener(this);

		help_button = GUI.newImgJButton("Help", true);
		help_button.addActionListener(this);

		mol_form = GUI.newPlnJTextField();
		mol_form.setEditable(false);

		// Space the panels out evenly.  Composition is from top to bottom
		JPanel mode_panel = createModePanel();
		JPanel select_panel = createSelectPanel();

		// current_bondattr and current_atom are set before their panels are built, so that the
		// panels' first selected buttons match them.
		current_bondattr = Bond_t.NORMAL_BOND;
		JPanel bond_panel = createBondPanel();
		current_atom = "C";
		JPanel atom_panel = createAtomPanel();

		// layout
		gridbag = new GridBagLayout();

		Container north_panel = new JPanel(false);
		Container west_panel  = new JPanel(false);

		getContentPane().setLayout(new BorderLayout(3, 5));
		getContentPane().add(north_panel, BorderLayout.NORTH);
		getContentPane().add(west_panel,  BorderLayout.WEST);
		drawing_area = new JPanel(false);
		drawing_area.setLayout(new BorderLayout());
		drawing_area.add(BorderLayout.CENTER, sd);
		drawing_area.add(BorderLayout.SOUTH,  mol_form);
		getContentPane().add(drawing_area, BorderLayout.CENTER);

		north_panel.setLayout(gridbag);
		west_panel.setLayout(gridbag);

		// layout north buttons
		int count = 0;
		int top = 3, left = 3, bottom = 0, right = 3;

		if (save_button != null) {
			constrain(north_panel, load_button,     count++, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);
		    constrain(north_panel, save_button,     count++, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);
			constrain(north_panel, template_button, count++, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);
			constrain(north_panel, option_button,   count++, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);
		}

		constrain(north_panel, clear_button,  count++, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);
		constrain(north_panel, undo_button,   count++, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);
		constrain(north_panel, redo_button,   count++, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);
		constrain(north_panel, center_button, count++, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);
		constrain(north_panel, mirrorx_button, count++, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);
		constrain(north_panel, mirrory_button, count++, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);
		constrain(north_panel, rotate_button, count++, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);
		constrain(north_panel, help_button,   count++, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 0.2, 0.0, top, left, bottom, right);

		// layout west panels
		count = 0;
		top = 0;
		constrain(west_panel, mode_panel,   0, count++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.0, 0.0, top, left, bottom, right);
		constrain(west_panel, atom_panel,   0, count++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.0, 0.0, top + 5, left, bottom, right);
		constrain(west_panel, bond_panel,   0, count++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.0, 0.0, top + 5, left, bottom, right);
		constrain(west_panel, select_panel, 0, count++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.0, 0.0, top + 5, left, bottom, right);

		// This must come after the buttons, sd and mol_form exist, because setInputMode uses
		// mode_button and calls updateSd.
		setInputMode(DRAW_MODE);
		select_mode = RECTANGLE_MODE;	// sub-mode

		// add mouse listeners
		sd.addMouseListener(this);
		sd.addMouseMotionListener(this);
		sd.addKeyListener(this);

	}


	/** Allow preferences access to StructureEditor and StructureDisplay instances. */
	public void initPreferences(String prefs_name) {
		prefs = new Preferences(prefs_name);
	}


	/** Sets to <code>struct</code> this Frame's data model.
		@param struct   molecule to display
		@see            MolCT_t
	*/
	public void setMolecule(MolCT_t struct) {

		// The replaced molecule is saved, so that undo brings it back.
		pushUndoStack((MolCT_t)handle.getObject());
        handle.setObject(struct);
		center();

	}


	/** Adds a molecule to what is displayed by this editor. */
	public void addMolecule(MolCT_t struct) {

		pushUndoStack((MolCT_t)handle.getObject());

		// An empty molecule is replaced outright. Otherwise the new structure is merged in, and
		// Move mode is set so that it can be placed.
		molecule = (MolCT_t)handle.getObject();
		if (molecule.getNumAtoms() == 0)
			handle.setObject(struct);
		else {
			molecule.addMolecule(struct, false);
			setInputMode(MOVE_MODE);
		}
	
		center();
		updateSd();

	}


	/** Sets the name of the templates file. */
	public void setTemplateName(String template_name) {
		this.template_name = template_name;
	}


    //////////////////////     private methods     ///////////////////////


	/** Mode modification buttons are grouped together.
		@return the mode panel */
	private JPanel createModePanel() {
		
		final String[] mode_string = { "Draw", "Move", "Delete" };

		mode_button = new AbstractButton[mode_string.length];

		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e){
				if ( e.getActionCommand().equals( mode_string[0] )){
					setInputMode(DRAW_MODE);
				} else if ( e.getActionCommand().equals( mode_string[1] )){
					setInputMode(MOVE_MODE);
				} else if (( e.getActionCommand().equals( mode_string[2] ))){
					setInputMode(DELETE_MODE);
				}
			}
		};

		JPanel panel = GUI.newBorderedJPanel("Main Modes");
		panel.setLayout(new GridLayout(1, 0, 0, 0));
		Insets margins = new Insets(1, 1, 1, 1);

		for ( int i = 0 ; i < mode_string.length ; i++ ) {
			String icon_string = mode_string[i];
			JToggleButton button = GUI.newImgJToggleButton(icon_string, true, true);
			if ( icon_string.equals("Move") ) {
				button.setToolTipText("Move/Select");
			}
			mode_button[i] = button;
			button.setMargin(margins);
			button.setSelected((i == 0) ? true : false);
			button.setActionCommand( mode_string[i] );
			button.addActionListener( listener );
			panel.add( button );
		}

		return panel;

	}


	/** Selects the atom button and the atom field entry that match the
		current atom or charge. */
	private void updateAtomPanel() {

		AbstractButton button = null;

		// Only one button ends up selected: the charge button while charge_incr is nonzero, and
		// otherwise the button whose command equals current_atom. Symbols typed in the field that
		// have no button leave every button unselected.
		for ( int i = 0 ; i < atom_button.length ; i++ ) {
			atom_button[i].setSelected(false);
			if ( charge_incr != 0 ) {
				if (( charge_incr == 1 ) && atom_button[i].getActionCommand().equals("ChargeP")) {
					button = atom_button[i];
				} else if (( charge_incr == -1 ) && atom_button[i].getActionCommand().equals("ChargeN")) {
					button = atom_button[i];
				}
			} else if ( atom_button[i].getActionCommand().equals(current_atom) ) {
				button = atom_button[i];
			}
		}

		if ( button != null ) {
			button.setSelected(true);
		}

		String atom_field_entry;
		if ( charge_incr == 0 ) {
			atom_field_entry = current_atom;
		} else if ( charge_incr > 0 ) {
			atom_field_entry = "Charge +";
		} else {
			atom_field_entry = "Charge -";
		}

		atom_field.setSelectedItem(atom_field_entry);

	}


	/** Builds the panel of atom and charge buttons together with the
		editable atom symbol field. */
	private JPanel createAtomPanel() {

		final String[][] atom_rows = { {"C", "N", "O"}, {"S", "Cl", "Br"}, {"R", "ChargeP", "ChargeN"} };
		final String[] extra_atoms = { "NO2", "COOH", "Ph" };

		int num_atoms = 0;
		for ( int i = 0 ; i < atom_rows.length ; i++ )
			num_atoms += atom_rows[i].length;

		atom_button = new AbstractButton[num_atoms];

		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				setCurrentAtom(e.getActionCommand());

			}
		};

		JPanel panel = GUI.newBorderedJPanel("Atoms");
		panel.setLayout(new GridLayout(0, 1, 0, 2));	// have as many rows as needed, 1 column

		Insets margins = new Insets(1, 1, 1, 1);
		AbstractButton button = null;
		Container inkpane = null;

		int count = 0;
		for ( int i = 0 ; i < atom_rows.length ; i++ ) {

			inkpane = new JPanel(false);
			inkpane.setLayout(new GridLayout(1, 0, 0, 0));	// have as many columns as needed, 1 row
			for ( int j = 0 ; j < atom_rows[i].length ; j++ ) {
		
				String icon_string = atom_rows[i][j];
	
				button = GUI.newImgJToggleButton(icon_string, false, true);
				atom_button[count++] = button;
				button.setMargin(margins);
				// Only the first button made, "C", starts selected. This matches current_atom,
				// which is set to "C" before this panel is built.
				if ( count > 1 ) {
					button.setSelected(false);
				} else {
					button.setSelected(true);
				}
				button.setActionCommand( atom_rows[i][j] );
				button.addActionListener( listener );
				inkpane.add( button );
	
			}
			panel.add(inkpane);

		}

	    atom_field = new JComboBox(extra_atoms);
		atom_field.setEditable(true);
		atom_field.setEditor(new AtomComboBoxEditor(this));
		atom_field.setSelectedItem("C");

		panel.add(atom_field);

		atom_field.addActionListener(
		    new ActionListener() {
		        public void actionPerformed(ActionEvent event) {

		        	setCurrentAtom((String)atom_field.getSelectedItem());

		        }
		    }
		);

		panel.invalidate();
		panel.validate();

		return panel;

	}


	/** Builds the panel of bond attribute buttons. */
	private JPanel createBondPanel() {

		final String[] bond_string = { "Normal", "Up", "Down" };

		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				if ( e.getActionCommand().equals( bond_string[0] )) {
					current_bondattr = Bond_t.NORMAL_BOND;
				} else if ( e.getActionCommand().equals( bond_string[1] )) {
					current_bondattr = Bond_t.WEDGE_UP;
				} else if ( e.getActionCommand().equals( bond_string[2] )) {
					current_bondattr = Bond_t.WEDGE_DOWN;
				}

				setInputMode( DRAW_MODE );

		}
		};

		JPanel panel = GUI.newBorderedJPanel("Bonds");
		panel.setLayout(new GridLayout(1, 0, 0, 0));

		Insets inside_margins = new Insets(1, 1, 1, 1);

		ButtonGroup buttongroup = new ButtonGroup();
		for ( int i = 0 ; i < bond_string.length ; i++ ) {
			AbstractButton button = GUI.newImgJToggleButton(bond_string[i], true, true);
			buttongroup.add( button );
			button.setMargin( inside_margins );
			if ( i == 0 ) {
				button.setSelected(true);
			} else {
				button.setSelected(false);
			}
			button.setActionCommand( bond_string[i] );
			button.addActionListener( listener );
			panel.add( button );
		}

		return panel;

	}


	/** For deleting items in the StructureDrawing area one may choose
		a rectangular region of the drawing or one may draw an
		irregular shape to capture objects that are not immediately
		adjacent to a rectangle side.
		@return  select mode GUI */
	private JPanel createSelectPanel() {

		final String[] select_string = { "Rectangle", "Lasso" };

		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				if ( e.getActionCommand().equals( select_string[0] )) {
					select_mode = RECTANGLE_MODE;
				} else if ( e.getActionCommand().equals( select_string[1] )) {
					select_mode = LASSO_MODE;
				}
				
			}
		};

		JPanel panel = GUI.newBorderedJPanel("Select Modes");
		panel.setLayout(new GridLayout(1, 0, 0, 0));

		Insets inside_margins = new Insets(1, 1, 1, 1);

		ButtonGroup buttongroup = new ButtonGroup();
		for ( int i = 0 ; i < select_string.length ; i++ ) {
			AbstractButton button = GUI.newImgJToggleButton(select_string[i], true, true);
			buttongroup.add( button );
			button.setMargin( inside_margins );
			if ( i == 0 ) {
				button.setSelected(true);
			} else {
				button.setSelected(false);
			}
			button.setActionCommand( select_string[i] );
			button.addActionListener( listener );
			panel.add( button );
		}

		return panel;

	}


	/** Initializes popUp menu shown on mouse click. Items will be only-enabled
		if molecule is drawn, i.e. has at least one atom. */
	private void setupPopUp() {

        int disable_flag = 1;

        molecule = (MolCT_t)handle.getObject();
		if (molecule.getNumAtoms() > 0)
			disable_flag = 0;

		JMenuItem item = null;
		// The menu is rebuilt on every popup, so the Show and Hide labels follow the current
		// flags. Every item is disabled while the molecule has no atoms.
		if (popup_menu != null)
			sd.remove(popup_menu);
		popup_menu = new JPopupMenu();

		for (int ii=0; ii < popup_label.length; ii++) {

			if (ii == 0)
				if (sd.show_all_symbols)
					item = GUI.newBldJMenuItem("Hide All Symbols");
				else
					item = GUI.newBldJMenuItem("Show All Symbols");

			else if (ii == 1)
				if (sd.show_terminal_symbols && !sd.show_all_symbols)
					item = GUI.newBldJMenuItem("Hide Terminal Symbols");
				else
					item = GUI.newBldJMenuItem("Show Terminal Symbols");
			else
				item = GUI.newBldJMenuItem(popup_label[ii]);

			item.setActionCommand(popup_cmnd[ii]);
			item.addActionListener(this);
			popup_menu.add(item);

			if (disable_flag != 0)
				item.setEnabled(false);

		}

		if (ext_listener != null) {
			// ext_popup_cmnd is indexed by label position, so it needs at least as many entries as
			// ext_popup_label.
			for (int ii=0; ii < ext_popup_label.length; ii++) {

				item = GUI.newBldJMenuItem(ext_popup_label[ii]);
				item.setActionCommand(ext_popup_cmnd[ii]);
				item.addActionListener(ext_listener);
				popup_menu.add(item);

				if (disable_flag != 0)
					item.setEnabled(false);

			}
		}


		// The 3D item appears only when the Calc3D library has loaded.
		if (calc3D_loaded) {
			item = GUI.newBldJMenuItem("Calculate 3D Coordinates");
			item.setActionCommand("start_3D");
			item.addActionListener(this);
			popup_menu.add(item);

			if (disable_flag != 0)
				item.setEnabled(false);

		}


		sd.add(popup_menu);

	}


	private void setInputMode(byte input_mode) {

		this.input_mode = input_mode;

		molecule = (MolCT_t)handle.getObject();

		mode_button[0].setSelected(false);
		mode_button[1].setSelected(false);
		mode_button[2].setSelected(false);

		switch (input_mode) {
			case DRAW_MODE:
					mode_button[0].setSelected(true);
					sd.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

					molecule.setSelected(false);
					updateSd();

					break;
			case MOVE_MODE:
					mode_button[1].setSelected(true);
					sd.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					break;
			case DELETE_MODE:
					mode_button[2].setSelected(true);
					sd.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

					molecule.setSelected(false);
					updateSd();
					break;
		}

	}


	/**
	 * Two corners in any order give the same rectangle. For example, (50, 80) and (20, 30) give x
	 * 20, y 30, width 30, height 50.
	 */
	private Rectangle createRect(Point p1, Point p2) {

		return new Rectangle(
			Math.min(p1.x, p2.x),
			Math.min(p1.y, p2.y),
			Math.abs(p1.x - p2.x),
			Math.abs(p1.y - p2.y)
		);

	}


	/** Push a Molecule onto an UndoStack for possible operations!
	    @param struct   molecule to display
		@see            MolCT_t
	*/
	public final void pushUndoStack(MolCT_t struct) {

		// A deep clone is stored, so later edits to the live molecule do not change the snapshot.
		MolCT_t new_mct = (MolCT_t)struct.deepClone();

		undo_stack.push(new_mct, false);
		if(!undo_button.isEnabled())
			undo_button.setEnabled(true);

		// Any new change ends the redo chain.
		if(redo_button.isEnabled())
			redo_button.setEnabled(false);

	}


	///////////////////     ActionListener -- public methods     //////////////////


	/**  Traps button events. */
	public void actionPerformed(ActionEvent e) {

		molecule = (MolCT_t)handle.getObject();
		String cmd = e.getActionCommand();

		if (e.getSource() == atom_field) {
			System.out.println("atom_field");

		} else if (e.getSource() == save_button) {
			save();

		} else if (e.getSource() == load_button) {
			load();
			center();

		} else if (e.getSource() == clear_button) {
			pushUndoStack(molecule);
			handle.setObject(molecule = new MolCT_t());
			updateSd();
		
		} else if (e.getSource() == template_button) {
			displayTemplates();

		} else if (e.getSource() == option_button) {
			displayOptions();
		
		} else if (e.getSource() == center_button) {
			pushUndoStack(molecule);
			center();

		} else if (e.getSource() == mirrorx_button) {
			pushUndoStack(molecule);
			molecule.mirrorX();
			updateSd();
		

		} else if (e.getSource() == mirrory_button) {
			pushUndoStack(molecule);
			molecule.mirrorY();
			updateSd();
		

		} else if (e.getSource() == rotate_button) {
			String angle = JOptionPane.showInputDialog(
				jume_frame,
				"Enter the angel in degrees",
				"Rotate Molecule",
				JOptionPane.PLAIN_MESSAGE);

			// Cancelling the dialog or leaving it empty ends the action before any undo snapshot
			// is taken.
			if (angle == null || angle.equals("")) {
				return;
			}
			
			float angle_by_float = Convert.str2float(angle);
			pushUndoStack(molecule);
			molecule.rotate(angle_by_float);
			updateSd();
		
		} else if (e.getSource() == undo_button) {

			// Before the first undo from the top of the stack, the current state is stored, so
			// that redo can return to it.
			if (undo_stack.isOnTop()) {
				MolCT_t new_mct = (MolCT_t)molecule.deepClone();
				undo_stack.setForUndo(new_mct, false);
			}

			molecule = (MolCT_t)undo_stack.pop();
			if(!redo_button.isEnabled())
				redo_button.setEnabled(true);

			// The undo button is disabled when the stack becomes empty. A null pop leaves the
			// handle unchanged.
			if (undo_stack.isEmpty())
				undo_button.setEnabled(false);

			if (molecule == null) return;

			handle.setObject(molecule);
			updateSd();
		
		} else if (e.getSource() == redo_button) {

			molecule = (MolCT_t)undo_stack.undoPop();

			// The redo button is disabled once redo reaches the newest state. Undo is always
			// possible again after a redo.
			if (undo_stack.isOnTop())
				redo_button.setEnabled(false);

			undo_button.setEnabled(true);

			if (molecule == null) return;

			handle.setObject(molecule);
			updateSd();

		} else if (e.getSource() == help_button) {
			displayHelp("JUME_Manual.html", "help_top");

		} else if (cmd.equals("redraw")) {
			updateSd();

		} else if (cmd.equals("indices")) {
			sd.highlight_labels = true;
			showIndices();

		} else if (cmd.equals("all_symb")) {

			sd.show_all_symbols = !sd.show_all_symbols;
			sd.show_terminal_symbols = false;
			updateSd();

		} else if (cmd.equals("terminal_symb")) {

			if (sd.show_terminal_symbols && !sd.show_all_symbols)
				sd.show_terminal_symbols = false;
			else
				sd.show_terminal_symbols = true;

			sd.show_all_symbols = false;
			updateSd();

		} else if (cmd.equals("start_3D")) {
	        display3D(jume_frame, molecule);
		}
		

	}


	/** Implements MouseListener interface. */
	public void mousePressed(MouseEvent e) {

		exact_anchor.x = e.getX(); exact_anchor.y = e.getY();

		// Popup triggers are checked on both press and release, because which event carries the
		// trigger differs between platforms. was_popup makes the rest of that gesture, including
		// its release, click or drag, do nothing.
		if (e.isPopupTrigger()) {
			setupPopUp();
			popup_menu.show(sd, e.getX(), e.getY());
			was_popup = true;
			return;
		}

		// Presses with the middle or right button never start a draw, move or delete.
		if ((e.getModifiers() & (InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK)) != 0)
			return;		// middle or right mouse

		// Left mouse presses are ignored while was_popup is still set. Only a release or a click
		// clears the flag.
		if (was_popup) {
			return;
		}

		handleMousePress(e.getX(), e.getY());

	}


	/** Implements MouseListener interface. */
	public void mouseReleased(MouseEvent e) {

		if (e.isPopupTrigger()) {
			setupPopUp();
			popup_menu.show(sd, e.getX(), e.getY());
			was_popup = true;
			return;
		}

		if (was_popup) {
			was_popup = false;
			return;
		}

		// A release at the exact press point is left to mouseClicked, which AWT delivers for such
		// a press and release pair. Handling it here too would apply the click twice.
		if (e.getX() == exact_anchor.x && e.getY() == exact_anchor.y) {
			return;
		}

		// A release within 2 pixels of the press counts as a click at the press point. The 5 by 5
		// rectangle spans x - 2 .. x + 2. For example, a press at (50, 50) and a release at (52,
		// 49) is a click. A release at (53, 50) becomes a drag release.
		Rectangle mouse_rect = new Rectangle(e.getX() - 2, e.getY() - 2, 5, 5);
		if (mouse_rect.contains(exact_anchor)) {
			handleMouseClick(exact_anchor.x, exact_anchor.y);
			return;
		}

		handleMouseRelease(e.getX(), e.getY());

	}


	/** Implements MouseListener interface. Performs checks related to
			whether a GUI button was released over an active popup menu
			and then does any necessary housekeeping. */
	public void mouseClicked(MouseEvent e) {

		if (e.isPopupTrigger()) {
			System.out.println("mouseClicked: PopupTrigger ?!?!?");
			return;
		}

		if (was_popup) {
			was_popup = false;
			return;
		}

		if ((e.getModifiers() & (InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK)) != 0)
			return;

		handleMouseClick(e.getX(), e.getY());

	}


	/** Implements MouseMotionListener interface. Highlights the atom or
		bond under the mouse and restores the previously highlighted one. */
	public void mouseMoved(MouseEvent e) {
	
		molecule = (MolCT_t)handle.getObject();

		Bond_t bond = null;
		Atom_t atom = molecule.atomAt(e.getX(), e.getY());

		// Moving within the same atom or bond draws nothing, which avoids repainting the highlight
		// on every mouse step.
		if (atom != null && tmp_atom == atom)
			return;

		if (atom == null)
			bond = molecule.bondAt(e.getX(), e.getY());

		if (bond != null && tmp_bond == bond)
			return;

		if (tmp_atom != null) {

			// A carbon takes three calls to restore and any other atom takes one.
			if (tmp_atom.getSymbol().equals("C")) {
				sd.drawAtom(tmp_atom, sd.getBackground(), true);
				sd.drawAroundAtom(tmp_atom, null, false);
				sd.drawLabel(tmp_atom, null, false);
			} else {
				sd.drawAtom(tmp_atom, null, false);
			}

			tmp_atom = null;

		}

		if (tmp_bond != null) {
			sd.drawBond(tmp_bond, null);
			tmp_bond = null;
		}

		if (atom != null) {
			tmp_atom = atom;
			sd.drawAtom(atom, StructureDrawing.HIGHLIGHT_COLOR, true);
		} else if (bond != null) {
			tmp_bond = bond;
			sd.drawBond(bond, StructureDrawing.HIGHLIGHT_COLOR);
		}

	}


	/** During a mouse drag event this function draws the rubber band
		bond, selection rectangle or lasso, or moves the selected atoms. */
	public void mouseDragged(MouseEvent e) {

		if (was_popup) {
			return;
		}

		if (anchor == null) {
			return;
		}

		if ((e.getModifiers() & (InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK)) != 0)
			return;

		Graphics g = sd.getGraphics();
		Color background = sd.getBackground();
		g.setColor(StructureDrawing.DRAGGER_COLOR);
		// XOR painting makes a second draw of the same line or rectangle erase it. The rubber band
		// is first redrawn at the old tmp_pt and then drawn at the new one, so tmp_pt must hold
		// exactly what was last drawn. The lasso is not drawn in XOR, so its trail stays on
		// screen.
		if (input_mode == DRAW_MODE || (select_mode == RECTANGLE_MODE && (input_mode == DELETE_MODE || input_mode == MOVE_MODE && sub_mode == SELECT_MODE))) {
			g.setXORMode(background);
		}

		// erase the previous line or rectangle
		if (input_mode == DRAW_MODE) {
			g.drawLine(anchor.x, anchor.y, tmp_pt.x, tmp_pt.y);
		} else if (select_mode == RECTANGLE_MODE && (input_mode == DELETE_MODE || input_mode == MOVE_MODE && sub_mode == SELECT_MODE)) {
			Rectangle r = createRect(anchor, tmp_pt);
			g.drawRect(r.x, r.y, r.width, r.height);
		}

		tmp_pt.x = e.getX();
		tmp_pt.y = e.getY();

		if (input_mode == DRAW_MODE) {
			g.drawLine(anchor.x, anchor.y, tmp_pt.x, tmp_pt.y);
		} else if (input_mode == DELETE_MODE || input_mode == MOVE_MODE && sub_mode == SELECT_MODE) {
			if (select_mode == RECTANGLE_MODE) {
				Rectangle r = createRect(anchor, tmp_pt);
				g.drawRect(r.x, r.y, r.width, r.height);
			} else {
				// Each drag step adds one lasso vertex. anchor is then moved to that vertex, so
				// the next segment starts where this one ended. In lasso mode, anchor no longer
				// holds the press point after a drag.
				lasso.addPoint(tmp_pt.x, tmp_pt.y);
				g.drawLine(anchor.x, anchor.y, tmp_pt.x, tmp_pt.y);
				anchor.x = tmp_pt.x; anchor.y = tmp_pt.y;
			}
		} else if (input_mode == MOVE_MODE && sub_mode == MOVE_MODE) {
			// While the drag goes on, the move is only shown as a drawing offset. The atom data is
			// changed on release, in handleMouseRelease.
			sd.setMoveOffset(tmp_pt.x - anchor.x, tmp_pt.y - anchor.y);
			sd.repaint();
		}

	}


	public void mouseEntered(MouseEvent e) {

		outside = false;
		// Focus goes to the drawing on entry, so that its key listener receives keys.
		sd.requestFocus();

	}

	
	public void mouseExited(MouseEvent e) {
		outside = true;
	}

	
	/*************************** KeyListener Methods ***************************/
	public void keyPressed(KeyEvent e) {
	}


	public void keyReleased(KeyEvent e) {
	}


	public void keyTyped(KeyEvent e) {
	}

	
	////////////////////     private methods     ////////////////////

	
	private void handleMousePress(int x, int y) {
	
		// molecule is reloaded from the handle at the start of each handler, because load, clear,
		// undo and redo can put a different object into the handle.
		molecule = (MolCT_t)handle.getObject();

		// potentially new atom
		anchor = new Point(x, y);

		// Starting on an existing atom snaps the anchor to that atom's exact coordinates. The
		// release then finds the same atom through atomAt, and the bond starts at the atom's
		// centre.
		if (input_mode == DRAW_MODE) {

			Atom_t atom = molecule.atomAt(x, y);
			if (atom != null)
				anchor = new Point(atom.getX(), atom.getY());

		} else if (input_mode == DELETE_MODE) {

			if (select_mode == LASSO_MODE) {
				lasso = new Polygon();
				lasso.addPoint(anchor.x, anchor.y);
			}
			
		} else if (input_mode == MOVE_MODE) {
			
			Atom_t a = molecule.atomAt(x, y);
			if (a == null) {
				sub_mode = SELECT_MODE;
			} else {
				// The grabbed atom's previous selection state is kept in tmp_selection, so that a
				// release or a click can put it back. Selecting the atom here makes it count among
				// the selected atoms during the move.
				tmp_selection = a.isSelected();
				a.setSelected(true);
				sub_mode = MOVE_MODE;
			}
			
			if (sub_mode == SELECT_MODE && select_mode == LASSO_MODE) {
				lasso = new Polygon();
				lasso.addPoint(anchor.x, anchor.y);
			}

		}

		// tmp_pt starts equal to anchor, so the first XOR erase in mouseDragged draws a line or
		// rectangle of zero length.
		tmp_pt = new Point(anchor.x, anchor.y);

		// mark the snap positions around the anchor
		if (input_mode == DRAW_MODE) {

			if (lookup_table == null)
				fillLookupTable();

			for ( int i = 0 ; i < lookup_table_size ; i++ ) {

				Graphics g = sd.getGraphics();
				g.setColor(StructureDrawing.TEMP_COLOR);
				int x1 = anchor.x + lookup_table[i].x;
				int y1 = anchor.y + lookup_table[i].y;
				// Entries 2, 6, 10 and 14 are the 45 degree diagonals. They get a smaller mark,
				// which sets them apart from the 30 and 60 degree sites next to them.
				if ( i % 4 == 2 ) {
					g.drawOval(x1, y1, 1, 1);
				} else {
					g.drawOval(x1 - 1, y1 - 1, 2, 2);
				}

			}

		}

	}

	
	private void handleMouseRelease(int x, int y) {
	
		molecule = (MolCT_t)handle.getObject();

		Atom_t a1, a2;

		if (anchor != null && !outside && input_mode == DRAW_MODE) {	// add bond

			// The snapshot is taken before any atom or bond is added, so one undo removes the
			// whole stroke.
			pushUndoStack(molecule);

			a1 = molecule.atomAt(anchor.x, anchor.y);
			if (a1 == null) {
                a1 = molecule.addAtom(current_atom, anchor.x, anchor.y, 0);
			}

			// A release on empty space makes a new atom on the snap site nearest the release
			// point, not at the raw mouse position.
			a2 = molecule.atomAt(x, y);
			if (a2 == null) {
    			Point new_pt = new Point(x, y);
    			snapToFixedLocation(anchor, new_pt);
      			a2 = molecule.addAtom(current_atom, new_pt.x, new_pt.y, 0);
			}

			// If the press and release land on the same atom, no bond is made.
			if (a1 != a2){
				// An existing bond between the two atoms is removed first, so redrawing over it
				// replaces it with a single bond and the current attribute.
				Bond_t b = molecule.getBond(a1, a2);
		    	if (b != null) {
					molecule.deleteBond(a1, a2, b);
		    	}

				molecule.connectAtoms(a1, a2, Bond_t.SINGLE_BOND).setAttr(current_bondattr);

			}

		} else if (anchor != null && !outside && input_mode == DELETE_MODE) {	// delete atoms

			Rectangle r = null;

			if (select_mode == RECTANGLE_MODE) {
				r = createRect(anchor, tmp_pt);
			}
			pushUndoStack(molecule);

			Atom_t a = null;
			// Counting down means a deletion can only shift atoms that have already been checked.
			for (int ii=molecule.getNumAtoms(); ii > 0; ii--) {
				a = molecule.getAtom(ii - 1);
				// Only atom positions are tested, for both the rectangle and the lasso.
				if (select_mode == RECTANGLE_MODE && r.contains(a.getX(), a.getY()) || select_mode == LASSO_MODE && lasso.contains(a.getX(), a.getY())) {
					molecule.deleteAtom(a);
				}
			}

		} else if (anchor != null && input_mode == MOVE_MODE) {

			if (sub_mode == SELECT_MODE) {

				Rectangle r = null;
				Atom_t a = null;

				if (select_mode == RECTANGLE_MODE) {
					r = createRect(anchor, new Point(x, y));
				}

				pushUndoStack(molecule);

				// Selection inside the rectangle or lasso is toggled, not set, so atoms that were
				// already selected inside the area become unselected. The rectangle here ends at
				// the release point.
				for (int ii=0; ii < molecule.getNumAtoms(); ii++) {

					a = molecule.getAtom(ii);
					if (select_mode == RECTANGLE_MODE && r.contains(a.getX(), a.getY()) ||
						select_mode == LASSO_MODE && lasso.contains(a.getX(), a.getY())) {
							a.toggleSelected();
					}

				}

				lasso = null;

			} else {

				Atom_t a = molecule.atomAt(anchor.x, anchor.y);
				// reset selection for redraw, move happens with data array!!
				
				if (a != null )
					a.setSelected(tmp_selection);

					pushUndoStack(molecule);

				a.setSelected(true);

				// A release outside the drawing cancels the move. The drag offset is still
				// cleared, so the atoms are shown at their old places again.
				if (!outside) {
					molecule.mergeMovedAtoms(x - anchor.x, y - anchor.y);
					molecule.setOffset((x - anchor.x), (y - anchor.y), true);
				}

				sd.clearMoveOffset();

				if (a != null)
					a.setSelected(tmp_selection);

			}

		}

		// Clearing anchor makes mouseDragged ignore motion until the next press.
		anchor = null;			// need to check against that later
		tmp_pt = null;
		updateSd();

	}


	private void handleMouseClick(int x, int y) {
	
		molecule = (MolCT_t)handle.getObject();

		Atom_t a = molecule.atomAt(x, y);
		Bond_t b = null;

		if ( a == null ) {
			b = molecule.bondAt(x, y);
		}

		if (input_mode == DRAW_MODE) {

			pushUndoStack(molecule);

			if (a != null) {
				if (charge_incr == 0) {
					a.setSymbol(current_atom);
					a.setCharge((byte)0);
				} else {
					// Atoms with a negative atomic number take no charge.
					if (a.getAtomicNo() < 0) {
						getToolkit().beep();
					} else {
						int c = a.getCharge() + charge_incr;
						// Charges are kept within -2..2. For example, a charge of 2 plus 1 would
						// be 3, so it beeps and the charge stays 2.
						if (Math.abs(c) > 2) {
							getToolkit().beep();
						} else {
							a.setCharge((byte)c);
						}
					}
				}
			} else if (b != null) {

				// cycle the bond type: single, double, triple, any, single
				switch (b.getType()) {
					case Bond_t.SINGLE_BOND:
						b.setType(Bond_t.DOUBLE_BOND);
						break;
					case Bond_t.DOUBLE_BOND:
						b.setType(Bond_t.TRIPLE_BOND);
						break;
					case Bond_t.TRIPLE_BOND:
						b.setType(Bond_t.ANY_BOND);
						break;
					case Bond_t.ANY_BOND:
						b.setType(Bond_t.SINGLE_BOND);
						break;
				}

				// A new double bond gets its side from its neighbours. A bond that returns to
				// single gets the attribute of the current bond button.
				if (b.getType() == Bond_t.DOUBLE_BOND) {
					b.setAttr(calcBondAttr(b));
				} else if (b.getType() == Bond_t.SINGLE_BOND ) {
					b.setAttr(current_bondattr);
				}

			} else {
				// A click on empty space adds a lone atom at the raw click position, with no
				// snapping.
				molecule.addAtom(current_atom, x, y, 0);
			}

			updateSd();

		} else if (input_mode == DELETE_MODE) {

			if (a != null || b != null) {
				pushUndoStack(molecule);

				if (a != null)
					molecule.deleteAtom(a);
				else if (b != null)
					molecule.deleteBond(b);

				updateSd();
			}

		} else if (input_mode == MOVE_MODE) {

			// The press already selected the clicked atom. Restoring its earlier state first means
			// the undo snapshot holds the state from before the press, and the toggle below then
			// flips that earlier state.
			if (a != null) {
				a.setSelected(tmp_selection);
			}
			
			pushUndoStack(molecule);
			
			if (a != null) {
				a.setSelected(!tmp_selection);
			} else {
				// A click on empty space selects every atom when none is selected, and otherwise
				// clears the whole selection.
				if (molecule.getNumSelectedAtoms() == 0) {
					molecule.setSelected(true);
				} else {
					molecule.setSelected(false);
				}
			}
			
			updateSd();

		}
	
	}
	

	public Dimension getPreferredSize(){
        // This is the size pack() gives the standalone frame.
        return new Dimension( 500, 440 );
    }


	void constrain(Container container, Component component, int grid_x, int grid_y, int grid_width, int grid_height, int fill, int anchor, double weight_x, double weight_y, int top, int left, int bottom, int right) {

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = grid_x;
		constraints.gridy = grid_y;
		constraints.gridwidth = grid_width;
		constraints.gridheight = grid_height;
		constraints.fill = fill;
		constraints.anchor = anchor;
		constraints.weightx = weight_x;
		constraints.weighty = weight_y;

		// Insets are set only when at least one margin is positive. All zeros keeps the default
		// constraints insets.
		if (( top + bottom + left + right ) > 0) {
			constraints.insets = new Insets(top, left, bottom, right);
		}

		((GridBagLayout)container.getLayout()).setConstraints(component, constraints);
		container.add(component);

	}

	
	/**
	 * Fills the 16 snap offsets, each 40 pixels from the anchor. Four base angles (0, 30, 45 and
	 * 60 degrees) are turned three times by 90 degrees. The int casts truncate, so the 45 degree
	 * site is (28, 28) because 40 * 0.7071 = 28.28, and the 60 degree site is (20, 34).
	 */
	private void fillLookupTable() {

		lookup_table_size = 16;
		lookup_table = new Point[lookup_table_size];
		int length = MolCT_t.BOND_LENGTH;

		lookup_table[0] = new Point(length, 0);
		lookup_table[1] = new Point((int)(length * Math.cos(Math.PI / 6)), (int)(length * Math.sin(Math.PI / 6)));
		lookup_table[2] = new Point((int)(length * Math.cos(Math.PI / 4)), (int)(length * Math.sin(Math.PI / 4)));
		lookup_table[3] = new Point((int)(length * Math.cos(Math.PI / 3)), (int)(length * Math.sin(Math.PI / 3)));

		// (x, y) -> (y, -x) turns a base offset a quarter turn. For example, (40, 0) becomes (0,
		// -40), straight up on screen because screen y grows downward. Entries 4..7 are the first
		// quarter turn, 8..11 are the half turn made by negating both parts, and 12..15 are the
		// third quarter turn.
		for ( int i = 0 ; i < 4 ; i++ ) {
			lookup_table[i + 4] = new Point(lookup_table[i].y, -lookup_table[i].x);
		}
		for ( int i = 0 ; i < 4 ; i++ ) {
			lookup_table[i + 8] = new Point(-lookup_table[i].x, -lookup_table[i].y);
		}
		for ( int i = 0 ; i < 4 ; i++ ) {
			lookup_table[i + 12] = new Point(-lookup_table[i].y, lookup_table[i].x);
		}

	}


	protected void setCurrentAtom(String symbol) {

		// Only the first letter is raised, so "cl" becomes "Cl" and "no2" becomes "No2". "No2" and
		// "Cooh" are matched below only after this step.
		if (symbol.length() != 0 && Character.isLowerCase(symbol.charAt(0))) {
			StringBuffer tmpBuff = new StringBuffer(symbol);
			tmpBuff.setCharAt(0, Character.toUpperCase(tmpBuff.charAt(0)));
			symbol = tmpBuff.toString();
		}

		// Any symbol that converts to a nonzero atomic number is accepted as typed, after the
		// first letter is raised.
		if (symbol.length() != 0 && Atom_t.convertSymbolToAtomicNo(symbol) != 0) {
			current_atom = symbol;
			charge_incr = 0;
		} else if (symbol.equals("ChargeP") || symbol.equals("Charge +") || symbol.equals("+")) {
			charge_incr = 1;
			current_atom = "C";
		} else if (symbol.equals("ChargeN") || symbol.equals("Charge -") || symbol.equals("-")) {
			charge_incr = -1;
			current_atom = "C";
		} else if (symbol.equals("No2")) {
			current_atom = "NO2";
			charge_incr = 0;
		} else if (symbol.equals("Cooh")) {
			current_atom = "COOH";
			charge_incr = 0;
		} else {
			// An unknown symbol beeps and falls back to C.
			getToolkit().beep();
			current_atom = "C";
		}

		// The buttons and the field are synchronised before the mode changes.
		// setInputMode(DRAW_MODE) clears any selection.
		updateAtomPanel();
		setInputMode(DRAW_MODE);

	}


    /**
     * Chooses the attribute of a double bond from the side on which its
     * neighbouring atoms lie.
     * @return MIDDLE_BOND if no side can be chosen, otherwise LEFT_BOND or RIGHT_BOND
     */
	private byte calcBondAttr(Bond_t b) {

		// Picks which side the second line of a double bond is drawn on. It averages the
		// neighbours of both bond atoms, skipping each atom's partner in the bond, and counts only
		// neighbours whose atomic number is negative or whose getValency(0) is above 1.
		int xl = 0, yl = 0, count = 0;
		Atom_t ai, aj;

		for (int ii=0; ii < 2; ii++) {
			ai = (ii == 0 ? b.getAtom1() : b.getAtom2());
			aj = (ii == 0 ? b.getAtom2() : b.getAtom1());

			// If either end has no bond other than this one, no side is chosen.
			if (ai.getNumBonds() == 1) return Bond_t.MIDDLE_BOND;

			for (int jj=0; jj < ai.getNumBonds(); jj++)
				if (ai.getBond(jj).getNeighbor(ai) != aj &&
					(ai.getBond(jj).getNeighbor(ai).getAtomicNo() < 0 ||
					 ai.getBond(jj).getNeighbor(ai).getValency(0) > 1)) {

					xl += ai.getBond(jj).getNeighbor(ai).getX();
					yl += ai.getBond(jj).getNeighbor(ai).getY();

					count++;

				}
		}

		if (count == 0) return Bond_t.MIDDLE_BOND;

		// average position of linked atom is calculated
		xl /= count;
		yl /= count;

		// side of the average position relative to the bond, by cross product
		int x0 = b.getAtom1().getX();
		int y0 = b.getAtom1().getY();

		// This is the z part of the cross product of the bond vector and the vector to the average
		// neighbour. For example, with atom1 (0, 0), atom2 (10, 0) and average (5, 8), it is 10 *
		// 8 - 0 * 5 = 80, which returns RIGHT_BOND. An average of (5, -8) gives -80, which returns
		// LEFT_BOND. An average on the bond line gives 0, which returns MIDDLE_BOND.
		int angle = (b.getAtom2().getX() - x0) * (yl - y0) -
					(b.getAtom2().getY() - y0) * (xl - x0);

		if (angle == 0) return Bond_t.MIDDLE_BOND;
		else if (angle < 0) return Bond_t.LEFT_BOND;
		else return Bond_t.RIGHT_BOND;	// positive angle

	}


	/**
	 *  Moves the point closest_del onto the nearest lookup position around orig_pt.
	 *
	 * @param orig_pt      original contact point (x,y)
	 * @param closest_del  point to snap, updated in place
	 */
	private void snapToFixedLocation(Point orig_pt, Point closest_del) {

		// Moves closest_del in place onto the lookup site nearest to it, measured around orig_pt.
		// For example, with orig_pt (100, 100) and a release at (126, 131), the 45 degree site
		// (128, 128) is 13 away in squared distance and the 60 degree site (120, 134) is 45 away.
		// The point therefore becomes (128, 128).
		if (lookup_table == null)
			fillLookupTable();

		int min_i = -1;
		int min_dist2 = Integer.MAX_VALUE;
		int del_x, del_y, dist2;

		// The distance is compared squared, so no square root is needed. On a tie the lower index
		// wins, because only a strictly smaller distance replaces the current best.
		for (int ii = 0 ; ii < lookup_table_size ; ii++) {

			// squared distance to the candidate site
			del_x = closest_del.x - (orig_pt.x + lookup_table[ii].x);
    		del_y = closest_del.y - (orig_pt.y + lookup_table[ii].y);

			dist2 = (del_x * del_x) + (del_y * del_y);
			if (dist2 < min_dist2) {
				min_dist2 = dist2;
				min_i = ii;
			}

   		}

   		// min_i is always set by this point, because the table has 16 entries and the first one
   		// compared is below Integer.MAX_VALUE for coordinates of window size.
   		closest_del.x = orig_pt.x + lookup_table[min_i].x;
		closest_del.y = orig_pt.y + lookup_table[min_i].y;

	}


	/** Shows atom labels in StructureDrawing.
		@param  do_show  controls whether labels are shown
	*/
	public void showLabels(boolean do_show) {
		sd.show_labels = do_show;
	}

	
	/** Toggles label showing/hiding. */
	public void toggleLabels() {
		sd.show_labels = !sd.show_labels;
	}
	
	
	/** Controls whether labels are highlighted in the StructureDrawing. Has no
			effect on non-StructureDrawing output.
			@param  do_highlight  controls whether labels are highlighted
	*/
	public void highlightLabels(boolean do_highlight) {
		sd.highlight_labels = do_highlight;
	}
	
	
	/** Clears all labels from the edited molecule. */
	public void clearLabels() {

		molecule = (MolCT_t)handle.getObject();

		for (int ii=0; ii < molecule.getNumAtoms(); ii++)
			molecule.getAtom(ii).label = null;

	}


	/** Shows atom indices as labels in the StructureDrawing. */
	public void showIndices() {

		molecule = (MolCT_t)handle.getObject();

		for (int ii=0; ii < molecule.getNumAtoms(); ii++) {
			Atom_t a = molecule.getAtom(ii);
			a.label = String.valueOf(a.getUid());
		}

		sd.show_labels = true;
		updateSd();

	}


	private void center() {

		molecule = (MolCT_t)handle.getObject();

		Rectangle r = molecule.getExtent(true);

		Rectangle rs = sd.getBounds();

		// Centres the extent in the drawing. Shifting by top_x puts the left edge at r.x + top_x =
		// (rs.width - r.width) / 2. For example, with r.x 10, r.width 100 and a panel 500 wide, sx
		// is 120, top_x is 190 and the new left edge is 200.
		int sx = 2 * r.x + r.width;
		int sy = 2 * r.y + r.height;

		int top_x = (rs.width - sx) / 2;
		int top_y = (rs.height - sy) / 2;

		molecule.setOffset(top_x, top_y, false);
		updateSd();

	}


	/** Triggers redraw of associated StructureDrawing component, shows the
		molecular formula and weight and enables the buttons that need
		a non-empty molecule. */
	public final void updateSd() {

		// The hover highlight references are dropped because the repaint draws everything again.
		// Otherwise mouseMoved would later restore an atom or bond that may no longer be shown.
		tmp_bond = null;
		tmp_atom = null;
		sd.repaint();

		molecule = (MolCT_t)handle.getObject();

		// The weight always shows two decimals, so 46.0684 shows as 46.07, with the separators of
		// the default locale.
		NumberFormat number_format = NumberFormat.getInstance();
		number_format.setMaximumFractionDigits(2);
		number_format.setMinimumFractionDigits(2);

		if (molecule.getNumAtoms() > 0) {
			mol_form.setText(new StringBuffer(" ").append(molecule.getMolecularFormula()).append("       ").append((number_format.format(molecule.getMolecularWeight()))).toString());
		} else {
			mol_form.setText("Molecular Formula and Weight");
		}

		// save_button stays null when running as an applet, because init only creates it outside
		// an applet.
		if (save_button != null)
			save_button.setEnabled(molecule.getNumAtoms() > 0);
		// Buttons that act on atoms are enabled only while the molecule has at least one atom.
		center_button.setEnabled(molecule.getNumAtoms() > 0);
		clear_button.setEnabled(molecule.getNumAtoms() > 0);
		mirrorx_button.setEnabled(molecule.getNumAtoms() > 0);
		mirrory_button.setEnabled(molecule.getNumAtoms() > 0);
		rotate_button.setEnabled(molecule.getNumAtoms() > 0);

	}


	private void save() {
		save(chooseMolFile("Save Structure", "Save"));
	}


	/** Writes the edited molecule to a file.
		@param  mol_filename String that is the name of a MDL chemical model
		 	storage file format (or derivative thereof)
	*/
	public void save(String mol_filename) {

		if (mol_filename == null) return;	// user cancelled

		BufferedWriter bufferedwriter = null;
		try {

			FileWriter filewriter = new FileWriter(mol_filename);
			bufferedwriter = new BufferedWriter(filewriter);

			Molfile.write((MolCT_t)handle.getObject(), SYSTEM_NL, bufferedwriter);

			bufferedwriter.close();

		} catch (Exception e) {
			System.out.println(e);
			JOptionPane.showMessageDialog(jume_frame, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		} finally {
			try { if (bufferedwriter != null) bufferedwriter.close(); } catch (IOException e) { }
		}

	}


	private void load() {
		load(null, null, 0, 0, 0, 0, true, true);
	}


	/** Loads the molecules contained in a file chosen by the user. A single
		molecule is added to the current contents of the StructureDrawing.
	    @param  is_molecule  if true try to interpret data file as a molecule
	*/
	public void load(boolean is_molecule) {
		load(null, null, 0, 0, 0, 0, true, is_molecule);
	}


	public void load(String src) {
		load(null, src, 0, 0, 0, 0, true, true);
	}


	public void load(String src, boolean replace) {
		load(null, src, 0, 0, 0, 0, true, true, replace);
	}


	/** Loads the molecules contained in a file.
	    @param  title         frame title, the file name if null
	    @param  mol_filename  if null, pop up choose file dialog
	    @param  index_x       upper left positioning
	    @param  index_y       upper left positioning
	    @param  width         pane size
	    @param  height        pane size
	    @param  visible       controls whether new StructureDisplay frames are visible
	    @param  is_molecule   if true try to interpret data file as a molecule
	*/
	private void load(String title, String mol_filename, int index_x, int index_y, int width, int height, boolean visible, boolean is_molecule) {

		load(title, mol_filename, index_x, index_y, width, height, visible, is_molecule, false);
	
	}


	/** Loads the molecules contained in a file.
	    @param  title         frame title, the file name if null
	    @param  mol_filename  if null, pop up choose file dialog
	    @param  index_x       upper left positioning
	    @param  index_y       upper left positioning
	    @param  width         pane size
	    @param  height        pane size
	    @param  visible       controls whether new StructureDisplay frames are visible
	    @param  is_molecule   if true try to interpret data file as a molecule
	    @param  replace       if true replace, otherwise add to current molecule
	*/
	private void load(String title, String mol_filename, int index_x, int index_y, int width, int height, boolean visible, boolean is_molecule, boolean replace) {

		BufferedReader bufferedreader = null;
		String output_filename = null;
		String temp_file = "temp_2d.sdf";

		Info_t info = new Info_t();
		String result = "";

		if (mol_filename == null) {
			if (is_molecule) {
				mol_filename = chooseMolFile("Load Structure", "Open");
			} else {
				mol_filename = chooseMolFile("Open Structure File", "Open");
			}
		}

		if (mol_filename == null) return;	// user cancelled

		if (title == null) {
			title = mol_filename;
		}

		try {

			FileReader filereader = new FileReader(mol_filename);
			bufferedreader = new BufferedReader(filereader);
	
			// Only the first entry is examined to decide whether the file can be edited here.
			info.limit = 1;
			Molfile.getInformation(info, bufferedreader, SYSTEM_NL);
	
			bufferedreader.close();
	
			// Files with more than one entry or none, 3D files and requests that are not for a
			// molecule open in a separate StructureDisplay window. Only a single 2D or
			// coordinate-free molecule is loaded into the editor.
			if (info.entries != 1 || info.dimensions == 3 || !is_molecule) {

				short dimension = info.dimensions;
				if (dimension < 2) {
					dimension = 2;
				}

                StructureDisplay md = new StructureDisplay(mol_filename, info.dimensions);
  				if (index_x == 0) {
					md.newFrame(jume_frame, title, dimension);
				} else {
					md.newFrame(jume_frame, title, dimension, index_x, index_y, width, height, visible);
				}

				// The templates window is recognised by its file name. displayTemplates needs
				// template_dialog to be set here before it places the window.
				if (mol_filename.equals(template_name)) {
					template_dialog = md.frame;
				}

			} else {
	
				// An entry with no coordinates gets 2D coordinates from Calc2D, written to
				// temp_file. That file is then read in place of the chosen one and deleted
				// afterwards.
				if (info.dimensions == 0) {
	                result = StructureDisplay.JNICalc2D(mol_filename, temp_file, 1, 1, 0, null, null);
					mol_filename = temp_file;
                }

				// A Calc2D result starting with "Error" is reported, and the molecule is left as
				// it was.
				if (result.startsWith("Error")) {
					JOptionPane.showMessageDialog(jume_frame, result, "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
         		System.out.println(result);

		    	filereader = new FileReader(mol_filename);
				bufferedreader = new BufferedReader(filereader);
	
				MolCT_t struct = Molfile.read(bufferedreader, SYSTEM_NL, true);

				// Replacing and adding both store an undo snapshot first.
				if (replace) {
					setMolecule(struct);
				} else {
					addMolecule(struct);
				}

				bufferedreader.close();

				if (info.dimensions == 0) {
                    new File(temp_file).delete();
				}
			}
	
		} catch (Exception e) {
			System.out.println(e);
			JOptionPane.showMessageDialog(jume_frame, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		} finally {
			try { if (bufferedreader != null) bufferedreader.close(); } catch (IOException e) { }
		}
	
	}


	/** Lets the user choose an MDL Mol- or Structure-File.
		@param  title  name of the open or save dialog window
		@param  button_title  name on action button
		@return  name of selected file */
	private String chooseMolFile(String title, String button_title) {

		String filter_desc = "MDL Mol- or Structure-Files";
		String[] filter ={"mol", "sdf", "sd"};

		if (file_chooser == null) {
			file_chooser = new FileChooserTools(jume_frame);
		} else if (first_chooser_call) {
			return null;
		}

		String filename = file_chooser.show(title, button_title, null, filter, filter_desc);
		first_chooser_call = false;
		return filename;

	}


    /** Displays a copy of the molecule in a 3D frame.
	    @param  struct  molecule to display
		@see            MolCT_t */
    public static void display3D(JFrame frame, MolCT_t struct) {
        display3D(frame, struct, "", (byte)0);
    }


    /** Displays a copy of the molecule in a 3D frame.
	    @param  label   name for menu item and frame
	    @param  type    display type for the labelled item
	    @param  struct  molecule to display
		@see            MolCT_t
	*/
    public static void display3D(JFrame frame, MolCT_t struct, String label, byte type) {

    	String temp_file = "temp_2d.mol";
		try {

			FileWriter filewriter = new FileWriter(temp_file);
			BufferedWriter bufferedwriter = new BufferedWriter(filewriter);
			Molfile.write(struct, SYSTEM_NL, bufferedwriter);
			bufferedwriter.close();

			StructureDisplay md = new StructureDisplay(temp_file, 2);
        	if (label.equals("")) {
        		md.newFrame(frame, struct.getMolecularFormula(), 3);
        	} else {
				byte[] types = { type };
				String[] labels = { label };
        		md.newFrame(frame, struct.getMolecularFormula(), 3, labels, types, null);
        	}

		} catch (Exception e) {
			System.out.println(e);
		} finally {
        	// The temporary file is removed in all cases, including when writing or opening the
        	// display fails.
        	new File(temp_file).delete();
		}


    }


	/** Display an internal HTML help page from the JUME Java Document
		collection.
		@param  file    HTML document to open in Java
		@param  section section label within HTML    */
	private void displayHelp(String file, String section) {

		if (help_dialog == null) {
			help_dialog = new HelpDialog(new JFrame(), new Dimension(600, 400));
			// The top page is fixed when the dialog is first made. Later calls only change the
			// shown page.
			help_dialog.setTopPage(new StringBuffer(file).append("#help_top").toString());
			GUI.locate(jume_frame, help_dialog, GUI.RIGHT);
		}

		help_dialog.setPage(new StringBuffer(file).append("#").append(section).toString());
		help_dialog.show();

	}


	/** Display the "About JUME<version>" dialog. */
	private void displayAbout() {

		if (about_dialog == null) {
			about_dialog = new AboutDialog(jume_frame, VERSION_STRING, null);
		}

		about_dialog.setClickAway(true);
		about_dialog.show();

	}


	/** Shows the Preferences panel in a modal dialog; the panel hides
		the dialog itself on Save and Cancel. */
	private void displayOptions() {

		JDialog dialog = new JDialog(jume_frame, "Preferences", true);
		dialog.getContentPane().add(prefs.createPanel(jume_frame, dialog));
		dialog.pack();
		GUI.locate(jume_frame, dialog, GUI.CENTER);
		dialog.setVisible(true);
		dialog.dispose();

	}


	/** Displays the templates window, loading it from the templates file
		on first use. */
	private void displayTemplates() {

		if (template_name == null) {
			System.out.println("Programmer error: no template_name set");
			return;
		}

		if (template_dialog == null) {

			// With is_molecule false, the templates file always takes the StructureDisplay branch
			// of load, opened hidden with the given position and size.
			load("Templates", template_name, 4, 2, 140, 98, false, false);

			// A templates file that failed to load has been reported and leaves no window.
			if (template_dialog != null)
				GUI.locate(jume_frame, template_dialog, GUI.RIGHT);
		} else {
			template_dialog.show();
		}

    }


}
