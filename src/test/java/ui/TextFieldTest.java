/*
 * Checks multi-tap entry in TextField and how its constraint flags limit input.
 */
package ui;

import static org.junit.Assert.*;

import org.junit.Test;

public class TextFieldTest {

    static TextField field(String text, int maxLength, int constraints) {
        return new TextField(text, "hint", 0, 0, 0, 100, 16, maxLength, constraints);
    }

    @Test
    public void multiTapCyclesLettersUntilAPauseOrAnotherKey() {
        // Presses of the same key 300 ms apart cycle a, b, c, 2 and back to a. A 1300 ms pause
        // commits the letter, so the next press starts a new one.
        TextField f = field("", 10, 1);
        f.handleKey('2', 0);
        f.handleKey('2', 300);
        f.handleKey('2', 600);
        assertEquals("c", f.getText());
        f.handleKey('2', 900);
        assertEquals("2", f.getText());
        f.handleKey('2', 1200);
        assertEquals("a", f.getText());
        f.handleKey('2', 2500);
        assertEquals("aa", f.getText());
        // Key 1 pressed twice gives @, and pressing 3 commits it at once without a pause. Key code
        // -8 deletes the last character.
        f.handleKey('1', 2600);
        f.handleKey('1', 2700);
        f.handleKey('3', 2800);
        assertEquals("aa@d", f.getText());
        f.handleKey(-8, 2900);
        assertEquals("aa@", f.getText());
    }

    @Test
    public void constraintsLimitWhatIsTyped() {
        // With a maximum of 2, the field holds only "85" after the second 5. Constraint 0x100
        // gives capital letters. Constraint 4 sets a password bit in flags, yet getText still
        // returns the plain letter.
        TextField digits = field("8", 2, 2);
        digits.handleKey('5', 0);
        digits.handleKey('5', 100);
        assertEquals("85", digits.getText());

        TextField upper = field("", 5, 0x100);
        upper.handleKey('4', 0);
        upper.handleKey('4', 100);
        assertEquals("H", upper.getText());

        TextField password = field("", 8, 4);
        password.handleKey('7', 0);
        assertTrue((password.flags & 4) != 0);
        assertEquals("p", password.getText());
    }
}
