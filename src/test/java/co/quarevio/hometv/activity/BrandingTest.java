package co.quarevio.hometv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.view.View;
import android.widget.ImageView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrandingTest {
    @Test
    public void theOperatorsLogoAndColoursDressTheApp() {
        Host host = new Host(false);
        host.server.reset();
        LoginActivity login = host.launch().runUntil(LoginActivity.class, 20000);
        // Polls in 50 ms steps, at most 200 of them (ten seconds), until a session id exists, then
        // runs one more second before checking.
        for (int i = 0; i < 200 && AppData.sessionId == null; i++) {
            host.run(50);
        }
        host.run(1000);

        // the logo that identify's branding names is fetched and replaces the packaged one (1 x 1) on the login screen
        ImageView logo = login.findViewById(R.id.logo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertTrue(host.server.requests().toString(), host.server.requests().contains("GET /uploads/branding/logo.png"));
        // A width of 16 rather than 1 shows that the fetched bitmap was installed, not merely
        // requested.
        assertEquals(16, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());

        // the menu takes the login's menu background, and its buttons the active and inactive colours
        Activity home = host.login("demo", "demo123", "1001");
        // The recorded screens become the failure message if login never reaches home.
        assertNotNull(host.screens.toString(), home);
        View menu = home.findViewById(R.id.main_menu);
        // The colour is checked on the menu's parent background, not on the menu view itself.
        ColorDrawable bar = (ColorDrawable) ((View) menu.getParent()).getBackground();
        assertEquals(Color.parseColor("#212121"), bar.getColor());
        // The button drawable is a state container; its first child is checked for the active tint
        // and its second for the inactive tint, both SRC_IN.
        Drawable[] states = ((DrawableContainer.DrawableContainerState) ((ImageView) menu.findViewById(
                R.id.ivHomeMenuBtn)).getDrawable().getConstantState()).getChildren();
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#1E88E5"), PorterDuff.Mode.SRC_IN),
                states[0].getColorFilter());
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#9E9E9E"), PorterDuff.Mode.SRC_IN),
                states[1].getColorFilter());
    }
}
