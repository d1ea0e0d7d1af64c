// Stand-in for Paper's API: a player took smelted items out of a furnace.
package org.bukkit.event.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/**
 * This has no block or experience, unlike Paper, where it extends BlockExpEvent.
 */
public class FurnaceExtractEvent extends PlayerEvent {

    private final Material itemType;
    private final int itemAmount;

    public FurnaceExtractEvent(Player player, Material itemType, int itemAmount) {
        super(player);
        this.itemType = itemType;
        this.itemAmount = itemAmount;
    }

    public Material getItemType() {
        return itemType;
    }

    public int getItemAmount() {
        return itemAmount;
    }
}
