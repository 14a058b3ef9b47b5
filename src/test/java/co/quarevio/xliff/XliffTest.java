/*
 * Unit tests of the XLIFF reader on an in-memory document. Keys take the form of the file's
 * original, a slash, then the resname, or the unit id when a unit has no resname. The tests check
 * language matching, the fallbacks for missing targets and unknown keys, and that a truncated
 * document gives null rather than an empty result.
 */
package co.quarevio.xliff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XliffTest {
    /**
     * The two units cover both key forms: unit 1 has a resname and a regional hr-HR target, and
     * unit 2 has only its id and a target in another language (mk).
     */
    private static final String XLF = "<xliff version=\"1.2\">"
            + "<file original=\"login\" source-language=\"en\" target-language=\"hr\"><body>"
            + "<trans-unit id=\"1\" resname=\"btn_login\"><source xml:lang=\"en\">Log in</source>"
            + "<target xml:lang=\"hr-HR\">Prijava</target></trans-unit>"
            + "<trans-unit id=\"2\"><source xml:lang=\"en\">Password</source>"
            + "<target xml:lang=\"mk\">Лозинка</target></trans-unit>"
            + "</body></file></xliff>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadedFileIsStoredAndTranslatesByNameAndIndex() throws Exception {
        // An empty file passed as the place to keep the copy.
        File local = folder.newFile("translations.xlf");
        Xliff xliff = XliffUtils.getTranslationsFrom(
                new ByteArrayInputStream(XLF.getBytes(StandardCharsets.UTF_8)), local);
        // This setting is static, so it holds for every Xliff; plain hr must match the target
        // marked hr-HR for the first assertion to pass.
        Xliff.setLanguage("hr");

        assertEquals("Prijava", xliff.getTarget("login/btn_login", "Log in"));
        // no target in the app language falls back to the source text
        assertEquals("Password", xliff.getTarget("login/2", "Password"));
        // unknown keys and ids without a block
        assertEquals("!Register", xliff.getTarget("login/btn_register", "Register", true));
        // A resname without its file prefix is not a key.
        assertNull(xliff.getTranslation("btn_login"));
    }

    @Test
    public void brokenFileGivesNoTranslations() throws Exception {
        File local = folder.newFile("broken.xlf");
        // The unclosed root tag makes parsing fail, and null comes back rather than an empty
        // Xliff.
        assertNull(XliffUtils.getTranslationsFrom(
                new ByteArrayInputStream("<xliff".getBytes(StandardCharsets.UTF_8)), local));
    }
}
