/*
 * Joins the text pieces into one string and colours piece i with colors[i], using consecutive
 * spans.
 */
package app.sdk.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class ColoredTextUtil {

    /**
     * colors may be shorter than text, which leaves the tail uncoloured, but not longer. Example:
     * text {"ab","cde"} with two colours gives spans [0,2) and [2,5).
     */
    public static void setColoredText(TextView textView, int[] colors, String[] text) {
        String coloredText = "";
        for (String s : text) {
            coloredText += s;
        }
        Spannable spannable = new SpannableString(coloredText);
        int index = 0;
        for (int i = 0; i < colors.length; i++) {
            spannable.setSpan(new ForegroundColorSpan(colors[i]), index, index + text[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index += text[i].length();
        }
        textView.setText(spannable);
    }
}
