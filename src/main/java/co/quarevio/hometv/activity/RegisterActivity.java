/*
 * Shows a blank WebView as the whole screen; nothing is loaded into it here.
 */
package co.quarevio.hometv.activity;

import android.os.Bundle;
import android.webkit.WebView;

public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView web = new WebView(this);
        setContentView(web);
    }
}
