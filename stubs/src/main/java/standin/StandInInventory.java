// Stand-in for Paper's inventories: a fixed number of slots, a type and a title.
package standin;

import java.util.Objects;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps copies of stacks set in; getItem returns the stored stack itself, and storageSize bounds
 * the slots addItem fills.
 */
public class StandInInventory implements Inventory {

    private final InventoryType type;
    private final ItemStack[] items;
    private final String title;

    public StandInInventory(InventoryType type, int size, String title) {
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null ? null : item.clone();
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            contents[i] = items[i] == null ? null : items[i].clone();
        }
        return contents;
    }

    /** Puts items in, filling matching stacks up to 64 first, then empty slots; what does not fit is lost. */
    public void addItem(ItemStack stack) {
        int left = stack.getAmount();
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (int i = 0; i < storageSize() && left > 0; i++) {
                ItemStack slot = items[i];
                if (pass == 0 && slot != null && slot.getType() == stack.getType()
                        && Objects.equals(slot.getItemMeta(), stack.getItemMeta())) {
                    // Caps every stack at 64 whatever the material, unlike Paper, which uses each
                    // item's own maximum stack size.
                    int moved = Math.min(left, 64 - slot.getAmount());
                    slot.setAmount(slot.getAmount() + moved);
                    left -= moved;
                } else if (pass == 1 && slot == null) {
                    ItemStack put = stack.clone();
                    put.setAmount(Math.min(left, 64));
                    items[i] = put;
                    left -= put.getAmount();
                }
            }
        }
    }

    /** The slots that items are put into. */
    protected int storageSize() {
        return items.length;
    }
}
