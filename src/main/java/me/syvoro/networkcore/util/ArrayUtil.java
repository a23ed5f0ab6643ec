package me.syvoro.networkcore.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for splitting command lines.
 */
public class ArrayUtil {

    /**
     * Splits a line on spaces. A double-quoted part is one argument, without its quotes, so
     * {@code message hello "Hello world"} gives three arguments. A blank line gives an empty array.
     *
     * @param str The line to split.
     * @return The arguments.
     */
    public static String[] splitArguments(String str) {
        List<String> args = new ArrayList<String>();
        StringBuilder arg = new StringBuilder();
        boolean quoted = false;
        // True once the current argument has begun, so an empty quoted part still counts.
        boolean started = false;

        for (char c : str.toCharArray()) {
            // A quote toggles quoting anywhere in an argument, so a"b c"d gives the single
            // argument "ab cd". An unclosed quote runs to the end of the line.
            if (c == '"') {
                quoted = !quoted;
                started = true;
            } else if (c == ' ' && !quoted) {
                if (started) {
                    args.add(arg.toString());
                    arg.setLength(0);
                    started = false;
                }
            } else {
                arg.append(c);
                started = true;
            }
        }

        if (started) {
            args.add(arg.toString());
        }

        return args.toArray(new String[args.size()]);
    }
}
