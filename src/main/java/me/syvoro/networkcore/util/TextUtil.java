package me.syvoro.networkcore.util;

import com.google.common.collect.Lists;

import java.util.List;

import org.bukkit.ChatColor;

public class TextUtil {
    /**
     * Splits a string to a set available maximum of characters per line.
     *
     * @param str The string to be split.
     * @param maxStringLength The maximum amount of characters on one line.
     * @return returns A list of strings split to the specified amount of maximum characters.
     */
    public static List<String> splitMessage(String str, int maxStringLength) {
        List<String> list = Lists.newArrayList();
        StringBuilder s = new StringBuilder();
        String[] args = str.split(" ");
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            // A single word longer than the limit is cut to maxStringLength characters and tagged
            // with its dropped count, e.g. a 12-char word at limit 8 becomes its first 8 chars
            // plus "[4 more]".
            if (arg.length() > maxStringLength) {
                if (s.toString().endsWith(" ")) {
                    // The substring drops the trailing space added after each word.
                    list.add(s.substring(0, s.length() - 1));
                    s = new StringBuilder();
                }
                if (list.size() != 0 && s.length() == 0) {
                    String previous = list.get(list.size() - 1);
                    // The next line starts with the colour codes still in effect at the end of the
                    // previous one, so colour carries across breaks.
                    s.append(ChatColor.getLastColors(previous));
                }
                String subString = arg.substring(0, maxStringLength);
                list.add(s + subString + "[" + (arg.length() - subString.length()) + " more]");
                s = new StringBuilder(ChatColor.getLastColors(list.get(list.size() - 1)));
                continue;
            }
            // A buffer of carried colour codes alone has no trailing space and is not flushed.
            if (arg.length() + s.length() > maxStringLength && s.toString().endsWith(" ")) {
                list.add(s.substring(0, s.length() - 1));
                s = new StringBuilder();
                String previous = list.get(list.size() - 1);
                s.append(ChatColor.getLastColors(previous));

            }

            s.append(arg + " ");

            // The buffer is also flushed after the last word so no trailing text is lost.
            if (s.length() > maxStringLength || i + 1 == args.length) {
                list.add(s.substring(0, s.length() - 1));
                s = new StringBuilder();
                String previous = list.get(list.size() - 1);
                s.append(ChatColor.getLastColors(previous));
            }
        }
        return list;
    }
}
