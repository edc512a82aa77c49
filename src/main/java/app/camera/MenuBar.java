/*
 * Lays out, paints and handles arrow taps for the scrolling menu of a CameraMenuScreen, acting as
 * the listener its ScrollMenu2 calls back to draw items, arrows and the title. loadImages must run
 * before layoutMenu, since row and arrow sizes come from the loaded images; layoutMenu then
 * creates or reconfigures the screen's display and records menuMode, which painting reads to pick
 * the icon or splash header. Labels too wide for their slot get a MenuLabelCookie stored as the
 * item's payload, created while painting and advanced by tick to scroll the focused label.
 */
package app.camera;

import app.context.GameContext;
import app.engine.GameEngine;
import app.menu.MenuItem;
import app.menu.MenuState;
import com.alberia.webcamviewer.MenuListener;
import com.alberia.webcamviewer.ScrollMenu2;
import ui.BitmapFont;
import ui.BitmapImage;
import ui.Painter;

public class MenuBar implements MenuListener {
	private CameraMenuScreen screenManager;
	private int tickCounter = 0;		//paced counter for scrolling the focused label
	
	private int menuMode = 3;			//which mode is the menu in (1: icon header, 3: splash header)
	private ThreePartImage normalItemImage, selectedItemImage;
	private ThreePartImage pressedItemImage, pressedSelectedItemImage;
	private BitmapImage upArrow, downArrow;
	private int itemWidth, itemHeight;
	private int arrowWidth, arrowHeight, arrowX;
	/**
	 * Copied from the engine on each layout; decides whether arrows are images on screen or soft
	 * keys, and how taps on them are detected.
	 */
	private boolean useCompactMenu;
	
	public int getItemWidth() {
		return this.itemWidth;
	}
	
	public MenuBar(CameraMenuScreen screen) {
		screenManager = screen;
	}
	
	/**
	 * The default menu always gets the splash header; other menus use the icon header only with
	 * more than five items, so six items give mode 1 and five give mode 3.
	 */
	void chooseMenuMode(MenuState displayedMenu, MenuState defaultMenu) {
		if (displayedMenu == defaultMenu) {
			this.layoutMenu(3);
		} else if (displayedMenu.getItemCount() > 5) {
			this.layoutMenu(1);
		} else {
			this.layoutMenu(3);
		}
	}
	void relayoutMenu() {
		this.layoutMenu(menuMode);
	}

	void layoutMenu(int mode) {
		// Each row is the item image height plus this 2-pixel gap.
		int pad = 2;

		int minButViewCount = 1;
		int titleHeight = 0;
		int viewHeight = SoftKeyScreen.screenHeight;
		int buttonViewCount = minButViewCount;
		
		useCompactMenu = GameEngine.getInstance().isCompactMenuEnabled();
		
		switch (mode) {
			case 1:
			{
				BitmapImage iconImage = SoftKeyScreen.viewer.getIconImage();
				if (iconImage != null) {
					titleHeight = iconImage.getHeight();
				}
				
				// Rows fit between the icon header, two arrow rows, a title line and a 4-pixel
				// margin. Example: screen 320, icon 40, arrows 16, font 12, items 30 leave
				// 320-(40+32+4+12)=232 pixels, so 232/32 = 7 rows.
				viewHeight -= (titleHeight + arrowHeight * 2 + 4 + SoftKeyScreen.blackFontHeight);
				minButViewCount = Math.max(1,viewHeight / (itemHeight + pad));
				TextLayout.log("resizeMenu - minButViewCount: " + minButViewCount);
				buttonViewCount = minButViewCount;
				menuMode = 1;
			}
			break;
			default:
			{
				BitmapImage splashImage = SoftKeyScreen.viewer.getSplashImage();
				if (splashImage != null) {
					titleHeight = splashImage.getHeight();
				}
				
				// The compact menu has no on-screen arrows, so the soft-key bar height is reserved
				// instead of two arrow heights.
				if ( GameEngine.getInstance().isCompactMenuEnabled() ) {
					viewHeight -= (titleHeight + 4 + SoftKeyScreen.blackFontHeight + SoftKeyScreen.getBarHeight() );
				} else {
					viewHeight -= (titleHeight + arrowHeight * 2 + 4 + SoftKeyScreen.blackFontHeight);
				}
				
				minButViewCount = Math.max(1, viewHeight / (itemHeight + pad));
				TextLayout.log("resizeMenu - minButViewCount: " + minButViewCount);
				// A third of the screen's worth of rows, raised to the count that fits the free
				// height; both are at least 1.
				buttonViewCount =
					Math.max(1, (SoftKeyScreen.screenHeight / 3) / (itemHeight + pad));
				if (buttonViewCount < minButViewCount ) {
					buttonViewCount = minButViewCount;
				}
				menuMode = 3;
			}
			break;
		}
		
		TextLayout.log("resizeMenu - buttonViewCount: " + buttonViewCount);

		// The same arrowX is used for drawing and for hit-testing the arrows.
		this.arrowX = (SoftKeyScreen.screenWidth - this.arrowWidth) >> 1;

		// An existing display is reconfigured in place; the first layout creates one with the same
		// arguments and hands it to the screen.
		if (screenManager.getDisplay() != null) {
			screenManager.getDisplay().configure(
				33,
				itemWidth,		//itemWidth
				null,
				-1, -1, null,
				0,
				-1,
				buttonViewCount,
				itemHeight + pad,
				SoftKeyScreen.whiteFont);
		} else {
			screenManager.setDisplay(
				new ScrollMenu2(this,
					33,
					itemWidth,		//itemWidth
					null,
					-1, -1, null,
					0,
					-1,
					buttonViewCount,
					itemHeight + pad,
					SoftKeyScreen.whiteFont));
		}
		// The area stops arrowHeight+2 short of the bottom, leaving room for the down arrow drawn
		// just below the display.
		screenManager.getDisplay().setArea(
			0,0,
			SoftKeyScreen.screenWidth,
			SoftKeyScreen.screenHeight - arrowHeight - 2);
	}
	
	/**
	 * Returns -1 for the up arrow, 0 for the down arrow and 1 for neither; it reads the display,
	 * so layoutMenu must have run.
	 */
	public int getMenuArrowClick(int x, int y) {
		if ( useCompactMenu ) {
			// In compact mode soft key 1 scrolls up and soft key 2 scrolls down.
			switch (SoftKeyScreen.hitSoftKey(x,y)) {
			case 1:
				return -1;
			case 2:
				return 0;
			default:
				break;
			}
		} else {
			// These rectangles match where paintMenuArrows draws: up sits arrowHeight+2 above the
			// display's top, down starts at its bottom edge, so moving one means moving the other.
			int arrowY = screenManager.getDisplay().y - arrowHeight-2;
			if (GameEngine.inRect(x,y, this.arrowX, arrowY, this.arrowWidth, this.arrowHeight)) {
				return -1;
			}
			arrowY =
				screenManager.getDisplay().y + screenManager.getDisplay().h;
			if (GameEngine.inRect(x,y, this.arrowX, arrowY, this.arrowWidth, this.arrowHeight)) {
				return 0;
			}
		}
		
		return 1;
	}
	
	public void tick() {
		// The counter goes 50, 100, 150, 200, 250, so the focused label moves one character every
		// fifth tick.
		tickCounter += 50;
		
		// scroll the focused item's label every few ticks
		if (tickCounter > 200) {
			tickCounter = 0;
			
			MenuState menu = screenManager.getDisplay().currentMenu();
			MenuItem focus = menu.getSelectedItem();
			
			if (focus != null) {
				// Payloads are cast unchecked, so shown items must carry null or a
				// MenuLabelCookie; scrolling failures are swallowed so they don't escape tick.
				MenuLabelCookie cookie = (MenuLabelCookie)focus.getPayload();
		        if (cookie != null) {
		            try {
		            	cookie.advanceScroll();
		            } catch (Throwable th) {
		            }
		        }
			}
		}
	}

	public void paintMenuMsgBG(Painter g, int x, int y, int w, int h, String msg, int font, int padding) {
	}
	public void paintMenuTitle(Painter g, int x, int y, int w, int h, String s, int font) {
	}
	public void paintMenuArrows(Painter g, boolean up, boolean down) {
		// Compact mode shows the arrows as soft keys instead of images.
		if (useCompactMenu) {
			SoftKeyScreen.drawSoftKeys(g, up, down );
		} else {
			if ( up ) {
				int arrowY;
				arrowY = screenManager.getDisplay().y - arrowHeight - 2;
				drawItemFrame(g, arrowX,arrowY, arrowWidth, arrowHeight, false);
				this.upArrow.drawAt(g, arrowX, arrowY);
			}
			if ( down ) {
				int arrowY;
				arrowY =
					screenManager.getDisplay().y + screenManager.getDisplay().h;
				drawItemFrame(g, arrowX, arrowY, arrowWidth, arrowHeight, false);
				this.downArrow.drawAt(g, arrowX, arrowY);
			}
		}
	}
	public void paintMenuItem(Painter g, int x, int y, int w, int h, MenuItem item, int itemIndex, boolean selected, int font) {
		// Items with a nonzero id use the pressed images and white text, others the light images
		// and black text; selected picks the highlighted variant of each.
		ThreePartImage normalFrame = selected ? selectedItemImage : normalItemImage;
		int textFont = SoftKeyScreen.blackFont;
	    int itemId = item.getItemId();
	    
	    if ( itemId != 0) {
	    	normalFrame = selected ? pressedSelectedItemImage : pressedItemImage;
		    textFont = SoftKeyScreen.whiteFont;
	    }
	    
	    // Centres the button image in the slot; e.g. w 240 and itemWidth 200 give fx = x+20.
	    int fx = x + ((w - itemWidth) >> 1);

	    // The background strip spans the whole screen width, not just the slot.
	    drawItemFrame(g,0, y, SoftKeyScreen.screenWidth, itemHeight, itemId != 0);
	    normalFrame.draw(g, fx, y);

	    MenuLabelCookie cookie = (MenuLabelCookie)item.getPayload();
	    // A cookie is created only for a label too wide for the slot; once attached it is updated
	    // on every paint, so a changed label is re-measured.
	    if ( cookie == null ) {
	    	if ( MenuLabelCookie.exceedsWidth(textFont, w, item)) {
	    		cookie = new MenuLabelCookie(textFont,w,item);
	    		item.setPayload(cookie);
	    	}
	    }
	    if (cookie != null) {
	        try {
				cookie.updateScroll(textFont,w,item);
			} catch (Throwable th) {
			}

			cookie.drawLabel(selected, g, textFont, x + (w >> 1), y + (itemHeight >> 1), 48);
	    } else {
	    	SoftKeyScreen.drawText(g,textFont,
					item.getLabel(),
					x + (w >> 1),
					y + (itemHeight >> 1),
					48 );
	    }
	}

	/**
	 * The header image is drawn from the screen top but clipped to this rectangle, so each row
	 * shows the slice of the header behind it; the clip is then reset to the full screen.
	 */
	void drawItemFrame(Painter g, int x, int y, int w, int h, boolean clicked) {
		if (clicked == false) {
			g.setColor(0xFFFFFF);
			g.fillRectangle(x,y,w,h);
		} else {
			g.setColor(0xFFFFFF);
			g.fillRectangle(x,y,w,h);
		}
		// Any mode other than 1 or 3 leaves just the white fill.
		switch (menuMode) {
			case 1:
				{
					BitmapImage image = SoftKeyScreen.viewer.getIconImage();
					if (image != null) {
						g.setClip(x, y, w, h);
						image.drawAt(g,(w-image.getWidth())/2,0);
						g.setClip(0,0, SoftKeyScreen.screenWidth, SoftKeyScreen.screenHeight);
					}
				}
				break;
			case 3:
				{
					BitmapImage image = SoftKeyScreen.viewer.getSplashImage();
					if (image != null) {
						g.setClip(x, y, w, h);
						image.drawAt(g,(w-image.getWidth())/2,0);
						g.setClip(0,0, SoftKeyScreen.screenWidth, SoftKeyScreen.screenHeight);
					}
				}
				break;
		}
	}

	public void paintPost(Painter g) {
		if ( 1!=0) {
			//1. Paint the menu title
			String title = screenManager.getMenuName();
			if ( title != null ) {
				BitmapImage image = null;
				switch (menuMode) {
					case 1:
						image = SoftKeyScreen.viewer.getIconImage();
						break;
					case 3:
						image = SoftKeyScreen.viewer.getSplashImage();
						break;
				}
				// The title sits one font line plus the arrow height and 4 pixels above the
				// display, and is drawn only when the header image ends at or above that y; with
				// no header image there is no title.
				int x = SoftKeyScreen.screenWidth >> 1;
				int y = screenManager.getDisplay().y
					- arrowHeight - 4 - SoftKeyScreen.blackFontHeight;
	
				if (image != null) {
					if ( image.getHeight() <= y ) {
						SoftKeyScreen.drawText(g,SoftKeyScreen.blackFont,
							title,
							x,
							y,
							34 );
					}
				}
			}
		}
    }

	public void loadImages(int definedMenuMode, GameContext menuContext) {
		try {
			// A failure is swallowed, leaving fields not yet assigned at their previous values,
			// zero or null on the first load.
			normalItemImage = SkinImages.buttonLight();
			selectedItemImage = SkinImages.buttonOn();
			pressedItemImage = SkinImages.buttonCenter();
			pressedSelectedItemImage = SkinImages.buttonCenterOn();
			upArrow =  BitmapImage.load("/arrowUp.png");
			downArrow = BitmapImage.load("/arrowDown.png");
			itemWidth = normalItemImage.getWidth();
			itemHeight = normalItemImage.getHeight();
			arrowWidth = upArrow.getWidth();
			arrowHeight = upArrow.getHeight();
		} catch (Exception ioe) {
		}
	}
	
	/**
	 * Per-item scroll state: the label is doubled as "text text" so a window starting anywhere in
	 * the first copy shows the wrap-around. Example: "Camera" becomes "Camera Camera" of length
	 * 13, and offset 2 shows "mera Camera" cut to the width.
	 */
	private static class MenuLabelCookie {
		private String text;		//original text
		private StringBuffer scrollText;
	
		private int scrollOffset;
		private int scrollEnd;
		private int fullLength;
		
		private boolean initialized = false;
		private boolean scrollable = false;
		
	    public static boolean exceedsWidth(int fontno, int width, MenuItem item) {
			String text = item.getLabel();
	        int txtWidth = BitmapFont.substringWidth(fontno, text,0, text.length());
	        // Counts as too wide when within 2 pixels of the available width.
	        if ( txtWidth >= (width-2) ) {
	            return true;
	        }
	        
	        return false;
	    }

		
		public void drawLabel(boolean selected, Painter g, int font, int x, int y, int anchor) {
			if (scrollable) {
				if (selected ) {
					// The selected item shows the moving window; unselected items show the prefix
					// of the doubled buffer that fits.
					BitmapFont.drawBuffer(g, font, this.scrollText, scrollOffset, scrollEnd, x, y, anchor);
				} else {
					BitmapFont.drawBuffer(g, font, this.scrollText, 0, fullLength, x, y, anchor);
				}
			} else {
				BitmapFont.drawText(g, font, this.text, x, y, anchor);
			}
		}

		private void initLabel(int fontno, int width, MenuItem item) {
			this.text = item.getLabel();
			this.scrollText = new StringBuffer(this.text.length()*2);
			this.scrollText.append(this.text);
			this.scrollText.append(" ");
			this.scrollText.append(this.text);
			this.scrollOffset = 0;
			// scrollEnd and fullLength hold the plain label length until updateScroll measures
			// them.
			this.scrollEnd = this.text.length();
			fullLength = this.text.length();
			
			initialized = true;
			
			if ( exceedsWidth(fontno,width,item) ) {
				scrollable = true;
			} else {
				scrollable = false;
			}
		}
		public MenuLabelCookie(int fontno, int width, MenuItem item) {
			initLabel(fontno,width,item);
		}
		public void updateScroll(int fontno, int width, MenuItem item) {
			// A changed label rebuilds the buffer and resets the offset to 0.
			if ( item.getLabel().compareTo(text) != 0 ) {
				initLabel(fontno,width,item);
			}
			if ( !initialized ) {
				return;
			}
			
			if (scrollable) {
				// scrollEnd shrinks one character at a time from the buffer's end until the window
				// from scrollOffset fits the width, stopping at 1.
				int txtWidth = BitmapFont.bufferWidth(fontno,this.scrollText,this.scrollOffset, this.scrollText.length());
	        	this.scrollEnd = this.scrollText.length();
    			while (this.scrollEnd-1 > 0) {
    				if ( txtWidth < width ) {
    					break;
    				}
    				this.scrollEnd--;
		            txtWidth = BitmapFont.bufferWidth(fontno,this.scrollText,this.scrollOffset,this.scrollEnd);
    			}
	            
	            // fullLength is trimmed the same way for the window starting at 0, used when the
	            // item isn't selected.
	            txtWidth = BitmapFont.bufferWidth(fontno,this.scrollText,0, this.scrollText.length());
	            this.fullLength = this.scrollText.length();
    			while (this.fullLength-1 > 0) {
    				if ( txtWidth < width ) {
    					break;
    				}
    				this.fullLength--;
		            txtWidth = BitmapFont.bufferWidth(fontno,this.scrollText,0,this.fullLength);
    			}
			}
		}
		
		public void advanceScroll() {
			if ( !scrollable ) return;
			this.scrollOffset++;
	        // Offsets run from 0 to text.length()-1; the next step would start on the separator
	        // space, so it wraps to 0.
	        if ( this.scrollOffset >= this.text.length() ) {
	        	this.scrollOffset = 0;
	        }
	        this.initialized = true;
			// A repaint is scheduled so the moved window shows without further input.
			GameEngine.getInstance().schedulePaint();
		}
	}
}
