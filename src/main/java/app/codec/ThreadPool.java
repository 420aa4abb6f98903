package app.codec;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The background threads of a locale group: work handed to invokeLater runs on one of them.
 * The threads are daemon threads; killThreads stops them, and later work starts new ones.
 */
public class ThreadPool
{
	private ExecutorService m_threads;

	/** Runs the work on a background thread, soon. */
	public synchronized void invokeLater(Runnable work)
	{
		if (m_threads == null)
		{
			// Made on first use, so work handed in after killThreads starts a new pool.
			m_threads = Executors.newCachedThreadPool(new ThreadFactory()
			{
				public Thread newThread(Runnable r)
				{
					Thread t = new Thread(r, "group worker");
					// Daemon threads do not keep the JVM alive on exit.
					t.setDaemon(true);
					return t;
				}
			});
		}
		m_threads.execute(work);
	}

	/** Stops the threads, interrupting the work they run and dropping work not started. */
	public synchronized void killThreads()
	{
		if (m_threads != null)
		{
			// shutdownNow only interrupts running work; work that ignores interrupts runs on.
			m_threads.shutdownNow();
			m_threads = null;
		}
	}
}
