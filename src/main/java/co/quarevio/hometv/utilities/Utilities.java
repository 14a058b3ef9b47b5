package co.quarevio.hometv.utilities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import co.quarevio.hometv.JustData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.CatchupResponse;
import co.quarevio.hometv.rest.xml.Channel;

import com.koushikdutta.urlimageviewhelper.PictureTask;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides utility and convenience methods that can be used application-wide.
 */
public class Utilities {

	private static String TAG = "Utilities";

	private static String tomorrowsStart;

	/**
	 * Returns the current backtrace
	 * 
	 * @return the current backtrace, without this methods stack elements
	 */
	public static StackTraceElement[] getStackTrace() {
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    // The first three frames are dropped so that the result begins at this method's caller rather
    // than at the trace machinery and this method.
    StackTraceElement[] result = new StackTraceElement[stackTrace.length - 3];
    System.arraycopy(stackTrace, 3, result, 0, stackTrace.length - 3);
    return result;
  }
	
	/**
	 * Removes a broadcast receiver from the system
	 * 
	 * @param broadcastReceiver the receiver to be removed
	 * @param action the action identifying the receiver
	 * 
	 * @return  <code>true</code> if the receiver was successfully unregistered, 
	 * 					<code>false</code> otherwise
	 */
	public static boolean unregisterBroadcastReceiver(BroadcastReceiver broadcastReceiver, String... action) {
		// Object's default toString is "ClassName@hash", so splitting on "@" leaves the fully
		// qualified class name. This is compared with the names of receivers declared in the
		// manifest.
		String targetReceiverName = broadcastReceiver.toString().split("@")[0];		
		App app = App.getSelf();
		PackageManager packageManager = app.getPackageManager();

		// Only the first action is used. At least one action must be passed, or the index throws.
		List<ResolveInfo> broadcastReceivers = packageManager.queryBroadcastReceivers(new Intent(action[0]), 0);
		
		for (ResolveInfo resolveInfo : broadcastReceivers) {			
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			
			if(activityInfo.name.equals(targetReceiverName)){
				// This path does not catch the IllegalArgumentException that unregisterReceiver
				// throws for a receiver that is not registered.
				app.unregisterReceiver(broadcastReceiver);				
				return true;
			}
		}
		
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that case is reported as false.
		try {
			app.unregisterReceiver(broadcastReceiver);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	};
	
	/**
	 * Instantiate a JSONObject from a valid JSON string
	 * 
	 * @param string the JSON string
	 * @return returns <code>null</code> if string is not a valid JSON string
	 */
	public static JSONObject getJsonObjectFromString(String string) {
		JSONObject jsonObject = null;
		try{			
			try {
				jsonObject = new JSONObject(string);
			} catch (JSONException e) {			
				e.printStackTrace();
			}
		}catch(Throwable t){
		}	
		return jsonObject;
	}
	
	/**
	 * Returns the {@link PackageInfo} of the current application package
	 * 
	 * @return the package info or <code>null</code> if the package could not be found
	 */
	public static PackageInfo getPackageInfo() {
		Context context = App.getContext();
		
	  PackageInfo packageInfo = null;
		try {
		  packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return packageInfo;
	}
	
	/**
	 * Executes an {@link AsyncTask}, on the thread pool executor where the system's SDK version supports it
	 * 
	 * @param task
	 */
	public static <P, Pr, R> void executeTask(AsyncTask<P, Pr, R> task) {
		// The null is cast to P[] so that the varargs overload receives a null array, not an array
		// holding one null.
		executeTask(task, (P[]) null);
	}
	
	/**
	 * Executes an {@link AsyncTask}, on the thread pool executor where the system's SDK version supports it
	 * 
	 * @param task
	 * @param params
	 */
	public static <P, Pr, R> void executeTask(AsyncTask<P, Pr, R> task, P... params) {
		// From Honeycomb on, execute() runs tasks one at a time on a single background thread, so
		// executeOnExecutor is used to run them in parallel. Exceptions, such as re-executing a
		// task, are swallowed only on this branch.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			task.execute(params);
		} else {
			try {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);	
			} catch(Exception e) { }
			
		}
	}
	
	/**
	 * Returns a {@link Timespan} object describing the time frame for a certain 
	 * {@link Day} from today's day to be retrieved
	 * 
	 * @param day the day to check timespan for
	 * @return a {@link Timespan} object describing the time frame
	 */
	public static Timespan getTimespan(Day day) {
		int dayOfTimespan = day.ordinal();
		int todaysDay = Utilities.getTodaysDay().ordinal();
		long startInLocalTime = Utilities.getCurrentLocalTime();
		
		long todaysStartInLocalTime = Utilities.getTodaysStart();		
		
		if(dayOfTimespan != todaysDay ) {
			// Catchup days with a non-positive day number lie in the past
			if(App.isCatchupActive() && day.getDayNumber() <= 0) {
				// Catchup days with a non-positive day number count back from today, and day
				// number 0 is already yesterday: 0 gives now minus 86400 seconds and -1 gives now
				// minus 172800 seconds. getDayLabelInPast uses the same "minus one" offset, so
				// labels and timespans agree.
				startInLocalTime = todaysStartInLocalTime + ((day.getDayNumber() - 1) * 24 * 60 * 60);
			} else {
				// In the non-catchup path, a weekday whose ordinal comes before today's is taken
				// from next week. With today at ordinal 5, ordinal 1 becomes 8, which is 3 days
				// ahead.
				if(dayOfTimespan < todaysDay && day.getDayNumber() > 0) {
					dayOfTimespan += 7;
				}
				
				startInLocalTime = todaysStartInLocalTime + ((dayOfTimespan - todaysDay) * 24 * 60 * 60);
			}
		}
		
		// startInLocalTime is the current moment shifted by whole days, not a midnight. The
		// "00:00:00" and "23:59:59" parts are literal pattern text, so only the date part of the
		// shifted moment reaches the Timespan.
		return new Timespan(day, 
				Utilities.formatTime(startInLocalTime, "yyyy-MM-dd 00:00:00"), 
				Utilities.formatTime(startInLocalTime, "yyyy-MM-dd 23:59:59"));
	}
	
	public static class Timespan {
		public Day day;
		public String start;
		public String end;
		
		public Timespan(Day day, String start, String end) {
			this.day = day;
			this.start = start;
			this.end = end;
		}
	}
	
	/**
	 * Instantiates a {@link UnitConverter}
	 * 
	 * @param context
	 * @return
	 */
	public static UnitConverter getUnitConverter(Context context) {
		return UnitConverter.withContext(context);
	}
	
	/**
	 * Returns this activity's Android ContentView
	 * 
	 * @param activity
	 * @return
	 */
	public static ViewGroup getContentView(Activity activity) {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}
	
	/**
	 * Generates a valid Android View Id
	 * 
	 * @return a valid view id
	 */
	public static int generateViewId() {
		return AAPTIdManager.generateViewId();
	}
	
	/**
	 * Creates a directory in an Android-compatible file system
	 * 
	 * @param path the absolute path
	 * @return <code>true</code> if directory exists or was created successfully, <code>false</code> otherwise
	 */
	public static boolean createDirectory(String path) {
		File directory = new File(path);
		
		// This returns true when the path already exists or mkdir creates it. mkdir creates only
		// the last path segment.
		return (!directory.exists() && directory.mkdir()) || directory.exists();
	}
	
	/**
	 * Returns the parent of a view up until a certain level
	 * 
	 * @param view the view to start with
	 * @param level the number of levels to ascend
	 * @return the parent of the passed view at the specified level
	 */
	public static View getParentAtLevel(View view, int level) {
		for(int i = 0; i < level; i++) {
			// Level 0 returns the view itself. The level must stay below the root view, whose
			// parent is not a View.
			view = (View) view.getParent();
		}
		
		return view;
	}
	
	/**
	 * Spreads a list into a target class' array
	 * 
	 * @param list
	 * @param clazz
	 * @return
	 */
	public static <T> T[] spreadList(List<T> list, Class<T> clazz) {
		@SuppressWarnings("unchecked")
		final T[] array = (T[]) Array.newInstance(clazz, list.size());
		
		return list.toArray(array);
	}	
	
	/**
	 * Spreads a set into a target class' array
	 * 
	 * @param set
	 * @param clazz
	 * @return
	 */
	public static <T> T[] spreadSet(Set<T> set, Class<T> clazz) {
		@SuppressWarnings("unchecked")
		final T[] array = (T[]) Array.newInstance(clazz, set.size());
		
		return set.toArray(array);
	}
	
	/**
	 * Spreads a HashMap into its values' target class' array
	 * 
	 * @param hashMap
	 * @param clazz
	 * @return
	 */
	public static <S, T> T[] linkedHashMap2Array(HashMap<S, T> hashMap, Class<T> clazz) {
		@SuppressWarnings("unchecked")
		final T[] array = (T[]) Array.newInstance(clazz, hashMap.size());
		
		// The element order follows the map's iteration order, which is insertion order only for a
		// LinkedHashMap.
		return hashMap.values().toArray(array);
	}
	
	/**
	 * Spreads a HashMap into its values' target class' ArrayList
	 * 
	 * @param hashMap
	 * @param clazz
	 * @return
	 */
	public static <S, T> ArrayList<T> linkedHashMap2ArrayList(HashMap<S, T> hashMap, Class<T> clazz) {
		return new ArrayList<T> (hashMap.values());
	}
	
	/**
	 * Shows a modal error popup  
	 * 
	 * @param message
	 */
	public static void showErrorMessage(String message) {
		showErrorMessage(message, null);
	};
	
	/**
	 * Shows a modal error popup  
	 * 
	 * @param message
	 * @param callback
	 */
	public static void showErrorMessage(String message, BaseActivity.ErrorPopupCallback callback) {
		BaseActivity baseActivity = App.getCurrentActivity();
		
		// Do nothing if there is no current activity
		if(baseActivity == null) {
			return;
		}
		
		baseActivity.showError(L10N.getTarget("messages/lbl_error"), message, callback);
	}
	
	/**
	 * Checks if a passed pointer is not <code>null</code> in every single variable argument
	 * 
	 * @param variables one or more variables to check
	 * @return <code>true</code> if no parameter is <code>null</code>
	 */
	public static boolean eachNotNull(Object... variables) {
		for(Object object : variables) {
			if(object == null) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Hashes one or more strings with SHA-1
	 * 
	 * @param algorithm not used, SHA-1 is always applied
	 * @param strings however many strings to be hashed
	 * 
	 * @return the hashed string or <code>null</code> if SHA-1 is not supported by the device
	 */
	public static String hashWith(String algorithm, String... strings) {
		// The strings are joined with no separator, so ("ab", "c") and ("a", "bc") produce the
		// same hash.
		StringBuilder hashledString = new StringBuilder();
		
		for(String stringToHash : strings) {
			hashledString.append(stringToHash);
		}
		
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA-1");
			
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			byte[] messageDigest = digest.digest(hashledString.toString().getBytes());
			
			StringBuilder hexString = new StringBuilder();
			for(byte hashedByte : messageDigest) {
				// "%02x" keeps a leading zero for bytes below 0x10 and prints negative bytes as
				// two unsigned hex digits, so SHA-1 always yields 40 characters.
				hexString.append(String.format("%02x", hashedByte));
			}
			
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.d(TAG, "Hashing error: " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Prettifies an XML formatted String
	 * 
	 * @param xmlString
	 * @param indent
	 * @return
	 */
	public static String prettifyXML(String xmlString, int indent) {
		try {
			StreamSource xmlInput = new StreamSource(new StringReader(xmlString));
			StreamResult xmlOutput = new StreamResult(new StringWriter());
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// This property belongs to the Xalan-based transformer. INDENT alone adds line breaks
			// but does not control the indent width. Any failure returns null.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(indent));
			transformer.transform(xmlInput, xmlOutput);
			
			return xmlOutput.getWriter().toString();
		} catch (Exception e) {
			Log.e(TAG, "Error while transforming XML: " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Returns the current local time as a timestamp
	 * 
	 * @return the current local time as a timestamp
	 */
	public static long getCurrentLocalTime() {
		// These are epoch seconds, which do not depend on the time zone. The zone only matters
		// once the value is formatted.
		return System.currentTimeMillis() / 1000;
	}
	
	/**
	 * Returns a timestamp as local time string in specified format
	 * 
	 * @param timestamp the timestamp in seconds
	 * @param pattern the format to be returned in
	 * 
	 * @return the local time as string
	 */
	public static String getLocalTime(long timestamp, String pattern) {
		// SimpleDateFormat uses the device's default zone and locale. The seconds are scaled back
		// to milliseconds for Date.
		return new SimpleDateFormat(pattern).format(new Date(timestamp * 1000));
	}
	
	/**
	 * Returns {@link Utilities#getTodaysStart()} plus 24hrs 
	 * 
	 * @return tomorrow's day's start
	 */
	public static long getTomorrowsStart() {
		return getTodaysStart() + (24 * 60 * 60);
	}
	
	/**
	 * Returns the current timestamp, used as today's reference in local time
	 * 
	 * @return the current timestamp in seconds
	 */
	public static long getTodaysStart() {
		// This returns the current moment in seconds, not midnight. Day boundaries only appear
		// where callers format the value with a date-only or fixed-time pattern.
		return System.currentTimeMillis() / 1000;
	}
	
	/**
	 * Returns the day's label in past; to be combined with {@link Day.getDayNumber()} passed
	 * 
	 * @param daysInPast a number describing the day in the past
	 * @return the day's proper label 
	 */
	public static String getDayLabelInPast(int daysInPast) {
		// The 1000L literal keeps the multiplication in long. daysInPast 1 labels today, 0
		// yesterday and -1 two days back, formatted as "dd.MM.".
		final long oneDay = 60 * 60 * 24 * 1000L;

		long theDay = (oneDay * (daysInPast - 1));
		return Utilities.formatTime(System.currentTimeMillis() / 1000 + theDay / 1000, "dd.MM.");
	}
	
	/**
	 * Returns this day's {@link Day}
	 * 
	 * @return today's day
	 */
	public static Day getTodaysDay() {
		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
		return Day.byDayNumber(calendar.get(Calendar.DAY_OF_WEEK));
	}
	
	/**
	 * Returns timestamp in UTC formatted as string 
	 * 
	 * @param timestamp the UTC timestamp
	 * @param pattern format to be returned in
	 * @return the UTC timestamp in the according format
	 */
	public static String getUTCTime(long timestamp, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// The UTC zone makes the output the same on every device, whatever its time zone.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(timestamp * 1000));
	}
	
	/**
	 * Formats a timestamp
	 * 
	 * @param timestamp the timestamp to be formatted
	 * @param pattern the format to be returned in
	 * 
	 * @return the formatted time as string
	 */
	public static String formatTime(long timestamp, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(timestamp * 1000));
	}

	/**
	 * Parses a webserver response's 'Date' header field to UTC time for
	 * comparison to system time
	 * 
	 * @param dateString the webserver's time
	 * @return the timestamp of the server in seconds or -1 if there was an error parsing the webserver time
	 */
	public static long getUTCTime(String dateString) {
		// This is the HTTP Date header layout. Locale.US is needed so English day and month names
		// parse on any device language.
		final String format = "EEE, dd MMM yyyy HH:mm:ss zzz";
		
		DateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
		
		Date webserverTimeAndDate = null;
		try {
			webserverTimeAndDate = dateFormat.parse(dateString);
		} catch (ParseException e) {
			Log.e(TAG, "Error parsing web server timestamp: " + e.toString());
			
			return -1;
		}
		
		return webserverTimeAndDate.getTime() / 1000;
	}

	/**
	 * Parses a string timestamp into a timestamp value
	 * 
	 * @param value the time to be parsed
	 * @param format the time's format
	 * 
	 * @return the timestamp in milliseconds as long value; 0 if time could not be parsed
	 */
	public static long getTime(String value, String format) {
		Date date = getDate(value, format);
		// Unlike the other helpers, this returns milliseconds, not seconds.
		return date == null ? 0 : date.getTime();
	}

	/**
	 * Parses a string date into a date value
	 * 
	 * @param value the date to be parsed
	 * @param format the dates format
	 * @return the Date as Date value; null if date could not be parsed
	 */
	public static Date getDate(String value, String format) {
		DateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
		
		Date date = null;
		try {
			date = dateFormat.parse(value);
		} catch (ParseException e) {
			Log.e(TAG, "Error parsing timestamp: " + e.toString());
			return null;
		}
		
		return date;
	}
	
	/**
	 * Returns the current local time as string in specified format
	 * 
	 * @param format the time's format
	 * @return the current local time as string
	 */
	public static String getCurrentTime(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(System.currentTimeMillis()));
	}
	
	/**
	 * Calculates and returns the scaled font size equivalent 
	 * of the default text size of a {@link TextPaint}
	 * 
	 * @param context the context from which DisplayMetrics are to be retrieved
	 * 
	 * @return the scaled representation of the system's default text size
	 */
	public static int getDefaultTextSize(Context context) {
		TextPaint textPaint = new TextPaint(); 

		// The TextPaint default size is in pixels; dividing by scaledDensity converts it to sp.
		// For example, 12 px at scaledDensity 2.0 gives 6.
		return Math.round(textPaint.getTextSize() / context.getResources().getDisplayMetrics().scaledDensity);
	}
	
	/**
	 * Returns the color identified by a certain color resource
	 * 
	 * @param resourceId the color's resource id 
	 * @return the color as int
	 */
	public static int colorFromResource(int resourceId) {
		return App.getContext().getResources().getColor(resourceId);
	}
	
	/**
	 * Converts an int-typed color into a formatted hex string
	 * 
	 * @param color the color to be transformed
	 * @return the color as pure hex string
	 */
	public static String color2hex(int color) {
		// The mask drops the alpha byte, so 0x80FF0000 becomes "#FF0000".
		return String.format("#%06X", 0xFFFFFF & color);
	}
	
	/**
	 * Calculates the difference view and another view's top offset
	 * 
	 * @param currentView the currentView
	 * @param someOlderView another view in a currentView's parenting hierarchy
	 * @return the currentViews top offset relative old another view's top offset as int 
	 */
	public static int getTopOffset(View currentView, View someOlderView) {
		Rect offsetViewBounds = new Rect();
		Rect parentViewBounds = new Rect();
		someOlderView.getGlobalVisibleRect(offsetViewBounds);
		currentView.getGlobalVisibleRect(parentViewBounds);
		
		// Both tops come from the visible global rectangles. The result is positive when
		// currentView lies below someOlderView.
		return parentViewBounds.top - offsetViewBounds.top;
	}
	
	/**
	 * Capitalizes the first letter of a string
	 * 
	 * @param string the string to be capitalized
	 * @return the capitalized string
	 */
	public static String capitilizeFirstLetter(String string) {
		int strLength = string.length();
        if (strLength == 0) {
            return string;
        }
        
        // The rest of the string is lowercased too, so "hELLO" becomes "Hello".
        String lowerCaseString = string.toLowerCase();
        return lowerCaseString.substring(0,1).toUpperCase() + lowerCaseString.substring(1, strLength);
	}
	
	/**
	 * Returns the installed SQLite version
	 * 
	 * @return the version as {@link SoftwareVersion}
	 */
	public static SoftwareVersion getSQLiteVersion() {
		String sqliteVersion = "";
		
		// An in-memory database is used, so nothing is written to disk.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(":memory:", null);       
        Cursor cursor = db.rawQuery("select sqlite_version() AS sqlite_version", null);

        while(cursor.moveToNext()){
        	sqliteVersion += cursor.getString(0); // Only one 
        }
        
        db.close();
        
        return new SoftwareVersion(sqliteVersion);
	}
	
	/**
	 * Returns a reference to a class' method
	 * 
	 * @param clazz the class to retrieve method from
	 * @param name the method name
	 * @return a reference to the method or null if the method was not found in the passed class
	 */
	public static Method getStaticMethod(Class<?> clazz, String name) {
		// Only methods declared by clazz itself are searched, with no check on parameters or the
		// static modifier. Overloads with the same name return whichever comes first.
		for(Method method : clazz.getDeclaredMethods()) {
			if(method.getName().equals(name)) {
				return method;
			}
		}
		
		return null;
	}

  /**
	 * Retrieves a field's type
	 * 
	 * @param clazz the class containing the class field
	 * @param name the class field's name 
	 * @param defaultResult a default result, if field could not be retrieved
	 * @return the class field's type in Class.ClassName format or values passed by defaultResult
	 */
	public static String getFieldType(Class<?> clazz, String name, String defaultResult) {
 		String fieldType;
 		
 		try {
 		  // getName returns the binary name, such as "java.lang.String", or "int" for primitives.
 		  fieldType = clazz.getDeclaredField(name).getType().getName();
 		} catch (NoSuchFieldException e) {
 			Log.e(TAG, e.toString());
 			
 			fieldType = defaultResult;
 		}
 		
 		return fieldType;
	}
	
	/**
	 * Retrieves a static string-typed class field's value at runtime
	 * 
	 * @param clazz class to retrieve field from
	 * @param name the field's name 
	 * @param defaultResult a default result, if field could not be retrieved or is not a string
	 * @return the class field's value
	 */
	public static Object getFieldValue(Class<?> clazz, String name, String defaultResult) {
 		Object value;
 		
 		try {
 		  // get(null) only reads static fields. A non-String value fails the cast, and a missing
 		  // or inaccessible field also fails; every failure returns defaultResult.
 		  value = (String) clazz.getDeclaredField(name).get(null);
 		} catch (Exception e) {
 			Log.e(TAG, e.toString());
 			
 			value = defaultResult;
 		}
 		
 		return value;
	}
	
	/**
	 * Returns a value associated with a key or a default value if the key is not associated with a value
	 * 
	 * @param map the map to be searched
	 * @param key the key identifying the value to be retrieved
	 * @param defaultValue the default value to be returned, if key is not associated with a value
	 * @return
	 */
	public static <S, T> T getWithDefault(HashMap<S, T> map, Object key, T defaultValue) {		
		T target = map.get(key);
		
		// A key mapped to null also yields the default.
		if(target == null) {
			target = defaultValue;
		}
		
		return target;
	}
	
	/**
	 * Returns a value associated with a key or a default value if the key is not associated with a value
	 * 
	 * @param map the map to be searched
	 * @param key the key identifying the value to be retrieved
	 * @param defaultKeyIndex the index of the default key
	 * @return
	 */
	public static <S, T> T getWithDefault(HashMap<S, T> map, Object key, int defaultKeyIndex) {		
		// The default key is chosen by its position in keySet iteration order, which is only
		// stable for a LinkedHashMap. An out-of-range index falls back to 0. The map must not be
		// empty when the key is missing, because keys[0] is read in that case.
		Object[] keys = map.keySet().toArray();
		if(defaultKeyIndex < 0 || defaultKeyIndex >= keys.length) {
			defaultKeyIndex = 0;
		}
		
		T target = map.get(key);
		
		if(target == null) {
			target = map.get(keys[defaultKeyIndex]);
		}
		
		return target;
	}
	
	/**
	 * Returns a value associated with a key or the value of the first key if the key is not associated with a value
	 * 
	 * @param map the map to be searched
	 * @param key the key identifying the value to be retrieved
	 * @return
	 */
	public static <S, T> T getWithFirstDefault(HashMap<S, T> map, Object key) {		
		return getWithDefault(map, key, 0);
	}
	
	/**
	 * Returns the location of the internal storage
	 * 
	 * @return storage path as string
	 */
	public static String getInternalStorage() {
		Process process;
		try {
			// The first mount line containing "fuse" is used. Its second space-separated field is
			// taken as the mount point.
			process = Runtime.getRuntime().exec("mount");
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			
			return null;
		}
		
		BufferedReader reader = new BufferedReader (new InputStreamReader(process.getInputStream()));;
		String line;
		
		try {
			while ((line = reader.readLine()) != null) {
				if (line.contains("fuse")) {
					String[] lines = line.split(" ");
					
					if(lines != null && lines.length > 1) {
						return lines[1];
	        }
	    	}
	    }
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			
			return null;
		}
		
		return null;
	}
	
	/**
	 * Executes a command on a device's shell and returns its output
	 * 
	 * @param command the shell command
	 * @return the command's output
	 */
	public static ArrayList<String> executeCommand(String command) {
		Process process;
		try {
			// Runtime.exec splits the command on whitespace and runs it without a shell, so pipes
			// and redirection are not interpreted. Only standard output is collected, and any
			// failure returns null.
			process = Runtime.getRuntime().exec(command);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			
			return null;
		}
		
		BufferedReader reader = new BufferedReader (new InputStreamReader(process.getInputStream()));;
		String line;
		
		ArrayList<String> lines = new ArrayList<String>();
		
		try {
			while ((line = reader.readLine()) != null) {
				lines.add(line);
	    }
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			
			return null;
		}
		
		return lines;
	}
	
	/**
	 * Retrieves a system property
	 * 
	 * @param property the property to be retrieved
	 * @return the property as string; will return <code>null</code> if property could not be retrieved
	 */
	public static String getSystemProperty(String property) {
		try {
			@SuppressWarnings("rawtypes")
			Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
			@SuppressWarnings("unchecked")
			Method get = systemPropertiesClass.getMethod("get", String.class);
			
			// get is static, so the receiver passed to invoke is ignored.
			return (String) get.invoke(systemPropertiesClass, property);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		
		ArrayList<String> propList = executeCommand("getprop " + property);
		
		return propList == null ? null : propList.get(0);
	}
	
	/**
	 * Returns the kernel version from the first line of /proc/version
	 * 
	 * @return the kernel version or <code>null</code> if it could not be read
	 */
	public static String getKernelVersion() {
		ArrayList<String> kernelVersion = executeCommand("cat /proc/version");
		
		if(kernelVersion == null || kernelVersion.size() == 0) {
			return null;
		}
		
		String kernelVersionString = kernelVersion.get(0);
		
		// This keeps the text before the space preceding the first "(": "Linux version 3.4.0 (x)"
		// becomes "Linux version 3.4.0".
		return kernelVersionString.substring(0, kernelVersionString.indexOf("(") - 1);
	}

	/**
	 * Sets tomorrow's start 
	 * 	 
	 * @param tomorrowsStart tomorrow's start
	 */
	public static void setTomorrowsStart(String tomorrowsStart) {
		Utilities.tomorrowsStart = tomorrowsStart;
	}

	// ArrayList of currently running PictureTasks
	private static ArrayList<PictureTask> pictureTasks = new ArrayList<PictureTask>();

	/**
	 * Hides a {@link ViewGroup} by shrinking it to one pixel
	 * 
	 * @param viewGroup the viewGroup to be hidden
	 */
	public static void hideViewGroup(ViewGroup viewGroup) {
		android.view.ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
		
		// A size of 1×1 keeps the view in the layout, unlike GONE. requestLayout is needed because
		// changing the params in place does not trigger a layout pass.
		layoutParams.height = 1;
		layoutParams.width = 1;
		viewGroup.requestLayout();
	}
	
	/**
	 * Shows a hidden {@link ViewGroup}
	 * 
	 * @param viewGroup the viewGroup to be shown
	 */
	public static void showViewGroup(ViewGroup viewGroup) {
		android.view.ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
		
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		viewGroup.requestLayout();
	}
	
	/**
	 * Assertion if string-typed rating is allowed
	 * 
	 * @param userRating the user rating; read from storage if <code>null</code>
	 * @param rating the rating to be compared to the user rating
	 * @return <code>true</code> if rating is allowed, <code>false</code> otherwise
	 */
	public static boolean allowRating(String userRating, String rating) {
		// With parental control off, a PIN entered or the rating18 flag set, every rating is
		// allowed without reading storage.
		if(!App.isParentalActive() || JustData.isPinEntered() || JustData.rating18) {
			return true;
		}
		
		if(userRating == null) {
			// A null userRating is loaded from storage and also written into JustData, so later
			// calls can pass JustData.getRating().
			userRating = App.getStorage().readString("userRating", "");
			JustData.setRating(userRating);
		}
		
		// A missing content rating or an empty user rating allows everything.
		if(rating == null || rating.equals("") || "".equals(userRating)) {
			return true;
		}
		
		try {
			// A rating is a number followed by one suffix character, which is dropped, so "12a" is
			// read as 12. A single-character value is parsed as it stands. Unparsable values allow
			// the content.
			int userRatingInt = Integer.parseInt(
					userRating.length() > 1 ? userRating.substring(0, userRating.length() - 1) : userRating);
			int ratingInt = Integer.parseInt(
					rating.length() > 1 ? rating.substring(0, rating.length() - 1) : rating);
				
			return userRatingInt >= ratingInt;
		} catch(NumberFormatException e) {
			return true;
		}		
	}
	
	/**
	 * Checks if object should be hidden based on the set preferences
	 * 
	 * @return <code>true</code> if object is to be hidden, <code>false</code> otherwise
	 */
	public static boolean hide(String rating) {
		if(!JustData.hidePrograms()) {
			return false;
		}
		
		return !allowRating(JustData.getRating(), rating) && JustData.hidePrograms();
	}
	
	
	/**
	 * Returns the {@link ParentState}
	 * 
	 * @return the state
	 */
	public static ParentState getStateForRating(String rating) {
		if(!App.isParentalActive() || JustData.isPinEntered()) {
			return ParentState.VISIBLE;
		}
		
		if(allowRating(JustData.getRating(), rating)) {
			return ParentState.VISIBLE;
		}
		
		if(JustData.hidePrograms()) {
			return ParentState.HIDDEN;
		}
		
		return ParentState.LOCKED;
	}
	
	/**
	 * Returns the {@link ParentState}
	 * 
	 * @return the state
	 */
	public static ParentState getStateForRatingInt(int rating) {
		if(!App.isParentalActive() || JustData.isPinEntered()) {
			return ParentState.VISIBLE;
		}
		
		if(JustData.getRatingInt() >= rating) {
			return ParentState.VISIBLE;
		}
		
		if(JustData.hidePrograms()) {
			return ParentState.HIDDEN;
		}
		
		// The stored flag defaults to true here, so a missing value keeps locking on. It is
		// checked only after hidePrograms.
		if(App.getStorage().readBoolean("parentalControlOn", true) == false) {
			return ParentState.VISIBLE;
		}
		
		return ParentState.LOCKED;
	}
	
	/**
	 * Returns the {@link ParentState}
	 * 
	 * @return the state
	 */
	public static ParentState getStateForRatings(String rating0, String rating) {
		if(!App.isParentalActive() || JustData.isPinEntered()) {
			return ParentState.VISIBLE;
		}
		
		String userRating = JustData.getRating();
		
		// Both ratings have to be allowed for the item to stay visible.
		boolean rating0Allowed =  allowRating(userRating, rating0);
		boolean ratingAllowed = allowRating(userRating, rating);

		if(rating0Allowed && ratingAllowed) {
			return ParentState.VISIBLE;
		}
		
		if(JustData.hidePrograms()) {
			return ParentState.HIDDEN;
		}
		
		return ParentState.LOCKED;
	}
	
	/**
	 * Returns the {@link ParentState}
	 * 
	 * @return the state
	 */
	public static ParentState getStateForRatingsInt(int rating0, int rating) {
		if(!App.isParentalActive()) {
			return ParentState.VISIBLE;
		}
		
		// This flag defaults to false, so a missing value makes everything visible, and it is
		// checked before the PIN.
		if(App.getStorage().readBoolean("parentalControlOn", false) == false) {
			return ParentState.VISIBLE;
		}
		
		if(JustData.isPinEntered()) {
			return ParentState.VISIBLE;
		}
		
		if(JustData.getRatingInt() >= rating0 && JustData.getRatingInt() >= rating) {
			return ParentState.VISIBLE;
		}
		
		if(JustData.hidePrograms()) {
			return ParentState.HIDDEN;
		}
		
		return ParentState.LOCKED;
	}
	
	/**
	 * Checks if age should be displayed on program cell or epg info
	 * @return <code>true</code> if age is to be shown, <code>false</code> otherwise
	 */
	public static boolean showRating(String rating) {
		if(rating == null || "".equals(rating)) {
			return false;
		}
		
		try {
			// A one-character rating leaves an empty substring, which fails to parse and yields
			// false. A number of 0 also hides the age.
			int minimumAge = Integer.parseInt(rating.substring(0, rating.length() - 1));
			
			return minimumAge > 0;
		} catch(NumberFormatException e) {
			return false;
		}
	}
	
	/**
	 * Returns the logo size for {@link ProgrammeDetailsView}
	 * @return the size in dp
	 */
	public static int getLogoSize() {
		// Sizes are in dp. The larger size is used when there is no current activity.
		if(App.getCurrentActivity() == null) {
			return 90;
		}
		
		if(App.getCurrentActivity().getDensity() == ScreenInfo.Density.DENSITY_XHIGH || App.getCurrentActivity().getDensity() == ScreenInfo.Density.DENSITY_XXHIGH) {
			return 90;
		}
		
		return 56;
	}
	
	/**
	 * Returns the logo size for a list cell in TV list or program list
	 * @return the size in dp
	 */
	public static int getListLogoSize() {
		if(App.getCurrentActivity() == null) {
			return 170;
		}
		
		if(App.getCurrentActivity().getDensity() == ScreenInfo.Density.DENSITY_XHIGH || App.getCurrentActivity().getDensity() == ScreenInfo.Density.DENSITY_XXHIGH) {
			return 170;
		}
		
		return 78;
	}
	
	/**
	 * Returns the first programme item that is currently on, taking time offset into account
	 * @param channel
	 * @param offset
	 * @return the first programme that is visible
	 */
	public static ProgrammeItem getFirstProgrammeItem(Channel channel, long offset) {
		// The offset in seconds moves "now" into the past for time-shifted viewing. An item counts
		// as current when start <= now < stop. Search order follows the map's iteration order.
		long now = System.currentTimeMillis() / 1000 - offset;
		
		for(SafeList<ProgrammeItem> programmeItemList : channel.programmesMap.values()) {
			for(ProgrammeItem programmeItem : programmeItemList) {
				if(programmeItem.stop > now && programmeItem.start <= now) {
					return programmeItem;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the first programme item that is currently on
	 * @param channelDbId the channel's id in database
	 * @return the first programme that is visible
	 */
	public static ProgrammeItem getFirstProgrammeItem(long channelDbId) {
		Channel channel = EPGData.channelMap.get(channelDbId);
		
		if(channel == null) {
			return null;
		}
		
		long now = System.currentTimeMillis() / 1000;
		
		for(SafeList<ProgrammeItem> programmeItemList : channel.programmesMap.values()) {
			for(ProgrammeItem programmeItem : programmeItemList) {
				if(programmeItem.stop > now && programmeItem.start <= now) {
					return programmeItem;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the programme following the one currently on, taking time offset into account
	 * @param reference
	 * @param offset
	 * @return a {@link ProgrammeItem} or null
	 */
	public static ProgrammeItem getNextProgramme(ProgrammeItem reference, long offset) {
		ProgrammeItem programmeItem = null;
		if(reference != null) {
		LinkedHashMap<Day, SafeList<ProgrammeItem>> programmes = reference.channel.programmesMap;
		
		long now = System.currentTimeMillis() / 1000 - offset;
		
		// The outer loop keeps running after a match, so a match on a later Day overwrites an
		// earlier one. Every Day value must map to a non-null list. When the current programme is
		// last in its list, the current programme itself is returned.
		for(Day day : Day.values()) {
			SafeList<ProgrammeItem> programmeItems = programmes.get(day);
			
			for(int i = 0; i < programmeItems.size(); i++) {
				ProgrammeItem candidate = programmeItems.get(i);
				
				if(candidate.stop > now && candidate.start <= now) {
					programmeItem = 
							i == programmeItems.size() - 1 ?
							programmeItems.get(programmeItems.size() - 1) :
							programmeItems.get(i + 1);
					
					break;
				}
			}
		}
		}
		return programmeItem;
	}
	
	/**
	 * Returns the programme preceding the one currently on, taking time offset into account
	 * @param reference
	 * @param offset
	 * @return a {@link ProgrammeItem} or null
	 */
	public static ProgrammeItem getPreviousProgramme(ProgrammeItem reference, long offset) {
		ProgrammeItem programmeItem = null;
		if(reference != null) {
			LinkedHashMap<Day, SafeList<ProgrammeItem>> programmes = reference.channel.programmesMap;
			
			long now = System.currentTimeMillis() / 1000 - offset;
			
			for(Day day : Day.values()) {
				// Unlike getNextProgramme, this stops at the first Day holding a match. When the
				// match is first in its list, that item itself is returned.
				if(programmeItem != null) {
					break;
				}
				
				SafeList<ProgrammeItem> programmeItems = programmes.get(day);
				
				for(int i = 0; i < programmeItems.size(); i++) {
					ProgrammeItem candidate = programmeItems.get(i);
					
					if(candidate.stop > now && candidate.start <= now) {
						programmeItem = 
								i > 0 ?
										programmeItems.get(i - 1) :
										programmeItems.get(0);
						
						break;
					}
				}
			}
		}
		return programmeItem;
	}
	
	/**
	 * Returns the first programme item that is currently on
	 * @param programmeItems
	 * @return the first programme that is currently on
	 */
	public static ProgrammeItem getFirstProgrammeItem(SafeList<ProgrammeItem> programmeItems) {
		long now = System.currentTimeMillis() / 1000;
		
		for(ProgrammeItem programmeItem : programmeItems) {
			if(programmeItem.stop > now && programmeItem.start <= now) {
				return programmeItem;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the programme item that is currently on
	 * @param list
	 * @return the programme that is currently on
	 */
	public static ProgrammeItem getLastProgrammeItem(SafeList<ProgrammeItem> list) {		
		long now = System.currentTimeMillis() / 1000;
		
		for(ProgrammeItem programmeItem : list) {
			if(programmeItem.stop > now && programmeItem.start <= now) {
				return programmeItem;
			}
		}
		
		return null;
	}
	
	/**
	 * Tries to retrieve the {@link ProgrammeItem} CatchupResponse relates to
	 * @param programmesMap the map of programme items
	 * @param catchupResponse the server response
	 * @return the programme item that was currently watched/loaded
	 */
	public static synchronized ProgrammeItem getCatchupProgrammeItem(
			LinkedHashMap<Day, SafeList<ProgrammeItem>> programmesMap, 
			CatchupResponse catchupResponse) {
		
		for(Day day : programmesMap.keySet()) {
			for(ProgrammeItem programmeItem : programmesMap.get(day)) {
				// The catchup item is matched on its exact start and stop seconds.
				if(programmeItem.stop == catchupResponse.catchup.getStopLong() &&
						programmeItem.start == catchupResponse.catchup.getStartLong()) {
					return programmeItem;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the {@link Day} of a {@link ProgrammeItem} used in catchup
	 * @param programmesMap the map of programme items
	 * @param catchupProgrammeItem the item that was requested to be played
	 * @return the day as a {@link Day} enum
	 */
	public static Day getDayOfCatchupProgrammeItem(
			LinkedHashMap<Day, SafeList<ProgrammeItem>> programmesMap, 
			ProgrammeItem catchupProgrammeItem){
		for(Day day : programmesMap.keySet()) {
			for(ProgrammeItem programmeItem : programmesMap.get(day)) {
				// The item's identity is its dbId.
				if(catchupProgrammeItem.dbId == programmeItem.dbId) {
					return day;
				}
			}
		}
		return null;
	}
	
	/**
	 * Queries system for a drawable's id and returns it
	 * 
	 * @param context the current context
	 * @param name the drawable's resource identifier
	 * @return the drawable's id
	 */
	public static int getDrawableId(Context context, String name) {
	  if(TextUtils.isEmpty(name)) {
	    return 0;
	  }
	  
		// Resource names allow only lowercase letters, digits and underscores, so the listed
		// letters and separators are mapped. getIdentifier returns 0 when nothing matches.
		name = name.replace("ž", "z");
		name = name.replace("ć", "c");
		name = name.replace("č", "c");
		name = name.replace("đ", "d");
		name = name.replace(" ", "_");
		name = name.replace("-", "_");
		
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());  
	}
	
	public static void addPictureTask(PictureTask pictureTask) {
		addPictureTask(pictureTask, false);
	}
	
	public static void addPictureTask(PictureTask pictureTask, boolean doubleLimit) {
		if(pictureTasks == null) {
			pictureTasks = new ArrayList<PictureTask>();
		}
		
		// Tasks are de-duplicated by targetUrl. A task with a null targetUrl never matches an
		// existing one.
		for(PictureTask task : pictureTasks) {
			if(task.targetUrl != null && task.targetUrl.equals(pictureTask.targetUrl)) {
				return;
			}
		}
		
		pictureTasks.add(pictureTask);
		// The cap defaults to 12 and the R.integer.pictureTasks resource can override it;
		// doubleLimit doubles whichever value applies.
		int taskCap = 12;
		try {
			if(App.getCurrentActivity() != null) {
				taskCap = App.getCurrentActivity().getResources().getInteger(R.integer.pictureTasks);
			}
		} catch(Exception e) {
			// keep the default cap
		}
		
		int maxPictureTasks = doubleLimit ? taskCap * 2 : taskCap;
		// Only the oldest task, at index 0, is evicted per call. It is first removed from
		// UrlImageViewHelper's private pending-download table through reflection, so that its URL
		// no longer counts as pending, and then it is cancelled.
		if(pictureTasks.size() > maxPictureTasks) {
			try
	    {
				Field aField = UrlImageViewHelper.class.getDeclaredField("mPendingDownloads");
			  aField.setAccessible(true);
				Hashtable<?, ?> aPrivateStringMap = (Hashtable<?, ?>) aField.get(null);
			  aPrivateStringMap.remove(pictureTasks.get(0).targetUrl);
			}
	    catch (NoSuchFieldException e)
	    {
	      e.printStackTrace();
	    }
		  catch (IllegalAccessException e)
		  {
		    e.printStackTrace();
		  }
			
			pictureTasks.get(0).cancelAsyncOperation();
			pictureTasks.remove(0);
		}
	}
	
	public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) 
    context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    // getActiveNetworkInfo returns null when there is no default network.
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
}
	
	public static class EPGImage  {
		public static int EPG_ID =1;
		public static int VIDEO_ID = 0;
		
		private static String getId(int type, long id) {
		  // A type other than VIDEO_ID or EPG_ID leaves the id segment empty.
		  if(type == VIDEO_ID) {
		    return "video_id/" + id;
		  } else if(type == EPG_ID) {
		    return "epg_program_id/" + id;
		  }
		  
		  return "";
		}
		
		public static String getResizableImage(String posterUrl, int type, long id, String size) {
		  final String selector = "/client_api.php/image/transform/";
    	// posterUrl must contain "/uploads". With EPG_ID and id 42, "<base>/uploads/a.jpg" becomes
    	// "<base>/client_api.php/image/transform/epg_program_id/42".
    	int index = posterUrl.indexOf("/uploads");
		  String image = "";
		  
		  image = posterUrl.substring(0, index) + selector;
		  
		  image += getId(type, id);
		  
		  return image;
		}
	}
}
