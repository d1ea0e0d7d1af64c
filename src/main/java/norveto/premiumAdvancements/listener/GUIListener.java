/*
 * Routes clicks in the plugin's four menus to the matching GUI class and handles paging of the
 * main advancement list itself. A menu is recognised only by its exact window title, or by the
 * title prefix for the editor. The static playerPages map holds each player's zero-based page of
 * the main list; Previous and Next write it, and it is cleared when a player closes the menus and
 * does not reopen one. On close, a check runs two ticks later that discards page, create and edit
 * state only when no plugin inventory is open and no chat input step is pending.
 */
package norveto.premiumAdvancements.listener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;

import norveto.premiumAdvancements.PremiumAdvancements;
import norveto.premiumAdvancements.gui.AdvancementCreateGUI;
import norveto.premiumAdvancements.gui.AdvancementEditGUI;
import norveto.premiumAdvancements.gui.AdvancementMainGUI;
import norveto.premiumAdvancements.gui.ConfirmDeleteGUI;
import norveto.premiumAdvancements.model.CustomAdvancement;

public class GUIListener implements Listener {

    /**
     * Current main-list page per player; a missing entry means page 0.
     */
    private static final Map<UUID, Integer> playerPages = new HashMap<>();

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        String title = event.getView().getTitle();
        boolean isPluginGUI = title.equals("§8Premium Advancements") ||
                title.equals("§8Create Advancement") ||
                title.startsWith("§8Edit: ") ||
                title.equals("§cConfirm Delete");

        if (!isPluginGUI) return;

        // The click is cancelled before the slot check, so clicks in the player's own inventory
        // below a plugin menu are blocked as well.
        event.setCancelled(true);

        int rawSlot = event.getRawSlot();
        // Raw slots at or past the top inventory's size belong to the player's inventory; with a
        // 54-slot menu, raw slot 54 is the first of those and is ignored.
        if (rawSlot >= event.getView().getTopInventory().getSize()) return;

        // Only a plain right click counts as a right click; a shift-right click sets isShiftClick
        // and leaves isRightClick false.
        boolean isRightClick = event.getClick() == ClickType.RIGHT;
        boolean isShiftClick = event.getClick() == ClickType.SHIFT_LEFT || event.getClick() == ClickType.SHIFT_RIGHT;

        if (title.equals("§8Premium Advancements")) {
            UUID uuid = player.getUniqueId();
            int currentPage = playerPages.getOrDefault(uuid, 0);

            if (rawSlot == AdvancementMainGUI.PREVIOUS_SLOT) {
                // On page 0 the Previous button does nothing and the menu is not redrawn.
                if (currentPage > 0) {
                    currentPage--;
                    playerPages.put(uuid, currentPage);
                    new AdvancementMainGUI(player, currentPage).open();
                }
                return;
            }
            if (rawSlot == AdvancementMainGUI.NEXT_SLOT) {
                int totalAdvancements = PremiumAdvancements.getInstance().getAdvancementManager().getAdvancements().size();
                // Rounds up so that a partly filled last page still counts; 45 advancements at 21
                // per page give ceil(2.14) = 3 pages, so Next works from pages 0 and 1 only. With
                // no advancements totalPages is 0, and the check below never passes.
                int totalPages = (int) Math.ceil((double) totalAdvancements / AdvancementMainGUI.ADVANCEMENTS_PER_PAGE);
                if (currentPage < totalPages - 1) {
                    currentPage++;
                    playerPages.put(uuid, currentPage);
                    new AdvancementMainGUI(player, currentPage).open();
                }
                return;
            }
            if (rawSlot == AdvancementMainGUI.CREATE_SLOT) {
                new AdvancementCreateGUI(player).open();
                return;
            }
            // Any other slot is resolved through the main GUI's per-player slot mapping; null
            // means the slot shows no advancement.
            String advId = AdvancementMainGUI.getAdvancementIdFromSlot(uuid, rawSlot);
            if (advId != null) {
                CustomAdvancement adv = PremiumAdvancements.getInstance().getAdvancementManager().getAdvancement(advId);
                // The advancement may have been removed since the menu was drawn; the click is
                // then ignored.
                if (adv != null) {
                    // A right click asks for deletion; any other click, including shift clicks,
                    // opens the editor.
                    if (isRightClick) {
                        new ConfirmDeleteGUI(player, adv).open();
                    } else {
                        new AdvancementEditGUI(player, adv).open();
                    }
                }
            }

        } else if (title.equals("§8Create Advancement")) {
            // The other menus interpret their own slots and receive the same raw slot and click
            // flags.
            AdvancementCreateGUI.handleClick(player, rawSlot, isRightClick, isShiftClick);

        } else if (title.startsWith("§8Edit: ")) {
            AdvancementEditGUI.handleClick(player, rawSlot, isRightClick, isShiftClick);

        } else if (title.equals("§cConfirm Delete")) {
            ConfirmDeleteGUI.handleClick(player, rawSlot);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;

        String title = event.getView().getTitle();
        UUID uuid = player.getUniqueId();

        // A non-null step means the menu was closed so the player can type a value in chat. The
        // early return keeps all session state, and it also skips the delete-confirmation cleanup.
        boolean inCreation = AdvancementCreateGUI.isInCreation(uuid) && AdvancementCreateGUI.getCurrentStep(uuid) != null;
        boolean inEdit = AdvancementEditGUI.isEditing(uuid) && AdvancementEditGUI.getCurrentStep(uuid) != null;

        if (inCreation || inEdit) return;

        if (title.equals("§cConfirm Delete")) {
            ConfirmDeleteGUI.cleanup(uuid);
        }

        boolean isPluginGUI = title.equals("§8Premium Advancements") ||
                title.equals("§8Create Advancement") ||
                title.startsWith("§8Edit: ") ||
                title.equals("§cConfirm Delete");

        if (isPluginGUI) {
            // Checked two ticks later because a close often comes right before another plugin menu
            // opens, for example when switching pages. A CRAFTING top inventory means the player
            // is back in their own inventory view. Creation, edit and world input are checked
            // again because they may have started during the delay.
            Bukkit.getScheduler().runTaskLater(PremiumAdvancements.getInstance(), () -> {
                if (player.getOpenInventory().getTopInventory().getType() == InventoryType.CRAFTING) {
                    boolean stillInCreation = AdvancementCreateGUI.isInCreation(uuid) && AdvancementCreateGUI.getCurrentStep(uuid) != null;
                    boolean stillInEdit = AdvancementEditGUI.isEditing(uuid) && AdvancementEditGUI.getCurrentStep(uuid) != null;

                    boolean awaitingWorlds = PlayerChatInputListener.pendingWorldInput.containsKey(uuid)
                            || PlayerChatInputListener.pendingWorldInputEdit.containsKey(uuid);

                    if (!stillInCreation && !stillInEdit && !awaitingWorlds) {
                        playerPages.remove(uuid);
                        AdvancementEditGUI.cleanup(uuid);
                        AdvancementCreateGUI.cleanup(uuid);
                    }
                }
            }, 2L);
        }
    }

    /**
     * Returns 0 for players who have no stored page.
     */
    public static int getPlayerPage(UUID uuid) {
        return playerPages.getOrDefault(uuid, 0);
    }

    /**
     * Removes the entry, so the next read gives page 0; resetPlayerPage below does the same.
     */
    public static void cleanupPlayerPage(UUID uuid) {
        playerPages.remove(uuid);
    }

    public static void resetPlayerPage(UUID uuid) {
        playerPages.remove(uuid);
    }
}
