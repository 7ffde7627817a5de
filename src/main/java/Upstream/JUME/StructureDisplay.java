package Upstream.JUME;

import Upstream.JUME.GUI3D.Structure3D;
import Upstream.MolCT.Atom_t;
import Upstream.MolCT.MolCT_t;
import Upstream.MolCT.Molfile;
import Upstream.MolCT.MolfileException;
import Upstream.Utilities.CloseableJFrame;
import Upstream.Utilities.Convert;
import Upstream.Utilities.GUI;
import Upstream.Utilities.Native;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class StructureDisplay implements ActionListener {

    /**
     * Passed to Molfile.read as the line separator of the temp file.
     */
    static final String SYSTEM_NL = System.getProperty("line.separator"); 

    static final int MOL_F = 16;  // used to define a border when fitting a molecule into its panel
    static final int GAP_W = 2;   // used to define a border when drawing multiple structures
    static final int GAP_H = 2;

    static final Color GOOD_QUAL = new Color(13209);
    static final Color MEDM_QUAL = new Color(10027161);
    static final Color POOR_QUAL = new Color(10027059);

    private MolCT_t molecules[] = null;
    private StructureDrawing drawings_2d[] = null;
    private Structure3D drawings_3d[] = null;
    private boolean removed[] = null;

    private int frame_w, frame_h;
    private int fld_w, fld_h;
    private int def_fld_w, def_fld_h;
    private int first_structure;
    private int strucs_per_page;
    private int rows, cols;
    private int org_dimension;
    private int show_dimension;
    private int strucs_this_page;

    private String input_name;
    private String frame_title;
    /**
     * Holds the 1-based source index for each position.
     */
    private int index_arr[] = null;      // map structure's order to index
    private char elem_keys[] = null;         
    private byte quality_arr[] = null;   // contains quality information
    private boolean rotate_mol = true;   // should molecule be rotated?
    private String prompt_arr[] = null;     

    private JFrame parent_frame = null;
    private JStrucPanel struc_panel = null;
    private JTextField index_field = null;
    private JTextField page_field = null;
    private JButton first_page = null;
    private JButton prev_page = null;

    public int min_structures;
    public int num_structures;

    /** jump to next page */
    public JButton next_page = null;
    /** jump to last page */
    public JButton last_page = null;
    /** container frame */
    public CloseableJFrame frame = null;


    public static native String JNICalc2D(String in_file, String out_file, 
					  int from, int to, int dimension,
					  int index_arr[], char elem_keys[]);

    public static native String JNICalc3D(String in_file, String out_file, 
                                          int op, int flag_1, int flag_2, 
                                          int flag_3, int flag_4);
    

    /** 
     *  Constructor for class StructureDisplay.  
     *  <p>
     *  Uses native method <code>JNICalc2D</code> to calculate the coordinates
     *  of molecules found in the specified file. 
     *  The calculated molecules are displayed in a grid of panels contained in a
     *  JFrame container. Some member functions are provided to control
     *  the container frame and the arrangement of grid.
     *  <p>
     *  The appearance of the frame can be changed by the users if they provide
     *  alternative parameter settings and choose the appropriate method to call! 
     *
     *  @param  name          name of the file where molecules are stored 
     *  @param  original_dim  dimension of the molecules stored in the file
     *  @param  elem_keys[]   character array that contain elements which should be
     *                        drawn as keys
     * 
     */

    public StructureDisplay(String name, int original_dim) {
	this(name, original_dim, null);
    }
    
    public StructureDisplay(String name, int original_dim, char elem_keys[]) {
	input_name = name;
	org_dimension = original_dim;
	this.elem_keys = elem_keys;

	//  If the library is not loaded already we try to initialize it!
	
	if (!StructureEditor.calc2D_loaded)
	    StructureEditor.calc2D_loaded = Native.initJNI("Calc2D");

	if (!StructureEditor.calc3D_loaded)
	    StructureEditor.calc3D_loaded = Native.initJNI("Calc3D");

    }


    /** 
     *  Start a new JFrame containing the structures in .mol file 
     *  specified in name using the default parameters which have to
     *  be changed if something different is wanted. 
     *
     *  @param parent_frame frame used to locate new frame 
     *  @param title title of the new frame 
     *  @param dimension new dimension of structures (2 or 3)
     *
     */

    public void newFrame(JFrame parent_frame, String title, int dimension) {

	newFrame(parent_frame, title, dimension,
		 Preferences.dsp_rows, Preferences.dsp_cols, 
		 Preferences.dsp_fld_w, Preferences.dsp_fld_h, true,
		 null, null, null);   
	
    }


    /** Start a new JFrame containing the structures in .mol file 
     *  specified in name using the default parameters which have to
     *  be changed if something different is wanted. 
     *
     *  @param parent_frame frame used to locate new frame 
     *  @param title title of the new frame 
     *  @param dimension new dimension of structures (2 or 3)
     *  @param prompt_arr array of strings that can be used to annotate
     *                    the entries of the sd-file
     *  @param quality_arr contains quality information for each molecule
     *                     (an array of byte values)
     *  @param index_arr maps the physical position of a structure to
     *                   the index defined in the source file
     *
     */

    public void newFrame(JFrame parent_frame, String title, int dimension, 
			 String prompt_arr[], byte quality_arr[], 
			 int index_arr[]) {

	newFrame(parent_frame, title, dimension,
		 Preferences.dsp_rows, Preferences.dsp_cols, 
		 Preferences.dsp_fld_w, Preferences.dsp_fld_h, true,
		 prompt_arr, quality_arr, index_arr);   
    }


    /** Start a new JFrame containing the structures in .mol file 
     *  specified in name. Use the calculation parameters provided
     *  by the user. If rotate_mol is true molecules that have greater 
     *  extent in y direction than in x direction are rotated.
     *
     *  @param parent_frame frame used to locate new frame 
     *  @param title title of the new frame 
     *  @param dimension new dimension of structures (2 or 3)
     *  @param rows number of rows used to arrange the structures
     *  @param cols number of columns used to arrange the structures
     *  @param def_fld_w default width of a structure panel
     *  @param def_fld_h default height of a structure panel, is ignored
     *                   when the dimension is 3! 
     *  @param rotate_mol defines whether a molecule is rotated or not
     */

    public void newFrame(JFrame parent_frame, String title, int dimension, 
			 int rows, int cols, int def_fld_w, int def_fld_h, 
			 boolean rotate_mol ) {

	newFrame(parent_frame, title, dimension,
		 rows, cols, def_fld_w, def_fld_h, rotate_mol,
		 null, null, null);
    }


    /** Start a new JFrame containing the structures in .mol file 
     *  specified in name. Use the calculation parameters provided
     *  by the user. If rotate_mol is true molecules that have greater 
     *  extent in y direction than in x direction are rotated.
     *
     *  @param parent_frame frame used to locate new frame 
     *  @param title title of the new frame 
     *  @param dimension new dimension of structures (2 or 3)
     *  @param rows number of rows used to arrange the structures
     *  @param cols number of columns used to arrange the structures
     *  @param def_fld_w default width of a structure panel
     *  @param def_fld_h default height of a structure panel, is ignored
     *                   when the dimension is 3! 
     *  @param prompt_arr array of strings that can be used to annotate
     *                    the entries of the sd-file
     *  @param quality_arr contains quality information for each molecule
     *                     (an array of byte values)
     *  @param index_arr maps the physical position of a structure to
     *                   the index defined in the source file
     */

    public void newFrame(JFrame parent_frame, String title, int dimension, 
			 int rows, int cols, int def_fld_w, int def_fld_h, 
			 boolean rotate_mol, String prompt_arr[], byte quality_arr[],
			 int index_arr[]) {

	this.rows = rows;
	this.cols = cols;
	this.def_fld_w = def_fld_w;
	this.def_fld_h = def_fld_h;
	this.rotate_mol = rotate_mol;
	this.prompt_arr = prompt_arr;
	this.quality_arr = quality_arr;
	this.index_arr = index_arr;
	this.frame_title = title;
	this.parent_frame = parent_frame;

	show_dimension = dimension;
	strucs_per_page = this.rows * this.cols;
	
	// A valid index file gives the total at once. Otherwise only min_structures is known and
	// num_structures stays 0 until set below or by IndexThread.
	num_structures = (int) countValidIndex();
	if (num_structures > 0)
	    min_structures = num_structures;
        else {
	    min_structures = Molfile.countToLimit(input_name, strucs_per_page);
	    if (min_structures < 1) {
		JOptionPane.showMessageDialog(this.parent_frame,
					      new StringBuffer("No entries found in file ").append(input_name).toString(),
					      "Error",
					      JOptionPane.ERROR_MESSAGE);
		// The frame is never created on this path, so frame stays null.
		return;
	    }
	}
	// The first page is shown before any IndexThread starts, so paging buttons may still see
	// num_structures as 0.
	showStructures();

	if (num_structures == 0) {
	    if (min_structures > strucs_per_page) {
		IndexThread thread = new IndexThread(this, input_name);
		thread.start();
	    }
	    else num_structures = min_structures;
	}
    }
    


    /** 
     *  Close the JFrame that is used to display the structures.
     */

    public void closeFrame() {
	if (frame != null) frame.hide();
    }


    /**
     * Show the JFrame in case that it has been closed before.
     */

    public void showFrame() {
	if (frame != null) frame.show();
    }


    /** 
     *  Count the number of index entries in the .ind-file
     *  and return it. If the .ind-file is not newer than the .mol-file 
     *  no valid index was found and 0 is returned.
     *
     *  @return    number of entries in .ind-file if it is newer than .mol-file
     *             else 0
     */

    public long countValidIndex() {

	String index_name = new StringBuffer(input_name).append(".ind").toString();
	File mol_file = new File(input_name);
	File ind_file = new File(index_name);
	long result = 0;

	// each index entry takes 4 bytes
	if (ind_file.exists() && (ind_file.lastModified() > mol_file.lastModified()))
	    result = (ind_file.length()) / 4L;

	return(result);
    }


    /**
     *  Check whether the displayed structures contain a structure with 
     *  the index as specified in the index file. If a structure was found
     *  return its position counting from 0 else return -1.
     *
     *  @param  index   locate this index of the structure in the grid
     *
     *  @return         grid position if index was found else -1 
     */

    public int locateIndex(int index) { 
	// index_arr must be non-null and hold at least num_structures entries. The returned position
	// counts from 0.
	for (int i = 0; i < num_structures; i++) {
	    if (index_arr[i] == index) return(i);
	}
	return(-1);
    }



    private CloseableJFrame createFrame(BufferedReader reader) 
	throws IOException, MolfileException {		

	int x = 0, y = 0;
	int pos;
	MolCT_t molecule;
	
	fld_w = def_fld_w;

	if (show_dimension == 2) {
	    fld_h = def_fld_h;
	    drawings_2d = new StructureDrawing[strucs_this_page];
	}
	else {
	    fld_h = def_fld_w;
	    drawings_3d = new Structure3D[strucs_this_page];
    	}

	removed = new boolean[strucs_this_page];
	molecules = new MolCT_t[strucs_this_page];



	struc_panel = new JStrucPanel(this, show_dimension);
	struc_panel.setLayout(null);

	Dimension panel_sz;
	// Page larger than the grid: use the full rows by cols size, with gaps only between cells.
	if (strucs_this_page > cols * rows) {
	    panel_sz = new Dimension((fld_w * cols) + (GAP_W * (cols - 1)),
				     (fld_h * rows) + (GAP_H * (rows - 1)));
	}
	else if (strucs_this_page > cols) {
	    /* 1 + (strucs_this_page - 1) / cols is equal to
	       (strucs_this_page + cols - 1) / cols, the number of rows used */

	    panel_sz = new Dimension((fld_w * cols) + (GAP_W * (cols - 1)),
				     (fld_h * ( 1 + ((strucs_this_page - 1) / cols))) + 
				     (GAP_H * ( (strucs_this_page + cols - 1) / cols - 1)));
	}

	else {
	    panel_sz = new Dimension((fld_w * strucs_this_page) + 
				     (GAP_W * (strucs_this_page - 1)), fld_h);
	}
	
	struc_panel.setPreferredSize(panel_sz);

	for (pos = 0; pos < strucs_this_page; pos++) {
	    molecule = null;
	    try {
		// Only position 0 is given the reader; later positions call Molfile.readNext, which takes
		// no reader. The first read must therefore come before all others on this page.
		molecule = readMolecule((pos == 0) ? reader : null);
	    } catch (NumberFormatException e) {
		System.out.println(new StringBuffer().append(pos).append(": ").append(e).toString());
	    }
  
	    molecules[pos] = molecule;

	    String prompt = createPromptString(pos);
	    Color prompt_col = createPromptColor(pos);

	    if (show_dimension == 2) {

		DataHandle data_han = new DataHandle(molecule);
		StructureDrawing drawing = new StructureDrawing(data_han);
		drawing.setPromptColor(prompt_col);
		drawing.setPromptString(prompt);
		drawing.show_all_symbols = false;
		drawing.show_terminal_symbols = true;

		// Cells are fld_w + GAP_W apart. Column 2 with fld_w 200 starts at x = 404.
		drawing.setBounds(x * (fld_w + GAP_W), y * (fld_h + GAP_H), fld_w, fld_h);
		fitMolecule(drawing, molecule);
		drawings_2d[pos] = drawing;
		struc_panel.add(drawing);
	    }
	    else {
		String items[] = { "Copy A Projection To JUME" };
		String comms[] = { new StringBuffer("project_to_jume ").append(Convert.int2str(pos)).toString() };

		Structure3D drawing = new Structure3D(struc_panel, //actionPerformed() is in JStrucPanel
						      comms,
						      items,
						      Preferences.bkg_color);
		drawing.setPromptColor(prompt_col);
		drawing.setPromptString(prompt);
		drawing.init(fld_w, fld_h, molecule);
		drawing.run();

		drawing.setBounds(x * (fld_w + GAP_W), y * (fld_h + GAP_H), fld_w, fld_h);
		drawings_3d[pos] = drawing;
		struc_panel.add(drawing);
	    }

	    removed[pos] = false;

	    if (++x >= cols) {
		x = 0;
		y++;
	    }
	}

	frame = new CloseableJFrame(frame_title);
	// The paging panel is added only when the file holds more entries than this page shows.
	if (min_structures > strucs_this_page) {
	    frame.getContentPane().add(createControlPanel(), BorderLayout.NORTH);
	}
	frame.getContentPane().add(struc_panel, BorderLayout.CENTER);
	// pack must run before setOriginalSize so the frame size already includes the control panel
	// and decorations.
	frame.pack();

	if (parent_frame != null)
	    GUI.locate(parent_frame, frame, GUI.RIGHT);

	setOriginalSize(struc_panel);

	// The resize listener is added only after frame_w and frame_h are set, since it subtracts
	// them.
	Listener listener = new Listener(this);
	frame.addComponentListener(listener);   // class is defined below
	frame.show();

	return(frame);
    }



    private void resizeFrame() {

	int x = 0, y = 0;
	int pos;

	int num = num_structures;
	// At most one page of drawings is moved. While num_structures is 0 nothing is repositioned.
	if (num_structures > strucs_per_page) num = strucs_per_page;

	for (pos = 0; pos < num; pos++) {
		
	    if (show_dimension == 2) {
		drawings_2d[pos].setBounds(x * (fld_w + GAP_W), y * (fld_h + GAP_H), fld_w, fld_h);
		fitMolecule(drawings_2d[pos], molecules[pos]);
	    }
	    else {
		// 3D drawings are only moved; only 2D molecules are refitted.
		drawings_3d[pos].setBounds(x * (fld_w + GAP_W), y * (fld_h + GAP_H), fld_w, fld_h);
	    }

	    if (++x >= cols) {
		x = 0;
		y++;
	    }
	}

	frame.repaint();
	frame.show();
    }



    private void changeEntries(int first_del, BufferedReader reader) 
	throws MolfileException, IOException {

	int pos;

	for (pos = 0; pos < strucs_per_page; pos++) {
	
	    MolCT_t molecule = null;
	    if (pos < strucs_this_page) {

		try {
		    molecule = readMolecule((pos == 0) ? reader : null);
		} catch (NumberFormatException e) {
		    System.out.println(new StringBuffer().append(pos).append(": ").append(e).toString());
		}

		molecules[pos] = molecule;

		// first_del is the 1-based number of the first structure, so first_del - 1 + pos is its
		// 0-based position in the file.
		String prompt = createPromptString(first_del - 1 + pos);
		Color prompt_col = createPromptColor(first_del - 1 + pos);

		if (show_dimension == 2) {

		    drawings_2d[pos].setPromptColor(prompt_col);
		    drawings_2d[pos].setPromptString(prompt);

		    fitMolecule(drawings_2d[pos], molecule);

		    // A cell removed on a short page is put back once it holds a structure again.
		    if (removed[pos])
			struc_panel.add(drawings_2d[pos]);
		}
		else {
		    drawings_3d[pos].setPromptColor(prompt_col);
		    drawings_3d[pos].setPromptString(prompt);
		    drawings_3d[pos].changeMol(molecule);
		    if (removed[pos]) 
			struc_panel.add(drawings_3d[pos]);
		}

		removed[pos] = false;
	    }

	    else {

		// Cells past the end of a short last page are taken off the panel and flagged so mouse
		// handling skips them.
		molecules[pos] = null;
		if (show_dimension == 2) {
		    struc_panel.remove(drawings_2d[pos]);
		}
		else {
		    struc_panel.remove(drawings_3d[pos]);
		}
		
		removed[pos] = true;
	    }	
	}

	frame.repaint();
	frame.show();
    }



    private void showStructures() { showStructures(1); }

    private void showStructures(int first) {

	String result; 
	// Both native calls write to this temp file. It is deleted in the finally block even when
	// loading fails.
	String name = new StringBuffer(input_name).append(".temp").toString();

	first_structure = first;

	JFrame pa_frame = frame;
	// Dialogs need a parent. Before the display frame exists, a fresh JFrame is used.
	if (pa_frame == null) pa_frame = new JFrame();

	// Example: first 13, 12 per page, 30 known structures gives last_structure 24.
	int last_structure = Math.min(min_structures, (first + strucs_per_page - 1));

	// The 3D branch runs only when the page holds a single structure (first equals last_structure)
	// and the file is not already 3D. Every other case, including any multi-structure page, goes
	// through JNICalc2D.
	if ((show_dimension == 3) && 
	    (org_dimension != 3) && ((first - last_structure + 1) == 1)) {

	    // Calculate 3D coordinates ...

	    if (StructureEditor.calc3D_loaded) 
		result = JNICalc3D(input_name, name, 4, 3, 0, 0, 1);
	    else
		result = "Error: Can't calculate atom coordinates, Calc3D not loaded!";
	}

	else {

	    // Calculate the 2D projection ...
	
	    if (StructureEditor.calc2D_loaded)
		result = JNICalc2D(input_name, name, first, last_structure,
				   org_dimension, index_arr, elem_keys);
	    else
		result = "Error: Can't calculate atom coordinates, Calc2D not loaded!";
	}

	System.out.println(result);
	
	if (result.startsWith("Error") || result.startsWith("Exception")) {

	    JOptionPane.showMessageDialog(pa_frame, result, "Error", 
					  JOptionPane.ERROR_MESSAGE);
	}
	else {

	    if (result.startsWith("Warning")) {
		JOptionPane.showMessageDialog(pa_frame, result, "Warning", 
					      JOptionPane.WARNING_MESSAGE);
	    }
	}

	// A result starting with "Error" or "Exception" stops here before the temp file is read. A
	// "Warning" result is shown above but the structures still load.
	if (result.startsWith("Error") || result.startsWith("Exception")) return;

	BufferedReader reader = null;

	try { 
	    FileReader file_reader = new FileReader(name);
	    reader = new BufferedReader(file_reader);


	    if (num_structures > strucs_per_page)
		frame_title = new StringBuffer(String.valueOf(frame_title)).append("   ").append(num_structures).append(" structures").toString();

	    // Number of cells filled on this page; createFrame sizes its arrays by it.
	    strucs_this_page = Math.min(last_structure - first + 1, min_structures);

	    if (frame == null) {
		frame = createFrame(reader);
	    }
	    else {
		changeEntries(first, reader);
	    }
	}
	catch (FileNotFoundException e1) { System.out.println(e1);
	    JOptionPane.showMessageDialog(pa_frame, e1.toString(), "Error", JOptionPane.ERROR_MESSAGE); }
	catch (IOException e2) { System.out.println(e2);
	    JOptionPane.showMessageDialog(pa_frame, e2.toString(), "Error", JOptionPane.ERROR_MESSAGE); }
	catch (MolfileException e3) { System.out.println(e3);
	    JOptionPane.showMessageDialog(pa_frame, e3.toString(), "Error", JOptionPane.ERROR_MESSAGE); }
	finally {
	    if (reader != null) {
		try {
		    reader.close();
		}
	        catch (IOException e4) { /* ignore */ }
	    }

	    File temp = new File(name);
	    if (temp.exists()) temp.delete();
	}
    }



    private String createPromptString(int pos) {

	String prompt = "";
	int cnt;
	// index_arr holds 1-based source indices, so 1 is subtracted. prompt_arr and quality_arr are
	// indexed from 0. Example: index_arr[pos] = 17 gives prompt "17" and prompt_arr[16].
	if (index_arr == null) 
	    cnt = pos;
	else
	    cnt = index_arr[pos] - 1;
	
	// No number is shown when a single structure is displayed at position 0.
	if ((strucs_this_page > 1) || (pos > 0))
	    prompt = Convert.int2str(cnt + 1);
        if (prompt_arr != null)
	    prompt = new StringBuffer(prompt).append("   ").append(prompt_arr[cnt]).toString();

	return(prompt);
    }


    private Color createPromptColor(int pos) {

	Color prompt_col = Color.black;
	int cnt;

	if (index_arr == null) 
	    cnt = pos;
	else
	    cnt = index_arr[pos] - 1;
	
	if (quality_arr != null) {
	    // Quality 0 is good, 1 medium, and any other value poor. Without quality_arr every entry
	    // counts as good.
	    if (quality_arr[cnt] == 0) prompt_col = GOOD_QUAL;
	    else if (quality_arr[cnt] == 1) prompt_col = MEDM_QUAL;
	    else prompt_col = POOR_QUAL;
	}
	else 
	    prompt_col = GOOD_QUAL;
    
	return(prompt_col);
    }



    private void updateDisplay() { updateDisplay(true); }

    private void updateDisplay(boolean update_index) {

	// This is true only on the first page, which disables first and back.
	if (first_structure <= strucs_per_page) {
	
	    first_page.setEnabled(false);
	    prev_page.setEnabled(false);
	}
	else {
	
	    first_page.setEnabled(true);
	    prev_page.setEnabled(true);
	}

	// Next and last stay disabled while num_structures is still 0.
	if ( (first_structure + strucs_per_page) > num_structures) {

	    next_page.setEnabled(false);
	    last_page.setEnabled(false);
	}
	else {

	    next_page.setEnabled(true);
	    last_page.setEnabled(true);
	}

	// The index and page fields exist only with more than 2 columns.
	if (cols > 2) {
	    // Example: first_structure 25, 12 per page gives page 3.
	    int pagenum = ((first_structure - 1) / strucs_per_page) + 1;
	    page_field.setText(Convert.int2str(pagenum));
	    // update_index is false after an index was typed, so the entered value is kept.
	    if (update_index)
		index_field.setText(Convert.int2str(first_structure));
	}

	 showStructures(first_structure);
    }


    private void setOriginalSize(JPanel panel) {

	Dimension frame_sz = frame.getSize();
	Dimension panel_sz = panel.getPreferredSize();

	// frame_w and frame_h hold the space the frame uses beyond the structure panel.
	frame_w = frame_sz.width - panel_sz.width;
	frame_h = frame_sz.height - panel_sz.height;
    }


 
    private MolCT_t readMolecule(BufferedReader reader) 
	throws MolfileException, IOException, NumberFormatException {

	MolCT_t molecule = null;

	if (reader != null)
	    molecule = Molfile.read(reader, SYSTEM_NL, true);
	else
	    molecule = Molfile.readNext(true);

	// A null read turns into MolfileException, which aborts loading this page in showStructures.
	if (molecule == null)
	    throw new MolfileException("Unexpected eof while reading molecules");

	return(molecule);
    }


    private void fitMolecule(StructureDrawing drawing, MolCT_t molecule) {

	// MOL_F is a margin on each side: fld_w 200 leaves 168.
	int max_width = (fld_w - 2 * MOL_F);
	int max_height = (fld_h - 2 * MOL_F);
	boolean rotated = false;

	// The handle is updated before the null check so an emptied cell draws nothing.
	drawing.getDataHandle().setObject(molecule);
    
	if (molecule == null) return;

	Rectangle ext_rect = molecule.getExtent(false);

	// 0.6 is the default scale. It is lowered only when the molecule does not fit at 0.6.
	double scalx = 0.6;
	double scaly = 0.6;

	if (rotate_mol) {

	    // Rotation is tried only when the molecule is too tall. The extent is reread only if
	    // rotate reports a change.
	    if ((ext_rect.height * scaly) > max_height) 
		rotated = molecule.rotate(0.0);
	    if (rotated)
		ext_rect = molecule.getExtent(false);
	}

	if ((ext_rect.width * scalx) > max_width)
	    scalx = ((double) max_width) / ((double) ext_rect.width);
    
	if ((ext_rect.height * scaly) > max_height)
	    scaly = ((double) max_height) / ((double) ext_rect.height);
    
	double factor;

	// The smaller factor keeps the aspect ratio and fits both directions.
	if (scalx < scaly) factor = scalx;
	else factor = scaly;

	// center the molecule in its panel
	int offx = (int) (((double) fld_w) / 2.0 / factor - 
			  ((double) ext_rect.width) / 2.0 - ext_rect.x);
	int offy = (int) (((double) fld_h) / 2.0 / factor - 
			  ((double) ext_rect.height) / 2.0 - ext_rect.y);
    
	molecule.setOffset(offx , offy, false);

	// Resetting first keeps factors from compounding on refits.
	drawing.resetScalingFactor();
	drawing.modifyScalingFactor(factor);
    }
	

    private void bestProjection(MolCT_t molecule) {

	Atom_t atom;
	int num_atoms = molecule.getNumAtoms();
	int same_x_y = 0, same_x_z = 0, same_y_z = 0;

	// A single atom is simply moved to the origin.
	if (num_atoms == 1) {
	    atom = molecule.getAtom(0);
	    atom.setX(0);
	    atom.setY(0);
	    atom.setZ(0);
	    return;
	}

	// Counts atoms whose coordinate pairs are equal, to find a plane where atoms overlap.
	for (int cnt = 0; cnt < num_atoms; cnt++) {

	    atom = molecule.getAtom(cnt);
	    if (atom.getX() == atom.getY()) same_x_y++;
	    if (atom.getX() == atom.getZ()) same_x_z++;
	    if (atom.getY() == atom.getZ()) same_y_z++;

	 }
	
	for (int cnt = 0; cnt < num_atoms; cnt++) {

	    atom = molecule.getAtom(cnt);
	    // If x equals y more often than for another pair, z replaces x or y. z is always zeroed,
	    // so the result is 2D.
	    if ((same_x_y > same_x_z) || (same_x_y > same_y_z)) {
		/* y or x is not suitable for projection */
		if (same_x_z > same_y_z) 
		    atom.setX(atom.getZ());
		else
		    atom.setY(atom.getZ());
	    }
	    atom.setZ(0);
	}
    }

 
    private JPanel createControlPanel() {

	JPanel pan = new JPanel();

	first_page = GUI.newImgJButton("First", "First page", false);
	first_page.setActionCommand("go_first");
	first_page.addActionListener(this);
	pan.add(first_page);

	prev_page = GUI.newImgJButton("Back", "Previous page", false);
	prev_page.setActionCommand("go_back");
	prev_page.addActionListener(this);
	pan.add(prev_page);

	if (cols > 2) {   // index and page fields only with more than 2 columns

	    JLabel index_label = new JLabel(" Enter Index: ");
	    JLabel page_label = new JLabel(" Enter Page: ");
        
	    index_field = new JTextField("1", 6);
	    index_field.setActionCommand("index_entered");
	    index_field.addActionListener(this);

	    page_field = new JTextField("1", 6);
	    page_field.setActionCommand("page_entered");
	    page_field.addActionListener(this);

	    JPanel field_panel = new JPanel(new GridLayout(0, 2));
	    field_panel.add(index_label);
	    field_panel.add(index_field);
	    field_panel.add(page_label);
	    field_panel.add(page_field);
	    pan.add(field_panel);
	}

	next_page = GUI.newImgJButton("Forward", "Next page");
	// num_structures is 0 while the total is still unknown, so next and last start disabled.
	if (num_structures == 0) 
	    next_page.setEnabled(false);
	next_page.setActionCommand("go_next");
	next_page.addActionListener(this);
	pan.add(next_page);

	last_page = GUI.newImgJButton("Last", "Last page");
	if (num_structures == 0)
	    last_page.setEnabled(false);
	last_page.setActionCommand("go_last");
	last_page.addActionListener(this);
	pan.add(last_page);

	return(pan);
    }



    public void actionPerformed(ActionEvent event) {  // used only by the control panel

	String comm = event.getActionCommand();

	if (comm.equals("go_first")) {

	    first_structure = 1;
	    updateDisplay();
	}

	else if (comm.equals("go_back")) {

	    first_structure -= strucs_per_page;
	    updateDisplay();
	}

	else if (comm.equals("index_entered")) {

	    String str = index_field.getText().trim();
	    try {
		int indx = Integer.parseInt(str);
		// Input is clamped to 1..num_structures. Non-numeric input is ignored.
		if (indx < 1) indx = 1;
		else {
		    if (indx > num_structures) indx = num_structures;
		}

		index_field.setText(Convert.int2str(indx));

		int position = 0;
		if (index_arr != null) 
		    position = locateIndex(indx) + 1;
		else
		    position = indx;

		if (position <= strucs_per_page)   // structure is on first page
		    first_structure = 1;
		else
		    first_structure = position - ((position - 1) % strucs_per_page);

		updateDisplay(false);
	    }
	    catch (NumberFormatException e) { }
	}

	else if (comm.equals("page_entered")) {

	    String str = page_field.getText().trim();
	    try {
		int pagenum = Integer.parseInt(str);
		if (pagenum < 1) pagenum = 1;
		else {
		    // The page is clamped to the last one, num_structures / strucs_per_page rounded up;
		    // 30 structures at 12 per page allows page 3, starting at 25.
		    if (pagenum > ((num_structures + strucs_per_page - 1) / strucs_per_page)) 
			pagenum = (num_structures + strucs_per_page - 1) / strucs_per_page;
		}

		page_field.setText(Convert.int2str(pagenum));
		first_structure = (pagenum - 1) * strucs_per_page + 1;
		updateDisplay();

	    }
	    catch (NumberFormatException e) { }
	}

	else if (comm.equals("go_next")) {

	    first_structure += strucs_per_page;
	    // Stepping past the end backs up to a full last page: 30 structures, 12 per page gives 19.
	    if (first_structure > num_structures)
		first_structure = num_structures - strucs_per_page + 1;

	    updateDisplay();
	}

	else if (comm.equals("go_last")) {

	    // 30 structures at 12 per page give 25. With exactly 24 this yields 25, which the check
	    // below turns into 13.
	    first_structure = num_structures - 
		(num_structures % strucs_per_page) + 1;
	    if (first_structure > num_structures)
		first_structure = num_structures - strucs_per_page + 1;

	    updateDisplay();
	}
    }



    /*  This is the drawing panel showing the structures */

    @SuppressWarnings("serial")
	static class JStrucPanel extends JPanel implements ActionListener {

	private final StructureDisplay owner;
	
	int dimension;
	int mouseX, mouseY;
	boolean overDrawing;
	JPopupMenu struc_popup;

	public JStrucPanel (StructureDisplay owner, int dimension) {
	    this.owner = owner; 
	    mouseX = 0; mouseY = 0;
	    this.dimension = dimension;
	    // Lets processMouseEvent receive mouse events without a registered listener.
	    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}


	private void setupPopUp() {

	    JMenuItem item;

	    if (struc_popup != null) this.remove(struc_popup);
	    struc_popup = new JPopupMenu();

	    if (dimension == 2) {

		item = GUI.newBldJMenuItem("Copy This Structure To JUME");
		item.setActionCommand("copy_to_jume");
		item.addActionListener(this);
		struc_popup.add(item);
		if (StructureEditor.jume_frame == null)
		    item.setEnabled(false);
		else
		    item.setEnabled(overDrawing);

		item = GUI.newBldJMenuItem("Calculate 3D Coordinates");
		item.setActionCommand("start_3D");
		item.addActionListener(this);
		struc_popup.add(item);
		if (!StructureEditor.calc3D_loaded)
		    item.setEnabled(false);
		else
		    item.setEnabled(overDrawing);

		this.add(struc_popup);
	    }
	}


	public int calcStrucIndex() {

	    // Cell under the last mouse press is column plus cols times row, each capped at the last
	    // column and row. Example: fld_w 200, GAP_W 2, mouseX 410 gives column 2.
	    return(Math.min(owner.cols - 1, mouseX / (owner.fld_w + GAP_W)) + 
		   owner.cols * Math.min(owner.rows - 1, mouseY / (owner.fld_h + GAP_H)));
	}



	public void actionPerformed(ActionEvent event) {

	    MolCT_t molecule;
	    byte quality;
	    int pos, strucnum;
	    String comm = event.getActionCommand();

	    if (comm.equals("copy_to_jume")) {  // copy 2d projection to JUME

		int struc_index = calcStrucIndex();
		molecule = (MolCT_t) owner.molecules[struc_index].deepClone();
		StructureEditor.se.addMolecule(molecule);
		StructureEditor.jume_frame.show();
	    }

	    else if (comm.startsWith("project_to_jume")) {  // copy projection of complete structure to JUME (see Structure3D)

		StringTokenizer token = new StringTokenizer(comm);
		token.nextToken(); // skip command name
		// pos is the grid position that createFrame appended to the "project_to_jume " command.
		pos = Convert.str2int(token.nextToken());

		molecule = (MolCT_t) owner.molecules[pos].deepClone();
		// bestProjection flattens the result of deepClone, not owner.molecules[pos], so the shown
		// 3D structure keeps its z values.
		owner.bestProjection(molecule);
		StructureEditor.se.addMolecule(molecule);
		StructureEditor.jume_frame.show();
	    }

	    else if (comm.equals("start_3D")) {  //  show 3d coordinates

		quality = 0;
		int struc_index = calcStrucIndex();

		if (owner.quality_arr != null) {
		    // The cell number plus first_structure minus 1 is the 0-based position in the whole
		    // file. With index_arr it is then mapped to the 1-based source index and lowered by 1.
		    strucnum = struc_index + owner.first_structure - 1;
		    if (owner.index_arr != null) strucnum = owner.index_arr[strucnum] - 1;
		    quality = owner.quality_arr[strucnum];

		}

		StructureEditor.display3D(owner.frame,
					  owner.molecules[struc_index], 
					  owner.drawings_2d[struc_index].getPromptString(),
					  quality);

	    }
	}


	public void processMouseEvent(MouseEvent event) { 

	    if (dimension == 3) return;   // only 2D strucs popup

	    overDrawing = false;
	    if ((event.getID() == MouseEvent.MOUSE_PRESSED) || 
		(event.getID() == MouseEvent.MOUSE_RELEASED)) {

		if (event.getID() == MouseEvent.MOUSE_PRESSED) {
		
		    // Only a press stores the position; the popup may trigger on press or release
		    // depending on the platform.
		    mouseX = event.getX();
		    mouseY = event.getY();
		}

		if (event.isPopupTrigger()) {

		    int struc_index = calcStrucIndex();
		    // Empty cells past the page's structures and removed cells on a short page disable
		    // the popup items.
		    if (struc_index >= owner.strucs_this_page || owner.removed[struc_index]) overDrawing = false;
		    else overDrawing = true;

		    setupPopUp();
		    struc_popup.show(owner.struc_panel, event.getX(), event.getY());
		}
	    }
	}
    }


    static class Listener extends ComponentAdapter {

	private final StructureDisplay owner; // display whose frame is resized

	Listener(StructureDisplay owner) {
	    this.owner = owner;
	}

	public void componentResized(ComponentEvent event) {

	    int num_rows;
	    Dimension frame_sz = owner.frame.getSize();

	    // Removes the space measured by setOriginalSize so only the structure area is divided.
	    frame_sz.width -= owner.frame_w;   // must subtract width and height
	    frame_sz.height -= owner.frame_h;  // of upper control panel

	    if ((owner.num_structures > owner.strucs_per_page) && 
		(owner.strucs_this_page < owner.strucs_per_page)) {  // last page isn't full

		// Short last page: cells keep the full-grid size. Example: width 614, cols 3, GAP_W 2
		// gives fld_w 203.
		owner.fld_w = (frame_sz.width - (owner.cols - 1) * GAP_W) / owner.cols;
		owner.fld_h = (frame_sz.height - (owner.rows - 1) * GAP_H) / owner.rows;
	    }
	    else if (owner.strucs_this_page > owner.cols) {	

		// Same row count as in createFrame: 1 + (n - 1) / cols.
		num_rows = 1 + (owner.strucs_this_page - 1) / owner.cols;
		owner.fld_w = (frame_sz.width - (owner.cols - 1) * GAP_W) / owner.cols;
		owner.fld_h = (frame_sz.height - (num_rows - 1) * GAP_H) / num_rows;
	    }
	    else {

		owner.fld_w = (frame_sz.width - (owner.strucs_this_page - 1) * GAP_W) / owner.strucs_this_page;
		owner.fld_h = frame_sz.height;
	    }

	    owner.resizeFrame();

	}
    }


}
