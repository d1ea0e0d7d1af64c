// Stand-in for Paper's API: a player tried to sleep in a bed.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerBedEnterEvent extends PlayerCancellableEvent {

    public enum BedEnterResult {
        OK, NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW, TOO_FAR_AWAY, NOT_SAFE, OTHER_PROBLEM
    }

    private final Block bed;
    private final BedEnterResult result;

    /**
     * The result never makes this event cancelled here; Bukkit reports it cancelled by default
     * when the result is not OK.
     */
    public PlayerBedEnterEvent(Player player, Block bed, BedEnterResult result) {
        super(player);
        this.bed = bed;
        this.result = result;
    }

    public Block getBed() {
        return bed;
    }

    public BedEnterResult getBedEnterResult() {
        return result;
    }
}
