// Stand-in for Paper's API: block data with a level (composter).
package org.bukkit.block.data;

public interface Levelled extends BlockData {

    int getLevel();
}
