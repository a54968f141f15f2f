// Stand-in for the host's framework: a FIFO whose readers wait. It waits and notifies on its own
// monitor, so a caller may hold that monitor around get().
package com.tallarix.common.connection.util;

import java.util.Iterator;
import java.util.LinkedList;

public class BlockingQueueImpl<T> {

	private final LinkedList<T> items = new LinkedList<T>();

	public synchronized void put(T item) {
		items.add(item);
		notifyAll();
	}

	public synchronized T get() throws InterruptedException {
		while (items.isEmpty()) {
			wait();
		}
		return items.removeFirst();
	}

	/**
	 * Null when nothing arrives within the time-out.
	 */
	public synchronized T get(int timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (items.isEmpty()) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
		return items.removeFirst();
	}

	public synchronized int size() {
		return items.size();
	}

	public synchronized void clear() {
		items.clear();
	}

	protected Iterator<T> iterator() {
		return items.iterator();
	}
}
