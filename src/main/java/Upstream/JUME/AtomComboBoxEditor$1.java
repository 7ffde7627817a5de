package Upstream.JUME;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards mouse enter and exit on the editor field to its owning AtomComboBoxEditor.
 */
final class AtomComboBoxEditor$1 extends MouseAdapter {

    public void mouseEntered(MouseEvent e) {
        owner.handleMouseEntered();
    }

    public void mouseExited(MouseEvent e) {
        owner.handleMouseExited();
    }

    AtomComboBoxEditor$1(AtomComboBoxEditor atomcomboboxeditor) {
	owner = atomcomboboxeditor;
    }

    private final AtomComboBoxEditor owner;
}
