/*
 * Shows an 8-frame animation centred on the screen. Event 2 advances it and event 1 paints it.
 * start lays it out every time but calls pushAndRun only while it is not already started. stop
 * clears that flag and posts event 15, and event 8 also calls stop and marks the screen cancelled.
 */
package com.alberia.webcamviewer;

import app.engine.EventHandler;
import ui.BitmapImage;
import ui.Painter;

public class WaitScreen extends EventHandler
{
    private BitmapImage 	image;
    private int frameInterval, elapsed, frameWidth, frameHeight, top, left, screenWidth, screenHeight;
    private boolean started, cancelled;
    /**
     * The screen size is read once in the constructor, so layout centres the frame on that size.
     */
    private WebCamViewer viewer = WebCamViewer.getInstance();

    public WaitScreen()
    {
        image           = BitmapImage.load( "/ncdwait.png" );
        screenWidth     = viewer.getWidth();
        screenHeight    = viewer.getHeight();
    }

    public void layout()
    {
        cancelled   = false;
        // the image holds 8 animation frames side by side
        frameWidth  = image.getWidth() / 8;
        frameHeight = image.getHeight();
        // Example: screen width 240 and image width 320 give a frame width of 40 and a left edge
        // of 100.
        left        = ( screenWidth - frameWidth )>>1;
        top         = ( screenHeight - frameHeight )>>1;
        frameInterval = 250;
    }

    public void start()
    {
        layout();
        if( !started )
        {
            started = true;
            pushAndRun();
        }
    }

    public void stop()
    {
        started = false;
        viewer.postEvent(15, -1, -1, null, 15);
    }

    public boolean processEvent(int event, int param, int subParam, Object object )
    {

        switch ( event )
        {
            case 1:
                paintScreen((Painter)object);
                break;

            case 2:
                advanceFrame();
                break;

            case 8:
                cancelled = true;
                stop();
                break;

            default:
                break;
       }
       // Every event is reported as handled, including the ones it ignores.
       return true;
    }

    public void advanceFrame()
    {
        // elapsed grows by 50 on each tick and wraps to 0 on reaching 2000. With a 250 interval
        // each frame lasts 5 ticks, so elapsed 600 shows frame 2 and 1950 shows frame 7.
        elapsed = ( elapsed + 50 >= 2000 ? 0 : elapsed + 50 );
        viewer.schedulePaint();
    }

    public void paintScreen( Painter painter )
    {
        drawFrame( painter );
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    private void drawFrame( Painter painter )
    {
        int frame=elapsed/frameInterval;
        if ( frame >= 8 )
            frame = 7;
        image.drawRegion( painter, left, top, frameWidth,
                                frameHeight, frameWidth * frame, 0 );
    }
};
