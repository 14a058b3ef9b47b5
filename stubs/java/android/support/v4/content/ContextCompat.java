// Stands in for the support library's ContextCompat: support-v4 19.1.0 lacks getDrawable. It keeps the
// members of 19.1.0 that its own classes call (ActivityCompat extends it; TaskStackBuilder uses
// startActivities).
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

public class ContextCompat {
    public static boolean startActivities(Context context, Intent[] intents, Bundle options) {
        context.startActivities(intents, options);
        return true;
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
