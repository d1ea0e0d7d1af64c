// Stand-in for Paper's API: block data with an age (crops).
package org.bukkit.block.data;

public interface Ageable extends BlockData {

    int getAge();

    int getMaximumAge();
}
