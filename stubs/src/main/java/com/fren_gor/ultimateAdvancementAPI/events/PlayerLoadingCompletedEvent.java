// Stand-in for UltimateAdvancementAPI: a player's advancement data is loaded.
package com.fren_gor.ultimateAdvancementAPI.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerLoadingCompletedEvent extends Event {

    private final Player player;

    public PlayerLoadingCompletedEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
