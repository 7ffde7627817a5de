/*
 * Displays a molecule as a 3D model that the user rotates by dragging. init sets a starting tilt
 * and turns on mouse events. run builds a Model3D from the stored molecule and finds its largest
 * bounding-box extent. paint rebuilds the model's transform from the accumulated rotation amat,
 * draws into an off-screen buffer and copies it to the screen. Drag events fold small rotations
 * into amat and ask for a repaint only after the previous paint has finished, which the painted
 * flag tracks. A popup menu built from the caller's label and command arrays appears on the popup
 * trigger when an external listener is set.
 */
package Upstream.JUME.GUI3D;

import Upstream.MolCT.MolCT_t;
import Upstream.Utilities.GUI;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JApplet;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class Structure3D extends JApplet implements Runnable {
    static final Color TEMP_COLOR = Color.yellow;
    
    Model3D md;
    boolean painted = true;
    boolean first = true;
    int prevx, prevy;
    /**
     * maxLength is the largest of the model's x, y and z extents; paint divides the window size by
     * it to pick the scale.
     */
    float xtheta, ytheta, maxLength;
    /**
     * amat holds the whole view rotation built up over all drags; tmat is scratch space rebuilt
     * for each drag step.
     */
    Matrix3D amat = new Matrix3D();			
    Matrix3D tmat = new Matrix3D();
    
    Image backBuffer;
    Graphics backg;
    Dimension d;
    Color bkg_color;

    JPopupMenu popup_menu;
    ActionListener ext_listener = null;
    String[] ext_popup_cmnd, ext_popup_label;

    private Color prompt_color = Color.black;
    
    /* prompt is drawn in the corner of the 3D window;
     *  _3d_string holds the message of the last model error.
     */
    private String prompt = "", _3d_string = "";
    
    MolCT_t molecule = null;

    public Structure3D() {
	}

    public Structure3D(ActionListener l, String[] ep_cmnd, String[] ep_label, Color bk_color) { 
	bkg_color = bk_color;
        ext_listener = l;
        ext_popup_cmnd = ep_cmnd;
        ext_popup_label = ep_label;
	}

    /**
     * Only stores the molecule; the model itself is built later by run.
     */
    public void init(int width, int height, MolCT_t m) {
	amat.xrot(20);									
	amat.yrot(20);
	setSize(width,height);
    this.molecule = m;

	/* Listen for mouse events */
	enableEvents(AWTEvent.MOUSE_EVENT_MASK|AWTEvent.MOUSE_MOTION_EVENT_MASK); 
	}

	public void run() {
		try {
			md = new Model3D(molecule); 
			Atom3D.setApplet(this);
			md.findBB();
			float rangex = md.xmax - md.xmin;
			float rangey = md.ymax - md.ymin;
			float rangez = md.zmax - md.zmin;
			// Example: ranges of 4, 10 and 6 give maxLength 10.
			maxLength = rangex;
			if (rangey>rangex) maxLength = rangey;
			if (rangez>maxLength) maxLength = rangez;
			} 
		catch (Exception e) {
			// With md null, paint shows _3d_string centred in the window instead of a model.
			md = null;
            e.printStackTrace();
            _3d_string = e.toString();
			} 
		}

	public void changeMol(MolCT_t mol) {
		painted = true;
		first = true;
		// The view starts again from the same tilt as in init.
		amat.unit();
		amat.xrot(20);									
        amat.yrot(20);
        this.molecule = mol;
        // run executes on the caller's thread, so the new model exists before repaint; first =
        // true makes paint make a new buffer and recompute the scale.
        run();
		repaint();
		}

	/**
	 * d records the size this buffer was made for, so paint can detect a resize.
	 */
	private synchronized void newBackBuffer() {
		backBuffer = createImage(size().width, size().height);
		backg = backBuffer.getGraphics();
		d = size();
		}

	public void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_RELEASED) {
            // The menu is rebuilt from the external arrays on every trigger; without a listener
            // the event falls through to drag handling only on a press.
            if (e.isPopupTrigger() && ext_listener != null) {
                setupPopUp();
                popup_menu.setLightWeightPopupEnabled(false);
                popup_menu.show(this, e.getX(), e.getY());
                }
			else if (e.getID() == MouseEvent.MOUSE_PRESSED) {
				prevx = e.getX();
				prevy = e.getY();
				} 
			}
		}

	public void processMouseMotionEvent(MouseEvent e) {
		float xtheta, ytheta;
		if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
			tmat.unit();							
			// Angles scale so one window width of drag turns 360 degrees. Example: on a
			// 360-pixel-wide window, moving 10 pixels up gives xtheta = 10 degrees. prevx and
			// prevy are updated afterwards, so each event adds only its own small step.
			xtheta = (prevy - e.getY())*(360.0f/size().width);
			ytheta = (e.getX() - prevx)*(360.0f/size().height);
			tmat.xrot(xtheta);
			tmat.yrot(ytheta);
			amat.mult(tmat);
			// Rotation still builds up in amat while a paint is pending, so skipped repaints lose
			// no motion.
			if (painted == true) {
				painted = false; //sync with paints
				repaint();
				}
			prevx = e.getX();
			prevy = e.getY();
			} 
		}

	/**
	 * Clears only when there is no back buffer; otherwise paint covers the whole area, which
	 * avoids flicker.
	 */
	public void update(Graphics g) {
		if (backBuffer == null)
			g.clearRect(0,0,size().width, size().height);
		paint(g);
		}

	public void paint(Graphics g) {
        if (first) newBackBuffer();

		if (md != null) {
			if (!d.equals(size()) || first) {
				// Example: a 400x300 window with maxLength 1000 gives fx 0.4 and fy 0.3, so fact =
				// 0.7 * 0.3 = 0.21. A small molecule whose fact comes out above 1.0 is capped at
				// 1.0.
				float fx = (size().width)/maxLength;					
				float fy = (size().height)/maxLength;					
				md.fact = 0.7f*(fx<fy ? fx : fy);
				if (md.fact >1.0f) md.fact = 1.0f;
				first = false;
				}
				// Builds the transform afresh on every paint: centre the bounding box on the
				// origin, apply the view rotation, scale with y negated because screen y runs
				// down, then move to the window centre.
				md.mat.unit();
				md.mat.translate( -(md.xmin+md.xmax)/2, -(md.ymin+md.ymax)/2, -(md.zmin+md.zmax)/2);
				md.mat.mult(amat);			
				md.mat.scale(md.fact, -md.fact, 16.0f*md.fact/size().width );
				md.mat.translate(size().width/2, size().height/2, 8.0f);
				md.transformed = false;
								
				if (backBuffer != null) {
					// d changes only in newBackBuffer, so a resize both rebuilds the buffer and,
					// above, recomputes the scale.
					if (!d.equals(size()))
						newBackBuffer();
					backg.setColor(bkg_color);
					backg.fillRect(0,0,
						size().width, size().height);

					/* For drawing a rectangle around Model3D window. */
					Rectangle rect = getBounds();
					backg.setColor(Color.black);
					backg.drawRect(0, 0, rect.width-1, rect.height-1);

					// The prompt is drawn before the model, so atoms draw over it.
					if (!prompt.equals(""))
						drawPromptString(prompt, backg);
					
					md.paint(backg);
					g.drawImage(backBuffer, 0,0,this );	
				}
				else md.paint(g);
				// Marks the frame done, which lets the next drag event ask for a repaint.
				setPainted();
                }
        else if (!_3d_string.equals(""))
            drawErrorString("Error in 3D model: " + _3d_string, g);
		}

	private synchronized void setPainted() {
		painted = true;
		notifyAll();
		}

	private synchronized void waitPainted() {
		while (painted == false) {
			try {wait();} catch (InterruptedException e) {}
			}
	painted = false;
	}

    private void setupPopUp() {
        JMenuItem item = null;
        if (popup_menu != null) getContentPane().remove(popup_menu);
        popup_menu = new JPopupMenu();
        for (int i = 0; i < ext_popup_label.length; i++) {
            item = GUI.newBldJMenuItem(ext_popup_label[i]);
            item.setActionCommand(ext_popup_cmnd[i]);
            item.addActionListener(ext_listener);
            popup_menu.add(item);
            }
        getContentPane().add(popup_menu);
        }

	/**
	 * Centres the text. Example: in a 200x100 window, text 60 wide with ascent 8 is drawn at x =
	 * 70 with baseline y = 54.
	 */
	private void drawErrorString(String error, Graphics g) {
		Rectangle rect = getBounds();
		String temp   = error;
        
		/* initial settings for drawing the string */
		Font  font    = new Font("Helvetica", Font.BOLD, 9);
		FontMetrics fm = g.getFontMetrics(font);

		int fontWidth  = fm.stringWidth(temp);
		int fontHeight = fm.getAscent();
		int center_x   = rect.width  / 2;
		int center_y   = rect.height / 2;

		/* draw the string for error message */
		int x = center_x - (fontWidth / 2);
		int y = center_y + (fontHeight / 2);
		g.setFont(font);
		g.setColor(TEMP_COLOR);
        g.drawString(temp, x, y);		
        }

	/**
	 * Draws at the top-left, inset by one ascent, with the baseline at 1.5 ascents.
	 */
	private void drawPromptString(String prompt, Graphics g) {
		String temp   = prompt;
        
		/* initial settings for drawing the string */
		Font  font    = new Font("Helvetica", Font.BOLD, 9);
		FontMetrics fm = g.getFontMetrics(font);

        int offset = fm.getAscent();

		/* draw the prompt string */
		int x = offset;
		int y = (int)(offset * 1.5);
		g.setFont(font);
		g.setColor(prompt_color);
        g.drawString(temp, x, y);
        }

    /**
     * These setters do not repaint; the change shows on the next paint.
     */
    public void setPromptColor(Color color) {
        prompt_color = color;
        }
    public void setPromptString(String string) {
        prompt = string;
        }

    public Color getPromptColor() {
        return prompt_color;
        }
    public String getPromptString() {
        return prompt;
        }
	}
