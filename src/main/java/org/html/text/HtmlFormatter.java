package org.html.text;

import android.text.Html;

/**
 * Turns plain module info into styled text, keeping its line breaks.
 */
public final class HtmlFormatter {
    public static CharSequence format(String text) {
        return Html.fromHtml(text.replace("\n", "<br>"));
    }
}
