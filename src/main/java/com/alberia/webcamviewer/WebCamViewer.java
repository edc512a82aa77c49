/*
 * Engine subclass that owns the app's screens and routes engine events by type to the current
 * GameContext, keeping a singleton reference set in start. Tick events measure the milliseconds
 * since the previous tick in frameDelta and drive a fade state machine that hides a context change
 * behind tiled transition frames and a black screen, while key and touch events are answered
 * without reaching the context until that machine returns to state 0. Screens are built by id in
 * getContextInstance, and start initializes GameContext with id 2.
 */
package com.alberia.webcamviewer;

import app.camera.CameraMenuScreen;
import app.camera.CameraViewCanvas;
import app.camera.InstructionsScreen;
import app.camera.LicenseScreen;
import app.camera.SoftKeyScreen;
import app.camera.TextLayout;
import app.context.ContextListener;
import app.context.GameContext;
import app.engine.GameEngine;
import ui.BitmapImage;
import ui.Painter;

public class WebCamViewer
extends GameEngine
implements ContextListener {
    private static WebCamViewer instance;
    private long lastFrameTime;
    private int frameDelta;
    private boolean pendingTransition;
    private BitmapImage transitionImage1;
    private BitmapImage transitionImage2;
    private int transitionState;
    private int transitionTick;
    private boolean transitionsEnabled;
    private BitmapImage splashImage;
    private BitmapImage iconImage;

    public static WebCamViewer getInstance() {
        return instance;
    }

    protected boolean start() {
        instance = this;
        GameContext.initialize(this, 2);
        this.resetFrameTiming();
        ((SoftKeyScreen)GameContext.currentContext).onReady();
        this.setDispatchAll(true);
        this.schedulePaint();
        // Timing is reset again after onReady so the first tick does not count start-up work in
        // its delta.
        this.frameDelta = 1;
        this.lastFrameTime = System.currentTimeMillis();
        return true;
    }

    public void exit() {
        // Type 6 is handled in processEvent by destroying the current context.
        this.postEvent(6, 0, 0, null, 15);
    }

    @Override
    public boolean processEvent(int type, int p1, int p2, Object extra) {
        long time;
        switch (type) {
            case 1: {
                Painter g = (Painter)extra;
                boolean painted = GameContext.currentContext.paint(g);
                // The transition is painted after the context so its frames cover the screen.
                if (this.transitionsEnabled) {
                    this.paintTransition(g);
                }
                return painted;
            }
            case 2: {
                time = System.currentTimeMillis();
                this.frameDelta = (int)(time - this.lastFrameTime);
                this.lastFrameTime = time;
                // A requested transition starts on its own tick, which skips the context tick.
                if (this.pendingTransition) {
                    this.pendingTransition = false;
                    this.startTransition();
                    return true;
                }
                // Two ticks in the same millisecond give a delta of 0 and skip the frame.
                if (this.frameDelta > 0) {
                    if (this.transitionsEnabled) {
                        this.advanceTransition();
                    }
                    boolean ret = GameContext.currentContext.tick();
                    // advanceTransition runs before the context tick, so state 6 set this tick is
                    // cleared after it and the new screen's onReady follows.
                    if (this.transitionsEnabled && this.transitionState == 6) {
                        this.transitionState = 0;
                        ((SoftKeyScreen)GameContext.currentContext).onReady();
                    }
                    return ret;
                }
                return false;
            }
            case 3: {
                return this.start();
            }
            case 4: {
                return false;
            }
            case 5: {
                // Resets timing so the first tick after this does not see the whole pause as its
                // delta.
                this.frameDelta = 1;
                this.lastFrameTime = System.currentTimeMillis();
                if (GameContext.currentContext != null) {
                    return GameContext.currentContext.resume();
                }
                return false;
            }
            case 6: {
                GameContext.destroyCurrent();
                return true;
            }
            case 7: {
                // Key and touch events are swallowed, returning true, while a transition runs.
                if (this.transitionState == 0) {
                    return GameContext.currentContext.keyUp(p1);
                }
                return true;
            }
            case 8: {
                if (this.transitionState == 0) {
                    return GameContext.currentContext.keyDown(p1);
                }
                return true;
            }
            case 9: {
                return true;
            }
            case 10: {
                if (this.transitionState == 0) {
                    return GameContext.currentContext.touchDown(p1, p2);
                }
                return true;
            }
            case 11: {
                if (this.transitionState == 0) {
                    return GameContext.currentContext.touchUp(p1, p2);
                }
                return true;
            }
            case 12: {
                if (this.transitionState == 0) {
                    return GameContext.currentContext.touchDrag(p1, p2);
                }
                return true;
            }
            case 18: {
                return GameContext.currentContext.menuEvent(p1, p2, extra);
            }
            case 19: {
                GameContext.currentContext.resize(p1, p2);
                this.schedulePaint();
                return true;
            }
        }
        return this.start();
    }

    /**
     * Used at start and when a context change is deferred to a transition.
     */
    public void resetFrameTiming() {
        this.frameDelta = 1;
        this.lastFrameTime = System.currentTimeMillis();
        this.setTickInterval(50L);
    }

    @Override
    public boolean startingChangeContextProcess() {
        return true;
    }

    @Override
    public boolean getChangeContextPreservation(int toContextId, int fromContextId) {
        return false;
    }

    @Override
    public GameContext getContextInstance(int contextId) {
        // Ids outside 1 to 5 return null.
        switch (contextId) {
            case 1: {
                return new CameraMenuScreen();
            }
            case 2: {
                return new LicenseScreen();
            }
            case 3: {
                return new InstructionsScreen();
            }
            case 4: {
                return new CameraViewCanvas();
            }
            case 5: {
                return new TextLayout();
            }
        }
        return null;
    }

    @Override
    public void contextChanged(int toContextId, int fromContextId, GameContext context) {
    }

    @Override
    public void postContextChangeEvent(boolean success) {
        // true switches context at once and restarts timing; false defers the switch to the fade,
        // which starts on the next tick and calls changeContext in state 3.
        if (success) {
            GameContext.changeContext();
            this.frameDelta = 1;
            this.lastFrameTime = System.currentTimeMillis();
            ((SoftKeyScreen)GameContext.currentContext).onReady();
            this.schedulePaint();
        } else {
            this.resetFrameTiming();
            // The fade only advances while transitionsEnabled, which loadTransitions sets.
            this.pendingTransition = true;
        }
    }

    @Override
    protected void log(String logData) {
        TextLayout.log(logData);
    }

    /**
     * Milliseconds between the last two ticks, or 1 just after a reset.
     */
    public int getFrameDelta() {
        return this.frameDelta;
    }

    public BitmapImage getSplashImage() {
        return this.splashImage;
    }

    public void unloadSplash() {
        this.splashImage = null;
    }

    public void loadSplash() {
        // Loads once; a failed load leaves the image null, and a later call tries again.
        if (this.splashImage == null) {
            try {
                this.splashImage = BitmapImage.load("/splash.png");
            } catch (Throwable e) {
                this.splashImage = null;
            }
        }
    }

    public BitmapImage getIconImage() {
        return this.iconImage;
    }

    public void loadIcon() {
        // Same load-once rule as loadSplash.
        if (this.iconImage == null) {
            try {
                this.iconImage = BitmapImage.load("/icon.png");
            } catch (Throwable e) {
                this.iconImage = null;
            }
        }
    }

    public void loadTransitions() {
        try {
            this.transitionImage1 = BitmapImage.load("/trans1.png");
            this.transitionImage2 = BitmapImage.load("/trans2.png");
        } catch (Exception exception) {
        }
        this.transitionState = 0;
        this.transitionTick = 0;
        this.transitionsEnabled = true;
    }

    public boolean isTransitioning() {
        return this.transitionState != 0;
    }

    private void startTransition() {
        // 640 is the length of each fade, counted down by frameDelta.
        this.transitionState = 1;
        this.transitionTick = 640;
    }

    // states: 1 fade out, 2-4 black screen while the context changes, 5 fade in, 6 done
    private void advanceTransition() {
        switch (this.transitionState) {
            case 1: {
                // With deltas of 50, 640 drops to 40 after 12 ticks and the 13th moves to state 2.
                if (this.transitionTick < this.frameDelta) {
                    this.transitionState = 2;
                    break;
                }
                this.transitionTick -= this.frameDelta;
                break;
            }
            case 3: {
                // The switch happens here, after paintTransition has drawn a black frame and moved
                // state 2 to 3.
                GameContext.changeContext();
                this.frameDelta = 1;
                this.lastFrameTime = System.currentTimeMillis();
                this.transitionState = 4;
                break;
            }
            case 4: {
                // Timing is reset once more so the fade-in starts from this tick, not from the
                // context change.
                this.frameDelta = 1;
                this.lastFrameTime = System.currentTimeMillis();
                this.transitionState = 5;
                this.transitionTick = 640;
                break;
            }
            case 5: {
                if (this.transitionTick < this.frameDelta) {
                    this.transitionState = 6;
                    break;
                }
                this.transitionTick -= this.frameDelta;
            }
        }
    }

    /**
     * Called after the context paints whenever transitions are enabled; states 0 and 6 draw
     * nothing.
     */
    private void paintTransition(Painter painter) {
        int screenW = this.getWidth();
        int screenH = this.getHeight();
        switch (this.transitionState) {
            case 1: 
            case 5: {
                int yi;
                int xi;
                BitmapImage img = this.transitionState == 1 ? this.transitionImage1 : this.transitionImage2;
                // Maps elapsed time to one of 7 frames: a tick of 640 gives 0, 320 gives 3, and 0
                // would give 7, clamped to 6.
                int frame = (640 - this.transitionTick) * 7 / 640;
                if (frame >= 7) {
                    frame = 6;
                }
                // Tiles the whole screen in 16-pixel cells, each drawn from the image at
                // horizontal offset frame * 16.
                for (yi = 0; yi < screenH; yi += 16) {
                    for (xi = 0; xi < screenW; xi += 16) {
                        img.drawRegion(painter, xi, yi, 16, 16, frame * 16, 0);
                    }
                }
                break;
            }
            case 2: 
            case 3: 
            case 4: {
                painter.setColor(0);
                painter.fillRectangle(0, 0, screenW, screenH);
                // Only state 2 advances here, so state 3 is reached once the black screen has been
                // painted.
                if (this.transitionState != 2) break;
                this.transitionState = 3;
            }
        }
    }
}
