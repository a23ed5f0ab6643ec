package me.syvoro.networkcore.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class TextUtilTest {

    /**
     * Words wrap at the limit, a line goes on in the colour the previous one ended in, and a word
     * longer than the limit is cut with the count of what was left out.
     */
    @Test
    public void messageIsSplitIntoLines() {
        assertEquals(Arrays.asList("one two", "three"), TextUtil.splitMessage("one two three", 7));
        // Colour codes count toward the limit: the first line is 9 characters with its code.
        assertEquals(Arrays.asList("\u00a7cone two", "\u00a7cthree"), TextUtil.splitMessage("\u00a7cone two three", 9));
        // abcdefgh fills the 8; ijkl, four left out, become the count.
        assertEquals(Arrays.asList("ab", "abcdefgh[4 more]", "cd"), TextUtil.splitMessage("ab abcdefghijkl cd", 8));
    }
}
