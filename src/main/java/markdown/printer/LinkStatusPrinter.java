/*
 * A text writer that tags its output with source-offset ranges and link statuses. addRange and its
 * helpers add a "start-end" attribute under the name set in the context's options. startLink,
 * startText and addLinkStatus prepare a tag and set a pending link type. The next appendText uses
 * that type: the context extends the attributes, the range is parsed back out, a TagRange for the
 * appended text goes into the document's TEXT_RANGES list, and the pending type is cleared.
 * Attributes and the link must therefore be set before the text they describe is appended.
 */
package markdown.printer;

import com.vladsch.flexmark.util.sequence.BasedSequence;
import com.vladsch.flexmark.util.sequence.TagRange;

import writer.AbstractTextWriter;
import writer.RangeResult;

import java.util.ArrayList;

import render.LinkResult;
import render.LinkStatus;
import render.LinkType;
import render.NodeContext;

public class LinkStatusPrinter extends AbstractTextWriter {
    /**
     * May be null; then no range attribute is added, and appendText uses an empty RangeResult.
     */
    public NodeContext context;
    public LinkType pendingLinkType;

    public LinkStatusPrinter(Appendable out, int formatFlags, int maxBlankLines, boolean formatPreserveBlankLines, boolean headingIdsEnabled) {
        super(out, formatFlags, maxBlankLines);
        setPreserveBlankLines(formatPreserveBlankLines);
        setHeadingIdsEnabled(headingIdsEnabled);
    }

    public void setContext(NodeContext context) {
        this.context = context;
    }

    public LinkStatusPrinter addRange(int start, int end) {
        // Skipped when start > end, there is no context, or the attribute name is empty;
        // addRange(5, 12) adds "5-12".
        if (start <= end && context != null && !context.getOptions().rangeAttribute.isEmpty()) {
            super.addAttribute(context.getOptions().rangeAttribute, start + "-" + end);
        }
        return this;
    }

    public LinkStatusPrinter addNodeRange(BasedSequence iRich) {
        if (iRich.isNotNull()) {
            // trimEOL removes the trailing line break, so the range ends where the content ends.
            BasedSequence range = iRich.trimEOL();
            return addRange(range.getStartOffset(), range.getEndOffset());
        }
        return this;
    }

    public LinkStatusPrinter addSequenceRange(BasedSequence iRich) {
        if (iRich.isNotNull()) {
            return addRange(iRich.getStartOffset(), iRich.getEndOffset());
        }
        return this;
    }

    public LinkStatusPrinter addLineRange(BasedSequence iRich) {
        if (iRich.isNotNull()) {
            // For "ab" at 0–2 in "ab \r\nc", the end moves past the space, '\r' and '\n' to 5,
            // giving "0-5".
            int endOffset = iRich.getEndOffset();
            CharSequence sequence = iRich.getBaseSequence();

            // extend the range over trailing spaces, tabs and one line break
            while (endOffset < sequence.length()) {
                char c = sequence.charAt(endOffset);
                if (c != ' ' && c != '\t') {
                    break;
                }

                endOffset++;
            }

            // '\r' followed by '\n' counts as one line break; a lone '\r' or '\n' is also taken.
            if (endOffset < sequence.length() && sequence.charAt(endOffset) == '\r') {
                endOffset++;
            }

            if (endOffset < sequence.length() && sequence.charAt(endOffset) == '\n') {
                endOffset++;
            }

            return addRange(iRich.getStartOffset(), endOffset);
        }
        return this;
    }

    @Override
    public LinkStatusPrinter appendText(CharSequence chars, boolean offsetTrack) {
        if (pendingLinkType != null) {
            RangeResult rangesInfo;
            int startIndex = -1;
            int endIndex = -1;
            String rangeStr;
            if (context != null) {
                rangesInfo = context.extendAttributes(pendingLinkType, getAttributes());
                rangeStr = rangesInfo.getValue(context.getOptions().rangeAttribute);
            } else {
                rangeStr = "";
                rangesInfo = new RangeResult();
            }

            if (!rangeStr.isEmpty()) {
                int pos = rangeStr.indexOf('-');
                if (pos != -1) {
                    try {
                        // A part that does not parse leaves its index at -1, which fails the check
                        // below.
                        startIndex = Integer.parseInt(rangeStr.substring(0, pos));
                    } catch (Throwable ignored) {
                    }

                    try {
                        endIndex = Integer.parseInt(rangeStr.substring(pos + 1));
                    } catch (Throwable ignored) {
                    }
                }

                // Only non-empty ranges with a non-negative start are recorded, so "7-7" is
                // dropped; context is non-null here because a null context gives an empty
                // rangeStr.
                if (startIndex >= 0 && startIndex < endIndex) {
                    ((ArrayList) DataKeys.TEXT_RANGES.get(context.getDocument())).add(new TagRange(chars, startIndex, endIndex));
                }
            }

            // The extended attributes replace the current ones even when no range was recorded.
            setAttributes(rangesInfo);
            // Cleared so that only the first appendText after startLink is tagged.
            pendingLinkType = null;
        }

        super.appendText(chars, offsetTrack);
        return this;
    }

    public LinkStatusPrinter startText() {
        return startLink(LinkType.TEXT);
    }

    public LinkStatusPrinter startLink(LinkType linkType) {
        super.prepareTag();
        pendingLinkType = linkType;
        return this;
    }

    public LinkStatusPrinter addLinkStatus(LinkStatus linkStatus) {
        // Added before startLink so it is part of the attributes the context extends on the next
        // appendText.
        addAttribute("Link Status", linkStatus.getName());
        return startLink(LinkType.LINK);
    }

    public LinkStatusPrinter addLinkResult(LinkResult result) {
        return addLinkStatus(result.getStatus());
    }
}
