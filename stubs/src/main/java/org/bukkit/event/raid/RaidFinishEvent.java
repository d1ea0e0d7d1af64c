// Stand-in for Paper's API: a raid ended.
package org.bukkit.event.raid;

import org.bukkit.Raid;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Cancellable here, unlike Bukkit's, which cannot be cancelled.
 */
public class RaidFinishEvent extends Event implements Cancellable {

    private final Raid raid;
    private boolean cancelled;

    public RaidFinishEvent(Raid raid) {
        this.raid = raid;
    }

    public Raid getRaid() {
        return raid;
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
