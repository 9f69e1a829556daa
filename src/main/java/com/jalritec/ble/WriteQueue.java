package com.jalritec.ble;

// SKELETON: to be written (issue 3)
public class WriteQueue {
	public void queueRunnable(Runnable r) { r.run(); }
	public void issue() {}
	public void flush() {}
}
