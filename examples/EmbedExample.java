import Upstream.JUME.StructureEditor;
import Upstream.MolCT.MolCT_t;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Embeds the structure editor in another program, with one extra item in its right-click menu
 * that prints the formula of the drawn molecule.
 */
public class EmbedExample {
  public static void main(String[] args) {
    final StructureEditor editor = new StructureEditor();
    ActionListener listener = new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        MolCT_t molecule = (MolCT_t) editor.getHandle().getObject();
        System.out.println("Formula: " + molecule.getMolecularFormula());
      }
    };
    StructureEditor.mainExtern(editor, listener, new String[] { "print_formula" },
                               new String[] { "Print Formula" });
    editor.initPreferences(null);
    editor.setTemplateName("Templates.sdf");
  }
}
