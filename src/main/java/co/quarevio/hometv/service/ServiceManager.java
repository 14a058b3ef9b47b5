/*
 * Starts and stops services by class through one shared registry. It keeps one ServiceInfo per
 * class, so each service is started at most once until it is stopped. The running flag changes
 * only through these two methods.
 */
package co.quarevio.hometv.service;

import android.app.Service;
import android.content.Context;
import android.util.Log;

import co.quarevio.hometv.application.App;

import java.util.HashMap;

public class ServiceManager {

	private static final String TAG = "Service Manager";
	/**
	 * Read once when the class loads, so App must already hold a context at that point.
	 */
	private static Context sContext = App.getContext();
	private static HashMap<Class<? extends Service>,ServiceInfo> sServices = new HashMap<Class<? extends Service>,ServiceInfo>();

	private ServiceManager(){}

	public static void startService(Class<? extends Service> c) {
		ServiceInfo serviceInfo;
		serviceInfo = sServices.get(c);
		if (serviceInfo == null) {
			serviceInfo = new ServiceInfo(sContext, c);
			sServices.put(c, serviceInfo);
		}

		// A second start while the service is marked running is ignored.
		if (serviceInfo.running) {
			return;
		}

		Log.d(TAG, "Starting service: " + c.getName());
		sContext.startService(serviceInfo.intent);
		serviceInfo.running = true;
	}

	public static void stopService(Class<? extends Service> c) {
		if (sServices == null||sContext == null) {
			return;
		}

		ServiceInfo serviceInfo = sServices.get(c);
		if (serviceInfo == null || !serviceInfo.running) {
			return;
		}

		Log.d(TAG, "Stopping service: " + c.getName());
		sContext.stopService(serviceInfo.intent);
		serviceInfo.running = false;
	}

}
