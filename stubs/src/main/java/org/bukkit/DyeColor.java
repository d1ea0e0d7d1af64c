// Stand-in for Paper's API: the sixteen dye colours. Written from what the plug-in calls.
package org.bukkit;

/** The sixteen dye colours, in the game's order. */
public enum DyeColor {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY,
    LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK
}
