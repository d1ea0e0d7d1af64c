// Stand-in for Paper's API: a player goes through a portal.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerPortalEvent extends PlayerCancellableEvent {

    private final Location to;

    /**
     * Ignores from; Paper keeps it for getFrom.
     */
    public PlayerPortalEvent(Player player, Location from, Location to) {
        super(player);
        this.to = to;
    }

    public Location getTo() {
        return to;
    }
}
