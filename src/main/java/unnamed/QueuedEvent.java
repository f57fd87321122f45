/*
 * Builds an event for a queue; its constructor accepts the queue and event fields but stores none.
 */
package unnamed;

public final class QueuedEvent {

	public QueuedEvent(EventQueue eventQueue, byte keyCode, byte modifier, byte x, byte y, boolean ptype) {
	}

}
