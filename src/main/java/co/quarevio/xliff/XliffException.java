/*
 * Unchecked exception reporting that a default value differs from the XLIFF source value. Both
 * public factories build the same message, putting the first argument in the default-value slot
 * and the second in the source-value slot.
 */
package co.quarevio.xliff;

import java.text.MessageFormat;

public final class XliffException extends RuntimeException {
    XliffException(String detailMessage) {
        super(detailMessage);
    }

    private static String createMessage(String defaultValue, String sourceValue) {
        return MessageFormat.format(
                "Default value: \"{0}\" should match XLIFF source value: \"{1}\"",
                defaultValue,
                sourceValue
        );
    }

    public XliffException(String defaultValue, String sourceValue) {
        this(createMessage(defaultValue, sourceValue));
    }

    public static XliffException mismatchBetween(String source, String target) {
        return new XliffException(createMessage(source, target));
    }
}
