// Stand-in for Paper's API: a player died (handed to its own handlers only, not to those of EntityDeathEvent).
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

/**
 * This extends EntityEvent, while in Paper it extends EntityDeathEvent.
 */
public class PlayerDeathEvent extends EntityEvent {

    public PlayerDeathEvent(Player player) {
        super(player);
    }

    @Override
    public Player getEntity() {
        return (Player) entity;
    }
}
