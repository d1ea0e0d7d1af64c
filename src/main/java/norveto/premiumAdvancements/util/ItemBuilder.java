package norveto.premiumAdvancements.util;

import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Small helper to build menu items.
 */
public final class ItemBuilder {

    private ItemBuilder() {
    }

    /**
     * Creates an item with a display name and, when given, a lore.
     *
     * @param material The item type
     * @param name     The display name
     * @param lore     The lore lines (optional)
     * @return The item
     */
    public static ItemStack create(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // getItemMeta can return null, for example for AIR. The item is then returned with no name
        // or lore.
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore != null && lore.length > 0) {
                // The lore is copied into an ArrayList, so the meta gets a resizable list that
                // does not write through to the caller's array.
                meta.setLore(new ArrayList<>(Arrays.asList(lore)));
            }
            item.setItemMeta(meta);
        }
        return item;
    }
}
