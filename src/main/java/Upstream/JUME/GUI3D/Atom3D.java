package Upstream.JUME.GUI3D;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * One kind of atom of a Model3D, drawn as a shaded ball. Its 16 depth shades are plain colours,
 * so no image, and no displayed component, is needed to make them.
 */
class Atom3D {
	/** radius of a ball in model units (a bond is 40) */
	final static float RADIUS = 10.0f;

	/** shades for z 0..15, each with its lighter highlight */
	Color shade [] = new Color [16];
	Color light [] = new Color [16];

	Atom3D (int r, int g, int b) {
		for (int z=0; z<16; z++) {
			// nearer (larger z) is lighter: from 40% to 100% of the way up from dark grey
			float f = 0.4f + 0.6f*z/15.0f;
			shade [z] = new Color (mix (r, f), mix (g, f), mix (b, f));
			light [z] = new Color (mix (r, f)+(255-mix (r, f))/2,
				mix (g, f)+(255-mix (g, f))/2, mix (b, f)+(255-mix (b, f))/2);
		} // for shades
	} // ctor

	/** the colour part c seen at brightness f, over a dark grey so black atoms still show */
	private static int mix (int c, float f) {
		return (int) ((40 + c*(215.0f/255.0f))*f);
	} // mix

	/** nothing to set up: the shades are plain colours, no images made with app */
	static void setApplet (Component app) {
	} // setApplet

	/** draws the ball centred on x, y at depth z (0..15, 15 nearest) */
	void paint (Graphics g, int x, int y, int z, float fact) {
		int r = (int) (RADIUS*fact);
		if (r<2) r = 2;
		Color old = g.getColor ();
		g.setColor (shade [z]);
		g.fillOval (x-r, y-r, 2*r, 2*r);
		g.setColor (light [z]);
		g.fillOval (x-r/2, y-r/2, r/2, r/2);
		g.setColor (old);
	} // paint
} // class Atom3D
