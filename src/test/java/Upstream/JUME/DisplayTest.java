/*
 * Starts the structure editor once and loads generated SD files through its load method. Each test
 * then reads the window that opens: the paged grid display, the 3D window or, for a single flat
 * molecule, the editor itself. Helpers find components by type, tooltip or position and act on
 * them on the event thread.
 */
package Upstream.JUME;

import static Upstream.TestSupport.*;
import static org.junit.Assert.*;

import Upstream.JUME.GUI3D.Structure3D;
import Upstream.MolCT.Atom_t;
import Upstream.MolCT.MolCT_t;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Loading SD files into structure displays, and the templates window. */
public class DisplayTest {
	static StructureEditor se;

	@BeforeClass
	public static void start() {
		StructureEditor.main(new String[0]);
		se = StructureEditor.se;
		waitFor("editor", () -> StructureEditor.jume_frame.isShowing());
	}

	@AfterClass
	public static void stop() {
		closeAll();
	}

	@Before
	public void clear() {
		// An empty molecule before each test, since loading a single structure can leave it in the
		// editor.
		onEdt(() -> se.setMolecule(new MolCT_t()));
	}

	static MolCT_t mol() {
		return (MolCT_t) se.getHandle().getObject();
	}

	static File sdFile(String text) throws Exception {
		File file = File.createTempFile("display", ".sdf");
		file.deleteOnExit();
		// deleteOnExit on a file that never appears does nothing, so a companion .ind file is
		// removed at exit whether or not loading made one.
		new File(file.getPath() + ".ind").deleteOnExit();
		return write(file, text);
	}

	static List<StructureDrawing> cells(Window w) {
		// Only showing cells count, so the result is the cells of the current page.
		return findAll((Container) w, StructureDrawing.class, d -> d.isShowing());
	}

	static String first(Window w) {
		// The prompt string of a cell shows the entry's position, so with nine cells a page the
		// first cell of page 2 reads 10.
		return cells(w).get(0).getPromptString();
	}

	static void button(Window w, String tip) {
		onEdt(() -> find((Container) w, AbstractButton.class, b -> tip.equals(b.getToolTipText())).doClick());
	}

	static void field(Window w, int index, String text) {
		onEdt(() -> {
			JTextField f = findAll((Container) w, JTextField.class, t -> true).get(index);
			f.setText(text);
			// postActionEvent fires the field's action listeners, as pressing Enter would.
			f.postActionEvent();
		});
	}

	@Test
	public void aLongSdFileIsShownPageByPageAndCounted() throws Exception {
		StringBuffer text = new StringBuffer();
		for (int i = 1; i <= 27; i++) text.append(entry("Entry " + i, 1.5, 0));
		File file = sdFile(text.toString());
		onEdt(() -> se.load(file.getPath()));
		Window w = showingWindow("27 structures");
		// 27 entries at nine cells a page make three pages, starting at entries 1, 10 and 19.
		assertEquals(9, cells(w).size());
		assertEquals("1", first(w));

		String[][] steps = { { "Next page", "10" }, { "Last page", "19" }, { "Previous page", "10" },
				{ "First page", "1" } };
		for (String[] step : steps) {
			button(w, step[0]);
			assertEquals(step[0], step[1], first(w));
		}
		assertEquals(9, cells(w).size());
		field(w, 0, "15");
		// Entry 15 lies on page 2, entries 10 to 18, so that page is shown.
		assertEquals("10", first(w));
		field(w, 1, "4");
		assertEquals("page 4 of 3 shows the last", "19", first(w));

		int width = cells(w).get(0).getWidth();
		onEdt(() -> w.setSize(w.getWidth() + 150, w.getHeight()));
		// Three columns share the extra 150 pixels, so each cell grows by 50.
		waitFor("cells refitted to the wider frame", () -> cells(w).get(0).getWidth() == width + 50);
	}

	@Test
	public void anEmptyCellOfAShortGridOffersNoStructure() throws Exception {
		StringBuffer text = new StringBuffer();
		for (int i = 1; i <= 7; i++) text.append(entry("Entry " + i, 1.5, 0));
		File file = sdFile(text.toString());
		onEdt(() -> se.load(file.getPath()));
		Window w = showingWindow(file.getName());
		StructureDrawing seventh = cells(w).get(6);
		Container panel = seventh.getParent();
		// the middle cell of the last row, right of the seventh structure
		EditorTest.mouse(panel, MouseEvent.MOUSE_PRESSED, seventh.getWidth() * 3 / 2, seventh.getY() + 10, 3, true);
		JMenuItem copy = (JMenuItem) ((StructureDisplay.JStrucPanel) panel).struc_popup.getComponent(0);
		assertEquals("Copy This Structure To JUME", copy.getText());
		// Disabled because the cell under the click holds no structure.
		assertFalse(copy.isEnabled());
	}

	@Test
	public void a3DFileOpensA3DWindow() throws Exception {
		File file = sdFile(entry("Tilted", 1.2, 0.9));
		onEdt(() -> se.load(file.getPath()));
		Window w = showingWindow(file.getName());
		assertNotNull(find((Container) w, Structure3D.class, s -> true));
		// The 3D file goes to its own window and leaves the editor empty.
		assertEquals(0, mol().getNumAtoms());
	}

	@Test
	public void aMoleculeWithoutCoordinatesIsLaidOutInTheEditor() throws Exception {
		// cyclobutanone with every atom at the origin
		StringBuffer text = new StringBuffer(String.format("Cyclobutanone%n  test%n%n  5  5  0  0  0  0  0  0  0  0999 V2000%n"));
		// %-3s pads each symbol to three characters, the width of the molfile atom symbol field.
		for (String symbol : new String[] { "C", "C", "C", "C", "O" })
			text.append(String.format("    0.0000    0.0000    0.0000 %-3s 0  0  0  0  0  0  0  0  0  0  0  0%n", symbol));
		text.append(String.format("  1  2  1  0  0  0  0%n  2  3  1  0  0  0  0%n  3  4  1  0  0  0  0%n"
				+ "  4  1  1  0  0  0  0%n  1  5  2  0  0  0  0%nM  END%n$$$$%n"));
		File file = sdFile(text.toString());
		onEdt(() -> se.load(file.getPath()));
		// A single molecule loads straight into the editor rather than a display window, and its
		// all-zero coordinates are replaced by a layout.
		assertEquals(5, mol().getNumAtoms());
		for (int i = 0; i < mol().getNumBonds(); i++) {
			Atom_t a = mol().getBond(i).getAtom1(), b = mol().getBond(i).getAtom2();
			double length = Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
			assertEquals("every bond has the editor's length", 40, length, 2);
		}
	}

	@Test
	public void templatesOpenAndCopyIntoTheEditor() throws Exception {
		onEdt(() -> se.template_button.doClick());
		Window w = showingWindow("Templates");
		assertEquals(6, cells(w).size());
		Container panel = find((Container) w, StructureDisplay.JStrucPanel.class, p -> true);
		// the fourth template, cyclohexane, in row 2 and column 2 of 140 by 98 cells
		EditorTest.mouse(panel, MouseEvent.MOUSE_PRESSED, 212, 149, 3, true);
		clickMenuItem("Copy This Structure To JUME");
		assertEquals(6, mol().getNumAtoms());
		// The formula string ends with a space after the last element.
		assertEquals("C6 H12 ", mol().getMolecularFormula());

		EditorTest.mouse(panel, MouseEvent.MOUSE_PRESSED, 212, 149, 3, true);
		clickMenuItem("Calculate 3D Coordinates");
		Structure3D view = find((Container) showingWindow("C6 H12"), Structure3D.class, s -> true);
		// Structure3D keeps its molecule in a private field, read here by reflection.
		Field field = Structure3D.class.getDeclaredField("molecule");
		field.setAccessible(true);
		MolCT_t ring = (MolCT_t) field.get(view);
		int low = Integer.MAX_VALUE, high = Integer.MIN_VALUE;
		for (int i = 0; i < ring.getNumAtoms(); i++) {
			low = Math.min(low, ring.getAtom(i).getZ());
			high = Math.max(high, ring.getAtom(i).getZ());
		}
		// A z spread above 5 shows that the computed ring is not flat.
		assertTrue("the ring's atoms leave the plane", high - low > 5);
	}
}
