/*
 * Loads the structure display's grid size, field size and background colour from a text file of
 * "name value" lines into static fields, lets the user edit rows, columns and colour in a Swing
 * panel with a scaled screen preview, and writes the values back on Save. The constructor resets
 * every static field to its default and then reads the file, so keys absent from the file keep
 * their defaults. PrefPanel and its nested ColorDialog share the static fields: act_color holds
 * the colour being edited and bkg_color the committed one. createPanel must run before the colour
 * dialog's OK, because OK repaints the panel stored in jume_panel.
 */
package Upstream.JUME;

import Upstream.Utilities.Convert;
import Upstream.Utilities.GUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.colorchooser.DefaultColorSelectionModel;

class Preferences
{
	final static int ROWS   = 3;
	final static int COLS   = 3;
	/**
	 * Pixel size of one field. The panel uses these constants, not dsp_fld_w and dsp_fld_h, both
	 * to cap the row and column choices and to draw the preview.
	 */
	final static int FLD_W  = 200;
	final static int FLD_H  = 140;
	final static Color BKG_C = new Color( 0x77BBEA );

	// Defaults hold until a Preferences is made, so a display opened by another program
	// (RankingInitializer.showRes) has a grid and a colour.
	public static int dsp_rows = ROWS;
	public static int dsp_cols = COLS;
	public static int dsp_fld_h = FLD_H;
	public static int dsp_fld_w = FLD_W;

	/**
	 * act_color is the pending choice shown in the panel and preview; bkg_color is the committed
	 * value that write() saves. Save copies act_color into bkg_color, and Cancel copies it back.
	 */
	public static Color act_color = BKG_C;
	public static Color bkg_color = BKG_C;

	/**
	 * When this is null, the constructor reads nothing and Save writes nothing.
	 */
	private static String pref_path;

	/**
	 * Set by createPanel so that ColorDialog, a static class, can repaint the most recently
	 * created panel after a colour is applied.
	 */
	private static JPanel jume_panel;

	/**
	 * Resets to defaults before reading, so a second Preferences starts from the constants rather
	 * than from values left by an earlier instance.
	 */
	Preferences( String p )
	{
		pref_path = p;

		dsp_rows  =  ROWS;
		dsp_cols  =  COLS;
		dsp_fld_h =  FLD_H;
		dsp_fld_w =  FLD_W;
		act_color = bkg_color = BKG_C;

		if ( pref_path != null )                  // If a preference path is given.
			read();                               // If file exists, read current values.
	}

	/**
	 * Each line is split on whitespace into a key and a value. Unknown keys are ignored. A line
	 * with fewer tokens than its key needs, such as a blank line, throws from nextToken. That
	 * exception is printed and stops the loop, and values read before it are kept.
	 */
	void read()
	{
		if ( (new File( pref_path )).exists() )   // If preference file exists (open for reading).
		{
			String     line;
			StringTokenizer t;
			FileReader reader = null;
			BufferedReader in = null;

			try
			{
				reader = new FileReader( pref_path );
				in = new BufferedReader( reader );

				while ( (line = in.readLine()) != null )  // Read until end of file.
				{
					t = new StringTokenizer( line );

					// For example, "DisplayColumns 4" makes item "DisplayColumns" and value "4",
					// which sets dsp_cols to 4.
					final String item  = t.nextToken();
					final String value = t.nextToken();

					if ( item.equals( "DisplayRows" ) )
						dsp_rows = Convert.str2int( value );
					else if ( item.equals( "DisplayColumns" ) )
						dsp_cols = Convert.str2int( value );
					else if ( item.equals( "DisplayFieldWidth" ) )
						dsp_fld_w = Convert.str2int( value );
					else if ( item.equals( "DisplayFieldHeight" ) )
						dsp_fld_h = Convert.str2int( value );
					else if ( item.equals( "BackgroundColor" ) )
					{
						int r, g, b;

						// The colour takes two more tokens from the same line. For example,
						// "BackgroundColor 10 20 30" gives new Color(10, 20, 30). A component
						// outside 0–255 makes Color throw, and the catch below handles it the same
						// way as a short line.
						r = Convert.str2int( value );
						g = Convert.str2int( t.nextToken() );
						b = Convert.str2int( t.nextToken() );
						// Both fields are set, so the panel opens showing the saved colour and
						// Cancel returns to it.
						act_color = bkg_color = new Color( r, g, b );
					}
				}

				in.close();
				reader.close();
			}
			catch ( Exception e ) { System.out.println( e ); }
			finally
			{
				// Reached even after an exception skipped the close above. Closing the
				// BufferedReader also closes the FileReader it wraps.
				try { if ( in != null ) in.close(); } catch ( IOException e ) { }
			}
		}
	}

	/**
	 * Overwrites the whole file with five lines in exactly the format read() parses, so a write
	 * followed by a read restores the same values. Field width and height are written back
	 * unchanged because the panel never edits them.
	 */
	void write()
	{
		if ( new File( pref_path ) != null )
		{
			FileWriter     writer = null;
			BufferedWriter out    = null;

			try
			{
				writer = new FileWriter( pref_path );
				out = new BufferedWriter( writer );

				out.write( "DisplayRows " + dsp_rows );
				out.newLine();
				out.write( "DisplayColumns " + dsp_cols );
				out.newLine();
				out.write( "DisplayFieldWidth " + dsp_fld_w );
				out.newLine();
				out.write( "DisplayFieldHeight " + dsp_fld_h );
				out.newLine();
				// The colour is written as three decimal components on one line, matching the
				// three tokens read() takes after BackgroundColor.
				out.write( "BackgroundColor " + bkg_color.getRed() + " "
					+ bkg_color.getGreen() + " " + bkg_color.getBlue() );
				out.newLine();
				out.close();
				writer.close();
			}
			catch ( Exception e )
			{
				System.out.println( e );
				JOptionPane.showMessageDialog( null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE );
			}
		}
	}

//
// PANEL Creation.
//

	public JPanel createPanel( JFrame pf, JDialog pd )
	{
		// Each call builds a new panel and replaces the stored one.
		jume_panel = new PrefPanel( this, pf, pd );

		return jume_panel;
	}

	private static class PrefPanel extends JPanel implements ActionListener {

	final int TIT_H = 20;  // Title bar height.
	final int CMD_H = 80;  // Menu bar height.

	final Color DARK_GR_COLOR = new Color( 0xAAAAAA );
	final Color LIGHT_GR_COLOR = new Color( 0xE2E2E2 );

	final int GAP_W = 2;   // Small gaps.
	final int GAP_H = 2;
	final int SPC_W = 12;  // Spacing width.
	final int SPC_H = 10;  // Spacing height.

	final int GBCH = GridBagConstraints.HORIZONTAL;
	final int GBCC = GridBagConstraints.CENTER;
	final int GBCE = GridBagConstraints.EAST;
	final int GBCW = GridBagConstraints.WEST;
	final int GBSW = GridBagConstraints.SOUTHWEST;

	private final Preferences preferences;

	/**
	 * The preview draws the screen at 1/scl of its size. For example, a 1920×1080 screen becomes
	 * 384×216.
	 */
	int           scl          = 5;               // Monitor scaling factor.
	Dimension     screen       = null;
	JComboBox     rowCmb       = null;            // ComboBox for rows.
	JComboBox     colCmb       = null;            // ComboBox for cols.
	JButton       rgbBtn       = null;            // RGB Button.
	JFrame        parent_frame = null;            // Parent frame for dialogs.
	JDialog       parent_dialog = null;
	JDialog       color_dialog = null;

	//
	// Panel Layout.
	//

	PrefPanel( Preferences prefs, JFrame pf, JDialog pd )
	{
		super( new GridBagLayout() );

		preferences = prefs;

		JLabel        bld_lbl;         // Bold  Labels.
		JLabel        rows_lbl;        // Plain Labels.
		JLabel        cols_lbl;
		JLabel        color_lbl;

		JButton       def_btn;         // Command buttons.
		JButton       save_btn;
		JButton       cancel_btn;

		JComponent    scrPnl;          // Monitor display panel.

		parent_frame  = pf;            // Frame for JFrames and JDialogs.
		parent_dialog = pd;

		// The command bar height comes off the top before fitting fields. For example, with 1080
		// pixels: (1080−80)/140 = 7 rows. With 1920 pixels: 1920/200 = 9 columns.
		screen = parent_frame.getToolkit().getScreenSize();
		final int maxRows = (screen.height-CMD_H)/FLD_H;
		final int maxCols = screen.width/FLD_W;

		// Choices start at 2, so there are max−1 entries. With maxRows 7 the row list is "2".."7",
		// six items.
		String[] rows_arr = new String[ maxRows-1 ];
		String[] cols_arr = new String[ maxCols-1 ];

		for ( int i=2; i<=maxRows; i++ )
			rows_arr[i-2] =  Convert.int2str(i);
		for ( int i=2; i<=maxCols; i++ )
			cols_arr[i-2] =  Convert.int2str(i);

		bld_lbl   = GUI.newBldJLabel( "Structure Display" );
		rows_lbl  = GUI.newPlnJLabel( "Rows" );
		cols_lbl  = GUI.newPlnJLabel( "Columns" );
		color_lbl = GUI.newPlnJLabel( "Color" );
		rowCmb    = GUI.newPlnJComboBox( rows_arr );
		rowCmb.addActionListener( this );           // Repaint preview on change.
		colCmb    = GUI.newPlnJComboBox( cols_arr );
		colCmb.addActionListener( this );           // Repaint preview on change.
		// The combo boxes hold strings, so the saved integers are converted to match. If the saved
		// count is not among the choices, the box keeps its first item.
		rowCmb.setSelectedItem( Convert.int2str(preferences.dsp_rows) );
		colCmb.setSelectedItem( Convert.int2str(preferences.dsp_cols) );

		// The blank label leaves the button as a plain swatch whose background shows the pending
		// colour.
		rgbBtn    = GUI.newBldJButton( "   " );    // Background color selection.
		rgbBtn.setBackground( preferences.act_color );
	    rgbBtn.setActionCommand( "color" );
		rgbBtn.addActionListener( this );

		// One extra pixel in each direction lets drawRect's right and bottom border lines, drawn
		// at width/scl and height/scl, fall inside the panel.
		scrPnl    = new ScreenPanel(this);
		scrPnl.setPreferredSize
			( new Dimension(1+screen.width/scl, 1+screen.height/scl) );

		def_btn   = GUI.newBldJButton( "Default" ); // Default values (number of rows, cols, color schemes).
		def_btn.setActionCommand( "default" );
		def_btn.addActionListener( this );
		
		save_btn  = GUI.newBldJButton( "Save" );    // Save current values.
		save_btn.setActionCommand( "save" );
		save_btn.addActionListener( this );

		cancel_btn = GUI.newBldJButton( "Cancel" ); // Discard changes.
		cancel_btn.setActionCommand( "cancel" );
		cancel_btn.addActionListener( this );

		JPanel jp = new JPanel( new GridLayout(1, 0, SPC_W, 0) );
		jp.add( def_btn );
	    jp.add( save_btn );
		jp.add( cancel_btn );

		final int H = 2;                        // Vertical gap.

		// Column 0 stacks label and control pairs in rows 0–6. The preview sits in column 1
		// spanning rows 1–8, and the button row spans both columns at row 9.
		constrain( this, bld_lbl,   0, 0, 2, 1, GBCH, GBCW, 0.0, 0.0, SPC_W, SPC_H, SPC_W,   H );
		constrain( this, cols_lbl,  0, 1, 1, 1, GBCH, GBCW, 0.0, 0.0, SPC_W, SPC_H, GAP_W,   H );
		constrain( this, colCmb ,   0, 2, 1, 1, GBCH, GBCW, 0.0, 0.0, SPC_W,     H, GAP_W,   H );
		constrain( this, rows_lbl,  0, 3, 1, 1, GBCH, GBCW, 0.0, 0.0, SPC_W, SPC_H, GAP_W,   H );
		constrain( this, rowCmb ,   0, 4, 1, 1, GBCH, GBCE, 0.0, 0.0, SPC_W,     H, GAP_W,   H );
		constrain( this, color_lbl, 0, 5, 1, 1, GBCH, GBCW, 0.0, 0.0, SPC_W, SPC_H, GAP_W,   H );
		constrain( this, rgbBtn ,   0, 6, 1, 1, GBCH, GBCE, 0.0, 0.0, SPC_W,     H, GAP_W,   H );
		constrain( this, scrPnl ,   1, 1, 1, 8, GBCH, GBSW, 0.0, 0.0, SPC_W, SPC_H, SPC_W,   H );
		constrain( this,     jp,    0, 9, 2, 1, GBCH, GBCW, 0.0, 0.0, SPC_W, SPC_H, SPC_W, SPC_H );
	}

	//
	// Constraint function.
	//

	void constrain( Container container, Component component,
		int   gridx, int  gridy,
		int gridwidth, int  gridheight,
		int fill, int  anchor,
		double weightx, double weighty,
		int    left, int  top,
		int  right, int bottom )
	{
		// Parameters arrive as left, top, right, bottom, but Insets takes top, left, bottom,
		// right, so they are reordered below.
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx      = gridx;
		gbc.gridy      = gridy;
		gbc.gridwidth  = gridwidth;
		gbc.gridheight = gridheight;
		gbc.fill       = fill;
		gbc.anchor     = anchor;
		gbc.weightx    = weightx;
		gbc.weighty    = weighty;
		gbc.insets     = new Insets( top, left, bottom, right );

		((GridBagLayout) container.getLayout()).setConstraints( component, gbc );
		container.add(component);
	}

	// ActionListener for the controls.
	public void actionPerformed( ActionEvent evt )
	{
		// Both combo boxes send JComboBox's default command "comboBoxChanged", so either one only
		// triggers a preview repaint, which reads the current selections.
		final String cmd = evt.getActionCommand();

		if ( cmd.equals( "comboBoxChanged" ) )
			repaint();
		else if ( cmd.equals( "color" ) )
		{
			// Created once and reused. The dialog is modal, so setVisible(true) returns only after
			// OK or Cancel hides it.
			if ( color_dialog == null )
				color_dialog = new ColorDialog( this, parent_frame );
			color_dialog.setVisible( true );
		}
		else if ( cmd.equals( "default" ) )
		{
			// Changes only the pending colour and selections. Nothing is committed until Save, and
			// field width and height are not touched.
			act_color = BKG_C;
			rgbBtn.setBackground( act_color );
			rowCmb.setSelectedItem( Convert.int2str(ROWS) );
			colCmb.setSelectedItem( Convert.int2str(COLS) );
			repaint();
		}
		else if ( cmd.equals( "cancel" ) )
		{
			// Restores the controls from the committed values so the next opening shows them, then
			// hides the owning dialog.
			act_color = bkg_color;
			rgbBtn.setBackground( act_color );
			rowCmb.setSelectedItem( Convert.int2str(dsp_rows) );
			colCmb.setSelectedItem( Convert.int2str(dsp_cols) );
			parent_dialog.setVisible( false );
		}
		else if ( cmd.equals( "save" ) )
		{
			// The selected strings become the committed counts. The file is written only when a
			// path was given.
			String rst = (String)rowCmb.getSelectedItem();
			String cst = (String)colCmb.getSelectedItem();

			dsp_rows = Convert.str2int(rst);
			dsp_cols = Convert.str2int(cst);
			bkg_color = act_color;
			parent_dialog.setVisible( false );

			if ( pref_path != null )               // Write preferences to file.
				preferences.write();
		}
	}

//
//---------------------------------------------------------------
// JDIALOG CLASS : Color Dialog
//---------------------------------------------------------------
//

	private static class ColorDialog extends JDialog implements ActionListener {

	/**
	 * The owning panel, used to set its swatch.
	 */
	private final PrefPanel panel;

	DefaultColorSelectionModel dcsm = null;

	private ColorDialog( PrefPanel p, JFrame pf )
	{
		// Modal on the given frame, so input to the frame waits until this dialog is hidden.
		super( pf, true );

		panel = p;

		JButton         ok_btn;

		// The chooser starts from act_color when the dialog is first built. Because the dialog is
		// reused, later openings show the chooser's own last selection.
		dcsm = new DefaultColorSelectionModel( act_color );

		JColorChooser jcc = new JColorChooser( dcsm );

		ok_btn = GUI.newBldJButton("OK");     // Apply color and close Dialog.
		ok_btn.setActionCommand( "apply" );
		ok_btn.addActionListener( this );
		JButton cancel_btn = GUI.newBldJButton("Cancel");     // Close Dialog.
		cancel_btn.setActionCommand( "cancel" );
		cancel_btn.addActionListener( this );

		JPanel jp = new JPanel( new GridLayout( 1, 0, panel.SPC_W, 0 ) );
		jp.setBorder( BorderFactory.createEmptyBorder( 10, 2, 0, 0 ) );
		jp.add( ok_btn );
		jp.add( cancel_btn );

		JPanel cont = new JPanel( new BorderLayout() );
		cont.setBorder( BorderFactory.createEmptyBorder( 10, 12, 10, 12 ) );
		cont.add( jcc, BorderLayout.CENTER );
		cont.add( jp, BorderLayout.SOUTH );

		getContentPane().add( cont );

		pack();
	}

	public void actionPerformed( ActionEvent evt )
	{
		final String cmd = evt.getActionCommand();

		if ( cmd.equals( "apply" ) )
		{
			// Sets only the pending colour. It becomes bkg_color on the panel's Save.
			act_color = dcsm.getSelectedColor();
			panel.rgbBtn.setBackground( act_color );
			// Repainting the stored panel also repaints its preview child, which reads act_color.
			jume_panel.repaint();
			setVisible( false );
		}
		else if ( cmd.equals( "cancel" ) )
		{
			setVisible( false );
		}
	}
}

//---------------------------------------------------------------
// JPANEL CLASS : Screen Panel
//---------------------------------------------------------------
//

	private static class ScreenPanel extends JPanel {

    private final PrefPanel panel;

    private ScreenPanel( PrefPanel p )
	{
		super();
		panel = p;
	}

    /**
     * Paints without first clearing the background. paint below fills its whole area before
     * drawing.
     */
    public void update( Graphics g )
    {
        paint( g );
    }

	// Screen layout preview.
	public void paint( Graphics g )
	{
		// Reads the combo boxes on every paint, so the preview follows unsaved selections.
		final String rstr = (String)panel.rowCmb.getSelectedItem();
		final String cstr = (String)panel.colCmb.getSelectedItem();
		int rows = Convert.str2int( rstr );
		int cols = Convert.str2int( cstr );

		g.setColor( Color.white );
		// With scl 5 and 3 columns, the layout is 120 pixels wide. The command bar is 80/5 = 16
		// high with a 20/5 = 4 pixel title strip at its top, and the field area starts at y 16 and
		// is 3·140/5 = 84 high.
		g.fillRect( 0, 0, panel.screen.width/panel.scl, panel.screen.height/panel.scl );
		g.setColor( panel.LIGHT_GR_COLOR );
		g.fillRect( 0, 0, cols*FLD_W/panel.scl, panel.CMD_H/panel.scl );
		g.setColor( panel.DARK_GR_COLOR );
		g.fillRect( 0, 0, cols*FLD_W/panel.scl, panel.TIT_H/panel.scl );
		g.setColor( act_color );
		g.fillRect( 0, panel.CMD_H/panel.scl, cols*FLD_W/panel.scl, rows*FLD_H/panel.scl );
		g.setColor( Color.black );
		g.drawRect( 0, 0, panel.screen.width/panel.scl, panel.screen.height/panel.scl );
		g.drawRect( 0, 0, cols*FLD_W/panel.scl, panel.CMD_H/panel.scl );
		g.drawLine( 0, panel.TIT_H/panel.scl, cols*FLD_W/panel.scl, panel.TIT_H/panel.scl );
		g.drawRect( 0, panel.CMD_H/panel.scl, cols*FLD_W/panel.scl, rows*FLD_H/panel.scl );
		// Interior grid lines are computed from unscaled pixel positions and then divided, so
		// rounding does not accumulate across rows or columns.
		for ( int row=1; row<rows; row++ )
			g.drawLine( 0, (panel.CMD_H+FLD_H*row)/panel.scl, cols*FLD_W/panel.scl, (panel.CMD_H+FLD_H*row)/panel.scl );
		for ( int col=1; col<cols; col++ )
			g.drawLine( FLD_W*col/panel.scl, panel.CMD_H/panel.scl, FLD_W*col/panel.scl, (panel.CMD_H+FLD_H*rows)/panel.scl);
	}
	}
	}
}
