// Stand-in for Paper's API: the state of a block.
package org.bukkit.block.data;

public interface BlockData {
}
