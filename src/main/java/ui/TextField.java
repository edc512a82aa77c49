package ui;

/**
 * Text entry with a phone keypad: each digit key cycles through its letters (multi-tap), and
 * another key or a pause of a second commits the letter. Constraint bits: 2 digits only, 4
 * masked (password), 0x100 upper case, 0x200 lower case. The same value is EditableText's flags,
 * so bit 4 masks and 0x80 leaves out the box.
 */
public class TextField extends EditableText
{
    /** Letters of keys 0 to 9; the last of each is the digit itself. */
    private static final String[] keyLetters = {
        " 0", ".@-:/1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"
    };

    private static final int COMMIT_DELAY = 1000;

    public static boolean inputModesEnabled = true;

    protected int constraints;

    private int lastKey = -1;
    private int letterIndex;
    private int lastTime;

    public TextField(String text, String hint, int x, int y, int font, int boxWidth, int boxHeight, int maxLength, int constraints)
    {
        super(x, y, boxWidth, boxHeight, maxLength);
        this.hint = hint;
        this.fontIndex = font;
        this.constraints = constraints;
        this.flags = constraints;
        setText(text);
    }

    public void paint(Painter g)
    {
        // a pending letter is shown selected until the pause commits it
        if (selected && (int) System.currentTimeMillis() - lastTime > COMMIT_DELAY)
            commit();
        paintText(g);
    }

    private void commit()
    {
        lastKey = -1;
        selected = false;
    }

    public void handleKey(int keyCode, int time)
    {
        if (keyCode == -8)
        {
            commit();
            if (textLength > 0)
                textLength--;
            return;
        }
        if (keyCode < '0' || keyCode > '9')
        {
            commit();
            return;
        }
        String letters = (constraints & 2) != 0 ? String.valueOf((char) keyCode) : keyLetters[keyCode - '0'];
        if (keyCode == lastKey && time - lastTime <= COMMIT_DELAY && letters.length() > 1)
        {
            letterIndex = (letterIndex + 1) % letters.length();
            textLength--;
        }
        else
        {
            commit();
            if (textLength >= getMaxLength())
                return;
            letterIndex = 0;
        }
        char c = letters.charAt(letterIndex);
        if ((constraints & 0x100) != 0)
            c = Character.toUpperCase(c);
        buffer[textLength++] = c;
        lastKey = keyCode;
        lastTime = time;
        selected = letters.length() > 1;
    }
}
