/*
 * Thread base class: begin starts it, and stopWorker releases a thread waiting on this object's
 * monitor, then interrupts and joins it.
 */
package app.beacon2;

import android.os.Handler;
import android.os.Message;

public class WorkerThread extends Thread implements Handler.Callback {
	public boolean started = false;
	public boolean waiting = false;

	public WorkerThread(String name) {
		super(name);
	}

	public synchronized void wakeUp() {
		if (waiting) {
			waiting = false;
			notify();
		}
	}

	public void begin() {
		started = true;
		start();
	}

	public void stopWorker() {
		wakeUp();
		if (started) {
			started = false;
			try {
				if (isAlive()) {
					interrupt();
					join();
				}
			} catch (Exception e) {
				BeaconLog.logException(e);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false leaves the message for the Handler's own handleMessage.
		return false;
	}
}
