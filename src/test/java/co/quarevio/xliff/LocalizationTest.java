/*
 * Drives the whole app under Robolectric through two launches against the test host's server, to
 * check translations end to end. The first launch must fetch the translation file and record its
 * version. The second launch, after the kept file has been edited on disk, must translate from
 * that edited copy. What the two launches share is the app storage, the file in the app's files
 * folder and AppData's static fields.
 */
package co.quarevio.xliff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.LoginActivity;
import co.quarevio.hometv.application.App;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalizationTest {
    private static final String PROFILE = "settings_user/lbl_user_profile";

    @Test
    public void theServersTranslationsAreDownloadedOnceAndTranslateTheScreens() throws Exception {
        // a new installation: no translations kept yet
        Host host = new Host(false);
        host.server.reset();
        // The path where the app is expected to keep the fetched file; the test reads it later to
        // check it and to edit it.
        File stored = RuntimeEnvironment.getApplication().getFileStreamPath("translations.xlf");
        LoginActivity login = host.launch().runUntil(LoginActivity.class, 20000);
        // Polls in steps of host.run(50), at most 200 times, until a localization id is stored; if
        // none comes, the loop ends and the assertions below fail instead of hanging.
        for (int i = 0; i < 200 && App.getStorage().readString("localization-id", null) == null; i++) {
            host.run(50);
        }
        // Gives the app more time after the id appears, before anything is checked.
        host.run(200);

        // the file named by identify is kept with its version
        String version = App.getStorage().readString("localization-id", null);
        // The URL is the failure message, so a mismatch shows which file was named; for example,
        // version 7 needs a URL ending in /7.xml.
        assertTrue(AppData.localizationUrl, AppData.localizationUrl.endsWith("/" + version + ".xml"));
        assertTrue(stored.length() > 0);
        assertEquals("Profil korisnika", L10N.getTarget(PROFILE, "-"));
        // Inflating a layout checks that translations reach views built from XML, not only direct
        // getTarget calls.
        TextView cancel = login.getLayoutInflater().inflate(R.layout.popup_pin, null).findViewById(R.id.popup_cancel);
        assertEquals("Otkaži", cancel.getText());
        L10N.selectLanguage("en");
        assertEquals("User profile", L10N.getTarget(PROFILE, "-"));

        // the next start finds the same version: the kept copy is read, not downloaded again
        String text = new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8);
        // Changing the kept text marks the copy: if the next start downloaded the file again, the
        // server's Profil korisnika would come back and the last assertion would fail.
        Files.write(stored.toPath(), text.replace("Profil korisnika", "Moj profil").getBytes(StandardCharsets.UTF_8));
        // Cleared so that the loop below can tell when the second launch has set a session again.
        AppData.sessionId = null;
        host.launch().runUntil(LoginActivity.class, 20000);
        for (int i = 0; i < 200 && AppData.sessionId == null; i++) {
            host.run(50);
        }
        host.run(500);
        assertEquals("Moj profil", L10N.getTarget(PROFILE, "-"));
    }
}
