// Stand-in for Paper's API: a player enchanted an item at an enchanting table.
package org.bukkit.event.enchantment;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCancellableEvent;
import org.bukkit.inventory.ItemStack;

public class EnchantItemEvent extends PlayerCancellableEvent {

    private final ItemStack item;
    private final Map<Enchantment, Integer> enchantsToAdd;

    /**
     * Unlike the real event, no enchanting table block, level cost or button is carried.
     */
    public EnchantItemEvent(Player enchanter, ItemStack item, Map<Enchantment, Integer> enchantsToAdd) {
        super(enchanter);
        this.item = item;
        this.enchantsToAdd = enchantsToAdd;
    }

    public Player getEnchanter() {
        return getPlayer();
    }

    public ItemStack getItem() {
        return item;
    }

    public Map<Enchantment, Integer> getEnchantsToAdd() {
        return enchantsToAdd;
    }
}
