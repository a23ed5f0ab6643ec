/*
 * splitArguments keeps the inner spaces of a quoted part, turns an empty quoted pair into an empty
 * argument, skips repeated separating spaces, and gives nothing for a blank line.
 */
package me.syvoro.networkcore.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ArrayUtilTest {

    @Test
    public void quotedPartIsOneArgumentWithoutItsQuotes() {
        assertArrayEquals(new String[] { "message_translation", "Hello  world", "" },
                ArrayUtil.splitArguments("message_translation  \"Hello  world\" \"\""));
    }

    @Test
    public void blankLineGivesNoArguments() {
        assertArrayEquals(new String[0], ArrayUtil.splitArguments("   "));
        assertArrayEquals(new String[0], ArrayUtil.splitArguments(""));
    }
}
