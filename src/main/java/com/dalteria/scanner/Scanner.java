/*
 * Runs a polling worker loop: subclasses supply the condition check, the work step, setup,
 * teardown and error handling. run repeats work while the condition holds and otherwise waits on a
 * private lock for at most the timeout. broadcast wakes that wait early, and halt clears the
 * running flag and then wakes it, so the loop exits on its next check. The class also writes and
 * deletes temporary documents in a folder below CollectionManager's real base path.
 */
package com.dalteria.scanner;

import com.dalteria.index.BaseCollection;
import com.dalteria.index.CollectionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public abstract class Scanner implements Runnable {
	private Object lock = new Object();
	// default timeout is 1 second
	private final long defaultTimeout = 1000;
	/**
	 * A timeout of 0 makes Object.wait block until broadcast is called; setTimeout refuses
	 * negative values.
	 */
	private long timeout = defaultTimeout;
	private boolean running = true;
	public static int skipFlag;

	public long getTimeout() {
		return timeout;
	}

	/**
	 * Does nothing while skipFlag is nonzero; otherwise it throws IllegalArgumentException for
	 * negative values.
	 */
	public void setTimeout(long timeout) {
		if (skipFlag != 0) {
			return;
		}
		if (timeout < 0) {
			throw new IllegalArgumentException(strings[3] + timeout);
		}
		this.timeout = timeout;
	}
    public boolean isRunning()
    {
        return running;
    }

	public void broadcast() {
		synchronized (getLock()) {
            getLock().notifyAll();
		}
	}

	public void halt() {
		running = false;
        broadcast();
	}

	/**
	 * prepareWorker runs once before the loop, and releaseWorker runs after it even on failure.
	 * Errors in one pass, InterruptedException included, go to handleError and the loop goes on;
	 * only isRunning turning false or a nonzero skipFlag snapshot ends it.
	 */
	@Override
	public void run() {
		int flagToSkip = skipFlag;
		try {
			prepareWorker();
			while (isRunning()) {
				try {
					if (isCondition()) {
						work();
						if(flagToSkip != 0)
						{
							break;
						}
						continue;
					}
					// Checking running again before the wait avoids sleeping a full timeout after
					// a halt.
					if (flagToSkip != 0 || !isRunning()) {
						break;
					}
					synchronized (getLock()) {
                        getLock().wait(getTimeout());
					}
					if(flagToSkip != 0)
					{
						work();
					}
				} catch (InterruptedException ex) {
					handleError(ex);
				} catch (Throwable t) {
					t.printStackTrace();
					handleError(t);
				}
			}

		} catch (Exception ex) {
			handleError(ex);
		}
		finally {
			try {
				releaseWorker();
			} catch (Exception ex) {
				handleError(ex);
			}
		}
	}
	protected abstract void work() throws Exception;

	protected abstract void handleError(Throwable t);

	protected abstract void prepareWorker() throws Exception;

	protected abstract void releaseWorker() throws Exception;

	protected abstract boolean isCondition();

    public abstract void setCurrentIndex(Hashtable ht);

    public abstract Hashtable getCurrentIndex();

	protected Object getLock() {
		return lock;
	}
	/**
	 * Creates a temporary document below the real base path
	 * @param is the content to write
	 * @return filename, or null on failure
	 * 
	 */
	public String createTempDoc(InputStream is) {
		int flagToSkip = skipFlag;
		String filename = null;
		try {
			//Create temp file.
			String path = CollectionManager.getRealBasePath();
			File dir = new File(path + File.separator + strings[1]);
			File temp = File.createTempFile(strings[0], strings[2], dir);
			FileOutputStream fileOut = new FileOutputStream(temp);
			// Copies in 1024-byte chunks until read returns no bytes (-1 at end of stream). Only
			// the bare file name is returned, so callers must rebuild the folder path the way
			// deleteTempDoc does.
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) > 0) {
				fileOut.write(buf, 0, len);
				if(flagToSkip != 0)
				{
					break;
				}
			}
			//Close the streams
			is.close();
			fileOut.close();
			filename = temp.getName();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return filename;
	}

	/**
	 * deletes a temporary doc below the real base path
	 * @param filename name of the temporary file
	 * @return true if file is deleted
	 */
	public boolean deleteTempDoc(String filename) {
	  int flagToSkip = skipFlag;
        String path = CollectionManager.getRealBasePath();
	  File temp = new File(path + File.separator + strings[1] + File.separator + filename);
	  boolean deleted = temp.delete();
		// A nonzero skipFlag increments BaseCollection.counter, which makes ReportUtil.sortValues
		// toggle ReportSortedTerm.skipFlag.
		if(flagToSkip != 0)
		{
			BaseCollection.counter++;
		}
	  return deleted;		
	}

	public abstract String getcurrentscanningUrl();
	private static final String[] strings = new String[4];

    // XOR-decode the string table
    static {
        String[] encoded = { "", "", "", "" };
        // Uses the same scheme as ReportUtil's table, with a different five-value key cycle.
        for (int stringIndex = 0; stringIndex < encoded.length; stringIndex++) {
            char[] arrayOfChar1 = encoded[stringIndex].toCharArray();
            for (int c = 0; c < arrayOfChar1.length; c++) {
                int c3;
                switch (c % 5) {
                    case 0:
                        c3 = 100;
                        break;
                    case 1:
                        c3 = 23;
                        break;
                    case 2:
                        c3 = 27;
                        break;
                    case 3:
                        c3 = 100;
                        break;
                    default:
                        c3 = 29;
                }
                arrayOfChar1[c] = ((char) (arrayOfChar1[c] ^ c3));
            }
            strings[stringIndex] = new String(arrayOfChar1).intern();
        }
    }
}
