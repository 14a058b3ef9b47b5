/*
 * Loads XLIFF files into the shared Xliff instance with the Simple XML Persister. One overload
 * first copies a stream to a local file and parses that file; the other parses an existing file.
 * Both return the filled Xliff, or log the error and return null on any failure. getSource strips
 * a whole-string #{…} wrapper from a text.
 */
package co.quarevio.xliff;

import android.util.Log;

import co.quarevio.xliff.xml.XliffDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public final class XliffUtils {
    public static final String TAG = "XliffUtils";
    private static Pattern pattern = Pattern.compile("#\\{(.*)\\}");

    private static String getSourceByRegex(String text) {
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return text;
    }

    private static String getSourceBySlice(String text) {
        String brackets = "#{}";
        // Only text that both starts with "#{" and ends with "}" is unwrapped, e.g. "#{title}"
        // gives "title"; anything else is returned unchanged.
        if (text.startsWith(brackets.substring(0, 2)) &&
                text.endsWith(brackets.substring(brackets.length() - 1))) {
            return text.substring(2, text.length() - 1);
        }
        return text;
    }

    public static String getSource(String text) {
        return getSourceBySlice(text);
    }

    public static Xliff getTranslationsFrom(InputStream inputStream, File localXliffFile) {
        Serializer serializer = new Persister();
        try {
            // Passing false truncates the file, so the previous cache is lost even if the copy or
            // the parse later fails.
            FileOutputStream fos = new FileOutputStream(localXliffFile, false);
            byte buffer[] = new byte[1024];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            inputStream.close();

            // Parses the file just written, so the cache on disk and the loaded translations come
            // from the same bytes.
            XliffDocument xliffDocument = serializer.read(XliffDocument.class, localXliffFile);
            return Xliff.setTranslations(xliffDocument);
        } catch (Exception e) {
            Log.e(TAG, "Error getting translations from input stream: " + e);
            return null;
        }
    }

    public static Xliff getTranslationsFrom(File xliffFile) {
        Serializer serializer = new Persister();
        try {
            XliffDocument xliffDocument = serializer.read(XliffDocument.class, xliffFile);
            return Xliff.setTranslations(xliffDocument);
        } catch (Exception e) {
            Log.e(TAG, "Error getting translations from input stream: " + e);
            return null;
        }
    }

    public static Xliff getTranslations() {
        return Xliff.getInstance();
    }
}
