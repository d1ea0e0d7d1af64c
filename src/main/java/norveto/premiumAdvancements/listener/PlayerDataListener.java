/*
 * Keeps per-player advancement progress in step between the database and the advancement API. When
 * the API finishes loading a player, advancements stored as completed are replayed, saved partial
 * counts are raised to their stored values, and the resulting progress is copied into the progress
 * manager's cache. On quit, partial progress above the cached value is written to the database,
 * and then the progress manager saves and unloads the player. The quit handler also drops the
 * player's main-menu page.
 */
package norveto.premiumAdvancements.listener;

import com.fren_gor.ultimateAdvancementAPI.events.PlayerLoadingCompletedEvent;
import com.fren_gor.ultimateAdvancementAPI.exceptions.UserNotLoadedException;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

import norveto.premiumAdvancements.PremiumAdvancements;
import norveto.premiumAdvancements.api.PlayerProgressManager;
import norveto.premiumAdvancements.database.DatabaseManager;
import norveto.premiumAdvancements.model.CustomAdvancement;

public class PlayerDataListener implements Listener {

    /**
     * MONITOR priority runs this after listeners of lower priority for the same event.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerLoadCompleted(PlayerLoadingCompletedEvent event) {
        Player player = event.getPlayer();
        DatabaseManager db = PremiumAdvancements.getInstance().getDatabaseManager();
        var progressManager = PremiumAdvancements.getInstance().getAdvancementManager().getProgressManager();

        List<String> completedIds = db.getPlayerAdvancements(player.getUniqueId());
        for (String advId : completedIds) {
            CustomAdvancement adv = PremiumAdvancements.getInstance().getAdvancementManager().getAdvancement(advId);
            // Skips advancements that are unknown, unregistered with the API, or already granted.
            // The loop adds one step per required unit, starting from whatever progress the API
            // already holds.
            if (adv != null && adv.getApiAdvancement() != null && !adv.getApiAdvancement().isGranted(player)) {
                int needed = adv.getRequiredAmount();
                for (int i = 0; i < needed; i++) {
                    adv.getApiAdvancement().incrementProgression(player);
                }
            }
        }

        Map<String, Integer> saved = db.getAllProgress(player.getUniqueId());
        for (var entry : saved.entrySet()) {
            String advId = entry.getKey();
            int savedValue = entry.getValue();

            // Advancements stored as completed were handled in the loop above.
            if (!completedIds.contains(advId)) {
                CustomAdvancement adv = PremiumAdvancements.getInstance().getAdvancementManager().getAdvancement(advId);
                if (adv != null && adv.getApiAdvancement() != null && savedValue > 0) {
                    int currentProgress = adv.getApiAdvancement().getProgression(player);
                    int required = adv.getRequiredAmount();

                    // Progress is only raised, never lowered, and a saved value at or above
                    // required is skipped, so this restore never completes an advancement. Saved
                    // 7, current 3, required 10 gives 4 increments.
                    if (savedValue > currentProgress && savedValue < required) {
                        int stepsToAdd = Math.min(savedValue - currentProgress, required - currentProgress);
                        for (int i = 0; i < stepsToAdd; i++) {
                            adv.getApiAdvancement().incrementProgression(player);
                        }
                        PremiumAdvancements.getInstance().getLogger().info(
                                "Restored progress for " + player.getName() + " on '" + adv.getTitle() + "': " +
                                        savedValue + "/" + required
                        );
                    }
                }
            }
        }

        // A second pass over the same entries caches the API's progress after the restore; a value
        // of 0 is not cached.
        for (var entry : saved.entrySet()) {
            String advId = entry.getKey();
            if (!completedIds.contains(advId)) {
                CustomAdvancement adv = PremiumAdvancements.getInstance().getAdvancementManager().getAdvancement(advId);
                if (adv != null && adv.getApiAdvancement() != null) {
                    int currentProgress = adv.getApiAdvancement().getProgression(player);
                    if (currentProgress > 0) {
                        progressManager.setProgressInCache(player, advId, currentProgress);
                    }
                }
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // Drops the player's main-menu page so it does not stay in the static map.
        GUIListener.cleanupPlayerPage(uuid);

        PlayerProgressManager progressManager = PremiumAdvancements.getInstance().getAdvancementManager().getProgressManager();

        for (CustomAdvancement adv : PremiumAdvancements.getInstance().getAdvancementManager().getAdvancements().values()) {
            if (adv.getApiAdvancement() == null) continue;

            // If the API has no loaded data for the player, only that advancement is skipped and
            // the loop continues.
            try {
                if (!adv.getApiAdvancement().isGranted(player)) {
                    int current = adv.getApiAdvancement().getProgression(player);
                    int savedBefore = progressManager.getProgress(player, adv.getId());
                    int required = adv.getRequiredAmount();

                    // Writes only progress that grew past the cached value and is still short of
                    // required; cached 3, current 5, required 10 writes 5, while current 3 writes
                    // nothing.
                    if (current > savedBefore && current < required) {
                        PremiumAdvancements.getInstance().getDatabaseManager()
                                .setProgress(uuid, adv.getId(), current);
                    }
                }
            } catch (UserNotLoadedException ignored) {}
        }

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // Saving comes before unloading so the cached values are persisted before the player's
        // entry is removed.
        progressManager.savePlayer(player);
        progressManager.unloadPlayer(player);
    }
}
