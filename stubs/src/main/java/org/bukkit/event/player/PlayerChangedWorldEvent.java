// Stand-in for Paper's API: a player is now in another world.
package org.bukkit.event.player;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class PlayerChangedWorldEvent extends PlayerEvent {

    /**
     * Ignores from; Paper keeps it and returns it from getFrom.
     */
    public PlayerChangedWorldEvent(Player player, World from) {
        super(player);
    }
}
