// Stand-in for Paper's API: a player launched with a riptide trident.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerRiptideEvent extends PlayerEvent {

    /**
     * Ignores item; Paper keeps it for getItem.
     */
    public PlayerRiptideEvent(Player player, ItemStack item) {
        super(player);
    }
}
