/*
 * Installs a LayoutInflater.Factory2 that builds text-bearing widgets itself, so strings marked
 * with an l10n:resname attribute are translated at inflation time. For each matching tag it
 * creates the view by reflection. It records a ViewInfo with the view, source text, resname and
 * setter in the owning BaseActivity, and lets ViewInfo apply the translation. Returning null hands
 * creation back to the inflater, which happens for unmarked views and on any error.
 */
package co.quarevio.hometv;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.utilities.ViewInfo;
import co.quarevio.xliff.XliffUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class LocalizedLayoutInflater
{
    public static final String TAG = "LocalizedLayoutInflater";

    /**
     * Matched against the simple class name, so both "Button" and a qualified name ending in
     * ".Button" pass.
     */
    private static List<String> viewClasses = Arrays.asList("TextView", "TextField", "CheckBox", "Button", "EditText");

    private static LayoutInflater.Factory2 l10nFactory = new LayoutInflater.Factory2() {
        private String getSimpleName(String s) {
            int i = s.lastIndexOf(".");
            if (i==-1) return s;
            return s.substring(i+1);
        }
        @Override public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            if (!viewClasses.contains(getSimpleName(name))) {
                return null;
            }

            View view = null;
            boolean localizeView = false;
            try {
                // Unqualified tags such as "Button" start uppercase and are resolved in
                // android.widget; qualified names load as written.
                if (Character.isUpperCase(name.charAt(0))) {
                    name = "android.widget." + name;
                }
                // hoping all views we are interested in will have a constructor with (Context, AttributeSet)!
                Constructor<? extends View> inflateConstructor = Class.forName(name)
                        .asSubclass(View.class).getConstructor(Context.class, AttributeSet.class);
                view = inflateConstructor.newInstance(context, attrs);

                String text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");   // android:text
                String hint = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint");   // android:hint
                String resname = attrs.getAttributeValue("http://schemas.android.com/apk/localization", "resname"); // l10n:resname
                // Returning null discards the instance just built, and the inflater creates an
                // ordinary view for this tag instead.
                if (resname == null) return null; // we are only interested in marked strings
                String attr = "setText";
                // EditText views are localized through their hint rather than their text.
                if (view instanceof EditText) {
                    attr = "setHint";
                    text = hint;
                }
                String source = XliffUtils.getSource(text);

                Method setText = Class.forName(name).asSubclass(View.class).getMethod(attr, CharSequence.class); // public void setText (CharSequence text)
                ViewInfo info = new ViewInfo(view, source, resname, setText);

                // Only views inflated within a BaseActivity are registered with it.
                if (context instanceof BaseActivity) {
                    ((BaseActivity)context).addInfatedViewInfo(info);
                }

                // If ViewInfo reports no localization, null is returned and the inflater builds
                // its own view.
                localizeView = info.localizeView();
            } catch (Exception e) {
                Log.e(TAG, "Error creating localized view: " + e);
                return null;
            }

            return localizeView ? view : null;
        }
        @Override public View onCreateView(String name, Context context, AttributeSet attrs) {
            // just skip
            return null;
        }
    };

    public static LayoutInflater from(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        LayoutInflater.Factory2 f2 = inflater.getFactory2();
        // Equivalent to f2 != l10nFactory, so an inflater already carrying this factory is left
        // untouched.
        if (f2==null || f2!=l10nFactory) {
            inflater.setFactory2(l10nFactory);
        }
        return inflater;
    }
}
