/*
 * Exercises the static event queue's pop order, removal by type and full pool. Each test calls
 * init first because the queue is static state shared by all tests.
 */
package app.engine;

import static org.junit.Assert.*;

import org.junit.Test;

public class EventQueueTest {

    @Test
    public void popsByPriorityThenArrival() {
        EventQueue.init(10);
        // The fifth argument acts as the priority. The type-1 event at 15 pops first, the type-8
        // events at 8 follow in push order (arg1 1, 2, 3), and the type-2 event at 1 comes last.
        EventQueue.push(2, 1, 0, null, 1);
        EventQueue.push(8, 1, 0, null, 8);
        EventQueue.push(8, 2, 0, null, 8);
        EventQueue.push(1, 0, 0, null, 15);
        EventQueue.push(8, 3, 0, null, 8);
        assertEquals(1, EventQueue.pop().type);
        assertEquals(1, EventQueue.pop().arg1);
        assertEquals(2, EventQueue.pop().arg1);
        assertEquals(3, EventQueue.pop().arg1);
        assertEquals(2, EventQueue.pop().type);
        assertTrue(EventQueue.isEmpty());
    }

    @Test
    public void removesAndCountsByType() {
        EventQueue.init(10);
        EventQueue.push(2, 0, 0, null, 1);
        EventQueue.push(8, 0, 0, null, 8);
        EventQueue.push(2, 0, 0, null, 1);
        EventQueue.push(2, 0, 0, null, 1);
        assertEquals(3, EventQueue.countOfType(2));
        EventQueue.removeType(2);
        assertEquals(0, EventQueue.countOfType(2));
        assertEquals(8, EventQueue.pop().type);
        assertTrue(EventQueue.isEmpty());
    }

    @Test
    public void dropsAnEventWhenThePoolIsFull() {
        EventQueue.init(2);
        EventQueue.push(8, 1, 0, null, 8);
        EventQueue.push(8, 2, 0, null, 8);
        // With a pool of two, the third push is dropped and the two earlier events are kept.
        EventQueue.push(8, 3, 0, null, 8);
        assertEquals(1, EventQueue.pop().arg1);
        assertEquals(2, EventQueue.pop().arg1);
        assertTrue(EventQueue.isEmpty());
    }
}
