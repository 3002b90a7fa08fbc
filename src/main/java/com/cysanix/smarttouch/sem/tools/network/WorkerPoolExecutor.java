package com.cysanix.smarttouch.sem.tools.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.cymetor.utils.LOG;

/**
 * Runs the workers one after another on a background thread, since they share the one card.
 * isWorking tells the card readers that a worker is queued or running.
 */
public class WorkerPoolExecutor {

	private static WorkerPoolExecutor instance = null;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final AtomicInteger working = new AtomicInteger();

	private WorkerPoolExecutor() {
	}

	public static synchronized WorkerPoolExecutor getInstance() {
		if (instance == null) {
			instance = new WorkerPoolExecutor();
		}
		return instance;
	}

	public void execute(final AbstractWorker worker) {
		working.incrementAndGet();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					worker.run();
				} catch (RuntimeException e) {
					LOG.error(e);
				} finally {
					working.decrementAndGet();
				}
			}
		});
	}

	public boolean isWorking() {
		return working.get() > 0;
	}
}
