/*
 * Part of the local server, the stand-in for the app's server (see LocalServer): makes the plain
 * text, Markdown and transcript forms of a recording's stored texts that the server hands out.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The other forms the share request hands out for a recording's texts: plain text and Markdown
 * made from the stored HTML (summary, overview, as written by the stand-in or edited in the app),
 * and the transcript made from the segments JSON.
 */
final class TextForms {

    private static final Pattern TOKEN = Pattern.compile("<(/?)([a-zA-Z][a-zA-Z0-9]*)[^>]*?(/?)>|([^<]+)");

    /** A paragraph-level piece of HTML: heading (level 1-6), list item, quote or paragraph. */
    private static final class Block {
        final String kind;
        final int level;
        final int number;
        final StringBuilder plain = new StringBuilder();
        final StringBuilder markdown = new StringBuilder();

        Block(String kind, int level, int number) {
            this.kind = kind;
            this.level = level;
            this.number = number;
        }
    }

    private TextForms() {
    }

    static String plain(String html) {
        if (html == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (Block b : blocks(html)) {
            String text = b.plain.toString().trim();
            if (b.kind.equals("li")) {
                out.append("  ".repeat(Math.max(0, b.level - 1))).append(b.number > 0 ? b.number + ". " : "• ");
            }
            out.append(text).append('\n');
        }
        return out.toString().trim();
    }

    static String markdown(String html) {
        if (html == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        String previous = "";
        for (Block b : blocks(html)) {
            String text = b.markdown.toString().trim();
            boolean item = b.kind.equals("li");
            if (out.length() > 0 && !(item && previous.equals("li"))) {
                out.append('\n');
            }
            switch (b.kind) {
                case "h":
                    out.append("#".repeat(b.level)).append(' ').append(text);
                    break;
                case "li":
                    out.append("    ".repeat(Math.max(0, b.level - 1))).append(b.number > 0 ? b.number + ". " : "- ").append(text);
                    break;
                case "quote":
                    out.append("> ").append(text);
                    break;
                default:
                    out.append(text);
            }
            out.append('\n');
            previous = b.kind;
        }
        return out.toString().trim();
    }

    private static List<Block> blocks(String html) {
        List<Block> blocks = new ArrayList<>();
        List<int[]> lists = new ArrayList<>(); // per open list: {ordered 0/1, items so far}
        Block current = null;
        boolean inQuote = false;
        Matcher m = TOKEN.matcher(html);
        while (m.find()) {
            if (m.group(4) != null) {
                String text = unescape(m.group(4)).replaceAll("\\s+", " ");
                if (text.trim().isEmpty() && current == null) {
                    continue;
                }
                if (current == null) {
                    current = new Block(inQuote ? "quote" : "p", 0, 0);
                    blocks.add(current);
                }
                current.plain.append(text);
                current.markdown.append(text);
                continue;
            }
            boolean closing = !m.group(1).isEmpty();
            String tag = m.group(2).toLowerCase();
            switch (tag) {
                case "h1": case "h2": case "h3": case "h4": case "h5": case "h6":
                    current = closing ? null : add(blocks, new Block("h", tag.charAt(1) - '0', 0));
                    break;
                case "p": case "div":
                    current = closing ? null : add(blocks, new Block(inQuote ? "quote" : "p", 0, 0));
                    break;
                case "blockquote":
                    inQuote = !closing;
                    current = closing ? null : add(blocks, new Block("quote", 0, 0));
                    break;
                case "ul": case "ol":
                    if (closing) {
                        if (!lists.isEmpty()) {
                            lists.remove(lists.size() - 1);
                        }
                    } else {
                        lists.add(new int[]{tag.equals("ol") ? 1 : 0, 0});
                    }
                    current = null;
                    break;
                case "li":
                    if (closing) {
                        current = null;
                    } else {
                        int[] list = lists.isEmpty() ? new int[]{0, 0} : lists.get(lists.size() - 1);
                        list[1]++;
                        current = add(blocks, new Block("li", Math.max(1, lists.size()), list[0] == 1 ? list[1] : 0));
                    }
                    break;
                case "br":
                    current = null;
                    break;
                case "b": case "strong":
                    if (current != null) {
                        current.markdown.append("**");
                    }
                    break;
                case "i": case "em":
                    if (current != null) {
                        current.markdown.append('*');
                    }
                    break;
                default:
                    break;
            }
        }
        blocks.removeIf(b -> b.plain.toString().trim().isEmpty());
        return blocks;
    }

    private static Block add(List<Block> blocks, Block block) {
        blocks.add(block);
        return block;
    }

    private static String unescape(String text) {
        return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    // ---- the transcript

    /** "[m:ss.s] Speaker n: text" per segment, or null when there are no segments. */
    static String transcript(String segmentsContent) {
        List<String[]> lines = segments(segmentsContent);
        if (lines == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (String[] line : lines) {
            out.append('[').append(line[0]).append("] Speaker ").append(line[1]).append(": ").append(line[2]).append('\n');
        }
        return out.toString().trim();
    }

    static String transcriptMarkdown(String segmentsContent) {
        List<String[]> lines = segments(segmentsContent);
        if (lines == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (String[] line : lines) {
            out.append("- **").append(line[0]).append("** Speaker ").append(line[1]).append(": ").append(line[2]).append('\n');
        }
        return out.toString().trim();
    }

    static String transcriptHtml(String segmentsContent) {
        List<String[]> lines = segments(segmentsContent);
        if (lines == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (String[] line : lines) {
            out.append("<p><b>").append(line[0]).append("</b> Speaker ").append(line[1]).append(": ")
                    .append(SpeechStandIn.escape(line[2])).append("</p>");
        }
        return out.toString();
    }

    /** Each segment as {start time, speaker, text}; null when there is no segment list. */
    private static List<String[]> segments(String segmentsContent) {
        if (segmentsContent == null || segmentsContent.isEmpty()) {
            return null;
        }
        JsonElement json = JsonParser.parseString(segmentsContent);
        if (!json.isJsonArray()) {
            return null;
        }
        JsonArray array = json.getAsJsonArray();
        List<String[]> lines = new ArrayList<>();
        for (JsonElement element : array) {
            JsonObject segment = element.getAsJsonObject();
            long offset = segment.has("offsetMilliseconds") ? segment.get("offsetMilliseconds").getAsLong() : 0;
            String speaker = segment.has("speaker") ? segment.get("speaker").getAsString() : "1";
            String text = segment.has("text") ? segment.get("text").getAsString() : "";
            lines.add(new String[]{SpeechStandIn.time(offset), speaker, text});
        }
        return lines;
    }
}
