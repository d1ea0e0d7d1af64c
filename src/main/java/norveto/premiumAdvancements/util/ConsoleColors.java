package norveto.premiumAdvancements.util;

/**
 * ANSI colour helpers for console log lines.
 *
 * Every helper returns its text wrapped in ANSI escapes and ends with
 * the reset escape, so log lines never bleed colour into the next one.
 */
public final class ConsoleColors {

    private static final String RESET = "\u001b[0m";
    private static final String BOLD = "\u001b[1m";
    private static final String RED = "\u001b[31m";
    private static final String GREEN = "\u001b[32m";
    private static final String YELLOW = "\u001b[33m";
    private static final String WHITE = "\u001b[37m";

    // Same width as the box drawn by PremiumAdvancements.printHeader
    private static final int SEPARATOR_WIDTH = 47;
    /**
     * Both separators take their width from SEPARATOR_WIDTH, so changing it changes the double and
     * the single line together.
     */
    private static final String SEPARATOR = "\u2550".repeat(SEPARATOR_WIDTH);
    private static final String SUB_SEPARATOR = "\u2500".repeat(SEPARATOR_WIDTH);

    private ConsoleColors() {
    }

    /**
     * Formats an indented list line: a yellow arrow followed by white text.
     *
     * @param text The text to show
     * @return "  → text", coloured
     */
    public static String arrow(String text) {
        // The indent and arrow are yellow and the text white. Text may carry its own escapes, and
        // anything after an inner reset shows in the terminal's default colour rather than white.
        return YELLOW + "  \u2192 " + WHITE + text + RESET;
    }

    /**
     * Formats a success line in green.
     *
     * @param text The text to show
     * @return "✓ text", coloured
     */
    public static String success(String text) {
        // The tick mark shares the green colour with the text.
        return GREEN + "\u2713 " + text + RESET;
    }

    /**
     * Formats a warning line in yellow.
     *
     * @param text The text to show
     * @return "⚠ text", coloured
     */
    public static String warning(String text) {
        return YELLOW + "\u26a0 " + text + RESET;
    }

    /**
     * Formats an error line in red.
     *
     * @param text The text to show
     * @return "✖ text", coloured
     */
    public static String error(String text) {
        return RED + "\u2716 " + text + RESET;
    }

    /**
     * A full-width double line (═), the width of the startup header box.
     *
     * @return The separator line, coloured
     */
    public static String separator() {
        // The separator has no text, only the coloured line followed by a reset.
        return YELLOW + SEPARATOR + RESET;
    }

    /**
     * A full-width single line (─), for sub-sections.
     *
     * @return The sub-separator line, coloured
     */
    public static String subSeparator() {
        return YELLOW + SUB_SEPARATOR + RESET;
    }

    /**
     * Formats a section title in bold.
     *
     * @param text The title
     * @return The title, bold
     */
    public static String header(String text) {
        // Bold with no colour, so the title keeps the terminal's default colour.
        return BOLD + text + RESET;
    }
}
