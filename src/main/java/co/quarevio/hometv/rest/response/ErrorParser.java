/*
 * Pulls the error message text out of an XML body whose response root has an error element holding
 * a message as its first child.
 */
package co.quarevio.hometv.rest.response;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ErrorParser {
	public static String parse(String data) throws IOException, XmlPullParserException {
		InputStream inputStream = new ByteArrayInputStream(data.getBytes());
		try {
			XmlPullParser parser = Xml.newPullParser();

			// auto-detect the encoding from the stream
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(inputStream, null);
			parser.nextTag();
			// Throws XmlPullParserException when the root element is not named response.
			parser.require(XmlPullParser.START_TAG, null, "response");
			return parseErrorMessage(parser);
		} finally {
			inputStream.close();
		}
	}

	/**
	 * Expects the parser on the response start tag; <response><error><message>Bad
	 * id</message></error></response> yields "Bad id", while an empty error, a first child other
	 * than error, or an empty message yields null.
	 */
	private static String parseErrorMessage(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		if (!parser.getName().equals("error"))
			return null;
		parser.nextTag();
		if (parser.getEventType() == XmlPullParser.END_TAG)
			return null;
		parser.require(XmlPullParser.START_TAG, null, "message");
		String message = null;
		if (parser.next() == XmlPullParser.TEXT)
			message = parser.getText();
		return message;
	}
}
