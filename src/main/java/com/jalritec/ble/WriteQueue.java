package com.jalritec.ble;

import java.util.LinkedList;

/**
 * Keeps one GATT operation outstanding at a time. A queued operation runs at once when none is
 * pending, else waits; issue(), called when an operation completes, starts the next one; flush()
 * drops what waits and frees the queue.
 */
public class WriteQueue {
	private final LinkedList<Runnable> waiting = new LinkedList<Runnable>();
	private boolean busy;

	public void queueRunnable(Runnable r) {
		synchronized (this) {
			waiting.add(r);
			if (busy)
				return;
			busy = true;
			r = waiting.poll();
		}
		r.run();
	}

	public void issue() {
		Runnable r;
		synchronized (this) {
			r = waiting.poll();
			busy = r != null;
		}
		if (r != null)
			r.run();
	}

	public synchronized void flush() {
		waiting.clear();
		busy = false;
	}
}
