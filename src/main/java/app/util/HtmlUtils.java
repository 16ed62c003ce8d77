package app.util;

import java.util.regex.Pattern;

/**
 * Conversions between the HTML stored for a recording (summary, overview) and the HTML the rich
 * editor works on.
 */
public class HtmlUtils {

    private static final Pattern TAG = Pattern.compile("<[a-zA-Z/!][^>]*>");
    private static final Pattern EMPTY_DIV = Pattern.compile("<div>\\s*(<br\\s*/?>)?\\s*</div>", Pattern.CASE_INSENSITIVE);
    private static final Pattern DIV_OPEN = Pattern.compile("<div(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);
    private static final Pattern DIV_CLOSE = Pattern.compile("</div>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TRAILING_BR = Pattern.compile("(<br\\s*/?>\\s*)+$", Pattern.CASE_INSENSITIVE);

    /**
     * Stored content for the editor: null gives "", plain text (no tags) is escaped with one
     * paragraph per line, HTML is passed on with its line breaks between tags removed.
     */
    public static String toEditorHtml(String html) {
        if (html == null || html.trim().isEmpty()) {
            return "";
        }
        if (!TAG.matcher(html).find()) {
            StringBuilder out = new StringBuilder();
            for (String line : html.split("\r?\n")) {
                out.append("<p>").append(line.isEmpty() ? "<br>" : escape(line)).append("</p>");
            }
            return out.toString();
        }
        return html.replaceAll(">\\s*\r?\n\\s*<", "><").trim();
    }

    /**
     * The editor's HTML for storing: the lines a contenteditable element wraps in div become
     * paragraphs, zero-width spaces and trailing line breaks are dropped, non-breaking spaces
     * become spaces.
     */
    public static String fromEditorHtml(String editorHtml) {
        if (editorHtml == null) {
            return "";
        }
        String html = editorHtml.replace("\u200B", "").replace("&nbsp;", " ");
        html = EMPTY_DIV.matcher(html).replaceAll("<p><br></p>");
        html = DIV_OPEN.matcher(html).replaceAll("<p>");
        html = DIV_CLOSE.matcher(html).replaceAll("</p>");
        html = TRAILING_BR.matcher(html.trim()).replaceAll("");
        return html.trim();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
