// Stand-in for Paper's crafting grids: slot 0 holds the result, the slots after it the matrix.
package standin;

import java.util.Arrays;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;

public class StandInCraftingInventory extends StandInInventory implements CraftingInventory {

    public StandInCraftingInventory(InventoryType type, int size, String title) {
        super(type, size, title);
    }

    @Override
    public ItemStack[] getMatrix() {
        return Arrays.copyOfRange(getContents(), 1, getSize());
    }
}
