// Stand-in for Paper's API: the kinds of entity. Written from what the plug-in calls.
package org.bukkit.entity;

/** A partial list of the game's entity types: the player, the common mobs, and non-living entities the plug-in may meet. */
public enum EntityType {
    /**
     * These constants carry no key or entity class, unlike Paper, where getKey and getEntityClass
     * give them.
     */
    PLAYER,

    // ── Animals and other passive or neutral mobs ─────────────────────────────
    COW, MOOSHROOM, SHEEP, PIG, CHICKEN, HORSE, DONKEY, MULE, SKELETON_HORSE, ZOMBIE_HORSE, LLAMA, TRADER_LLAMA,
    WOLF, CAT, OCELOT, PARROT, FOX, RABBIT, GOAT, BEE, AXOLOTL, FROG, TADPOLE, CAMEL, SNIFFER, ARMADILLO,
    TURTLE, PANDA, POLAR_BEAR, STRIDER, HOGLIN, DOLPHIN, SQUID, GLOW_SQUID, COD, SALMON, TROPICAL_FISH,
    PUFFERFISH, BAT, ALLAY, VILLAGER, WANDERING_TRADER, IRON_GOLEM, SNOW_GOLEM,

    // ── Hostile mobs and bosses ───────────────────────────────────────────────
    ZOMBIE, ZOMBIE_VILLAGER, HUSK, DROWNED, SKELETON, STRAY, BOGGED, WITHER_SKELETON, CREEPER, SPIDER,
    CAVE_SPIDER, ENDERMAN, ENDERMITE, WITCH, SLIME, MAGMA_CUBE, BLAZE, BREEZE, GHAST, PILLAGER, VINDICATOR,
    EVOKER, VEX, RAVAGER, PIGLIN, PIGLIN_BRUTE, ZOMBIFIED_PIGLIN, ZOGLIN, PHANTOM, GUARDIAN, ELDER_GUARDIAN,
    SILVERFISH, SHULKER, WARDEN, WITHER, ENDER_DRAGON,

    // ── Items, projectiles and experience ─────────────────────────────────────
    ITEM, EXPERIENCE_ORB, ARROW, SPECTRAL_ARROW, TRIDENT, FIREWORK_ROCKET, SNOWBALL, EGG, ENDER_PEARL,
    FISHING_BOBBER, WIND_CHARGE, LIGHTNING_BOLT,

    // ── Vehicles ──────────────────────────────────────────────────────────────
    OAK_BOAT, SPRUCE_BOAT, BIRCH_BOAT, JUNGLE_BOAT, ACACIA_BOAT, DARK_OAK_BOAT, MANGROVE_BOAT, CHERRY_BOAT,
    BAMBOO_RAFT, OAK_CHEST_BOAT, SPRUCE_CHEST_BOAT, BIRCH_CHEST_BOAT, JUNGLE_CHEST_BOAT, ACACIA_CHEST_BOAT,
    DARK_OAK_CHEST_BOAT, MANGROVE_CHEST_BOAT, CHERRY_CHEST_BOAT, BAMBOO_CHEST_RAFT, MINECART,

    // ── Decoration ────────────────────────────────────────────────────────────
    ARMOR_STAND, ITEM_FRAME, GLOW_ITEM_FRAME, PAINTING
}
