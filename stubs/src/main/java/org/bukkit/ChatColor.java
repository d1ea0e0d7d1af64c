// Stand-in for Paper's API: the legacy § colour codes.
package org.bukkit;

import java.util.regex.Pattern;

/**
 * Unlike Paper's ChatColor enum, this class has no colour constants, only the two static helpers.
 */
public final class ChatColor {

    public static final char COLOR_CHAR = '\u00a7';
    private static final Pattern STRIP = Pattern.compile("(?i)\u00a7[0-9A-FK-ORX]");
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";

    private ChatColor() {
    }

    public static String stripColor(String input) {
        return input == null ? null : STRIP.matcher(input).replaceAll("");
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) > -1) {
                chars[i] = COLOR_CHAR;
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
