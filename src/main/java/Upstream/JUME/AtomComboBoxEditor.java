/*
 * Combo-box editor for atom symbols that commits on mouse exit: entering the field focuses it,
 * selects its text and remembers it, and leaving it passes changed text to
 * StructureEditor.setCurrentAtom before moving focus on.
 */
package Upstream.JUME;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.plaf.basic.BasicComboBoxEditor;

class AtomComboBoxEditor extends BasicComboBoxEditor {
  StructureEditor structure_editor = null;
  String            last_symbol = null;

  AtomComboBoxEditor(StructureEditor structure_editor) {
    this.structure_editor = structure_editor;
    // Forwards mouse enter and exit on the editor field to this editor.
    editor.addMouseListener(new MouseAdapter() {

      public void mouseEntered(MouseEvent e) {
        handleMouseEntered();
      }

      public void mouseExited(MouseEvent e) {
        handleMouseExited();
      }
    });
  }

  final void handleMouseEntered() {
    editor.requestFocus();
    editor.selectAll();
    last_symbol = editor.getText();
  }

  final void handleMouseExited() {
    // Unchanged text is not sent, so just hovering over the field leaves the current atom as it
    // was.
    if (!editor.getText().equals(last_symbol))
      structure_editor.setCurrentAtom(editor.getText());
    editor.transferFocus();
  }
}
