/*
 * Displays a camera stream that a background thread reads as a multipart HTTP response. That
 * thread decodes each part into an off-screen image, which paint copies to the screen with wait,
 * timeout or message overlays on top. init resets state, lays out the touch arrows and starts the
 * thread; run connects with up to three tries, then calls readFrame until running drops. The UI
 * thread shares running, streaming, pendingMessage and activeTask with the worker. stopAll hands
 * the open stream to a StopperThread, so the caller never waits on the close. tick drives the idle
 * timeout, the inactivity prompt and the expiry of PtzTask results.
 */
package app.camera;

import app.context.GameContext;
import app.engine.GameEngine;
import com.alberia.webcamviewer.Setting;
import com.alberia.webcamviewer.WaitScreen;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;
import ui.BitmapFont;
import ui.BitmapImage;
import ui.Painter;

public class CameraViewCanvas extends SoftKeyScreen implements Runnable, RequestCallback {
  private WaitScreen waitScreen;
  /**
   * Frame-delta time accumulated while no frame has arrived. tick compares it with the camera
   * timeout and resets it to zero whenever streaming is true.
   */
  private int idleTicks;
  public final int sleepIntervalMs = 10;
  /**
   * Splits the stream into parts on the boundary set in connect. A new reader is made for each
   * connection and is read in readFrame.
   */
  private MultipartReader reader;
  private HttpConnection streamConnection;
  private InputStream streamInput;
  /**
   * readFrame reads nothing unless this is set. run sets it after a successful connect, and every
   * stop path clears it.
   */
  private boolean readHeaders;
  /**
   * Loop flag of the worker thread. It is set before the thread starts, and cleared by the stop
   * paths, by readFrame at end of stream or on error, and by run itself.
   */
  private boolean running;
  private final int stallTimeoutMs = 15000;

  /**
   * Reused for each part and cleared before every header read.
   */
  private Hashtable headers = new Hashtable();
  /**
   * Off-screen frame that readFrame draws decoded images into; paint copies it to the screen.
   */
  private BitmapImage backBuffer;
  private Painter painter;

  /**
   * 跟踪最后用户交互时间用于超时检测
   */
  private long lastActivityMs = 0;
  /**
   * True while the stop-viewing question is open, so tick neither asks again nor resets the
   * inactivity clock.
   */
  private boolean confirmPending;
  /**
   * Set once the question has been open for more than 15 seconds. tick then stops viewing whatever
   * the dialog answered.
   */
  private boolean forceStop;
  private long promptTimeMs;
  /**
   * Static, so all instances share it. It becomes true once a frame has been drawn for the current
   * connection.
   */
  private static boolean streaming = false;
  private static boolean timedOut = false;

  /**
   * 标志，指示用户是否主动调用了stopViewing()
   * 当用户主动停止时，不显示默认消息
   */
  private boolean userStopped = false;

  /**
   * Holds the first message given to showMessage. Later messages are ignored until init clears it.
   */
  private String pendingMessage = null;
  private boolean controlsVisible;
  private TouchableArrow ptzUpArrow = new TouchableArrow();
  private TouchableArrow ptzDownArrow = new TouchableArrow();
  private TouchableArrow ptzLeftArrow = new TouchableArrow();
  private TouchableArrow ptzRightArrow = new TouchableArrow();
  private TouchableArrow zoomInArrow = new TouchableArrow();
  private TouchableArrow zoomOutArrow = new TouchableArrow();
  private boolean controlsEnabled = false;
  /**
   * Only one PtzTask is in flight at a time; startTask ignores new requests while this is set.
   */
  private HttpRequestTask activeTask = null;
  /**
   * Error message of the last finished task, shown by paint until tick clears it 5 seconds after
   * taskResultTime.
   */
  private String taskResult = null;
  private long taskResultTime;
  /**
   * Used in run as the minimum gap between System.gc calls (90 seconds).
   */
  private final int restartIntervalMs = 90000;

  /**
   * Recreates the back buffer and its painter at the new size, so readFrame centers frames against
   * matching dimensions. The previous frame's pixels are not copied into the new buffer.
   */
  public boolean resize(int w, int h) {
    super.resize(w, h);
    backBuffer = new BitmapImage(screenWidth, screenHeight);
    painter = backBuffer.getPainter();
    return true;
  }

  /**
   * Opens the stream through StreamConnectTask and returns its status. A success (0 or 1) becomes
   * 2 when the multipart reader fails to open. On 0 or 1 the stream, the connection and a reader
   * over the "myboundary" boundary are kept in fields. On 2, 3 or 4 the task's connections are
   * closed here, and run decides from the code whether to retry.
   */
  private int connect(Setting camera) throws IOException {
    StreamConnectTask task = new StreamConnectTask(camera, screenWidth, screenHeight);

    int status = task.connect();
    switch (status) {
    case 0:
    case 1:
      streamInput = task.inputStream;
      streamConnection = task.connection;
      reader = new MultipartReader(streamInput, "myboundary".getBytes());
      reader.setEncoding("UTF-8");
      boolean opened = reader.open();
      TextLayout.log("Connect 5");
      if (!opened) {
        task.closeConnections();
        return 2;
      }
      break;
    case 2:
    case 3:
    case 4:
      task.closeConnections();
      break;
    }
    return status;
  }

  public void destroyPre(int targetIndex) {
  }

  /**
   * Resets all per-view state before starting the worker. The static streaming and timedOut flags
   * and the message fields may still hold values from a previous view.
   */
  public void init(int oldIndex, GameContext oldContext) {
    readHeaders = false;
    streamConnection = null;
    backBuffer = new BitmapImage(screenWidth, screenHeight);

    // Touch arrows are loaded and laid out only when the engine reports pointer support; otherwise
    // paint never shows them and touchDown ignores them.
    controlsEnabled = GameEngine.getInstance().supportsPointerEvents();
    controlsVisible = false;
    if (controlsEnabled) {
      ptzUpArrow.loadImage("/ptzArrowUp.png");
      ptzDownArrow.loadImage("/ptzArrowDown.png");
      ptzLeftArrow.loadImage("/ptzArrowLeft.png");
      ptzRightArrow.loadImage("/ptzArrowRight.png");
      zoomInArrow.loadImage("/zoomArrowUp.png");
      zoomOutArrow.loadImage("/zoomArrowDown.png");

      // Layout compact overlay inside safe area above soft keys.
      int safeHeight = screenHeight - SoftKeyScreen.getBarHeight();
      // The up/down pair is centered at a quarter of the width and the zoom pair at three
      // quarters. For example, a 240-wide screen puts them at x 60 and 180, each shifted left by
      // half the arrow width.
      int safeCenterX = screenWidth / 4;
      int safeRightX = safeCenterX * 3;
      int topY = 2;
      int bottomY = safeHeight;

      int upW = ptzUpArrow.getWidth();
      int downH = ptzDownArrow.getHeight();
      ptzUpArrow.setPosition(safeCenterX - upW / 2, topY);
      ptzDownArrow.setPosition(safeCenterX - upW / 2, bottomY - downH - 2);

      int zoomW = zoomInArrow.getWidth();
      int zoomH = zoomOutArrow.getHeight();
      zoomInArrow.setPosition(safeRightX - zoomW / 2, topY);
      zoomOutArrow.setPosition(safeRightX - zoomW / 2, bottomY - zoomH - 2);

      // The left and right arrows are centered vertically in the area above the soft-key bar, and
      // both use the left arrow's height.
      int centerY = safeHeight / 2;
      int leftH = ptzLeftArrow.getHeight();
      int rightW = ptzRightArrow.getWidth();
      ptzLeftArrow.setPosition(0, centerY - leftH / 2);
      ptzRightArrow.setPosition(screenWidth - rightW, centerY - leftH / 2);
    }

    painter = backBuffer.getPainter();
    streaming = false;
    timedOut = false;

    idleTicks = 0;
    pendingMessage = null;
    confirmPending = false;
    promptTimeMs = 0;
    forceStop = false;
    waitScreen = new WaitScreen();
    waitScreen.layout();
    startThread();
  }

  /**
   * Callback from the finished task. It records the task's error message and time for paint and
   * tick, then frees the slot so startTask accepts a new request. A null message means nothing is
   * shown.
   */
  public void requestFinished() {
    if (activeTask != null) {
      taskResult = activeTask.getErrorMessage();
      taskResultTime = System.currentTimeMillis();
    }
    activeTask = null;
  }

  /**
   * Runs the task on its own thread with this canvas as callback. While another task is in flight
   * the new one is dropped, not queued.
   */
  private void startTask(HttpRequestTask task) {
    if (activeTask != null) {
      return;
    }
    activeTask = task;
    task.setCallback(this);
    (new Thread(task)).start();
  }

  /**
   * A hit on soft key 2 goes through keyDown(-7), which stops viewing and switches context. Arrow
   * hits are ignored unless the last paint showed the controls, so taps during wait or message
   * screens do nothing.
   */
  public boolean touchDown(int x, int y) {
    int soft = SoftKeyScreen.hitSoftKey(x, y);
    if (soft == 2) {
      keyDown(-7);
      return true;
    }
    if (!controlsVisible || !controlsEnabled) {
      return true;
    }
    // Each arrow sends the same PtzTask code as its key in keyDown.
    if (ptzUpArrow.hitTest(x, y)) {
      startTask(new PtzTask(0));
    } else if (ptzDownArrow.hitTest(x, y)) {
      startTask(new PtzTask(1));
    } else if (ptzLeftArrow.hitTest(x, y)) {
      startTask(new PtzTask(2));
    } else if (ptzRightArrow.hitTest(x, y)) {
      startTask(new PtzTask(3));
    } else if (zoomInArrow.hitTest(x, y)) {
      startTask(new PtzTask(8));
    } else if (zoomOutArrow.hitTest(x, y)) {
      startTask(new PtzTask(9));
    }
    return true;
  }

  /**
   * Key codes -7, -6 and -8 all stop viewing and switch to context 1. Keys that map to PtzTask
   * codes do not update lastActivityMs; only unmapped keys do, so only those hold off the
   * inactivity prompt in tick.
   */
  public boolean keyDown(int keyCode) {
    switch (keyCode) {
    case -7:
    case -6:
    case -8:
      stopViewing();
      GameContext.switchTo(1);
      viewer.schedulePaint();
      return true;

    case 1:
      startTask(new PtzTask(0));
      break;

    case 5:
      startTask(new PtzTask(3));
      break;

    case 6:
      startTask(new PtzTask(1));
      break;

    case 2:
      startTask(new PtzTask(2));
      break;

    case 56:
      startTask(new PtzTask(9));
      break;

    case 50:
      startTask(new PtzTask(8));
      break;

    default:
      lastActivityMs = System.currentTimeMillis();
      break;
    }
    return true;
  }

  public boolean keyUp(int keyCode) {
    return true;
  }

  /**
   * Draws the back buffer, then at most one state overlay, checked in order: timeout, the stop
   * message unless the user stopped, nothing after a user stop, or the wait animation before the
   * first frame. A running task and a pending task result are drawn on top. Any overlay hides the
   * arrows.
   */
  public boolean paint(Painter g) {
    controlsVisible = false;
    if (backBuffer != null) {
      controlsVisible = controlsEnabled;
      backBuffer.drawAt(g, 0, 0);

      // The timeout overlay appears only while the worker still runs and no frame has arrived, for
      // example when a connection hangs past the camera timeout.
      if (timedOut && !streaming && running) {
        controlsVisible = false;
        drawTimeout(g);
      } else if (!running && !userStopped) {
        controlsVisible = false;
        drawDefaultMessage(g);
      } else if (!running) {
        // 用户主动停止时不显示消息
        controlsVisible = false;
      } else if (!streaming) {
        controlsVisible = false;
        paintWait(g);
      }

      if (activeTask != null) {
        controlsVisible = false;
        paintWait(g);
      }

      if (taskResult != null) {
        controlsVisible = false;
        drawMessage(g, taskResult, false);
      }
    }

    if (controlsVisible && controlsEnabled) {
      ptzUpArrow.draw(g);
      ptzLeftArrow.draw(g);
      ptzDownArrow.draw(g);
      ptzRightArrow.draw(g);
      zoomInArrow.draw(g);
      zoomOutArrow.draw(g);
    }
    drawSoftKeyLabels(g, null, "Back");
    return true;
  }

  private void drawDefaultMessage(Painter painter) {
    String msg;
    if (this.pendingMessage != null) {
      msg = this.pendingMessage;
    } else {
      msg = "MobileCamViewer Message:";
    }
    drawMessage(painter, msg, true);
  }

  private void paintWait(Painter g) {
    waitScreen.paintScreen(g);
  }

  /**
   * With useDraw the screen is cleared to white and the text uses blackFont. Otherwise the text
   * uses whiteFont over a black band behind each line, so the video stays visible around it. Line
   * i runs from offsets[i] to offsets[i+1]; the last line runs to the end of the message.
   */
  private void drawMessage(Painter painter, String message, boolean useDraw) {
    int nameFont = blackFont;
    int numLines = 0;

    if (useDraw) {
      painter.setRgbColor(255, 255, 255);
      painter.fillRectangle(0, 0, viewer.getWidth(), viewer.getHeight());
      painter.setColor(255);
    } else {
      nameFont = whiteFont;
    }

    int lineHeight = BitmapFont.fontHeight(blackFont);
    int maxWidth = viewer.getWidth() - 4;

    int[] offsets = BitmapFont.wrapText(message, nameFont, maxWidth, false);
    numLines += offsets.length;

    // 循环减少行数，直到总高度小于屏幕高度
    while (numLines * lineHeight >= viewer.getHeight() && numLines > 1) {
      numLines--;
    }
    // Centers the block vertically: 150 - 144 = 6 in that example. y is clamped to 0 if it would
    // go negative.
    int y = (viewer.getHeight() >> 1) - ((numLines * lineHeight) >> 1);
    if (y < 0) {
      y = 0;
    }
    int i = 0;
    // Any failure while drawing is swallowed, so the message may be left partly drawn while paint
    // carries on.
    try {
      while (i < offsets.length && i < numLines) {
        int offset = offsets[i];
        int len = 0;
        if (i + 1 >= offsets.length) {
          len = message.length() - offsets[i];
        } else {
          len = offsets[i + 1] - offsets[i];
        }
        if (!useDraw) {
          painter.setRgbColor(0, 0, 0);
          painter.fillRectangle(0, y - (lineHeight >> 1), viewer.getWidth(), lineHeight);
          painter.setColor(255);
        }
        BitmapFont.drawString(painter, nameFont, message, offset, len, 0 + (viewer.getWidth() >> 1), y,
            48);
        y += lineHeight;
        i++;
      }
    } catch (Throwable ee) {
    }
  }

  private void drawTimeout(Painter painter) {
    drawMessage(painter, "The requested camera view timed-out. Please try again...", true);
  }

  /**
   * If a stream is live, resuming stops it and leaves to context 1. Otherwise only a repaint is
   * scheduled, so a wait or message screen stays up.
   */
  public boolean resume() {
    if (streaming) {
      stopViewing();
      GameContext.switchTo(1);
      viewer.schedulePaint();
    } else {
      viewer.schedulePaint();
    }
    return true;
  }

  /**
   * The outer loop connects and the inner loop reads frames. readFrame code 4 restarts the outer
   * loop with three fresh tries. The finally block closes the stream and clears the flags,
   * including after the early returns.
   */
  public void run() {
    int status = 0;
    boolean first = true;
    lastActivityMs = System.currentTimeMillis();
    // 上次GC的时间
    long lastGcMs = lastActivityMs;
    long lastFrameMs = lastActivityMs;
    // 错误计数
    int streamErrors = 0;
    ByteArrayBuffer buffer = new ByteArrayBuffer();
    try {
      Setting camera = CameraRegistry.getInstance().getSelectedCamera();
      outer:
      while (running) {
        // Makes up to three connect attempts. Status 3 closes the stream and retries until count
        // runs out, then falls through to the message for 2 and on to 4, which ends the thread.
        // Status 0 or 1 ends the attempts and turns on header reading.
        for (int count = 3; count > 0;) {
          count--;
          status = connect(camera);
          TextLayout.log("Connection Status: " + status);
          // The timers restart once after the first connect, so time spent connecting counts
          // against neither inactivity nor the GC interval.
          if (first) {
            lastActivityMs = System.currentTimeMillis();
            lastGcMs = lastActivityMs;
            lastFrameMs = lastActivityMs;
            first = false;
          }
          switch (status) {
          case 3:
            if (count > 0) {
              stopStream();
              continue;
            }
          case 2:
            showMessage("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
          case 4:
            streaming = false;
            running = false;
            return;

          default:
            count = 0;
            readHeaders = true;
          }
        }
        while (running) {
          // The status of the last connect is passed as prev; readFrame treats a non-zero prev as
          // an error when a non-text typed part arrives.
          int frameStatus = readFrame(buffer, status);
          long curTime = System.currentTimeMillis();
          if (curTime - lastGcMs > restartIntervalMs) {
            System.gc();
            lastGcMs = curTime;
          }
          switch (frameStatus) {
          case 0:
            streamErrors = 0;
            break;

          // More than ten unusable frames in a row end the stream. A good frame resets the count,
          // so 10 failures and then one success starts over.
          case 1:
            streamErrors++;
            if (streamErrors > 10) {
              showMessage("Image stream error, please check the camera");
              running = false;
              streaming = false;
              readHeaders = false;
              continue;
            }
            break;

          // Codes 2 (message shown) and 3 (stop) just end the loop; the finally block does the
          // cleanup.
          case 2:
          case 3:
            running = false;
            continue;

          case 4:
            stopStream();
            continue outer;
          }
          viewer.schedulePaint();
          // With a positive client type, frames are paced to the configured interval. For example,
          // a 200 ms interval with 50 ms since the last frame sleeps 150 ms.
          if (AppSettings.getClientType() > 0) {
            long now = System.currentTimeMillis();
            long elapsed = now - lastFrameMs;
            int interval = AppSettings.getFrameInterval();
            if (elapsed < interval) {
              int sleep = interval - (int) elapsed;
              try {
                if (sleep > 0) {
                  Thread.sleep(sleep);
                }
              } catch (InterruptedException ie) {
              }
            }
          }
          lastFrameMs = System.currentTimeMillis();
          // Stops reading once another context has become current, for example after keyDown
          // switched away.
          if (GameContext.currentContext != this) {
            running = false;
          }
        }
      }
    } catch (Exception e) {
      // Any exception ends the view and goes to showErrorMessage; a null or empty message falls
      // back to the connection text.
      e.printStackTrace();
      running = false;
      streaming = false;
      readHeaders = false;
      showErrorMessage(e.getMessage());
    } finally {
      stopAll();
      running = false;
      readHeaders = false;
      streaming = false;
    }
  }

  private void showErrorMessage(String errorMessage) {
    if (errorMessage == null) {
      showMessage("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
    } else if (errorMessage.compareTo("") == 0) {
      showMessage("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
    } else {
      showMessage("MobileCamViewer Message:" + errorMessage);
    }
  }

  /**
   * Keeps only the first message until init clears it, so the earliest reason is the one shown.
   * Null or empty text becomes the connection message.
   */
  private void showMessage(String errorMessage) {
    if (pendingMessage == null) {
      if (errorMessage == null) {
        pendingMessage = "Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet";
      } else if (errorMessage.compareTo("") == 0) {
        pendingMessage = "Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet";
      } else {
        pendingMessage = errorMessage;
      }
      viewer.schedulePaint();
    }
  }

  private void startThread() {
    try {
      // Set before the thread starts so the worker's first loop check passes.
      running = true;
      (new Thread(this)).start();
    } catch (Exception e) {
    }
  }

  public void stopViewing() {
    userStopped = true;
    stopAll();
  }

  /**
   * Hands the current stream and connection to a StopperThread and clears the fields at once, so
   * the closing runs off the calling thread. The StopperThread also closes any active task.
   */
  private void stopStream() {
    new Thread(new StopperThread(streamInput, streamConnection)).start();
    streamInput = null;
    streamConnection = null;
  }

  private void stopAll() {
    // Clearing running first makes the worker leave its loops at its next check.
    running = false;
    readHeaders = false;
    streaming = false;
    stopStream();
  }

  /**
   * While no frame has arrived, elapsed time adds up until it exceeds the camera timeout; that
   * sets timedOut and schedules one repaint. A drawn frame resets both.
   */
  public boolean tick() {
    int elapsed = viewer.getFrameDelta();
    if (!streaming) {
      if (idleTicks > AppSettings.getCameraTimeout()) {
        if (!timedOut) {
          viewer.schedulePaint();
        }
        timedOut = true;
      } else {
        idleTicks += elapsed;
      }
    } else {
      timedOut = false;
      idleTicks = 0;
    }

    // 等待动画只在真正等待时才播放
    // 超时后不播放等待动画
    if (!streaming && !timedOut) {
      // 正在等待流开始
      waitScreen.advanceFrame();
    } else if (streaming && !timedOut) {
      // 流正在播放
      if (!confirmPending) {
        // Once there has been no activity for longer than the view timeout, asks whether to stop.
        // After showConfirm returns, a set forceStop stops viewing whatever the answer; a refusal
        // resets the inactivity clock.
        long now = System.currentTimeMillis();
        if (now - lastActivityMs > AppSettings.getViewTimeout()) {
          confirmPending = true;
          promptTimeMs = now;
          boolean ok = showConfirm("Do you want to stop view?");
          if (forceStop) {
            stopViewing();
            GameContext.switchTo(1);
            viewer.schedulePaint();
          } else if (ok) {
            stopViewing();
            GameContext.switchTo(1);
            viewer.schedulePaint();
          } else {
            confirmPending = false;
            lastActivityMs = now;
          }
        }
      } else if (System.currentTimeMillis() - promptTimeMs > 15000) {
        // Reached when the question has been open for more than 15 seconds; the dialog is closed
        // and forceStop makes the stop happen.
        forceStop = true;
        closeDialog();
      }
    }
    if (activeTask != null) {
      waitScreen.advanceFrame();
    }
    if (taskResult != null) {
      // Clears the task result 5 seconds after requestFinished recorded it.
      if (System.currentTimeMillis() - taskResultTime > 5000) {
        taskResult = null;
      }
    }
    return super.tick();
  }

  /**
   * Reads one part: headers, then body. A text/ascii part is a server message: it stops running,
   * shows the body and returns 2. Any other typed part returns 2 when prev is non-zero. A negative
   * Content-Length returns 4 to reconnect; one that cannot be parsed shows a message and returns
   * 2.
   */
  private int readFrame(ByteArrayBuffer buffer, int prev) throws IOException {
    BitmapImage img = null;

    // 读取一个头/主体部分。
    // 返回0表示成功，1表示读取帧出错，
    // 2表示出现错误消息，3表示需要停止连接，
    // 4表示需要重新连接。

    if (!running)
      return 3;
    if (readHeaders) {
      // 读取零或更多头
      buffer.reset();
      headers.clear();
      reader.readHeaders(buffer, headers);
      // Headers are looked up by exact key, such as "Content-type".
      String length = (String) headers.get("Content-type");
      String clen = (String) headers.get("Content-Length");
      if (length != null) {
        if (length.compareTo("text/ascii") == 0) {
          running = false;
          buffer.reset();
          try {
            reader.readBody(buffer);
          } catch (MultipartReader.MalformedStreamException e) {
          }
          byte[] b = buffer.toByteArray();
          String s = new String(b);
          if (s.compareTo("") == 0) {
            showMessage("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
          } else {
            showMessage("MobileCamViewer Message:\n" + s);
          }
          return 2;
        } else {
          if (prev != 0) {
            showMessage("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
            return 2;
          }
        }
      }
      try {
        if ((clen != null) && (Integer.parseInt(clen) < 0)) {
          return 4;
        }
      } catch (Exception e) {
        showMessage("MobileCamViewer Message:");
        return 2;
      }
      // 现在期望一个身体块
      buffer.reset();
      reader.readBody(buffer);
      byte[] bb = buffer.toByteArray();
      // 空主体返回1
      if (bb.length == 0) {
        return 1;
      }
      // 读取主体期间连接可能已被停止
      if (!running)
        return 3;

      // With no Content-type header, the configured image type picks JPEG (0) or PNG (any other
      // value).
      if (length == null) {
        if (AppSettings.getImageType() == 0) {
          length = "image/jpeg";
        } else {
          length = "image/png";
        }
      }
      TextLayout.log("Loading image: " + bb.length + " " + length);
      img = BitmapImage.fromBytes(bb, 0, bb.length, length);
      if (img == null) {
        TextLayout.log("Loading image: failed");
        return 1;
      }
      // A frame that does not match the area above the soft keys is centered on a buffer cleared
      // to white. For example, a 160x120 frame in a 240x280 area lands at (40, 80).
      int x = 0;
      int y = 0;
      int ww = screenWidth;
      int wh = screenHeight - SoftKeyScreen.getBarHeight();
      if ((ww != img.getWidth()) || (wh != img.getHeight())) {
        x = ww / 2 - img.getWidth() / 2;
        y = wh / 2 - img.getHeight() / 2;
        painter.setRgbColor(255, 255, 255);
        painter.fillRectangle(0, 0, screenWidth, screenHeight);
      }
      img.drawAt(painter, x, y);
      // Set when the first frame is drawn, which stops the wait animation and the timeout count in
      // tick.
      streaming = true;
      if (!reader.hasMoreParts()) {
        running = false;
        return 3;
      }
    }
    return 0;
  }

  /**
   * 在后台线程中关闭流和连接
   *
   */
  private class StopperThread implements Runnable {
    private InputStream streamToClose;
    private HttpConnection connectionToClose;

    public StopperThread(InputStream streamToClose, HttpConnection connectionToClose) {
      this.streamToClose = streamToClose;
      this.connectionToClose = connectionToClose;
    }

    /**
     * Also closes the active task and clears activeTask, so startTask accepts new requests. Close
     * failures are ignored because the stream is discarded either way.
     */
    public void run() {
      if (activeTask != null) {
        activeTask.closeConnections();
        activeTask = null;
      }
      InputStream s = streamToClose;
      Connection c = connectionToClose;
      try {
        if (s != null) {
          try {
            s.close();
          } catch (Throwable e) {
          }
          s = null;
        }
        if (c != null) {
          try {
            c.close();
          } catch (Throwable e) {
          }
          c = null;
        }
      } catch (Exception e) {
      }
      System.gc();
    }
  }

  /**
   * Image at a fixed position. Its size comes from the image, so loadImage must run before
   * getWidth, getHeight, hitTest or draw.
   */
  private class TouchableArrow {
    private BitmapImage image;
    private int x;
    private int y;

    public void loadImage(String resource) {
      image = BitmapImage.load(resource);
    }

    public void setPosition(int px, int py) {
      x = px;
      y = py;
    }

    /**
     * Both edges count as hits: a 20-px-wide image at x 10 accepts sx from 10 through 30.
     */
    public boolean hitTest(int sx, int sy) {
      if (sx < x || sy < y) {
        return false;
      }
      return sx <= x + image.getWidth() && sy <= y + image.getHeight();
    }

    public void draw(Painter painter) {
      image.drawAt(painter, x, y);
    }

    public int getHeight() {
      return image.getHeight();
    }

    public int getWidth() {
      return image.getWidth();
    }
  }
}
