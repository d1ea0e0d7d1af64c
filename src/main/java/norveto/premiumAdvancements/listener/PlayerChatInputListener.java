/*
 * Captures chat from players who are in a create or edit session or who are entering allowed
 * worlds, hides the message and hands it to GUI logic on the server thread. Two public maps record
 * pending world-list input, one for creation and one for editing. While an entry exists, each
 * message toggles one loaded world in an allowed-worlds list, and "done" ends the input and
 * reopens the matching menu. Any other captured message goes to the create or edit GUI's own chat
 * handler.
 */
package norveto.premiumAdvancements.listener;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import norveto.premiumAdvancements.PremiumAdvancements;
import norveto.premiumAdvancements.gui.AdvancementCreateGUI;
import norveto.premiumAdvancements.gui.AdvancementEditGUI;
import norveto.premiumAdvancements.language.LanguageManager;
import norveto.premiumAdvancements.model.CustomAdvancement;

public class PlayerChatInputListener implements Listener {

    /**
     * Player to the advancement being created, whose allowed worlds each message changes.
     * Concurrent maps are used because the chat event reads them off the server thread, while
     * scheduled tasks and other classes change them.
     */
    public static final Map<UUID, CustomAdvancement> pendingWorldInput = new ConcurrentHashMap<>();
    /**
     * Key is the advancement whose worlds are changed; value is the advancement passed to the edit
     * menu when the player types "done".
     */
    public static final Map<UUID, Map.Entry<CustomAdvancement, CustomAdvancement>> pendingWorldInputEdit = new ConcurrentHashMap<>();

    /**
     * LOWEST priority runs before listeners of higher priority, so they see the message already
     * cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // These four flags are read once on the chat thread and captured by the task below, which
        // branches on this snapshot rather than on state at run time.
        boolean isInCreation = AdvancementCreateGUI.isInCreation(uuid);
        boolean isInEdit = AdvancementEditGUI.isEditing(uuid);
        boolean pendingCreate = pendingWorldInput.containsKey(uuid);
        boolean pendingEdit = pendingWorldInputEdit.containsKey(uuid);

        if (!isInCreation && !isInEdit && !pendingCreate && !pendingEdit) return;

        // Cancelling keeps the typed value from being broadcast as normal chat.
        event.setCancelled(true);

        String msg = stripAllColors(event.getMessage());
        PremiumAdvancements.getInstance().getLogger().info("[ChatInput] Player " + player.getName() + " sent: " + msg + " | inCreation=" + isInCreation + " | inEdit=" + isInEdit);

        // The work is moved to the server thread because the chat event fires asynchronously and
        // the handlers look up worlds and open inventories. Only the first matching branch runs,
        // in this order: pending create, pending edit, creation, edit.
        Bukkit.getScheduler().runTask(PremiumAdvancements.getInstance(), () -> {
            if (pendingCreate) {
                CustomAdvancement adv = pendingWorldInput.get(uuid);
                String worldName = msg.trim();
                LanguageManager lang = PremiumAdvancements.getInstance().getLanguageManager();

                // msg was already trimmed by stripAllColors, and "done" matches in any letter
                // case.
                if (msg.equalsIgnoreCase("done")) {
                    pendingWorldInput.remove(uuid);
                    new AdvancementCreateGUI(player).open();
                    return;
                }

                // Only names of currently loaded worlds are accepted, and each one toggles: typing
                // "world_nether" twice adds it and then removes it.
                if (Bukkit.getWorld(worldName) != null) {
                    if (adv.getAllowedWorlds().contains(worldName)) {
                        adv.getAllowedWorlds().remove(worldName);
                        player.sendMessage(lang.getMessage("worlds.removed", "{world}", worldName));
                    } else {
                        adv.getAllowedWorlds().add(worldName);
                        player.sendMessage(lang.getMessage("worlds.added", "{world}", worldName));
                    }
                } else {
                    player.sendMessage(lang.getMessage("worlds.not-found", "{world}", worldName));
                }

                // An empty list gets its own message instead of an empty joined string.
                if (adv.getAllowedWorlds().isEmpty()) {
                    player.sendMessage(lang.getMessage("worlds.current-all"));
                } else {
                    player.sendMessage(lang.getMessage("worlds.current", "{worlds}", String.join(", ", adv.getAllowedWorlds())));
                }
                player.sendMessage(lang.getMessage("worlds.type-another"));

            } else if (pendingEdit) {
                // Same flow as the creation branch, but it changes only the key advancement, and
                // on "done" it reopens the editor with the value advancement.
                var entry = pendingWorldInputEdit.get(uuid);
                CustomAdvancement temp = entry.getKey();
                CustomAdvancement original = entry.getValue();
                String worldName = msg.trim();
                LanguageManager lang = PremiumAdvancements.getInstance().getLanguageManager();

                if (msg.equalsIgnoreCase("done")) {
                    pendingWorldInputEdit.remove(uuid);
                    new AdvancementEditGUI(player, original).open();
                    return;
                }

                if (Bukkit.getWorld(worldName) != null) {
                    if (temp.getAllowedWorlds().contains(worldName)) {
                        temp.getAllowedWorlds().remove(worldName);
                        player.sendMessage(lang.getMessage("worlds.removed", "{world}", worldName));
                    } else {
                        temp.getAllowedWorlds().add(worldName);
                        player.sendMessage(lang.getMessage("worlds.added", "{world}", worldName));
                    }
                } else {
                    player.sendMessage(lang.getMessage("worlds.not-found", "{world}", worldName));
                }

                if (temp.getAllowedWorlds().isEmpty()) {
                    player.sendMessage(lang.getMessage("worlds.current-all"));
                } else {
                    player.sendMessage(lang.getMessage("worlds.current", "{worlds}", String.join(", ", temp.getAllowedWorlds())));
                }
                player.sendMessage(lang.getMessage("worlds.type-another"));

            } else if (isInCreation) {
                PremiumAdvancements.getInstance().getLogger().info("[ChatInput] Handling creation input for " + player.getName());
                AdvancementCreateGUI.handleChatInput(player, msg);
            } else if (isInEdit) {
                PremiumAdvancements.getInstance().getLogger().info("[ChatInput] Handling edit input for " + player.getName());
                AdvancementEditGUI.handleChatInput(player, msg);
            }
        });
    }

    /**
     * Null or empty text is returned unchanged. Otherwise Bukkit colour codes are stripped, then
     * lower-case ampersand codes, angle-bracket tags and hex colours, and the result is trimmed;
     * "&aHello <b>x</b> " becomes "Hello x".
     */
    private String stripAllColors(String text) {
        if (text == null || text.isEmpty()) return text;
        text = ChatColor.stripColor(text);
        text = text.replaceAll("&[0-9a-fk-or]", "");
        text = text.replaceAll("<[^>]+>", "");
        // This runs before the bare "#RRGGBB" pattern so the whole "&#ff0000" is removed; in the
        // reverse order a stray "&" would be left.
        text = text.replaceAll("&#[0-9a-fA-F]{6}", "");
        text = text.replaceAll("#[0-9a-fA-F]{6}", "");
        text = text.replaceAll("(&x)?(&[0-9a-fA-F]){6}", "");
        return text.trim();
    }
}
