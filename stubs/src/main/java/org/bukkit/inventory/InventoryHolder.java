// Stand-in for Paper's API: whatever owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
}
