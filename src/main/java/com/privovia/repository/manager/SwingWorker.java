package com.privovia.repository.manager;

/**
 * Runs construct() on a thread of its own. start() begins the work, interrupt() interrupts that
 * thread, and get() waits until construct() has returned and gives its value. This is not
 * javax.swing.SwingWorker.
 */
public abstract class SwingWorker {
	private volatile Thread thread = null;
	private volatile Object value = null;

	/**
	 * The work itself; its result is what get() returns.
	 */
	public abstract Object construct();

	public void start() {
		thread = new Thread(new Runnable() {
			public void run() {
				value = construct();
			}
		});
		thread.start();
	}

	public void interrupt() {
		Thread t = thread;
		if (t != null)
			t.interrupt();
	}

	/**
	 * Waits for construct() to return. An interrupt of the waiting thread gives null.
	 */
	public Object get() {
		Thread t = thread;
		if (t != null) {
			try {
				t.join();
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return value;
	}
}
