/*
 * Checks three plain-Java library pieces without Robolectric. The first is a weak-value map from
 * CacheProvider, whose entries must disappear once only the map holds their value. The second is a
 * family of sequence cursors over an IndexedStore, covering index mapping, reversal, clipping,
 * remove rules and modCount checks. The third is LinkStatusPrinter writing HTML tags whose
 * "md-pos" attributes and recorded TagRanges come from flexmark source offsets.
 */
package com.solreto.note.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vladsch.flexmark.util.ast.Document;
import com.vladsch.flexmark.util.sequence.BasedSequence;
import com.vladsch.flexmark.util.sequence.TagRange;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

import cache.CacheProvider;
import cache.WeakValueMap;
import holder.CacheValue;
import iter.ArraySequence;
import iter.BitSetSequence;
import iter.IndexMappedSequence;
import iter.IndexedSequence;
import iter.IndexedStore;
import iter.ListSequence;
import markdown.printer.AbstractNodeState;
import markdown.printer.DataKeys;
import markdown.printer.LinkStatusPrinter;
import render.LinkStatus;
import render.LinkType;
import render.RenderOptions;
import writer.RangeResult;

/**
 * The plain-Java parts other code calls: the weak-value cache, the cursors over sequences and the
 * range printer over flexmark.
 */
public class LibraryPartsTest {

    @Test
    public void cacheHoldsValuesOnlyWhileSomethingElseDoes() throws InterruptedException {
        // Each get() hands out a new map, as the assertNotSame on a second call shows.
        WeakValueMap map = CacheProvider.getInstance().get();
        assertNotSame(map, CacheProvider.getInstance().get());
        // new String makes a distinct object held by the local variable kept, so the cache entry
        // stays reachable through it.
        String kept = new String("kept");
        CacheValue<String> keptValue = new CacheValue<>(kept);
        CacheValue<Object> dropped = new CacheValue<>(new Object());
        map.put("a", keptValue);
        map.put("b", dropped);
        assertEquals(keptValue, map.get("a"));
        // containsValue matches on the wrapped object's identity: a new CacheValue around the same
        // string is found, one around an equal but distinct string is not.
        assertTrue(map.containsValue(new CacheValue<>(kept)));
        assertFalse(map.containsValue(new CacheValue<>(new String("kept"))));

        // Drops the only outside reference to the second value, then runs GC up to 100 times, 10
        // ms apart, until the entry clears.
        dropped = null;
        for (int i = 0; i < 100 && map.get("b") != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(map.get("b"));
        assertFalse(map.containsKey("b"));
        assertEquals(1, map.size());
        // entrySet shows the unwrapped value, and only "a" remains.
        assertEquals("[a=kept]", map.entrySet().toString());
        assertEquals(keptValue, map.remove("a"));
        assertTrue(map.isEmpty());
    }

    /** A list store whose cursors notice changes made outside them. */
    static class Store extends ArrayList<Object> implements IndexedStore {
        Store(Object... items) {
            super(Arrays.asList(items));
        }

        @Override
        public void removeAt(int index) {
            remove(index);
        }

        @Override
        public int getModCount() {
            return modCount;
        }
    }

    /**
     * Collects a sequence's items in the order it yields them.
     */
    private static List<Object> walk(Iterable<?> sequence) {
        List<Object> items = new ArrayList<>();
        sequence.forEach(items::add);
        return items;
    }

    @Test
    public void cursorsWalkSequencesAndRefuseOutsideChanges() {
        Store store = new Store("a", "b", "c", "d", "e");
        BitSet picked = new BitSet();
        picked.set(1);
        picked.set(3);
        // Bits 1 and 3 used as indexes pick "b" and "d", and the reversed bit sequence yields 3
        // then 1. ArraySequence from index 2 with end 99 clips to the array's 5 items and,
        // reversed, gives e, d, c. ListSequence walks the store from its end.
        assertEquals(Arrays.asList("b", "d"), walk(new IndexMappedSequence(store, new BitSetSequence(picked))));
        assertEquals(Arrays.asList(3, 1), walk(new BitSetSequence(picked, true)));
        assertEquals(Arrays.asList("e", "d", "c"), walk(new ArraySequence(store.toArray(), 2, 99, true)));
        assertEquals(Arrays.asList("e", "d", "c", "b", "a"), walk(new ListSequence(store)));

        // A reversed cursor: two calls to next give "e" then "d", and remove drops "d". A second
        // remove without a next throws NoSuchElementException. The cursor then continues with c,
        // b, a, and a forward walk afterwards sees a, b, c, e.
        Iterator<?> cursor = new IndexedSequence(store, true).iterator();
        cursor.next();
        cursor.next();
        cursor.remove();
        try {
            cursor.remove();
            fail("a second remove without next");
        } catch (java.util.NoSuchElementException expected) {
        }
        assertEquals(Arrays.asList("c", "b", "a"), Arrays.asList(cursor.next(), cursor.next(), cursor.next()));
        assertFalse(cursor.hasNext());
        assertEquals(Arrays.asList("a", "b", "c", "e"), walk(new IndexedSequence(store)));
        // Adding "f" after the cursor was made changes modCount, so its next call throws
        // ConcurrentModificationException.
        Iterator<?> outside = new IndexedSequence(store).iterator();
        store.add("f");
        try {
            outside.next();
            fail("the store changed under the cursor");
        } catch (ConcurrentModificationException expected) {
        }
    }

    @Test
    public void printerWritesTagsWithTheirSourceRanges() {
        // The offsets in the source are '#' 0, "Title" 2–6, '\n' 7, "body" 8–11, two spaces 12–13,
        // "\r\n" 14–15, "end" from 16.
        BasedSequence source = BasedSequence.of("# Title\nbody  \r\nend");
        Document document = new Document(null, source);
        StringBuilder html = new StringBuilder();
        LinkStatusPrinter printer = new LinkStatusPrinter(html, 0, 1, false, false);
        // The context supplies "md-pos" as the name of the range attribute. For links, it copies
        // the lowercased "Link Status" value into class. It also names the document where the
        // ranges are stored.
        printer.setContext(new AbstractNodeState(printer) {
            @Override
            public RenderOptions getOptions() {
                return new RenderOptions("md-pos");
            }

            @Override
            public RangeResult extendAttributes(LinkType type, RangeResult attributes) {
                if (type == LinkType.LINK) {
                    attributes.addValue("class", attributes.getValue("Link Status").toLowerCase());
                }
                return attributes;
            }

            @Override
            public Document getDocument() {
                return document;
            }
        });
        // The node range "Title\n" (2–8) is written as 2-7, leaving out the newline. The line
        // range "body" (8–12) is written as 8-16, running past the trailing spaces and "\r\n" to
        // the start of "end".
        printer.addNodeRange(source.subSequence(2, 8)).startText().appendText("h1", false);
        printer.addLineRange(source.subSequence(8, 12)).startText().appendText("p", false);
        // "Link Status" has a space, so flexmark never renders it: the context reads it instead.
        printer.addRange(9, 3).addLinkResult(new render.LinkResult(new LinkStatus("VALID"))).appendText("a", false);
        // The true flag writes a self-closing "<br />".
        printer.appendText("br", true);

        assertEquals("<h1 md-pos=\"2-7\"><p md-pos=\"8-16\"><a class=\"valid\"><br />", html.toString());
        // TEXT_RANGES keeps each ranged tag with its start and end, in the order the tags were
        // written.
        List<TagRange> ranges = DataKeys.TEXT_RANGES.get(document);
        assertEquals("h1 2-7, p 8-16", ranges.get(0).getTag() + " " + ranges.get(0).getStart() + "-" + ranges.get(0).getEnd()
                + ", " + ranges.get(1).getTag() + " " + ranges.get(1).getStart() + "-" + ranges.get(1).getEnd());
        assertEquals(2, ranges.size());
    }
}
