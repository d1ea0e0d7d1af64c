// Stand-in for Paper's API: a crafting grid: the result slot and the matrix of ingredients.
package org.bukkit.inventory;

public interface CraftingInventory extends Inventory {

    /** The ingredient slots, empty ones as null. */
    ItemStack[] getMatrix();
}
