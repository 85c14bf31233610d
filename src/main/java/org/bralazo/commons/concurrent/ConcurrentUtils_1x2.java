/*
 * Creates thread pools whose threads are named from a caller-given prefix. Fixed and cached
 * executors number threads with a counter per factory starting at 1; fork-join pools share one
 * static counter.
 */
package org.bralazo.commons.concurrent;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinPool.ForkJoinWorkerThreadFactory;
import java.util.concurrent.ForkJoinWorkerThread;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ConcurrentUtils_1x2 {

	public static ExecutorService createFixedExecutorService(final int numberOfThreads, final String name) {
		ThreadFactory threadFactory = new ThreadFactory() {
			AtomicInteger counter = new AtomicInteger(0);
			@Override
			public Thread newThread(final Runnable r) {
				Thread t = new Thread(r);
				// The prefix is joined with no separator, so with name "worker-" the threads are
				// worker-1, worker-2 and so on.
				t.setName(name + counter.incrementAndGet());
				return t;
			}
		}; 
		return Executors.newFixedThreadPool(numberOfThreads,threadFactory);
	}
	
	public static ExecutorService createCachedExecutorService(final String name) {
		ThreadFactory threadFactory = new ThreadFactory() {
			AtomicInteger counter = new AtomicInteger(0);
			@Override
			public Thread newThread(final Runnable r) {
				Thread t = new Thread(r);
				t.setName(name + counter.incrementAndGet());
				return t;
			}
		}; 
		return Executors.newCachedThreadPool(threadFactory);
	}
	private static AtomicInteger threadID = new AtomicInteger(0); 
	
	public static ForkJoinPool createForkJoinPool(final int parallelism, final String name) {
		ForkJoinWorkerThreadFactory factory = new ForkJoinWorkerThreadFactory() {
			@Override
			public ForkJoinWorkerThread newThread(ForkJoinPool pool) {
				
				MyForkJoinWorkerThread thread = new MyForkJoinWorkerThread(pool);
				// Because threadID is static, a first pool named a gets a:1 and a:2, and a later
				// pool named b continues with b:3.
				thread.setName(name + ":" + threadID.incrementAndGet());
				return thread;
			}
		};
		UncaughtExceptionHandler handler = null;
		// asyncMode true gives FIFO scheduling for forked tasks that are never joined.
		boolean asyncMode = true;
		return new ForkJoinPool(parallelism, factory, handler, asyncMode);
	}

	/**
	 * ForkJoinWorkerThread's constructor is protected, so the factory needs this subclass to
	 * create worker threads.
	 */
	private static class MyForkJoinWorkerThread extends ForkJoinWorkerThread {
		protected MyForkJoinWorkerThread(ForkJoinPool forkJoinPool) {
			super(forkJoinPool);
		}
	}
}
