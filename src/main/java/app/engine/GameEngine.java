/*
 * Abstract MIDlet base that runs one event loop thread. postEvent drops an event once its type
 * already has queueLimits entries waiting; otherwise it queues the event and wakes the loop. run
 * pops events, highest priority first, and sends each to the subclass's processEvent or to a stack
 * of EventHandlers, then does the engine's own work for that type. The loop also creates PAINT
 * events from schedulePaint's pending flag and TICK events at tickInterval. It sleeps on tickLock
 * until notified or until the next tick is due. startApp begins with startGame, which posts INIT
 * and starts the thread; nested run calls from EventHandler.pushAndRun end on a POP event.
 */
package app.engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import ui.Painter;

public abstract class GameEngine extends MIDlet implements Runnable {
	
	// Event types
	static final int PAINT = 1;
	static final int TICK = 2;
	static final int INIT = 3;
	static final int PAUSE = 4;
	static final int RESUME = 5;
	static final int EXIT = 6;
	static final int KEY_RELEASE = 7;
	static final int KEY_PRESS = 8;
	static final int KEY_REPEAT = 9;
	static final int POINTER_PRESS = 10;
	static final int POINTER_RELEASE = 11;
	static final int POINTER_DRAG = 12;
	static final int POP = 15;
	static final int REPAINT = 18;
	
	// Event priorities (higher values are dispatched first)
	static final int EVENT_INPUT = 8;
	static final int EVENT_INPUT_LOW = 1;
	
	static final int MAX_HANDLER_STACK_DEPTH = 16;
	/**
	 * Passed as arg1 of the PAUSE and RESUME events that suspend and resume send.
	 */
	static final int PAUSE_FOR_PAUSE_APP = 15;
	
    /**
     * Cap on queued events for each type, indexed by type, so a posted type must be in the range
     * 0..255.
     */
    private static final int[] queueLimits = new int[256];
    /**
     * Sizes the EventQueue pool. The 256 defaults of 4 give 1024, and the overrides bring the
     * total to 1011, so each type can reach its cap without the pool filling.
     */
    public static final int totalQueueLimit;
    /**
     * The loop waits on tickLock, and postEvent pushes and notifies under it. paintLock guards
     * paintPending.
     */
    private static final Object tickLock, paintLock;
    static final Object eventLock;
	static final Object[] queueLocks;
	static final Object allLock;
    
    static boolean engineDestroyed, platformRequested;
    
	protected EventCanvas canvas;
	private Painter painter;
	private boolean initialized, running;
	boolean started = false;
	/**
	 * When dispatchAll is false, key and pointer events are popped but not dispatched, and their
	 * engine work still runs.
	 */
	private boolean dispatchAll, tickEnabled, paintPending;
	/**
	 * Clip used for PAINT: it is set on the painter before dispatch and flushed afterwards.
	 */
	int clipX, clipY, clipWidth, clipHeight;
    private long tickInterval, nextTickTime;
    /**
     * Counts nested run calls. A nested run posts a PAINT at once so the newly pushed handler gets
     * drawn.
     */
    private int runDepth = 0;
    private int currentPriority;
    private long currentEventTime;    
    
    static {
    	for (int i = 0; i < 256; i++) queueLimits[i] = 4;
    	queueLimits[PAINT] = 1;
    	queueLimits[TICK] = 2;
    	queueLimits[INIT] = 1;
    	queueLimits[PAUSE] = 1;
    	queueLimits[RESUME] = 1;
    	queueLimits[EXIT] = 1;
    	queueLimits[KEY_RELEASE] = 8;
    	queueLimits[KEY_PRESS] = 8;
    	queueLimits[KEY_REPEAT] = 8;
    	queueLimits[POP] = 4;
    	queueLimits[REPAINT] = 1;
    	queueLimits[POINTER_PRESS] = 1;
    	queueLimits[POINTER_RELEASE] = 1;
    	queueLimits[POINTER_DRAG] = 1;
    	queueLimits[127] = 8;
    	
        int sum = 0;
        for(int i = 0; i < 256; i++) sum += queueLimits[i]; 
        totalQueueLimit = sum;
        
        // Initialize locks
        tickLock = new Object();
        paintLock = new Object();
        eventLock = new Object();
        // One lock per stack depth, 0 to MAX_HANDLER_STACK_DEPTH.
        queueLocks = new Object[MAX_HANDLER_STACK_DEPTH + 1];
        for(int i = 0; i <= MAX_HANDLER_STACK_DEPTH; i++) queueLocks[i] = new Object();
        allLock = new Object();
        
        engineDestroyed = false;
        platformRequested = false;
    }
    
	private static GameEngine instance;
    
	public GameEngine() {
        // Must come first, because the EventCanvas constructor reads getInstance.
        instance = this;

        canvas = new EventCanvas();
        canvas.loadKeyCodes(this);
        painter = new Painter(canvas.getGraphics());
		
        // Fill the background
        painter.setColor(0x000000);
        // getWidth reads from the canvas, so the canvas must already exist here.
        painter.fillRectangle(0, 0, getWidth(), getHeight());
        EventQueue.init(totalQueueLimit);
    }
    
    public static GameEngine getInstance() {
        return instance;
    }
    
    public abstract boolean processEvent(int type, int arg1, int arg2, Object data);
	
    /**
     * The top handler, at stackDepth-1, receives input. PAINT, TICK and REPAINT go to every
     * handler from the bottom up, so the top one draws last.
     */
    EventHandler[] handlerStack = new EventHandler[MAX_HANDLER_STACK_DEPTH];
    int stackDepth = 0;
    
    public int getStackDepth() {
    	return stackDepth;
    }
    
    void pushHandler(EventHandler handler) {
		if(stackDepth < MAX_HANDLER_STACK_DEPTH) {
			handlerStack[stackDepth] = handler;
			stackDepth++;
		}
    }
    
	void popHandler() {
		if(stackDepth > 0) {
			stackDepth--;
			handlerStack[stackDepth] = null;
		}
	}
	
    private Thread thread;
    private boolean paused = false;
    
    public void run() {
        // Event loop
    	if (++runDepth>1) postEvent(PAINT, -1, -1, painter, 15);
    	long dispatchTimeout = Long.MAX_VALUE;
    	running = true;
    	loop: while (running) {	
    		// While paused, the loop polls every 100 ms instead of waiting on tickLock.
    		if (paused) {
    			try {
        			Thread.sleep(100L);
        		} catch (InterruptedException e) {}
    			continue;
    		}
    		// Received events, try to process them if possible
    		if (!EventQueue.isEmpty()) {
    			while (!EventQueue.isEmpty()) {
    				// A pause mid-drain returns to the outer loop and leaves the remaining events
    				// queued.
    				if(paused) continue loop;
    				
	    			// pop returns one reused holder object, and its fields hold only until the
	    			// next pop.
	    			EventQueue event = EventQueue.pop();
	    			currentPriority = event.priority;
	    			currentEventTime = event.time;
	
	    			if (dispatchAll || (event.type != KEY_RELEASE && event.type != KEY_PRESS && event.type != KEY_REPEAT &&
							event.type != POINTER_RELEASE && event.type != POINTER_PRESS && event.type != POINTER_DRAG)) {
						if (event.type == PAINT) painter.setClip(clipX, clipY, clipWidth, clipHeight);
						try {
							if (stackDepth > 0) {
								// The subclass sees these events first, once started, and then
								// each handler does.
								if (event.type == PAINT || event.type == TICK || event.type == REPAINT){
									if (started) {
										synchronized(queueLocks[stackDepth]) {
											processEvent(event.type, event.arg1, event.arg2, event.data);
										}
									}
									for (int i = 0; i < stackDepth; i++) {
										synchronized(queueLocks[stackDepth]) {
											handlerStack[i].processEvent(event.type, event.arg1, event.arg2, event.data);
										}
									}
								} else {
									if (event.type == EXIT || event.type == PAUSE || event.type == RESUME) {
										if (started) {
											synchronized(queueLocks[stackDepth]) {
												processEvent(event.type, event.arg1, event.arg2, event.data);
											}
										}
									} else {
										handlerStack[stackDepth-1].processEvent(event.type, event.arg1, event.arg2, event.data);
									}
								}
							} else {
								// Without handlers, only INIT passes before started is set.
								if(event.type == INIT || started) {
									synchronized(eventLock) {
										processEvent(event.type, event.arg1, event.arg2, event.data);
									}
								}
							}
						} catch (Throwable throwable) {
							throwable.printStackTrace();
						}
	    			}
	    			switch (event.type) {
	                    case PAINT: {
	                    	// Clearing paintPending stops checkPaint from reposting until
	                    	// schedulePaint sets it again.
	                    	canvas.flushGraphics(clipX, clipY, clipWidth, clipHeight);
	                    	synchronized (paintLock) {
	    	                    paintPending = false;
	    	                }
	                        break;
	                    }
	                    case INIT: {
	                        schedulePaint();
	                        // Set only after the subclass has handled INIT, which opens dispatch
	                        // to the other events.
	                        started = true;
	                        break;
	                    }
	                    case EXIT: {
	                        running = false;
	                        notifyDestroyed();
	                        return;
	                    }
	                    case PAUSE: {
	                    	synchronized (tickLock) {
		                        try {
		                            // Blocks the loop until postEvent, schedulePaint,
		                            // setTickInterval or destroyApp notifies tickLock.
		                            tickLock.wait();
		                        } catch (InterruptedException e) {}
	                    	}
	                        break;
	                    }
	                    case POP : {
                        	if (stackDepth > 0) {
	                        	event.type = -1;
	                        	popHandler();
	                        	// Decremented here because the return skips the decrement at the
	                        	// end of run. Control goes back to the caller of pushAndRun.
	                        	runDepth--;
	                        	return;
	                        }
                        	break;
	                    }
                    }
	    			
		            // Checking after each event interleaves paints and ticks with long runs of
		            // input.
		            checkPaint();
		            dispatchTimeout = dispatchTicks();
    			}
    		}
    		// Doing the emptiness check and the wait under tickLock means a postEvent notify
    		// cannot slip in between them. A timeout of 0 or less skips the wait.
    		synchronized (tickLock) {
	    		checkPaint();
	    		dispatchTimeout = dispatchTicks();
		        if (EventQueue.isEmpty()) {
		            try {
                       	if (dispatchTimeout > 0) tickLock.wait(dispatchTimeout);
		            } catch (InterruptedException e) {}
		        }
    		}
    	}
    	runDepth--;
    }
    
    private void checkPaint() {
    	boolean paint;
    	synchronized (paintLock) {
    		paint = paintPending;
    	}
        if(paint) postEvent(PAINT, -1, -1, painter, 15);
    }
    
    private long dispatchTicks() {
    	long timeout = Long.MAX_VALUE;
    	if (tickEnabled) {
    		// delta is the time until the next tick. With interval 83 and a tick 20 ms late, delta
    		// is -20, the next base becomes now-20, and the following tick falls due 63 ms later,
    		// which keeps the cadence.
    		long delta = nextTickTime + tickInterval - System.currentTimeMillis();
    		if (delta <= 0) {
	    		postEvent(TICK, -1, -1, null, 1);
	    		nextTickTime = System.currentTimeMillis() + (delta % tickInterval);
    		}
    		if (delta < timeout) timeout = delta;
    	}
    	return timeout;
    }

    public void setDispatchAll(boolean dispatchAll) {
        this.dispatchAll = dispatchAll;
    }

    
    public void setTickInterval(long interval) {
		if (interval < 0) throw new IllegalArgumentException("Invalid TICK event interval.");
		// An interval of 0 stops ticks. A positive interval makes the first tick due at once, and
		// the notify makes the loop recompute its timeout.
		if (interval == 0) stopTicks(); else {
			tickInterval = interval;
			nextTickTime = System.currentTimeMillis() - tickInterval;
			tickEnabled = true;
			synchronized (tickLock) {
			    tickLock.notify();
			}
		}
    }
    
    public final void stopTicks() {
        tickEnabled = false;
        // Also drops any TICK events still queued.
        EventQueue.removeType(TICK);
    }
    
    public void postEvent(int type, int arg1, int arg2, Object data, int priority) {
    	switch (type) {
			default : {
				// With KEY_PRESS capped at 8, a ninth press queued before dispatch is dropped.
				if (EventQueue.countOfType(type) >= queueLimits[type]) return;
				synchronized (tickLock) {
					EventQueue.push(type, arg1, arg2, data, priority);
					tickLock.notifyAll();
				}
			}
    	}
    }

    /**
     * Only sets a full-screen clip and a pending flag. The loop's checkPaint posts the PAINT, so
     * repeated calls merge into one.
     */
    public void schedulePaint() {
    	synchronized (paintLock) {
    		clipX = 0;
    		clipY = 0;
    		clipWidth = getWidth();
    		clipHeight = getHeight();
    		paintPending = true;
    	}
    	synchronized (tickLock) {
            tickLock.notify();
        }
    }
    
    public long getEventTime() {
        return currentEventTime;
    }
    
    public int getWidth() {
        return canvas.getScreenWidth();
    }

    public int getHeight() {
        return canvas.getScreenHeight();
    }
    
    public int mapGameAction(int keyCode) {
        return canvas.getGameAction(keyCode);
    }
    
    protected final void startGame() {
    	paintPending = false;
        clipX = clipY = 0;
        clipWidth = clipHeight = 1;
        dispatchAll = true;
        tickEnabled = false;
        // 1000/12 gives 83 ms, but ticks stay off until setTickInterval is called.
        tickInterval = 1000/12;
        nextTickTime = System.currentTimeMillis() - tickInterval;
        postEvent(INIT, -1, -1, null, 15);
        // The thread is created once; later calls only post INIT.
        if(thread == null) {
        	thread = new Thread(this);
            thread.start();
        }
        initialized = true;
    }
    
    protected void startApp() {
    	if(!initialized) {
    		startGame();
            Display.getDisplay(this).setCurrent(canvas);
    	} else resume();
    }
    
    protected void pauseApp() {
    	suspend();
    }
    
    /**
     * Before start, this only sets paused. After start, it sends PAUSE on the caller's thread
     * under the lock for the current depth, skips the call if already paused, and then empties the
     * queue.
     */
    public final void suspend() {
    	if(!started) {
    		paused = true;
    	} else {
    		if(stackDepth > 0) {
				synchronized(queueLocks[stackDepth]) {
					if(paused) return;
					processEvent(PAUSE, PAUSE_FOR_PAUSE_APP, -1, null);
					paused = true;
				}
			} else {
				synchronized(eventLock) {
					if(paused) return;
					processEvent(PAUSE, PAUSE_FOR_PAUSE_APP, -1, null);
					paused = true;
				}
			}
			EventQueue.clearAll();
    	}
    }

    public final void resume() {
    	if(!started) {
    		paused = false;
    		// Before start, this reruns startGame, which posts INIT again.
    		startGame();
    	} else {
			paused = false;
			postEvent(RESUME, PAUSE_FOR_PAUSE_APP, -1, null, 15);
    	}
    }
    
    protected final void destroyApp(boolean unconditional) {
    	if(!started) {
    		return;
    	}
    	// EXIT is delivered on the caller's thread only after start; then the event loop ends.
    	if(stackDepth > 0) {
			synchronized(queueLocks[stackDepth]) {
				processEvent(EXIT, -1, -1, null);
			}
		} else {
			synchronized(eventLock) {
				processEvent(EXIT, -1, -1, null);
			}
		}
		// notifyAll wakes the loop thread from any wait so that its while(running) check ends the
		// loop.
		running = false;
		synchronized (tickLock) {
			tickLock.notifyAll();
		}
    }
    
    protected abstract void log(String message);
    
    public final boolean supportsPointerEvents() {
		return canvas.hasPointerEvents();
	}
    
    /**
     * Touch devices scroll the menu with the soft-key bar instead of arrows.
     */
    public boolean isCompactMenuEnabled() {
        return supportsPointerEvents();
    }

    public boolean isLargeScreen() {
        // For example, 240x320 counts as large and 176x208 does not.
        return Math.min(getWidth(), getHeight()) >= 240;
    }

    public boolean isBranded() {
        return "true".equals(getAppProperty("X-Branded"));
    }

    public final static boolean inRect(int pX, int pY, int dX, int dY, int dW, int dH) {
		// The edges are inclusive: x=10 with w=20 accepts 10 through 30.
		return pX >= dX && pX <= dX+dW && pY >= dY && pY <= dY+dH;
	}
	
	public boolean openUrl(String url) {
		try {
			// Returns true only if platformRequest did not throw.
			super.platformRequest(url);
			return true;
		} catch (Exception e) {
			e.printStackTrace();		
        }
		return false;
	}
}
