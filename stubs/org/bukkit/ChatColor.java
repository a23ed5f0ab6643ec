// Stand-in for the Bukkit API, which no registry serves: only the members NetworkCore calls. Not packed into the plugin jar.
package org.bukkit;

import java.util.regex.Pattern;

/**
 * Minecraft's colour and format codes, written as the colour character and a code.
 */
public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
    DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
    MAGIC('k', true), BOLD('l', true), STRIKETHROUGH('m', true), UNDERLINE('n', true), ITALIC('o', true), RESET('r');

    public static final char COLOR_CHAR = '\u00A7';
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRr";
    private static final Pattern STRIP_COLOR_PATTERN = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-OR]");

    private final char code;
    private final boolean format;

    private ChatColor(char code) {
        this(code, false);
    }

    private ChatColor(char code, boolean format) {
        this.code = code;
        this.format = format;
    }

    @Override
    public String toString() {
        return new String(new char[] { COLOR_CHAR, code });
    }

    public static ChatColor getByChar(char code) {
        for (ChatColor color : values()) {
            if (color.code == Character.toLowerCase(code)) return color;
        }
        return null;
    }

    /**
     * Replaces altColorChar by the colour character wherever a valid code follows it.
     */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] b = textToTranslate.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == altColorChar && CODES.indexOf(b[i + 1]) > -1) {
                b[i] = COLOR_CHAR;
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }

    /**
     * Gets the codes in effect at the end of the input: the last colour and the formats after it.
     */
    public static String getLastColors(String input) {
        String result = "";
        for (int index = input.length() - 2; index >= 0; index--) {
            if (input.charAt(index) != COLOR_CHAR) continue;
            ChatColor color = getByChar(input.charAt(index + 1));
            if (color == null) continue;
            result = color.toString() + result;
            if (!color.format) break;
        }
        return result;
    }

    public static String stripColor(String input) {
        return input == null ? null : STRIP_COLOR_PATTERN.matcher(input).replaceAll("");
    }
}
