/*
 * Checks that MenuState clamps its selection to its items instead of wrapping.
 */
package app.menu;

import static org.junit.Assert.*;

import org.junit.Test;

public class MenuStateTest {

    @Test
    public void selectionStaysInsideTheItems() {
        MenuItem a = new MenuItem("a");
        MenuItem c = new MenuItem("c");
        MenuState menu = new MenuState("t", new MenuItem[] {a, new MenuItem("b"), c});
        menu.moveSelection(-1);
        assertEquals(0, menu.getSelectedIndex());
        menu.moveSelection(5);
        assertEquals(2, menu.getSelectedIndex());
        menu.setSelectedIndex(7);
        assertEquals(2, menu.getSelectedIndex());
        // Removing the selected last item moves the selection to the first item, not to the new
        // last one. An index past the end gives null.
        menu.removeItem(c);
        assertEquals(0, menu.getSelectedIndex());
        assertSame(a, menu.getSelectedItem());
        assertNull(menu.getItem(2));
    }
}
