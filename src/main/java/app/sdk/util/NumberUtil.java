/*
 * Parses a decimal string and truncates toward zero: "12.9" gives 12 and "-3.7" gives -3.
 */
package app.sdk.util;

public class NumberUtil {
    public static int parseInt(String amount) {
        return (int) Double.parseDouble(amount);
    }
}
