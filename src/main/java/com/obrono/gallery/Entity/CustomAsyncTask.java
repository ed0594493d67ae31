/*
 * Runs doInBackground on a new thread, with hooks before, during and after it that are delivered
 * through a Handler. start() marks the task running, binds the handler, calls onPreExecute on the
 * caller's thread and then starts the thread. run() then posts onPostExecute back through the
 * handler, which also clears the running flag.
 */
package com.obrono.gallery.Entity;

import android.os.Handler;
import android.os.Looper;

public abstract class CustomAsyncTask extends Thread {
	private boolean isCanceled;
	private boolean isRunning;
	private Handler handler;

	protected void onPreExecute() {}

	protected abstract void doInBackground();

	protected void onPostExecute() {}

	protected void onProgressUpdate(Object data) {}

	/**
	 * Progress is dropped after cancel(); otherwise onProgressUpdate runs later on the handler's
	 * thread, not on the worker.
	 */
	protected final void publishProgress(final Object data) {
        if (!isCanceled()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(data);
                }
            });
        }
	}

	public void cancel() {
		isCanceled = true;
	}

	public final boolean isCanceled() {
		return isCanceled;
	}

    public void setHandler(Handler handler){
        this.handler = handler;
    }

	private void initHandler() {
		if (handler == null) {
			// new Handler() binds to the calling thread's looper, so without setHandler() start()
			// may only be called from the main thread.
			if(Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("You must initialize this Task from UI thread or provide a handler by setHandler() befor start this Task");
            handler = new Handler();
		}
	}

	@Override
	public final void run() {
		doInBackground();
		handler.post(new Runnable() {
			@Override
			public void run() {
				onPostExecute();
				isRunning = false;
			}
		});
	}
	
	@Override
	public final synchronized void start() {
		isRunning = true;
		initHandler();
		onPreExecute();
		super.start();
	}

	public final boolean isRunning(){
		return isRunning;
	}

}
