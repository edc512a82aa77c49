package app.engine;

/**
 * Static, fixed-size event pool. Slots 0..size-1 are live and unordered, and pop() scans them all
 * for the next event.
 */
public class EventQueue {
	int type;
    int priority;
    int arg1;
    int arg2;
    long time;
    Object data;
    
    private static EventQueue[] events;
    private static EventQueue popped; // an 'event holder' for avoiding to create new objects on pop()
    private static int size;
    
    private static int[] sequences; // this should be here because PQ doesn't keep the order of equal elements
    private static int seq;
    
    private static final Object lock = new Object();
    
    public EventQueue(int type, int arg1, int arg2, Object data, int priority) {
    	this.set(type, arg1, arg2, data, priority);
    }
    
    public void set(int type, int arg1, int arg2, Object data, int priority) {
    	this.type = type;
    	this.arg1 = arg1;
    	this.arg2 = arg2;
    	this.data = data;
    	this.priority = priority;
    	this.time = System.currentTimeMillis();
    }
    
    public void clear() {
    	type = -1;
    	arg1 = -1;
    	arg2 = -1;
    	data = null;
    	priority = -1;
    	time = 0;
    }
    
    // compare events by using priorities
    private static boolean isBefore(int i, int j) {
        // True when slot j goes before slot i: higher priority, or equal priority with a smaller
        // sequence. For two events with priority 8 and seq 5 and 3, seq 3 pops first.
        return events[i].priority < events[j].priority || events[i].priority == events[j].priority && sequences[i] > sequences[j];
    }
    
    /**
     * The sequence moves with its event so the arrival order stays attached to the slot.
     */
    private static void swap(int i,int j) {
        EventQueue p = events[i];
        events[i] = events[j];
        events[j] = p;
        int tmp = sequences[i];
        sequences[i] = sequences[j];
        sequences[j] = tmp;
    }
    
    public static void init(int size) {
		synchronized(lock) {
	    	// Initialize the 'events'
	    	events = new EventQueue[size];
	    	// Slots are allocated once so push() only overwrites existing objects.
	    	for (int i = 0; i < size; i++) events[i] = new EventQueue(-1, -1, -1, null, -1);
	    	// Initialize the 'popped' holder
	    	popped = new EventQueue(-1, -1, -1, null, -1);
	    	// Set current size of the queue to 0
	        EventQueue.size = 0;
	        // Initialize the sequences array and set the sequence counter to 0
	        sequences = new int[size];
	        seq = 0;
		}
	}
    
    public static boolean isEmpty() {
		synchronized(lock) {
			return (size == 0);
		}
	}
    
    public static void push(int type, int arg1, int arg2, Object data, int priority) {
		synchronized(lock) {
			// A full pool drops the event, as postEvent drops one over its type's cap.
			if (size >= events.length) return;
			// The sequence grows with every push and is reset only by clearAll() and init().
			sequences[size] = ++seq;
			events[size++].set(type, arg1, arg2, data, priority);
		}
	}
    
    public static int countOfType(int type) {
		synchronized(lock) {
			int count = 0;
		    for(int i = 0; i < events.length; i++) {
		    	// Relies on free slots being marked type -1, which pop() and removeType() do for
		    	// the slot they release.
		    	if (events[i].type < 0) break; // it implies that no elements are left in the list
		    	if (events[i].type == type) count++;
		    }
		    return count;
		}
	}
    
    public static void clearAll() {
		synchronized(lock) {
		    int i = 0;
		    while (i < events.length) {
		        EventQueue.events[i++].clear();
		    }
		    popped.clear();
		    size = 0;
		    seq = 0;
		}
	}
    
    public static void removeType(int type) {
		synchronized(lock) {
	    	int i = 0;
	    	while (i < size) {
		        if(events[i].type == type) {
		            // i is not advanced, so the event swapped in from the end is checked as well.
		            EventQueue.swap(i, size-1);
		            events[size-1].type = -1;
		            size--;
		        } else {
		            i++;
		        }
		    }
		}
	}
    
    /**
     * Requires a non-empty queue. Returns the shared holder, which the next pop overwrites. set()
     * stamps the current time, so time is the pop time.
     */
    public static EventQueue pop() {
		synchronized(lock) {
		    int m = 0;
	        for (int j = 1; j < size; j++) {
	            if(isBefore(m, j)) { // find out most prior event
	                m = j;
	            }
	        }
		    EventQueue.swap(m, size-1);
		    popped.set(events[size-1].type, events[size-1].arg1, events[size-1].arg2, events[size-1].data, events[size-1].priority);
		    events[size-1].type = -1;
		    size--;
		    return popped;
		}
	}
}
