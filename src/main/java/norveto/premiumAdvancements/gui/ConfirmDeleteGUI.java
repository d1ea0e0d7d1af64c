package norveto.premiumAdvancements.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import norveto.premiumAdvancements.PremiumAdvancements;
import norveto.premiumAdvancements.api.AdvancementManager;
import norveto.premiumAdvancements.language.LanguageManager;
import norveto.premiumAdvancements.listener.GUIListener;
import norveto.premiumAdvancements.model.CustomAdvancement;
import norveto.premiumAdvancements.util.ItemBuilder;

/**
 * Asks the player to confirm the deletion of an advancement.
 *
 * Slot 11 deletes the advancement, slot 15 cancels; both go back to the main menu
 * at the page the player was on.
 */
public class ConfirmDeleteGUI {

    /**
     * In the 27-slot (3×9) menu, slots 11 and 15 sit in the middle row at columns 2 and 6
     * (0-based).
     */
    private static final int CONFIRM_SLOT = 11;
    private static final int CANCEL_SLOT = 15;

    // Player -> id of the advancement waiting for confirmation
    private static final Map<UUID, String> pendingDeletion = new HashMap<>();

    private final Player player;
    private final CustomAdvancement advancement;
    private final Inventory inv;

    /**
     * Creates the confirmation menu for an advancement.
     *
     * @param player      The player who deletes
     * @param advancement The advancement to delete
     */
    public ConfirmDeleteGUI(Player player, CustomAdvancement advancement) {
        this.player = player;
        this.advancement = advancement;
        this.inv = Bukkit.createInventory(null, 27,
                PremiumAdvancements.getInstance().getLanguageManager().getMessage("gui.confirm-delete-title"));
        setupItems();
    }

    private void setupItems() {
        LanguageManager lang = PremiumAdvancements.getInstance().getLanguageManager();

        ItemStack border = ItemBuilder.create(Material.GRAY_STAINED_GLASS_PANE, " ");
        // Every slot is filled first, and the two buttons then overwrite theirs.
        for (int slot = 0; slot < inv.getSize(); slot++) {
            inv.setItem(slot, border);
        }

        // Slot 11 - Confirm
        inv.setItem(CONFIRM_SLOT, ItemBuilder.create(Material.GREEN_WOOL,
                lang.getMessage("gui.confirm-delete.confirm"),
                lang.getMessage("gui.confirm-delete.confirm-lore", "{title}", advancement.getTitle()).split("\n")));

        // Slot 15 - Cancel
        inv.setItem(CANCEL_SLOT, ItemBuilder.create(Material.RED_WOOL,
                lang.getMessage("gui.confirm-delete.cancel")));
    }

    /**
     * Remembers the pending deletion and opens the menu.
     */
    public void open() {
        // Stored at open rather than at construction, so a menu that is built but never opened
        // leaves nothing pending.
        pendingDeletion.put(player.getUniqueId(), advancement.getId());
        player.openInventory(inv);
    }

    /**
     * Handles a click in the confirmation menu.
     *
     * @param player The player who clicked
     * @param slot   The clicked slot
     */
    public static void handleClick(Player player, int slot) {
        UUID uuid = player.getUniqueId();
        LanguageManager lang = PremiumAdvancements.getInstance().getLanguageManager();

        switch (slot) {
            case CONFIRM_SLOT -> {
                // Read the id first: opening the main menu closes this one, which calls cleanup()
                String id = pendingDeletion.remove(uuid);
                // null when the entry was already removed; nothing is deleted and the player just
                // returns to the main menu.
                if (id != null) {
                    AdvancementManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
                    CustomAdvancement adv = manager.getAdvancement(id);
                    // The advancement may have been deleted since the menu opened.
                    if (adv != null) {
                        // The title is read before delete(), because the advancement cannot be
                        // looked up afterwards.
                        String title = adv.getTitle();
                        manager.delete(id);
                        player.sendMessage(lang.getMessage("messages.deleted", "{title}", title));
                    }
                }
                // The main menu clamps this page if the deletion left fewer pages.
                new AdvancementMainGUI(player, GUIListener.getPlayerPage(uuid)).open();
            }
            case CANCEL_SLOT -> {
                pendingDeletion.remove(uuid);
                new AdvancementMainGUI(player, GUIListener.getPlayerPage(uuid)).open();
            }
            // Border clicks do nothing.
            default -> {
            }
        }
    }

    /**
     * Forgets the pending deletion of a player.
     *
     * @param uuid The player's UUID
     */
    public static void cleanup(UUID uuid) {
        pendingDeletion.remove(uuid);
    }
}
