/*
 * Startup screen that spreads loading over successive tick calls: each call runs one step of a
 * state machine and then schedules a paint. The steps load fonts, then shared images, then the
 * camera registry and settings, then show a trial notice and post a change to context 1. init must
 * run first because every step uses viewer.
 */
package app.camera;

import app.context.GameContext;
import com.alberia.webcamviewer.MenuDialog;
import com.alberia.webcamviewer.WebCamViewer;
import java.io.IOException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import ui.BitmapImage;
import ui.Painter;

public class LicenseScreen extends SoftKeyScreen {
	int state;
	boolean showMessage;
	/**
	 * Guards tick against re-entry while a step runs; a nested call returns true without doing
	 * anything.
	 */
	private boolean running = false;
	
	public void init(int prevContext, GameContext menuContext) {
		viewer = WebCamViewer.getInstance();
	}
	
	public boolean tick() {
		if (running) return true;
		running = true;
		switch(this.state) {
		case 0:
			this.state = 1;
			break;
		case 1:
			// paint fills plain white until showMessage is set here, after which it draws the
			// splash.
			SoftKeyScreen.loadFonts();
			this.showMessage = true;
			this.state = 2;
			break;
		case 2:
			SoftKeyScreen.initShared(viewer);
			viewer.loadSplash();
			viewer.loadIcon();
			MenuDialog.loadImages();
			viewer.loadTransitions();
			this.state = 3;
			break;
		case 3:
			try {
	    		// Storage errors are shown as a message; a missing record store is ignored
	    		// silently, and its catch must come before RecordStoreException, its superclass.
	    		// Either way the state moves on.
	    		CameraRegistry.init(viewer);
	    		AppSettings.init(viewer);
	    			    		
	    	} catch (IOException ioe ) {
				showQuickMessage("Error:" + ioe.getMessage());
			} catch ( RecordStoreNotFoundException fnfe ) {
				
			} catch ( RecordStoreException rse ) {
				showQuickMessage("Error:" + rse.getMessage());
			}
			this.state = 5;
			break;
		case 5:
			// Only trial builds show a notice, pluralising days unless it is exactly 1. State
			// isn't changed here, so a further tick repeats the notice and the context change.
			if ( AppSettings.getInstance().isTrialVersion() ) {
		    	if ( AppSettings.getInstance().isTrialActive() ) {
		    		int days = AppSettings.getInstance().getRemainingDays();
		    		if ( days != 1 ) {
		    			showQuickMessage("This is a trial version of MobileCamViewer. You have " + days + " days remaining in your trial period");						
		    		} else {
		    			showQuickMessage("This is a trial version of MobileCamViewer. You have " + days + " day remaining in your trial period");						
		    		}
		    	} else {
	    			showQuickMessage("This trial version of MobileCamViewer has expired, please purchase. Visit www.handango.com");
	    		}
	    	}
			
			GameContext.postContextChange(1,true);
			break;
		// Nothing in tick sets state 6; once it is set, the next tick goes back to the resource
		// step.
		case 6:
			this.state = 2;
			break;
		}
		viewer.schedulePaint();
		running = false;
		return true;
	}
	
	public boolean paint(Painter g) {
		if (this.showMessage) {
			int cx = screenWidth >> 1;
			int my = 4 + whiteFontHeight * 3;
			int y = my + (screenHeight/2);
			BitmapImage splash = viewer.getSplashImage();
			g.setColor(0xFFFFFF);			
			g.fillRectangle(0, 0, screenWidth, screenHeight);
			
			// States 6 and 7 show the validation text below the centre; any other state shows the
			// splash centred at the top, if it loaded.
			switch (this.state) {
			case 6:
			case 7:
				drawText(g, blackFont, "Please wait, while we validate your license...", cx, y + whiteFontHeight + 2, 34);
				break;
			default:
				if (splash != null) {
					splash.drawAt(g,(screenWidth-splash.getWidth())/2,0);
				}
				break;
			}

		} else {
			g.setColor(0xFFFFFF);
			g.fillRectangle(0, 0, screenWidth, screenHeight);
		}
		return true;
	}
	
	/**
	 * Releases the splash loaded in step 2.
	 */
	public void destroyPre( int urgent ) {
		viewer.unloadSplash();
	}
}
