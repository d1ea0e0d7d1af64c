// Stand-in for Paper's API: one block of a world, its material and its data (age of a crop, level of a composter).
package org.bukkit.block;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;

public class Block {

    // Maximum ages of the crops, as in the game
    private static final Map<Material, Integer> MAX_AGE = Map.of(
            Material.WHEAT, 7, Material.CARROTS, 7, Material.POTATOES, 7, Material.BEETROOTS, 3,
            Material.NETHER_WART, 3, Material.COCOA, 2, Material.SWEET_BERRY_BUSH, 3,
            Material.TORCHFLOWER_CROP, 1, Material.PITCHER_CROP, 4);
    // Plants whose age is a growth timer, with its maximum; one found in the world is at age 0
    private static final Map<Material, Integer> TIMER_MAX_AGE = Map.of(
            Material.SUGAR_CANE, 15, Material.CACTUS, 15, Material.KELP, 25, Material.BAMBOO, 1,
            Material.CAVE_VINES, 25, Material.TWISTING_VINES, 25, Material.WEEPING_VINES, 25);

    private final Location location;
    private Material type = Material.AIR;
    private BlockData data = new BlockData() {
    };

    public Block(Location location) {
        this.location = location;
    }

    public Material getType() {
        return type;
    }

    /** Sets the material; a crop starts fully grown, a growth-timer plant at age 0, a composter empty. */
    public void setType(Material type) {
        this.type = type;
        Integer maxAge = MAX_AGE.get(type);
        if (maxAge != null) {
            // Bukkit's setType gives the material's default state instead, in which a crop is at
            // age 0.
            data = new Age(maxAge, maxAge);
        } else if (TIMER_MAX_AGE.containsKey(type)) {
            data = new Age(0, TIMER_MAX_AGE.get(type));
        } else if (type == Material.COMPOSTER) {
            data = new Level();
        } else {
            data = new BlockData() {
            };
        }
    }

    public Location getLocation() {
        return location.clone();
    }

    public BlockData getBlockData() {
        return data;
    }

    private static final class Age implements Ageable {
        private final int age;
        private final int maxAge;

        Age(int age, int maxAge) {
            this.age = age;
            this.maxAge = maxAge;
        }

        public int getAge() {
            return age;
        }

        public int getMaximumAge() {
            return maxAge;
        }
    }

    private static final class Level implements Levelled {
        public int getLevel() {
            return 0;
        }
    }
}
