// Stand-in for Paper's API: the enchantments and their keys.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public final class Enchantment {

    /**
     * Only these 25 enchantments exist in this stub; real ones such as SWEEPING_EDGE,
     * DEPTH_STRIDER, FROST_WALKER or LOYALTY are missing, and there is no lookup by key as
     * Enchantment.getByKey gives.
     */
    public static final Enchantment PROTECTION = register("protection");
    public static final Enchantment FIRE_PROTECTION = register("fire_protection");
    public static final Enchantment FEATHER_FALLING = register("feather_falling");
    public static final Enchantment BLAST_PROTECTION = register("blast_protection");
    public static final Enchantment PROJECTILE_PROTECTION = register("projectile_protection");
    public static final Enchantment RESPIRATION = register("respiration");
    public static final Enchantment AQUA_AFFINITY = register("aqua_affinity");
    public static final Enchantment THORNS = register("thorns");
    public static final Enchantment SHARPNESS = register("sharpness");
    public static final Enchantment SMITE = register("smite");
    public static final Enchantment BANE_OF_ARTHROPODS = register("bane_of_arthropods");
    public static final Enchantment KNOCKBACK = register("knockback");
    public static final Enchantment FIRE_ASPECT = register("fire_aspect");
    public static final Enchantment LOOTING = register("looting");
    public static final Enchantment EFFICIENCY = register("efficiency");
    public static final Enchantment SILK_TOUCH = register("silk_touch");
    public static final Enchantment UNBREAKING = register("unbreaking");
    public static final Enchantment FORTUNE = register("fortune");
    public static final Enchantment POWER = register("power");
    public static final Enchantment PUNCH = register("punch");
    public static final Enchantment FLAME = register("flame");
    public static final Enchantment INFINITY = register("infinity");
    public static final Enchantment LUCK_OF_THE_SEA = register("luck_of_the_sea");
    public static final Enchantment LURE = register("lure");
    public static final Enchantment MENDING = register("mending");

    private final NamespacedKey key;

    private Enchantment(NamespacedKey key) {
        this.key = key;
    }

    private static Enchantment register(String key) {
        return new Enchantment(NamespacedKey.minecraft(key));
    }

    public NamespacedKey getKey() {
        return key;
    }
}
