/*
 * Stores input events in a fixed 100-slot ring buffer, where each enqueue writes at tail, wraps to
 * zero, and pushes head forward once tail catches it.
 */
package unnamed;

public final class EventQueue {

	private int tail;
	private int lastTail;
	private QueuedEvent[] entries = new QueuedEvent[100];
	private int head;

	public EventQueue() {
		tail = 0;
		head = 0;
		lastTail = 0;
	}

	public final void enqueue(byte keyCode, byte modifier, byte x, byte y, boolean ptype) {
		QueuedEvent entry = new QueuedEvent(this, keyCode, modifier, x, y, ptype);
		entries[tail] = entry;
		tail++;
		if (tail >= entries.length)
			tail = 0;
		lastTail = tail;
		// Ring buffer is full: advance head, dropping the oldest entry
		if (lastTail == head) {
			// For example, with head 0, the hundredth enqueue wraps tail to 0, so head becomes 1
			// and at most 99 entries count as held.
			head = lastTail + 1;
			if (head >= entries.length)
				head = 0;
		}
	}
}
