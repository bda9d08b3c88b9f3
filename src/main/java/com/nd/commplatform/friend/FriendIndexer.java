/*
 * Groups items by the first letter of their pinyin reading, for an alphabetical index.
 * computeInitials must run first: it turns each item into text through the converter, looks up its
 * initials and pinyin, and stores one letter A to Z or '#' per item. sort or reorder then
 * counting-sorts the items into letter buckets with '#' last, filling sortedItems and
 * sortedInitials. getSections groups runs of equal initials into Section records and caches them
 * until clear, which computeInitials also calls.
 */
package com.nd.commplatform.friend;

import com.nd.commplatform.util.PinyinHelper;
import com.nd.commplatform.frame.FrameManager;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class FriendIndexer<T> {

    /**
     * One run of sorted items sharing an initial: start is its first index in the sorted order and
     * count is its length.
     */
    static final class Section {
        public char initial;
        public int start;
        public int count;
    }

    private String[]            pinyins;
    private char[]              initials;

    private T[]                 items;
    private T[]                 sortedItems;
    private char[]              sortedInitials;
    private ItemConverter<T>    converter;

    private Section[]             sections;

    public FriendIndexer(T[] items, ItemConverter<T> converter) {
        this.items = items;
        this.converter = converter;
    }
    
    private static Section createSection(char initial, int start, int count) {
        Section section = new Section();
        section.initial = initial;
        section.start = start;
        section.count = count;
        return section;
    }

    /**
     * 索引
     */
    public String getInitialAt(int position) {
        // Positions at or past size() give null; size() is 0 until a sort has run.
        if (position >= size())
            return null;

        return String.valueOf(sortedInitials[position]);
    }

    public void sort() {
        int size = (items != null) ? items.length : 0;
        if (size <= 0)
            return;

        int[] indices = new int[size];
        for (int i = 0; i < size; ++i)
            indices[i] = i;

        reorder(items, indices);
    }

    /**
     * Expects initials from computeInitials; indices[i] picks which stored initial decides the
     * bucket of items[i].
     */
    public void reorder(T[] items, int[] indices) {
        if (items == null || indices == null)
            return;

        int size = items.length;
        char[] sorted = new char[size];
        for (int i = 0; i < size; ++i)
            sorted[i] = initials[indices[i]];

        // Slots 0 to 25 count A to Z and slot 26 counts every other initial, so '#' items land
        // after Z.
        int indexer[] = new int[27];
        for (int i = 0; i < indexer.length; i++)
            indexer[i] = 0;

        for (int i = 0; i < sorted.length; ++i) {
            char initial = sorted[i];
            if (initial >= 'A' && initial <= 'Z')
                indexer[initial - 'A'] += 1;
            else
                indexer[indexer.length - 1] += 1;
        }

        // Turns counts into start offsets, each slot getting the total of the slots before it.
        // Example: counts A=2, B=0, C=3 give starts A=0, B=2, C=2, D=5. Slot 0 keeps its own count
        // through the loop, so it is reset to 0 afterwards.
        int sum = indexer[0];
        for (int i = 1; i < indexer.length; ++i) {
            int cur = indexer[i];
            indexer[i] = sum;
            sum += cur;
        }
        indexer[0] = 0;

        // Created with the runtime component type of the constructor's items array, so the
        // unchecked cast to T[] holds.
        sortedItems = (T[]) Array.newInstance(this.items.getClass().getComponentType(), size);
        sortedInitials = new char[size];

        for (int i = 0; i < size; ++i) {
            char initial = sorted[i];
            if (initial >= 'A' && initial <= 'Z') {
                int slot = initial - 'A';
                sortedItems[indexer[slot]] = items[i];
                sortedInitials[indexer[slot]] = initial;

                // Advancing the slot's offset after each placement keeps items in their input
                // order within a letter.
                indexer[slot] += 1;
            } else {
                sortedItems[indexer[indexer.length - 1]] = items[i];
                sortedInitials[indexer[indexer.length - 1]] = initial;

                indexer[indexer.length - 1] += 1;
            }
        }
    }

    public int size() {
        return (sortedItems == null) ? 0 : sortedItems.length;
    }

    public T getItem(int position) {
        if (position >= size())
            return null;

        return sortedItems[position];
    }

    public T[] getItems() {
        return items;
    }

    public Section[] getSections() {
        // Built once and cached; clear drops the cache so the next call rebuilds it from new sort
        // results.
        if (sections == null
                && sortedInitials != null
                && sortedInitials.length > 0)
        {
            List<Section> secs = new ArrayList<Section>();
            char currentInitial = sortedInitials[0];
            int currentStart = 0;
            int currentItems = 1;
            for (int i = 1; i < sortedInitials.length; ++i) {
                final char initial = sortedInitials[i];
                if (currentInitial != initial) {
                    secs.add(createSection(currentInitial, currentStart, currentItems));
                    currentInitial = sortedInitials[i];
                    currentStart = i;
                    currentItems = 1;
                } else {
                    currentItems += 1;
                }
            }
            // The last run has no later change of initial to close it, so it is added after the
            // loop.
            secs.add(createSection(currentInitial, currentStart, currentItems));
            int sectionSize = secs.size();
            if (sectionSize > 0) {
                sections = new Section[sectionSize];
                secs.toArray(sections);
            }
        }
        return sections;
    }

    public void clear() {
        sortedItems = null;
        sortedInitials = null;
        sections = null;
    }

    public String[] getPinyins() {
        return pinyins;
    }

    public ItemConverter<T> getConverter() {
        return converter;
    }

    public void computeInitials() {
        clear();

        if (items == null)
            return;
        int size = items.length;
        initials = new char[size];
        pinyins = new String[size];
        for (int i = 0; i < size; ++i) {
            String text = converter.convert(items[i]);
            String pre = PinyinHelper.getInitials(FrameManager.getActivity(), text);

            // An empty initials string, or a first character that is not a Latin letter, yields
            // '#'; lowercase letters are upper-cased.
            char initial = '#';
            if (pre.length() > 0) {
                initial = pre.charAt(0);
                if (initial < 'A' || initial > 'Z') {
                    if (initial >= 'a' && initial <= 'z')
                        initial = (char) (initial - 'a' + 'A');
                    else
                        initial = '#';
                }
            }
            pinyins[i] = PinyinHelper.getPinyin(FrameManager.getActivity(), text);
            initials[i] = initial;
        }
    }

}
