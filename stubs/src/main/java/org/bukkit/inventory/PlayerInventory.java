// Stand-in for Paper's API: a player's inventory: 36 slots, four armour slots and the two hands.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {

    ItemStack[] getArmorContents();

    ItemStack getItemInMainHand();

    ItemStack getItem(EquipmentSlot slot);
}
