/*
 * Shared base for the app's screens: it draws a soft key bar along the bottom edge, runs modal
 * alerts, confirms, quick messages, wait screens and camera edit forms, and draws text with bitmap
 * fonts. Screen size, bar images, font handles and one SoftKeys hit-tester are static and shared
 * by all screens. Each bar-drawing call resets the hit-tester's mode and records the horizontal
 * span of every enabled key, so hitSoftKey reports against whichever bar was drawn last. Dialog
 * results travel through menuEvent, which writes lastChoice while a dialog runs; runDialog reads
 * it once the dialog returns. loadFonts must run before any text or label bar is drawn.
 */
package app.camera;

import app.context.GameContext;
import app.engine.GameEngine;
import app.menu.MenuItem;
import com.alberia.webcamviewer.CameraConfig;
import com.alberia.webcamviewer.CameraEditForm;
import com.alberia.webcamviewer.CameraIdentityForm;
import com.alberia.webcamviewer.MenuDialog;
import com.alberia.webcamviewer.NvrEditForm;
import com.alberia.webcamviewer.Setting;
import com.alberia.webcamviewer.WaitScreen;
import com.alberia.webcamviewer.WebCamViewer;
import ui.BitmapFont;
import ui.BitmapImage;
import ui.Painter;

/**
 * Base screen class.
 * Provides soft key bar rendering, alerts, confirms, progress indicators,
 * and text drawing with bitmap fonts.
 */
public abstract class SoftKeyScreen extends GameContext
{

  /**
   * Shared by every screen; initShared must run before any drawing, since the draw methods read
   * these statics and the bar images it loads.
   */
  protected static WebCamViewer viewer;

  /**
   * Copied from the viewer by initShared and resize; every layout calculation in the draw methods
   * reads these two values.
   */
  protected static int screenWidth;
  protected static int screenHeight;
  
  // ==================== Bar chrome images ====================
  private static BitmapImage barBackground;

  private static BitmapImage okDisabledIcon;
  
  private static BitmapImage okIcon;
  
  private static BitmapImage cancelDisabledIcon;
  
  private static BitmapImage cancelIcon;
  
  /**
   * Each arrow has an enabled and a disabled image; the draw methods choose one per side from
   * their left/right flags.
   */
  private static BitmapImage upDisabledIcon;
  
  private static BitmapImage upIcon;
  
  private static BitmapImage downDisabledIcon;
  
  private static BitmapImage downIcon;
  
  /**
   * Drawn at the top of the bar at each split point between key areas; its width enters every
   * split calculation.
   */
  private static BitmapImage dividerIcon;

  // ==================== Font registry handles ====================
  public static int whiteFont;
  /**
   * Filled by loadFonts; the X width is the measured width of the string "X" in that font.
   */
  public static int whiteFontHeight;
  public static int whiteFontXWidth;

  public static int blackFont;
  public static int blackFontHeight;
  public static int blackFontXWidth;

  
  /**
   * A single instance for every screen; each draw call overwrites its mode and key areas.
   */
  private static SoftKeys softKeys = new SoftKeys();

  /**
   * Height of the center tile, set last in buildBar, so it keeps its previous value (0 at start)
   * if any bar image fails to load.
   */
  private static int barHeight;

  public SoftKeyScreen()
  {
  }
  
  
  /**
   * (Re)build the soft key bar background by tiling the center image
   * across the current screen width between the left and right ends.
   */
  private static void buildBar()
  {
    // Left end at x 0, then center tiles from the left end's width until x reaches the screen
    // width, then the right end flush with the right edge, drawn last so it covers the tail of the
    // final tile. Example: width 40, left 10, center 8 gives tiles at 10, 18, 26 and 34.
    try
    {
      BitmapImage barCenter = BitmapImage.load("/softwarebar_center.png");
      BitmapImage barLeft = BitmapImage.load("/softwarebar_left.png");
      BitmapImage barRight = BitmapImage.load("/softwarebar_right.png");

      barBackground = new BitmapImage(screenWidth, barCenter.getHeight());
      Painter buildPainter = barBackground.getPainter();

      barLeft.drawAt(buildPainter, 0, 0);
      int x = barLeft.getWidth();
      while (x < screenWidth)
      {
        barCenter.drawAt(buildPainter, x, 0);
        x += barCenter.getWidth();
      }
      barRight.drawAt(buildPainter, screenWidth - barRight.getWidth(), 0);

      barHeight = barCenter.getHeight();
    }
    catch (Exception e)
    {
    }
  }

  
  /**
   * The x and y arguments are ignored; the size is read again from the viewer and the bar is
   * rebuilt to the new width, while icons are not reloaded.
   */
  public boolean resize(int x, int y)
  {
    screenWidth = viewer.getWidth();
    screenHeight = viewer.getHeight();
    buildBar();
    return true;
  }
  
  public static void initShared(WebCamViewer pViewer)
  {
    viewer = pViewer;
    screenWidth = pViewer.getWidth();
    screenHeight = pViewer.getHeight();

    buildBar();
    
    // These loads sit outside any try block, so a failure here propagates to the caller instead of
    // being dropped as in buildBar.
    okDisabledIcon = BitmapImage.load("/softwarebar_ok_disabled.png");
    okIcon = BitmapImage.load("/softwarebar_ok.png");
    
    cancelDisabledIcon = BitmapImage.load("/softwarebar_cancel_disabled.png");
    cancelIcon = BitmapImage.load("/softwarebar_cancel.png");
    
    upDisabledIcon = BitmapImage.load("/softwarebar_up_disabled.png");
    upIcon = BitmapImage.load("/softwarebar_up.png");
    
    downDisabledIcon = BitmapImage.load("/softwarebar_down_disabled.png");
    downIcon = BitmapImage.load("/softwarebar_down.png");
    
    dividerIcon = BitmapImage.load("/softwarebar_divider.png");
    
    if (pViewer.isBranded())
    {
    }

  }
  
  public void destroyPre(int reason)
  {
  }

  public void destroy(int reason)
  {
  }

  /**
   * Default input handlers do nothing and return true; subclasses override the ones they need.
   */
  public boolean keyDown(int keyCode)
  {
    return true;
  }
  
  public boolean keyUp(int keyCode)
  {
    return true;
  }

  public boolean touchDown(int x, int y)
  {
    return true;
  }
  
  public boolean touchDrag(int x, int y)
  {
    return true;
  }
  
  public boolean touchUp(int x, int y)
  {
    return true;
  }
  
  /**
   * Repaints on every tick only while the viewer reports a transition, so idle screens are not
   * redrawn each tick.
   */
  public boolean tick()
  {
    if (viewer.isTransitioning())
    {
      viewer.schedulePaint();
    }
    return true;
  }
  
  
  public boolean resume()
  {
    viewer.schedulePaint();
    return true;
  }

  /**
   * menuDialog belongs to showQuickMessage and optionDialog to runDialog; menuEvent checks
   * menuDialog first and writes lastChoice, which runDialog reads after its dialog returns.
   */
  private MenuDialog menuDialog;
  private MenuDialog optionDialog;
  private WaitScreen waitScreen;
  private int lastChoice;

  /**
   * While a quick message is open, types 0, 2 and 3 close it and clear the field (2 and 3 also set
   * lastChoice to 0); any other type is consumed unchanged. Returns false only when neither dialog
   * is open.
   */
  public boolean menuEvent(int type, int pid, Object source)
  {
    if (menuDialog != null)
    {
      switch (type)
      {
      case 0 :
        menuDialog.close();
        menuDialog = null;
        break;
      case 2 :
      case 3 :
        menuDialog.close();
        menuDialog = null;
        lastChoice = 0;
        break;
      }
      return true;
    }

    // The cast happens only after the quick-message branch, so that branch accepts any source
    // object.
    MenuItem mi = (MenuItem)source;
    String title = mi.getLabel();
    
    if (optionDialog != null)
    {
      switch (type)
      {
      // Type 0 maps the chosen label to lastChoice, Cancel to 0 and Ok to 1; optionDialog is left
      // set here and cleared by runDialog.
      case 0 :
        optionDialog.close();
        if (title == "Cancel")
          lastChoice = 0;
        else if (title == "Ok")
          lastChoice = 1;
        break;
      case 2 :
      case 3 :
        optionDialog.close();
        lastChoice = 0;
        break;
      }
      return true;
    }
    return false;
  }

  protected void showAlert(String msg)
  {
    runDialog(msg, false);
  }

  public boolean showConfirm(String msg)
  {
    return runDialog(msg, true);
  }

  protected void closeDialog()
  {
    if (optionDialog != null)
    {
      optionDialog.close();
    }
  }

  /**
   * The dialog is 9/10 of the engine width (240 gives 216) and covers the viewer with its top
   * inset by 2 and its height reduced by 4. A confirm passes Cancel then Ok, an alert only Ok.
   */
  private boolean runDialog(String msg, boolean confirm)
  {
    optionDialog = new MenuDialog(msg, 3, GameEngine.getInstance().getWidth() * 9 / 10);
    optionDialog.setArea(0, 2, viewer.getWidth(), viewer.getHeight() - 4);
    if (confirm)
    {
      optionDialog.setTitle("Cancel");
      optionDialog.setTitle("Ok");
    }
    else
    {
      optionDialog.setTitle("Ok");
    }
    // Reset before running so a dialog dismissed by types 2 or 3, or by any other route, reads as
    // not confirmed.
    lastChoice = 0;
    optionDialog.pushAndRun();
    optionDialog = null;
    viewer.schedulePaint();

    // An alert always returns true; a confirm returns true only when menuEvent recorded Ok.
    if (!confirm)
      return true;
    if (lastChoice >= 1) // 1 means Ok was chosen
      return true;
    return false;
  }

  /**
   * Throws if a wait screen is already pending, so calls must alternate with hideProgress.
   */
  protected void showProgress()
  {
    if (waitScreen != null)
      throw new IllegalStateException("Not ready");
    
    waitScreen = new WaitScreen();
  }

  /**
   * Calls start and then reads the cancel flag, and clears the field even when no wait screen
   * exists, so it can be called repeatedly; the result is true only when the wait screen reports
   * cancellation.
   */
  protected boolean hideProgress()
  {
    boolean canceled = false;
    if (waitScreen != null)
    {
      waitScreen.start();
      canceled = waitScreen.isCancelled();
    }
    waitScreen = null;
    viewer.schedulePaint();
    return canceled;
  }
  
  /**
   * Stops the wait screen but keeps the field set, so showProgress keeps throwing until
   * hideProgress clears it.
   */
  protected void dismissProgress()
  {
    if (waitScreen != null)
    {
      waitScreen.stop();
    }
  }
  
  /**
   * Chooses the form from s.webcam; the declared type shows CameraEditForm is assignable to
   * CameraIdentityForm. Returns whatever applyChanges reports.
   */
  protected boolean runPanel(Setting s)
  {
    CameraIdentityForm form = null;
    
    if (s.webcam)
      form = new CameraIdentityForm();
    else
      form = new CameraEditForm();

    form.show(s, 2, 100);
    boolean changes = form.applyChanges();
    viewer.schedulePaint();

    return changes;
  }
  
  /**
   * Same flow as runPanel with an NVR form for the given configuration.
   */
  protected boolean runActivity(CameraConfig cc)
  {
    NvrEditForm form = null;
    
    form = new NvrEditForm();
    form.show(cc, 2, 100);
    boolean changes = form.applyChanges();
    viewer.schedulePaint();

    return changes;
  }

  /**
   * Single OK button; menuEvent closes the dialog and clears menuDialog when it is answered.
   */
  protected void showQuickMessage(String msg)
  {
    menuDialog = new MenuDialog(msg, 3, GameEngine.getInstance().getWidth() * 9 / 10);
    menuDialog.setArea(0, 2, viewer.getWidth(), viewer.getHeight() - 4);
    menuDialog.setTitle("OK");
    menuDialog.pushAndRun();
    viewer.schedulePaint();
  }

  public void onReady()
  {
  }

  // ---- Paint API (Painter-based) ----


  public static void loadFonts()
  {
    // Registers both fonts, measures their height and X width, and sets glyph spacing; if a step
    // fails, later fields keep their previous values (0 before the first run).
    try
    {
      whiteFont = BitmapFont.registerFont(BitmapImage.load("/f_wsfo.png"));
      whiteFontHeight = BitmapFont.fontHeight(whiteFont);
      whiteFontXWidth = BitmapFont.stringWidth(whiteFont, "X");
      BitmapFont.setGlyphSpacing(whiteFont, -1, 1);

      blackFont = BitmapFont.registerFont(BitmapImage.load("/f_bsfo.png"));
      blackFontHeight = BitmapFont.fontHeight(blackFont);
      blackFontXWidth = BitmapFont.stringWidth(blackFont, "X");
      BitmapFont.setGlyphSpacing(blackFont, -1, 1);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Draw a string of text with the given font via BitmapFont.
   * @param painter Target painter
   * @param fontFamily font handle, e.g. whiteFont or blackFont
   * @param text String to draw
   * @param x anchor x
   * @param y anchor y
   * @param anchor anchor flags
   */
  public static void drawText(Painter painter, int fontFamily, String text, int x, int y, int anchor)
  {
    BitmapFont.drawText(painter, fontFamily, text, x, y, anchor);
  }
  /**
   * The title height is reported as the same value as the bar height.
   */
  public static int getBarHeight()
  {
    return barHeight;
  }

  public static int getTitleHeight()
  {
    return barHeight;
  }

  /**
   * Returns the key constant of the last drawn bar under the point, or 0.
   */
  public static final int hitSoftKey(int x, int y)
  {
    return softKeys.hitKey(x, y);
  }

  /**
   * Two halves split by a centered divider; iconY0 holds the divider's x. Example width 240,
   * divider 2, arrow 16: divider at 119, left arrow at 59-8=51, right arrow at 119+51=170; the
   * arrows are centered vertically in the bar.
   */
  public static final void drawSoftKeys(Painter painter, boolean left, boolean right)
  {
    int iconY0 = screenWidth / 2 - dividerIcon.getWidth() / 2;
    
    int iconX0 = iconY0 / 2 - upIcon.getWidth() / 2;
    int iconX1 = iconY0 + iconX0;
    int iconY = screenHeight - barHeight / 2 - upIcon.getHeight() / 2;
    
    // setMode clears all enabled flags, so a side drawn disabled gets no hit area.
    softKeys.setMode(SoftKeys.MODE_LEFT_RIGHT);
    
    barBackground.drawAt(painter, 0, screenHeight - barHeight);
    
    dividerIcon.drawAt(painter, iconY0, screenHeight - barHeight);
    
    if (left)
    {
      softKeys.setKeyArea(painter, SoftKeys.LEFT, 0, iconY0);
      upIcon.drawAt(painter, iconX0, iconY);
    }
    else
      upDisabledIcon.drawAt(painter, iconX0, iconY);
    
    if (right)
    {
      softKeys.setKeyArea(painter, SoftKeys.RIGHT, screenWidth - iconY0, iconY0);
      downIcon.drawAt(painter, iconX1, iconY);
    }
    else
      downDisabledIcon.drawAt(painter, iconX1, iconY);
  }

  /**
   * Three thirds with dividers at each third; arrows are centered in the outer quarters. Example
   * width 240: dividers at 79 and 159, arrows at 30-8=22 and 180+30-8=202; hit areas are 0..80,
   * 160..240 and, with text, 80..160.
   */
  public static final void drawSoftKeysWithText(Painter painter, boolean left, boolean right, String text)
  {
    int iconY0 = screenWidth / 3 - dividerIcon.getWidth() / 2;
    int iconY1 = (screenWidth / 3) * 2 - dividerIcon.getWidth() / 2;
    
    int iconX0 = (screenWidth / 4) / 2 - upIcon.getWidth() / 2;
    int iconX1 = (screenWidth / 4) * 3 + (screenWidth / 4) / 2 - upIcon.getWidth() / 2;
    int iconY = screenHeight - barHeight / 2 - upIcon.getHeight() / 2;

    int textWidth = screenWidth / 3 - dividerIcon.getWidth();
    
    softKeys.setMode(SoftKeys.MODE_LEFT_RIGHT_CENTER);
    
    barBackground.drawAt(painter, 0, screenHeight - barHeight);
    
    dividerIcon.drawAt(painter, iconY0, screenHeight - barHeight);
    dividerIcon.drawAt(painter, iconY1, screenHeight - barHeight);
    
    if (left)
    {
      softKeys.setKeyArea(painter, SoftKeys.LEFT, 0, screenWidth / 3);
      upIcon.drawAt(painter, iconX0, iconY);
    }
    else
      upDisabledIcon.drawAt(painter, iconX0, iconY);
    
    if (right)
    {
      softKeys.setKeyArea(painter, SoftKeys.RIGHT, screenWidth - (screenWidth / 3), screenWidth / 3);
      downIcon.drawAt(painter, iconX1, iconY);
    }
    else
      downDisabledIcon.drawAt(painter, iconX1, iconY);
    
    // With null text no center area is set, so the middle third cannot be hit.
    if (text != null)
    {
      if (BitmapFont.stringWidth(whiteFont, text) > textWidth)
        textWidth = textWidth;
      softKeys.setKeyArea(painter, SoftKeys.CENTER, screenWidth / 3, screenWidth / 3);
      int centerY = screenHeight - barHeight / 2;
      int centerX = screenWidth / 2;
      BitmapFont.drawText(painter, whiteFont, text, centerX, centerY, 48);
    }
  }
  
  /**
   * Text labels in place of arrows, each key taking half the width whatever its label length.
   * Padding is the width of 'a'. The left divider sits just after the left label; the right label
   * ends at the padding from the right edge, with its divider before it. Example: width 240, right
   * label 50, padding 6, divider 2 puts that divider at 240-50-2-6=182.
   */
  public static final void drawSoftKeyLabels(Painter painter, String key0, String key1)
  {
    int labelWidth = screenWidth / 2 - dividerIcon.getWidth();
    int labelPadding = BitmapFont.charWidth(whiteFont, 'a');
    
    barBackground.drawAt(painter, 0, screenHeight - barHeight);
    
    softKeys.setMode(SoftKeys.MODE_LEFT_RIGHT);
    
    int iconX, iconY;
    if (key0 != null)
    {
      int textWidth0 = BitmapFont.stringWidth(whiteFont, key0);
      // The cap affects only where the divider goes; the label itself is drawn at full length.
      if (textWidth0 > labelWidth)
        textWidth0 = labelWidth;
      
      softKeys.setKeyArea(painter, SoftKeys.LEFT, 0, screenWidth / 2);
      
      iconY = screenHeight - barHeight / 2;
      BitmapFont.drawText(painter, whiteFont, key0, labelPadding, iconY, 24);
      
      dividerIcon.drawAt(painter, labelPadding + textWidth0, screenHeight - barHeight);
    }
    if (key1 != null)
    {
      int textWidth1 = BitmapFont.stringWidth(whiteFont, key1);
      if (textWidth1 > labelWidth)
        textWidth1 = labelWidth;
      
      iconX = screenWidth - textWidth1;
      softKeys.setKeyArea(painter, SoftKeys.RIGHT, screenWidth / 2, screenWidth / 2);

      iconY = screenHeight - barHeight / 2;
      BitmapFont.drawText(painter, whiteFont, key1, screenWidth - labelPadding, iconY, 20);
      
      dividerIcon.drawAt(painter, iconX - dividerIcon.getWidth() - labelPadding, screenHeight - barHeight);
    }
  }
  /**
   * Stores an x and width per key slot at index (slot-1)*2, with one enabled flag per slot.
   * LEFT_ONLY and RIGHT_ONLY write the same slots as LEFT and RIGHT; the two small keys use slots
   * 4 and 5.
   */
  private static class SoftKeys
  {
    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    private static final int CENTER = 3;
    
    private static final int LEFT_ONLY = 4;
    private static final int RIGHT_ONLY = 5;
    private static final int LEFT_SMALL = 6;
    private static final int RIGHT_SMALL = 7;
    
    private static final int MODE_NONE = 0;
    private static final int MODE_LEFT = 1;
    private static final int MODE_RIGHT = 2;
    private static final int MODE_LEFT_RIGHT = 3;
    private static final int MODE_LEFT_RIGHT_CENTER = 4;
    private static final int MODE_SMALL_KEYS = 5;
    
    // x and width per key: LEFT, RIGHT, CENTER, LEFT_SMALL, RIGHT_SMALL
    private int keyArea[];
    private boolean keyEnabled[];
    
    private int mode;
    
    private SoftKeys()
    {
      keyArea = new int[10];
      keyEnabled = new boolean[5];
    }
    
    /**
     * Clearing every flag makes keys from an earlier bar unhittable until they are set again.
     */
    public void setMode(int mode)
    {
      this.mode = mode;
      for (int i = 0; i < keyEnabled.length; i++)
        keyEnabled[i] = false;
    }
    
    /**
     * An unknown key constant changes nothing.
     */
    public void setKeyArea(Painter painter, int key, int x, int width)
    {
      switch (key)
      {
      case LEFT_ONLY :
        keyEnabled[LEFT - 1] = true;
        keyArea[(LEFT - 1) * 2] = x;
        keyArea[(LEFT - 1) * 2 + 1] = width;
        break;
      case RIGHT_ONLY :
        keyEnabled[RIGHT - 1] = true;
        keyArea[(RIGHT - 1) * 2] = x;
        keyArea[(RIGHT - 1) * 2 + 1] = width;
        break;
      case LEFT :
        keyEnabled[LEFT - 1] = true;
        keyArea[(LEFT - 1) * 2] = x;
        keyArea[(LEFT - 1) * 2 + 1] = width;
        break;
      case RIGHT :
        keyEnabled[RIGHT - 1] = true;
        keyArea[(RIGHT - 1) * 2] = x;
        keyArea[(RIGHT - 1) * 2 + 1] = width;
        break;
      case CENTER :
        keyEnabled[CENTER - 1] = true;
        keyArea[(CENTER - 1) * 2] = x;
        keyArea[(CENTER - 1) * 2 + 1] = width;
        break;
      case LEFT_SMALL :
        keyEnabled[3] = true;
        keyArea[6] = x;
        keyArea[7] = width;
        break;
      case RIGHT_SMALL :
        keyEnabled[4] = true;
        keyArea[8] = x;
        keyArea[9] = width;
        break;
      }
    }
    
    /**
     * Only the bar strip at the bottom counts. The result is 0 when nothing is hit or when the
     * mode is MODE_NONE or unknown.
     */
    public int hitKey(int x, int y)
    {
      switch (mode)
      {
      default:
      case MODE_NONE :
        return 0;
      case MODE_LEFT :
        if (keyEnabled[LEFT - 1] && GameEngine.inRect(x, y, keyArea[(LEFT - 1) * 2], screenHeight - barHeight, keyArea[(LEFT - 1) * 2 + 1], barHeight))
          return LEFT;
        break;
      case MODE_RIGHT :
        if (keyEnabled[RIGHT - 1] && GameEngine.inRect(x, y, keyArea[(RIGHT - 1) * 2], screenHeight - barHeight, keyArea[(RIGHT - 1) * 2 + 1], barHeight))
          return RIGHT;
        break;
      // RIGHT is tested before LEFT, so where the two areas overlap the right key wins.
      case MODE_LEFT_RIGHT :
        if (keyEnabled[RIGHT - 1] && GameEngine.inRect(x, y, keyArea[(RIGHT - 1) * 2], screenHeight - barHeight, keyArea[(RIGHT - 1) * 2 + 1], barHeight))
          return RIGHT;
        if (keyEnabled[LEFT - 1] && GameEngine.inRect(x, y, keyArea[(LEFT - 1) * 2], screenHeight - barHeight, keyArea[(LEFT - 1) * 2 + 1], barHeight))
          return LEFT;
        break;
      case MODE_LEFT_RIGHT_CENTER :
        if (keyEnabled[RIGHT - 1] && GameEngine.inRect(x, y, keyArea[(RIGHT - 1) * 2], screenHeight - barHeight, keyArea[(RIGHT - 1) * 2 + 1], barHeight))
          return RIGHT;
        if (keyEnabled[LEFT - 1] && GameEngine.inRect(x, y, keyArea[(LEFT - 1) * 2], screenHeight - barHeight, keyArea[(LEFT - 1) * 2 + 1], barHeight))
          return LEFT;
        if (keyEnabled[CENTER - 1] && GameEngine.inRect(x, y, keyArea[(CENTER - 1) * 2], screenHeight - barHeight, keyArea[(CENTER - 1) * 2 + 1], barHeight))
          return CENTER;
        break;
      // Slots 1 and 2 are reported here as LEFT_ONLY and RIGHT_ONLY rather than LEFT and RIGHT.
      case MODE_SMALL_KEYS :
        if (keyEnabled[LEFT - 1] && GameEngine.inRect(x, y, keyArea[(LEFT - 1) * 2], screenHeight - barHeight, keyArea[(LEFT - 1) * 2 + 1], barHeight))
          return LEFT_ONLY;
        if (keyEnabled[RIGHT - 1] && GameEngine.inRect(x, y, keyArea[(RIGHT - 1) * 2], screenHeight - barHeight, keyArea[(RIGHT - 1) * 2 + 1], barHeight))
          return RIGHT_ONLY;
        if (keyEnabled[3] && GameEngine.inRect(x, y, keyArea[6], screenHeight - barHeight, keyArea[7], barHeight))
          return LEFT_SMALL;
        if (keyEnabled[4] && GameEngine.inRect(x, y, keyArea[8], screenHeight - barHeight, keyArea[9], barHeight))
          return RIGHT_SMALL;
        break;
      }
      
      return 0;
    }
  }

}
