// Stand-in for Paper's player inventory: slots 0-35 for items (0-8 the hotbar, 0 held), 36-39 armour (boots to helmet), 40 the off hand.
package standin;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Main hand is always slot 0, unlike Paper, where it is the selected hotbar slot; addItem fills
 * slots 0-35 only.
 */
public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {

    public StandInPlayerInventory() {
        super(InventoryType.PLAYER, 41, "Inventory");
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    private static int slotOf(EquipmentSlot slot) {
        return switch (slot) {
            case HAND -> 0;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
            case OFF_HAND -> 40;
        };
    }

    @Override
    public ItemStack[] getArmorContents() {
        return new ItemStack[] {getItem(36), getItem(37), getItem(38), getItem(39)};
    }

    @Override
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(0);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    @Override
    public ItemStack getItem(EquipmentSlot slot) {
        return getItem(slotOf(slot));
    }
}
