/*
 * Pairs the intent that starts one service class with the running flag that ServiceManager keeps
 * for it.
 */
package co.quarevio.hometv.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

class ServiceInfo {
	public Intent intent;
	public boolean running = false;

	public ServiceInfo(Context context, Class<? extends Service> c) {
		this.intent = new Intent(context, c);
	}
}
