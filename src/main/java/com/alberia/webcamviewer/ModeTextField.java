/*
 * Text field that paints a cached skin background, focused or not, beneath the superclass drawing
 * and tracks its own input mode of 1, 2 or 3. Backgrounds sit in static caches filled by
 * loadBackgrounds during the superclass constructor call. When modes apply, key -7 advances the
 * mode, while other keys reach the superclass with the constraint bits set for the mode, then
 * restored.
 */
package com.alberia.webcamviewer;

import app.camera.SkinImages;
import app.camera.ThreePartImage;
import app.engine.GameEngine;
import ui.Painter;
import ui.TextField;

public class ModeTextField
extends TextField {
    /**
     * Starts at 2, so a new field shows the label "abc".
     */
    private int mode = 2;
    /**
     * Shared by all instances; replaced whenever a field of another width is built.
     */
    private static ThreePartImage cachedBackground;
    /**
     * Instance initializers run after the super call, and loadBackgrounds fills the static caches
     * inside that call, so these fields get the images just loaded for this field.
     */
    private ThreePartImage background = cachedBackground;
    private static ThreePartImage cachedFocusedBackground;
    private ThreePartImage focusedBackground = cachedFocusedBackground;

    /**
     * Reuses each cached image only when its width matches and otherwise loads a new one over the
     * cache; fields built earlier keep their own copies of the references. Returns the focused
     * image's height, passed to the superclass after width.
     */
    private static int loadBackgrounds(int width) {
        ThreePartImage image = null;
        if (cachedBackground != null) {
            if (cachedBackground.getWidth() == width) {
                image = cachedBackground;
            }
        }
        if (image == null) {
            image = SkinImages.inputFieldCenter(width);
        }
        cachedBackground = image;
        ThreePartImage focusedImage = null;
        if (cachedFocusedBackground != null) {
            if (cachedFocusedBackground.getWidth() == width) {
                focusedImage = cachedFocusedBackground;
            }
        }
        if (focusedImage == null) {
            focusedImage = SkinImages.inputFieldOnCenter(width);
        }
        cachedFocusedBackground = focusedImage;
        return cachedFocusedBackground.getHeight();
    }

    public ModeTextField(String text, String hint, int x, int y, int font, int width, int maxLength, int constraints) {
        // Also ORs bit 0x80 into the constraints given by the caller.
        super(text, hint, x, y, font, width, ModeTextField.loadBackgrounds(width), maxLength, constraints | 0x80);
    }

    @Override
    public void paint(Painter g) {
        // Background first, so the superclass draws over it.
        if (this.isFocused()) {
            if (this.focusedBackground != null) {
                this.focusedBackground.draw(g, this.getX(), this.getY());
            }
        } else if (this.background != null) {
            this.background.draw(g, this.getX(), this.getY());
        }
        super.paint(g);
    }

    public String getHintText() {
        // Needs input modes on, a constraint bit within 0xB05 and an unlocked mode; otherwise
        // returns null.
        if (inputModesEnabled && (this.constraints & 0xB05) != 0 && !this.isModeLocked()) {
            return this.modeLabel();
        }
        return null;
    }

    /**
     * Locked when any of bits 2, 0x200 or 0x100 is set in the stored constraints.
     */
    private boolean isModeLocked() {
        if ((this.constraints & 2) != 0) {
            return true;
        }
        if ((this.constraints & 0x200) != 0) {
            return true;
        }
        if ((this.constraints & 0x100) != 0) {
            return true;
        }
        return false;
    }

    private String modeLabel() {
        switch (this.mode) {
            case 1: {
                return "ABC";
            }
            case 2: {
                return "abc";
            }
            case 3: {
                return "123";
            }
        }
        return "";
    }

    public void handleKey(int keyCode, int time) {
        if (!inputModesEnabled) {
            super.handleKey(keyCode, time);
            return;
        }
        if (this.isModeLocked()) {
            super.handleKey(keyCode, time);
            return;
        }
        // key -7 cycles through the input modes allowed by the constraints
        if (keyCode == -7) {
            // Cycles 1, 2, 3 and back to 1; from the default 2, one press gives 3 ("123") and a
            // second gives 1 ("ABC").
            if ((this.constraints & 0x805) != 0) {
                switch (this.mode) {
                    case 1: {
                        this.mode = 2;
                        break;
                    }
                    case 2: {
                        this.mode = 3;
                        break;
                    }
                    case 3: {
                        this.mode = 1;
                        break;
                    }
                }
            } else if ((this.constraints & 0x100) != 0) {
                switch (this.mode) {
                    case 1: {
                        this.mode = 3;
                        break;
                    }
                    case 2: {
                        this.mode = 3;
                        break;
                    }
                    case 3: {
                        this.mode = 1;
                        break;
                    }
                }
            } else if ((this.constraints & 0x200) != 0) {
                switch (this.mode) {
                    case 1: {
                        this.mode = 3;
                        break;
                    }
                    case 2: {
                        this.mode = 3;
                        break;
                    }
                    case 3: {
                        this.mode = 2;
                        break;
                    }
                }
            }
            // The key itself still goes to the superclass, and a repaint is scheduled since the
            // mode label has changed.
            super.handleKey(keyCode, time);
            GameEngine.getInstance().schedulePaint();
        } else {
            // apply the current mode's constraint for this key only
            int savedFlags = this.constraints;
            // Clears bits 0x200, 0x100 and 2 so only the bit chosen for the current mode is set: 1
            // adds 0x100, 2 adds 0x200, 3 adds 2.
            this.constraints &= 0xFFFFFDFF;
            this.constraints &= 0xFFFFFEFF;
            this.constraints &= 0xFFFFFFFD;
            switch (this.mode) {
                case 1: {
                    this.constraints |= 0x100;
                    break;
                }
                case 2: {
                    this.constraints |= 0x200;
                    break;
                }
                case 3: {
                    this.constraints |= 2;
                    break;
                }
            }
            super.handleKey(keyCode, time);
            // If a mode bit stayed stored, isModeLocked would be true on the next key and freeze
            // the mode; e.g. constraints 0x1 in mode 3 are 0x3 only during this call.
            this.constraints = savedFlags;
        }
    }
}
