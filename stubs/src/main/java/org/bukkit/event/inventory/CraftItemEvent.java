// Stand-in for Paper's API: a player took a crafting result, by a click of some type on the result slot of the view's
// crafting grid (handed to its own handlers only, not to those of InventoryClickEvent).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class CraftItemEvent extends InventoryEvent implements Cancellable {

    private final ItemStack result;
    private final ClickType click;
    private boolean cancelled;

    public CraftItemEvent(InventoryView view, ItemStack result) {
        this(view, result, ClickType.LEFT);
    }

    public CraftItemEvent(InventoryView view, ItemStack result, ClickType click) {
        super(view);
        this.result = result;
        this.click = click;
    }

    /**
     * CONTROL_DROP counts as no shift click here, while Bukkit's ClickType.isShiftClick counts it.
     */
    public boolean isShiftClick() {
        return click == ClickType.SHIFT_LEFT || click == ClickType.SHIFT_RIGHT;
    }

    @Override
    public CraftingInventory getInventory() {
        return (CraftingInventory) view.getTopInventory();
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
