// Stand-in for Paper's API: a player took a crafting result (handed to its own handlers only, not to those of InventoryClickEvent).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class CraftItemEvent extends InventoryEvent implements Cancellable {

    private final ItemStack result;
    private boolean cancelled;

    public CraftItemEvent(InventoryView view, ItemStack result) {
        super(view);
        this.result = result;
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    public ItemStack getCurrentItem() {
        return result;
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
