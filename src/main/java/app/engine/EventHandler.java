package app.engine;

public abstract class EventHandler {
	public abstract boolean processEvent(int type, int arg1, int arg2, Object data);
	
	// The method should push 'this' onto handler stack and run the event loop.
	public final void pushAndRun() {
		// At MAX_HANDLER_STACK_DEPTH this does nothing. run() is a nested loop that returns when a
		// POP event pops this handler.
		if (GameEngine.getInstance().getStackDepth() < GameEngine.MAX_HANDLER_STACK_DEPTH) {
			GameEngine.getInstance().pushHandler(this);
			GameEngine.getInstance().run();
		}
	}
}
