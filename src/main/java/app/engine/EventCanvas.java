/*
 * Turns platform key, pointer and visibility callbacks on the canvas into work for the one
 * GameEngine instance. Key callbacks post events carrying the internal key code from
 * normalizeKeyCode as arg1 and the raw device code as arg2. Pointer callbacks post coordinates
 * shifted by offsets that loadKeyCodes reads from application properties. Hiding the canvas
 * suspends the engine, and showing it again resumes it. The GameEngine constructor calls
 * loadKeyCodes right after creating this canvas, so the offsets are set before input arrives.
 */
package app.engine;

import app.keys.KeyMappingCanvas;
import javax.microedition.lcdui.Graphics;

public class EventCanvas extends KeyMappingCanvas {

    /**
     * GameEngine's constructor sets its instance before it builds this canvas, so this is the
     * engine that created it.
     */
    private GameEngine engine;
    /**
     * Lets showNotify skip resume on the first show, when no hide has suspended the engine yet.
     */
    private boolean hidden = false;

    /**
     * Added to each pointer coordinate, with a default of 0.
     */
    private int offsetX;
    private int offsetY;

    public EventCanvas() {
        engine = GameEngine.getInstance();
    }

    public Graphics getGraphics() {
        return super.getGraphics();
    }

    protected void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        int internalKeyCode = normalizeKeyCode(keyCode);
        // Posted at priority EVENT_INPUT, which is 8. Among queued events the highest priority is
        // dispatched first, and the oldest goes first among equals.
        engine.postEvent(GameEngine.KEY_PRESS, internalKeyCode, keyCode, null, GameEngine.EVENT_INPUT);
    }

    protected void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
        int internalKeyCode = normalizeKeyCode(keyCode);
        engine.postEvent(GameEngine.KEY_RELEASE, internalKeyCode, keyCode, null, GameEngine.EVENT_INPUT);
    }

    protected void keyRepeated(int keyCode) {
        super.keyRepeated(keyCode);
        int internalKeyCode = normalizeKeyCode(keyCode);
        engine.postEvent(GameEngine.KEY_REPEAT, internalKeyCode, keyCode, null, GameEngine.EVENT_INPUT);
    }

    protected void hideNotify() {
        hidden = true;
        engine.suspend();
    }

    protected void showNotify() {
        if (hidden) {
            engine.resume();
        }
    }

    protected void pointerDragged(int x, int y) {
        System.err.println("Pointer dragged " + (x + offsetX) + " " + (y + offsetY));
        // Drags use priority 1, below presses and releases. The engine caps POINTER_DRAG at one
        // queued event, so new drags are dropped while one is waiting.
        engine.postEvent(GameEngine.POINTER_DRAG, (x + offsetX), (y + offsetY), null, GameEngine.EVENT_INPUT_LOW);
    }

    protected void pointerPressed(int x, int y) {
        System.err.println("Pointer pressed " + (x + offsetX) + " " + (y + offsetY));
        engine.postEvent(GameEngine.POINTER_PRESS, (x + offsetX), (y + offsetY), null, GameEngine.EVENT_INPUT);
    }

    protected void pointerReleased(int x, int y) {
        System.err.println("Pointer released " + x + " " + y);
        System.err.println("Pointer released Corrected " + (x + offsetX) + " " + (y + offsetY));
        engine.postEvent(GameEngine.POINTER_RELEASE, (x + offsetX), (y + offsetY), null, GameEngine.EVENT_INPUT);
    }

    public void loadKeyCodes(GameEngine m) {
        // With X-Touch-X-Offset set to 10, a tap at x=5 is posted as x=15.
        offsetX = readIntProperty("X-Touch-X-Offset", 0, m);
        offsetY = readIntProperty("X-Touch-Y-Offset", 0, m);
        super.loadKeyCodes(m);
    }
}
