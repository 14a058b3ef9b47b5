// Stands in for the Facebook Android SDK's CallbackManager. No Facebook activity runs in this stand-in
// (LoginManager answers at once), so no activity result belongs to it.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
