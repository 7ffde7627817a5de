/*
 * Starts the structure editor once and drives its drawing area with synthetic mouse events sent on
 * the event thread, so every coordinate is in the drawing component's own pixels. Each test starts
 * with an empty molecule, carbon as the current atom and the first mode selected. Other state,
 * such as the selection tool and the preferences, carries over between tests, so tests that change
 * it put it back. Helpers send clicks, multi-point drags, popup presses and presses of buttons
 * found by tooltip. The tests then read the editor's molecule, its formula field or painted
 * pixels.
 */
package Upstream.JUME;

import static Upstream.TestSupport.*;
import static org.junit.Assert.*;

import Upstream.MolCT.Atom_t;
import Upstream.MolCT.Bond_t;
import Upstream.MolCT.MolCT_t;
import Upstream.Utilities.AboutDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The editor's jobs, driven through StructureEditor as main starts it. */
public class EditorTest {
	static StructureEditor se;
	static StructureDrawing sd;

	@BeforeClass
	public static void start() {
		StructureEditor.main(new String[0]);
		se = StructureEditor.se;
		sd = (StructureDrawing) se.drawing_area.getComponent(0);
		// The width check waits until layout has sized the drawing area, since the tests click at
		// fixed points up to 300.
		waitFor("editor", () -> StructureEditor.jume_frame.isShowing() && sd.getWidth() > 300);
	}

	@AfterClass
	public static void stop() {
		closeAll();
	}

	@Before
	public void reset() {
		onEdt(() -> {
			se.setMolecule(new MolCT_t());
			se.setCurrentAtom("C");
			StructureEditor.mode_button[0].doClick();
		});
	}

	static MolCT_t mol() {
		return (MolCT_t) se.getHandle().getObject();
	}

	static void mouse(Component target, int id, int x, int y, int button, boolean popup) {
		// Pressed and dragged events carry the held button's mask; released and clicked events
		// carry none, because no button is down by then. Any button other than 1 is sent with the
		// button 3 mask.
		int mods = id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_CLICKED ? 0
				: button == 1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		// Dispatched straight to the component, so no real mouse or screen position is involved.
		onEdt(() -> target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), mods,
				x, y, 1, popup, button)));
	}

	static void click(int x, int y) {
		// Same order as a real click in AWT: press, release, then clicked.
		mouse(sd, MouseEvent.MOUSE_PRESSED, x, y, 1, false);
		mouse(sd, MouseEvent.MOUSE_RELEASED, x, y, 1, false);
		mouse(sd, MouseEvent.MOUSE_CLICKED, x, y, 1, false);
	}

	static void drag(int... xy) {
		// For example, drag(100,100,120,110,137,118) presses at (100,100), drags through (120,110)
		// and (137,118), and releases at (137,118).
		mouse(sd, MouseEvent.MOUSE_PRESSED, xy[0], xy[1], 1, false);
		for (int i = 2; i < xy.length; i += 2)
			mouse(sd, MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1], 1, false);
		mouse(sd, MouseEvent.MOUSE_RELEASED, xy[xy.length - 2], xy[xy.length - 1], 1, false);
	}

	static void rightClick(Component target, int x, int y) {
		// Only the press is flagged as the popup trigger.
		mouse(target, MouseEvent.MOUSE_PRESSED, x, y, 3, true);
		mouse(target, MouseEvent.MOUSE_RELEASED, x, y, 3, false);
	}

	static void press(String tip) {
		onEdt(() -> find(StructureEditor.jume_frame, AbstractButton.class,
				b -> tip.equals(b.getToolTipText())).doClick());
	}

	/** A bonded pair: atom (100,100) bonded to (134,119). */
	static void drawBond() {
		drag(100, 100, 120, 110, 137, 118);
	}

	@Test
	public void startShowsTheEditorAndAnAboutSplashThatAClickHides() {
		assertTrue(StructureEditor.jume_frame.isShowing());
		Window[] about = new Window[1];
		// The finder stores the window in a one-element array, because the lambda cannot assign a
		// local variable.
		waitFor("about splash", () -> {
			for (Window w : Window.getWindows())
				if (w instanceof AboutDialog && w.isShowing()) about[0] = w;
			return about[0] != null;
		});
		// A press anywhere on the splash hides it.
		mouse(about[0], MouseEvent.MOUSE_PRESSED, 10, 10, 1, false);
		assertFalse(about[0].isShowing());
	}

	@Test
	public void drawModeAddsAtomsBondsSymbolsChargesAndCyclesBondTypes() {
		click(60, 60);
		assertEquals(1, mol().getNumAtoms());
		drawBond();
		// The earlier lone atom plus the bonded pair make 3 atoms.
		assertEquals(3, mol().getNumAtoms());
		assertEquals(1, mol().getNumBonds());
		Atom_t snapped = mol().getAtom(2);
		// released at (137,118): the 30 degree snap site 40 away from (100,100)
		assertEquals(134, snapped.getX());
		assertEquals(119, snapped.getY());

		onEdt(() -> se.setCurrentAtom("N"));
		// One pixel below the snapped atom still hits it, so the click changes its symbol instead
		// of adding an atom.
		click(134, 120);
		assertEquals("N", snapped.getSymbol());
		// The lone CH4 and CH3-NH2 give C2, 4 + 3 + 2 = 9 H, and one N.
		assertTrue(se.mol_form.getText().contains("C2 H9 N"));

		Bond_t bond = mol().getBond(0);
		byte[] cycle = { 2, 3, 15, 1 };
		for (byte type : cycle) {
			// (117,110) is the midpoint of the bond from (100,100) to (134,119); each click moves
			// the bond to the next type, and the fourth click brings it back to 1.
			click(117, 110);
			assertEquals(type, bond.getType());
		}

		onEdt(() -> se.setCurrentAtom("ChargeP"));
		for (int i = 0; i < 3; i++) click(134, 120);
		// A third click on a charge of 2 leaves it at 2.
		assertEquals("charges stop at 2", 2, snapped.getCharge());
	}

	@Test
	public void atomButtonsSymbolBoxAndBondButtonsSetWhatIsDrawn() {
		onEdt(() -> StructureEditor.atom_button[1].doClick());
		assertEquals("N", se.current_atom);
		onEdt(() -> se.atom_field.setSelectedItem("NO2"));
		assertEquals("NO2", se.current_atom);
		AtomComboBoxEditor editor = (AtomComboBoxEditor) se.atom_field.getEditor();
		// Typed text is normalised: "cooh" becomes COOH, "cl" becomes Cl, and an empty box falls
		// back to C.
		String[][] typed = { { "cooh", "COOH" }, { "cl", "Cl" }, { "", "C" } };
		for (String[] t : typed) {
			onEdt(() -> {
				// The text is typed between the mouse entering and leaving the editor, and
				// current_atom is read after the mouse has left.
				editor.handleMouseEntered();
				((JTextField) editor.getEditorComponent()).setText(t[0]);
				editor.handleMouseExited();
			});
			assertEquals(t[1], se.current_atom);
		}
		onEdt(() -> se.setCurrentAtom("NO2"));
		click(200, 200);
		// NO2 is placed as one atom with its own atomic number, and the formula lists it as N O2.
		assertEquals(Atom_t.NO2, mol().getAtom(0).getAtomicNo());
		assertTrue(se.mol_form.getText().contains("N O2"));

		press("Up");
		assertEquals(4, se.current_bondattr);
		onEdt(() -> se.setCurrentAtom("C"));
		drawBond();
		// A bond drawn while Up is chosen carries attribute 4.
		assertEquals(4, mol().getBond(0).getAttr());
		press("Normal");
		assertEquals(1, se.current_bondattr);
	}

	@Test
	public void moveModeSelectsByClickRectangleAndLassoAndDragsTheSelection() {
		drawBond();
		Atom_t a1 = mol().getAtom(0), a2 = mol().getAtom(1);
		onEdt(() -> StructureEditor.mode_button[1].doClick());

		click(100, 100);
		assertTrue(a1.isSelected());
		click(100, 100);
		assertFalse(a1.isSelected());
		click(300, 300);
		// With nothing selected, a click on empty space selects every atom, and the next such
		// click selects none.
		assertEquals("empty click selects all", 2, mol().getNumSelectedAtoms());
		click(300, 300);
		assertEquals(0, mol().getNumSelectedAtoms());

		// A drag that starts on empty space draws a rectangle, here from (90,90) to (110,110),
		// which holds only the first atom.
		drag(90, 90, 100, 100, 110, 110);
		assertTrue(a1.isSelected());
		assertFalse(a2.isSelected());

		// A drag that starts on a selected atom moves the selection: a1 ends at the release point,
		// and the unselected a2 stays at x 134.
		drag(100, 100, 125, 130, 150, 160);
		assertEquals(150, a1.getX());
		assertEquals(160, a1.getY());
		assertEquals(134, a2.getX());

		press("Lasso");
		// The lasso polygon spans 125 to 145 by 110 to 130 and encloses a2 at (134,119).
		drag(125, 110, 145, 110, 145, 130, 125, 130);
		assertTrue(a2.isSelected());
		// Back to the rectangle tool, which later tests expect.
		press("Rectangle");
	}

	@Test
	public void deleteModeRemovesByClickRectangleAndLasso() {
		drawBond();
		onEdt(() -> StructureEditor.mode_button[2].doClick());
		// A click on the bond's midpoint removes the bond and keeps both atoms.
		click(117, 110);
		assertEquals(0, mol().getNumBonds());
		assertEquals(2, mol().getNumAtoms());
		click(100, 100);
		assertEquals(1, mol().getNumAtoms());

		onEdt(() -> StructureEditor.mode_button[0].doClick());
		drawBond();
		onEdt(() -> StructureEditor.mode_button[2].doClick());
		// The rectangle holds only the atom at (100,100), which is removed together with its bond.
		drag(90, 90, 105, 105, 110, 110);
		assertEquals("the bond ended on the atom left over", 1, mol().getNumAtoms());
		assertEquals(0, mol().getNumBonds());

		press("Lasso");
		// A square from (20,20) to (250,250) encloses everything that is left.
		drag(20, 20, 250, 20, 250, 250, 20, 250);
		assertEquals(0, mol().getNumAtoms());
		press("Rectangle");
	}

	@Test
	public void clearUndoRedoCenterMirrorAndRotate() {
		drawBond();
		onEdt(() -> se.clear_button.doClick());
		assertEquals(0, mol().getNumAtoms());
		onEdt(() -> se.undo_button.doClick());
		assertEquals(2, mol().getNumAtoms());
		onEdt(() -> se.redo_button.doClick());
		assertEquals(0, mol().getNumAtoms());
		// After the only undone step is redone, nothing is left to redo.
		assertFalse(se.redo_button.isEnabled());
		// Restores the pair for the geometry checks below.
		onEdt(() -> se.undo_button.doClick());

		mol().setOffset(-100, -100, false);
		onEdt(() -> se.center_button.doClick());
		java.awt.Rectangle r = mol().getExtent(false);
		// Centring puts the middle of the molecule's extent at the middle of the drawing area,
		// within one pixel.
		assertEquals(sd.getWidth() / 2, r.x + r.width / 2, 1);
		assertEquals(sd.getHeight() / 2, r.y + r.height / 2, 1);

		Atom_t a1 = mol().getAtom(0), a2 = mol().getAtom(1);
		int x1 = a1.getX(), y1 = a1.getY(), x2 = a2.getX(), y2 = a2.getY();
		onEdt(() -> se.mirrorx_button.doClick());
		// For two centred atoms, mirrorx swaps their y values and keeps x, and mirrory then swaps
		// their x values.
		assertEquals(y2, a1.getY(), 1);
		assertEquals(x1, a1.getX());
		onEdt(() -> se.mirrory_button.doClick());
		assertEquals(x2, a1.getX());

		int[] before = { a1.getX(), a1.getY(), a2.getX(), a2.getY() };
		answer("Rotate Molecule", "");
		onEdt(() -> se.rotate_button.doClick());
		// With an empty answer to the Rotate Molecule prompt, nothing moves.
		assertArrayEquals(before, new int[] { a1.getX(), a1.getY(), a2.getX(), a2.getY() });
		answer("Rotate Molecule", "180");
		onEdt(() -> se.rotate_button.doClick());
		// A half turn about the centre of a two-atom extent puts each atom where the other was,
		// within a pixel.
		assertEquals(before[2], a1.getX(), 1);
		assertEquals(before[3], a1.getY(), 1);
	}

	@Test
	public void saveAndLoadOneMolecule() throws Exception {
		drawBond();
		onEdt(() -> se.setCurrentAtom("O"));
		// Clicking O on the second atom gives C-O, so the formula reads C H4 O, with a trailing
		// space.
		click(134, 120);
		File file = File.createTempFile("editor", ".mol");
		file.deleteOnExit();
		onEdt(() -> se.save(file.getPath()));
		onEdt(() -> se.clear_button.doClick());
		onEdt(() -> se.load(file.getPath()));
		assertEquals(2, mol().getNumAtoms());
		assertEquals(1, mol().getNumBonds());
		assertEquals("C H4 O ", mol().getMolecularFormula());

		// The first path places a file under a regular file, so saving cannot create it; the
		// second path does not exist.
		String[] paths = { file.getPath() + "/x.mol", file.getPath() + ".missing" };
		// Error dialogs are modal, so save and load are queued with invokeLater and this thread
		// stays free to read the message.
		SwingUtilities.invokeLater(() -> se.save(paths[0]));
		assertTrue(closeMessage("Error").contains("x.mol"));
		SwingUtilities.invokeLater(() -> se.load(paths[1]));
		assertTrue(closeMessage("Error").contains(".missing"));
		// A failed load keeps the molecule that was in the editor.
		assertEquals("C H4 O ", mol().getMolecularFormula());
	}

	@Test
	public void optionsSaveSetsTheDisplayGridAndCancelKeepsIt() throws Exception {
		File file = File.createTempFile("grid", ".sdf");
		file.deleteOnExit();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 10; i++) text.append(entry("Entry " + i, 1.5, 0));
		write(file, text.toString());

		setOptions("4", "2", "Save");
		assertEquals(2, Preferences.dsp_rows);
		assertEquals(4, Preferences.dsp_cols);
		onEdt(() -> se.load(file.getPath()));
		Window display = showingWindow(file.getName());
		// Four columns by two rows give 8 cells; here every drawing counts, showing or not.
		assertEquals(8, findAll((Container) display, StructureDrawing.class, d -> true).size());

		setOptions("3", "3", "Cancel");
		assertEquals(2, Preferences.dsp_rows);
		assertEquals(4, Preferences.dsp_cols);
		// Puts back 3 columns and 3 rows, nine cells a page, for the tests that run later.
		setOptions("3", "3", "Save");
	}

	static void setOptions(String cols, String rows, String button) {
		// The options button opens a modal Preferences dialog, so a separate thread fills and
		// closes it while the click waits.
		new Thread(() -> {
			Window dialog = showingWindow("Preferences");
			onEdt(() -> {
				java.util.List<JComboBox> boxes = findAll((Container) dialog, JComboBox.class, b -> true);
				// The first box sets columns and the second sets rows.
				boxes.get(0).setSelectedItem(cols);
				boxes.get(1).setSelectedItem(rows);
				find((Container) dialog, AbstractButton.class, b -> button.equals(b.getText())).doClick();
			});
		}).start();
		onEdt(() -> se.option_button.doClick());
	}

	@Test
	public void aBondAfterOverlappingSymbolsIsStillDrawn() {
		MolCT_t m = new MolCT_t();
		// The O and N sit 5 pixels apart, so their symbols overlap.
		m.connectAtoms(m.addAtom("O", 100, 60, 0), m.addAtom("N", 105, 60, 0), (byte) 1);
		Atom_t c1 = m.addAtom("C", 100, 200, 0), c2 = m.addAtom("C", 140, 200, 0);
		Atom_t c3 = m.addAtom("C", 180, 200, 0), c4 = m.addAtom("C", 220, 200, 0);
		// c2-c3 is added before c1-c2 and c3-c4.
		m.connectAtoms(c2, c3, (byte) 1);
		m.connectAtoms(c1, c2, (byte) 1);
		m.connectAtoms(c3, c4, (byte) 1);
		onEdt(() -> se.getHandle().setObject(m));
		BufferedImage image = new BufferedImage(sd.getWidth(), sd.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEdt(() -> sd.paint(image.getGraphics()));
		// (160,200) lies midway along the bond between c2 at 140 and c3 at 180.
		assertEquals(Color.black.getRGB(), image.getRGB(160, 200));

		// a carbon whose CH3 label was drawn once keeps no box that hides its later bond to Cl
		onEdt(() -> se.setMolecule(new MolCT_t()));
		drawBond();
		onEdt(() -> sd.paint(image.getGraphics()));
		onEdt(() -> se.setCurrentAtom("Cl"));
		drag(134, 119, 150, 128, 168, 139);
		onEdt(() -> sd.paint(image.getGraphics()));
		int black = 0;
		for (int x = 149; x <= 153; x++)
			for (int y = 127; y <= 131; y++)
				if (image.getRGB(x, y) == Color.black.getRGB()) black++;
		// The 5 by 5 box around (151,129), the midpoint of (134,119) and (168,139), must hold a
		// black pixel.
		assertTrue("the C-Cl bond from (134,119) to (168,139) is drawn", black > 0);
	}

	@Test
	public void helpShowsTheManualWithWorkingLinksTopBackAndForward() throws Exception {
		onEdt(() -> se.help_button.doClick());
		Window help = showingWindow("JUME_Manual.html");
		JEditorPane pane = find((Container) help, JEditorPane.class, p -> true);
		// The anchor of the page URL tells which section is shown.
		waitFor("top of the manual", () -> "help_top".equals(pane.getPage().getRef()));
		URL link = new URL(pane.getPage(), "#templates");
		// The link is fired as an activated hyperlink event, as a click on it would fire it.
		onEdt(() -> pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, link)));
		waitFor("linked section", () -> "templates".equals(pane.getPage().getRef()));
		// Each step presses the tool button with that tooltip and waits for the anchor it should
		// reach.
		String[][] steps = { { "Back", "help_top" }, { "Forward", "templates" }, { "Top", "help_top" } };
		for (String[] step : steps) {
			onEdt(() -> find((Container) help, AbstractButton.class, b -> step[0].equals(b.getToolTipText())).doClick());
			waitFor(step[0], () -> step[1].equals(pane.getPage().getRef()));
		}
	}

	@Test
	public void calculate3DOpensATurnableViewWhoseProjectionCopiesBack() {
		drawBond();
		// (250,250) is empty space away from the pair.
		rightClick(sd, 250, 250);
		clickMenuItem("Calculate 3D Coordinates");
		Window view = showingWindow(mol().getMolecularFormula());
		Component cell = find((Container) view, Upstream.JUME.GUI3D.Structure3D.class, s -> true);
		waitFor("3D cell", () -> cell.isShowing());
		int[] before = render(cell);
		mouse(cell, MouseEvent.MOUSE_PRESSED, 100, 100, 1, false);
		mouse(cell, MouseEvent.MOUSE_DRAGGED, 130, 60, 1, false);
		mouse(cell, MouseEvent.MOUSE_RELEASED, 130, 60, 1, false);
		// Dragging in the view turns the molecule, so its painted pixels differ.
		assertFalse("the molecule turned", java.util.Arrays.equals(before, render(cell)));

		rightClick(cell, 50, 50);
		clickMenuItem("Copy A Projection To JUME");
		assertEquals(4, mol().getNumAtoms());
		// The counts, 4 atoms and 2 bonds, are twice those of the drawn pair.
		assertEquals(2, mol().getNumBonds());
	}

	static int[] render(Component c) {
		// Painting into an offscreen image gives pixel arrays that can be compared without the
		// screen.
		BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEdt(() -> c.paint(image.getGraphics()));
		return image.getRGB(0, 0, c.getWidth(), c.getHeight(), null, 0, c.getWidth());
	}
}
