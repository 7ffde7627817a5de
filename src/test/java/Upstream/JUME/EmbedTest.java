/*
 * Drives the structure editor the way a host program would, through its public calls. mainExtern
 * builds the frame with one extra popup item, and that item's command goes to the supplied
 * listener. The test then replaces the molecule through setMolecule, the handle and addMolecule,
 * steps undo and redo, switches labels, and sends the molecule through a temporary molfile.
 * Changes to the editor run on the event thread through onEdt. The AfterClass hook disposes the
 * windows left over, since the frame is held in the static jume_frame.
 */
package Upstream.JUME;

import static Upstream.TestSupport.*;
import static org.junit.Assert.*;

import Upstream.MolCT.MolCT_t;

import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;

import org.junit.AfterClass;
import org.junit.Test;

/** The editor as another program embeds it, through its public calls. */
public class EmbedTest {

	@AfterClass
	public static void stop() {
		closeAll();
	}

	/**
	 * Builds a carbon with a single bond to the given element 40 units to its right; with "O" the
	 * formula is "C H4 O ", because implicit hydrogens are counted.
	 */
	static MolCT_t pair(String symbol) {
		MolCT_t m = new MolCT_t();
		m.connectAtoms(m.addAtom("C", 0, 0, 0), m.addAtom(symbol, 40, 0, 0), (byte) 1);
		return m;
	}

	@Test
	public void mainExternEmbedsTheEditorWithExtraPopupItemsAndPublicCalls() throws Exception {
		String[] command = new String[1];
		// A lambda can only capture effectively final locals, so a one-element array records the
		// last action command.
		ActionListener listener = e -> command[0] = e.getActionCommand();
		String[] cmnd = { "print_formula" }, label = { "Print Formula" };

		StructureEditor editor = new StructureEditor();
		StructureEditor.mainExtern(editor, listener, cmnd, label);
		editor.initPreferences(null);
		editor.setTemplateName("Templates.sdf");
		waitFor("embedded editor", () -> StructureEditor.jume_frame.isShowing());

		onEdt(() -> editor.setMolecule(pair("O")));
		assertEquals("C H4 O ", ((MolCT_t) editor.getHandle().getObject()).getMolecularFormula());
		StructureDrawing sd = (StructureDrawing) editor.drawing_area.getComponent(0);
		// This press must open the popup that mainExtern extended, because clickMenuItem only
		// finds an item that is showing.
		EditorTest.mouse(sd, MouseEvent.MOUSE_PRESSED, 20, 20, 3, true);
		clickMenuItem("Print Formula");
		assertEquals("print_formula", command[0]);

		Object[] seen = new Object[1];
		editor.getHandle().addObserver((handle, object) -> seen[0] = object);
		MolCT_t sulfide = pair("S");
		onEdt(() -> editor.getHandle().setObject(sulfide));
		assertSame("observers hear of the new molecule", sulfide, seen[0]);
		// Two atoms from the sulfide pair plus two from the N pair give 4 atoms; index 2 is the
		// added carbon, which is placed right of and selected.
		onEdt(() -> editor.addMolecule(pair("N")));
		MolCT_t m = (MolCT_t) editor.getHandle().getObject();
		assertEquals(4, m.getNumAtoms());
		assertTrue("the added molecule is placed right of the first", m.getAtom(2).getX() > m.getAtom(1).getX());
		assertTrue(m.getAtom(2).isSelected());
		onEdt(() -> editor.undo_button.doClick());
		assertEquals("undo goes back to the molecule the handle held", "C H4 S ", formula(editor));
		// m is read again so the label checks use whatever object the handle holds after redo.
		onEdt(() -> editor.redo_button.doClick());
		m = (MolCT_t) editor.getHandle().getObject();

		// Labels become 1-based indices, so atom index 2 reads "3".
		onEdt(() -> editor.showIndices());
		assertEquals("3", m.getAtom(2).label);
		assertTrue(sd.show_labels);
		onEdt(() -> { editor.clearLabels(); editor.toggleLabels(); });
		assertNull(m.getAtom(2).label);
		assertFalse(sd.show_labels);

		File file = File.createTempFile("embed", ".mol");
		file.deleteOnExit();
		onEdt(() -> editor.save(file.getPath()));
		onEdt(() -> editor.setMolecule(pair("O")));
		// The load replaces the O pair set just before it; CH3-SH and CH3-NH2 give C2, 4 + 5 = 9
		// hydrogens, N and S.
		onEdt(() -> editor.load(file.getPath(), true));
		assertEquals("C2 H9 N S ", formula(editor));

		// The five-argument form with false must leave the new frame hidden.
		StructureEditor.mainExtern(new StructureEditor(), listener, cmnd, label, false);
		assertFalse("a frame asked hidden stays hidden", StructureEditor.jume_frame.isVisible());
	}

	static String formula(StructureEditor editor) {
		return ((MolCT_t) editor.getHandle().getObject()).getMolecularFormula();
	}
}
