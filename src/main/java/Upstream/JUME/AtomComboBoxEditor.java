package Upstream.JUME;

import javax.swing.plaf.basic.BasicComboBoxEditor;

class AtomComboBoxEditor extends BasicComboBoxEditor {
  StructureEditor structure_editor = null;
  String            last_symbol = null;

  AtomComboBoxEditor(StructureEditor php) {
    this.structure_editor = php;
    editor.addMouseListener(new AtomComboBoxEditor$1(this));
  }

  /**
   * Keeps the text present on entry so that exiting forwards only a changed symbol.
   */
  final void handleMouseEntered() {
    editor.requestFocus();
    editor.selectAll();
    last_symbol = editor.getText();
  }

  /**
   * The structure editor is told only when the text differs from the text on entry; focus then
   * leaves the field.
   */
  final void handleMouseExited() {
    if (!editor.getText().equals(last_symbol))
      structure_editor.setCurrentAtom(editor.getText());
    editor.transferFocus();
  }
}
