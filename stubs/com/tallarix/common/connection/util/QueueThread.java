// Stand-in for the host's framework: runs the tasks handed to it in order on one worker thread.
package com.tallarix.common.connection.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class QueueThread {

	private final ExecutorService executor;
	private final AtomicInteger working = new AtomicInteger();

	/**
	 * The worker ends after idleTimeoutMillis without a task and is started again by the next one.
	 */
	public QueueThread(String name, int threads, boolean daemon, int idleTimeoutMillis) {
		ThreadPoolExecutor tpe = new ThreadPoolExecutor(threads, threads, idleTimeoutMillis, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(), r -> {
					Thread t = new Thread(r, name);
					t.setDaemon(daemon);
					return t;
				});
		tpe.allowCoreThreadTimeOut(true);
		executor = tpe;
	}

	public void invokeLater(Runnable task) {
		if (executor.isShutdown()) {
			return;
		}
		executor.execute(() -> {
			working.incrementAndGet();
			try {
				task.run();
			} finally {
				working.decrementAndGet();
			}
		});
	}

	public boolean isWorking() {
		return working.get() > 0;
	}

	public void close() {
		executor.shutdown();
	}
}
