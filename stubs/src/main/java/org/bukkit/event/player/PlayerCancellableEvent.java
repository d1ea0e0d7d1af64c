// Stand-in for Paper's API: a player event that can be cancelled (the shared part of those events).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public abstract class PlayerCancellableEvent extends PlayerEvent implements Cancellable {

    private boolean cancelled;

    protected PlayerCancellableEvent(Player player) {
        super(player);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
