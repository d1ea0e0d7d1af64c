// Stand-in for Paper's API: the game's sound events. Written from what the plug-in calls.
package org.bukkit;

/** A partial list of the game's sounds: the one the plug-in names and common ones a tester would try. */
public enum Sound {
    // ── Interface ─────────────────────────────────────────────────────────────
    UI_TOAST_CHALLENGE_COMPLETE, UI_TOAST_IN, UI_TOAST_OUT, UI_BUTTON_CLICK,
    UI_CARTOGRAPHY_TABLE_TAKE_RESULT, UI_LOOM_TAKE_RESULT,

    // ── Player and experience ─────────────────────────────────────────────────
    ENTITY_PLAYER_LEVELUP, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_BURP, ENTITY_GENERIC_EAT,
    ENTITY_ITEM_PICKUP, ITEM_TOTEM_USE,

    // ── Note blocks ───────────────────────────────────────────────────────────
    BLOCK_NOTE_BLOCK_PLING, BLOCK_NOTE_BLOCK_BELL, BLOCK_NOTE_BLOCK_CHIME, BLOCK_NOTE_BLOCK_HARP,
    BLOCK_NOTE_BLOCK_BASS, BLOCK_NOTE_BLOCK_XYLOPHONE,

    // ── Blocks ────────────────────────────────────────────────────────────────
    BLOCK_ANVIL_USE, BLOCK_ANVIL_LAND, BLOCK_BEACON_ACTIVATE, BLOCK_BEACON_POWER_SELECT,
    BLOCK_ENCHANTMENT_TABLE_USE, BLOCK_CHEST_OPEN, BLOCK_CHEST_CLOSE, BLOCK_BELL_USE,
    BLOCK_AMETHYST_BLOCK_CHIME, BLOCK_END_PORTAL_SPAWN,

    // ── Entities ──────────────────────────────────────────────────────────────
    ENTITY_VILLAGER_YES, ENTITY_VILLAGER_NO, ENTITY_VILLAGER_TRADE, ENTITY_VILLAGER_CELEBRATE,
    ENTITY_ENDER_DRAGON_GROWL, ENTITY_ENDER_DRAGON_DEATH, ENTITY_WITHER_SPAWN, ENTITY_ENDERMAN_TELEPORT,
    ENTITY_FIREWORK_ROCKET_LAUNCH, ENTITY_FIREWORK_ROCKET_BLAST, ENTITY_FIREWORK_ROCKET_TWINKLE,
    ENTITY_LIGHTNING_BOLT_THUNDER
}
