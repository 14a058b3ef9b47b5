/*
 * Runs a subclass's work on the main thread. run(true) is called once per start command, then
 * run(false) every getRepeatDelay() milliseconds through a self-reposting RepeatingTask, until the
 * service is destroyed. The service offers no binding.
 */
package co.quarevio.hometv.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public abstract class BackgroundService extends Service {

	private static final String TAG = "BackgroundService";
	private Handler handler = new Handler();
	private RepeatingTask repeatingTask;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "(1) Service created");
		super.onCreate();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "(2) Service started");
		run(true);
		// Cancels any loop left from an earlier start command, so that repeated starts do not
		// schedule parallel loops.
		handler.removeCallbacks(repeatingTask);
		repeatingTask=new RepeatingTask(handler, getRepeatDelay()) {

			@Override
			public void run() {
				BackgroundService.this.run(false);
				super.run();
			}
		};
		handler.postDelayed(repeatingTask, getRepeatDelay());

		return START_NOT_STICKY;
	}

  @Override
  public void onDestroy() {
  	// Pending runs are removed first so that none fires after destruction.
  	handler.removeCallbacks(repeatingTask);
  	handler=null;
      Log.d(TAG, "(0) Service destroyed");
      super.onDestroy();
  }

	protected abstract void run(boolean firstRun);
	protected abstract long getRepeatDelay();
	
	
}
