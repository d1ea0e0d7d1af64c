// Stand-in for Paper's API: a player traded with a villager or a wandering trader.
package io.papermc.paper.event.player;

import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCancellableEvent;

public class PlayerTradeEvent extends PlayerCancellableEvent {

    private final AbstractVillager villager;

    public PlayerTradeEvent(Player player, AbstractVillager villager) {
        super(player);
        this.villager = villager;
    }

    public AbstractVillager getVillager() {
        return villager;
    }
}
