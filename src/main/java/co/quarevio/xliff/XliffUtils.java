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

    private static String getSourceByRegex(String ch) {
        Matcher matcher = pattern.matcher(ch);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return ch;
    }

    private static String getSourceBySlice(String ch) {
        String brackets = "#{}";
        if (ch.startsWith(brackets.substring(0, 2)) &&
                ch.endsWith(brackets.substring(brackets.length() - 1))) {
            return ch.substring(2, ch.length() - 1);
        }
        return ch;
    }

    public static String getSource(String ch) {
        return getSourceBySlice(ch);
    }

    public static Xliff getTranslationsFrom(InputStream inputStream, File localXliffFile) {
        Serializer serializer = new Persister();
        try {
            FileOutputStream fos = new FileOutputStream(localXliffFile, false);
            byte b[] = new byte[1024];
            int a;
            while ((a = inputStream.read(b)) != -1) {
                fos.write(b, 0, a);
            }
            fos.close();
            inputStream.close();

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
