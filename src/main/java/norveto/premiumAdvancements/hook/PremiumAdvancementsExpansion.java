/*
 * Answers PlaceholderAPI requests for a player, reading completion data from the plugin's
 * DatabaseManager and advancement definitions and live progress from its AdvancementManager.
 * onRequest first matches the fixed names completed, total, percent, latest and ranking, then the
 * prefixes progress_, completed_ and percent_ followed by an advancement id. Percentages use
 * integer division in long arithmetic and are clamped to 0..100, and a completed advancement
 * always reports full progress whatever progress value is stored.
 */
package norveto.premiumAdvancements.hook;

import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import norveto.premiumAdvancements.PremiumAdvancements;
import norveto.premiumAdvancements.api.AdvancementManager;
import norveto.premiumAdvancements.api.PlayerProgressManager;
import norveto.premiumAdvancements.database.DatabaseManager;
import norveto.premiumAdvancements.model.CustomAdvancement;

/**
 * PlaceholderAPI expansion providing the %premiumadvancements_...% placeholders.
 * Unknown placeholders, unknown advancement IDs and null players return null,
 * so PlaceholderAPI leaves them as typed.
 */
public class PremiumAdvancementsExpansion extends PlaceholderExpansion {

    private static final String PROGRESS_PREFIX = "progress_";
    private static final String COMPLETED_PREFIX = "completed_";
    private static final String PERCENT_PREFIX = "percent_";

    private final PremiumAdvancements plugin;

    public PremiumAdvancementsExpansion(PremiumAdvancements plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "premiumadvancements";
    }

    @Override
    public String getAuthor() {
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        if (player == null || params == null) {
            return null;
        }

        DatabaseManager database = plugin.getDatabaseManager();
        AdvancementManager manager = plugin.getAdvancementManager();
        // If either manager is null, every placeholder resolves to null.
        if (database == null || manager == null) {
            return null;
        }

        UUID uuid = player.getUniqueId();

        // Exact names are tested before the prefixes, so "completed" returns the count here while
        // "completed_mine" falls through to the prefix check.
        switch (params) {
            case "completed":
                return String.valueOf(database.getPlayerCompletedCount(uuid));
            case "total":
                return String.valueOf(manager.getAdvancements().size());
            case "percent":
                return String.valueOf(getOverallPercent(database, manager, uuid));
            case "latest":
                return getLatestTitle(database, manager, uuid);
            case "ranking":
                return String.valueOf(getRanking(database, uuid));
            default:
                break;
        }

        if (params.startsWith(PROGRESS_PREFIX)) {
            CustomAdvancement adv = manager.getAdvancement(params.substring(PROGRESS_PREFIX.length()));
            if (adv == null) {
                return null;
            }
            int required = adv.getRequiredAmount();
            if (database.hasAdvancement(uuid, adv.getId())) {
                // A completed advancement shows full progress even if the stored progress is
                // lower, for example "10/10" when 10 are required.
                return required + "/" + required;
            }
            // Progress beyond the requirement is capped, so 12 of 10 shows as "10/10".
            int current = Math.min(getCurrentProgress(player, database, manager, adv.getId()), required);
            return current + "/" + required;
        }

        if (params.startsWith(COMPLETED_PREFIX)) {
            CustomAdvancement adv = manager.getAdvancement(params.substring(COMPLETED_PREFIX.length()));
            if (adv == null) {
                return null;
            }
            // Produces the text "true" or "false".
            return String.valueOf(database.hasAdvancement(uuid, adv.getId()));
        }

        if (params.startsWith(PERCENT_PREFIX)) {
            CustomAdvancement adv = manager.getAdvancement(params.substring(PERCENT_PREFIX.length()));
            if (adv == null) {
                return null;
            }
            if (database.hasAdvancement(uuid, adv.getId())) {
                return "100";
            }
            int required = adv.getRequiredAmount();
            // Prevents division by zero; an uncompleted advancement requiring 0 or less reports
            // "0".
            if (required <= 0) {
                return "0";
            }
            int current = getCurrentProgress(player, database, manager, adv.getId());
            // The long multiplication keeps current * 100 from overflowing int; 7 of 20 gives 700
            // / 20 = 35, and 1 of 3 truncates to 33.
            return String.valueOf(clampPercent((long) current * 100 / required));
        }

        return null;
    }

    /**
     * Current progress: the in-memory progress for online players (which falls back
     * to the database), the stored progress otherwise.
     */
    private int getCurrentProgress(OfflinePlayer player, DatabaseManager database,
                                   AdvancementManager manager, String advancementId) {
        // getPlayer() is used only when the player is online, otherwise the stored database
        // progress is read.
        Player online = player.isOnline() ? player.getPlayer() : null;
        PlayerProgressManager progressManager = manager.getProgressManager();
        if (online != null && progressManager != null) {
            return progressManager.getProgress(online, advancementId);
        }
        return database.getProgress(player.getUniqueId(), advancementId);
    }

    private int getOverallPercent(DatabaseManager database, AdvancementManager manager, UUID uuid) {
        int total = manager.getAdvancements().size();
        if (total == 0) {
            return 0;
        }
        int completed = database.getPlayerCompletedCount(uuid);
        // The count comes from stored rows, which can exceed the number of defined advancements,
        // hence the clamp; 3 of 8 gives 300 / 8 = 37.
        return clampPercent((long) completed * 100 / total);
    }

    private String getLatestTitle(DatabaseManager database, AdvancementManager manager, UUID uuid) {
        String latestId = database.getLatestCompleted(uuid);
        if (latestId == null) {
            return "None";
        }
        CustomAdvancement adv = manager.getAdvancement(latestId);
        // Falls back to the raw id when that advancement is no longer defined.
        return adv != null ? adv.getTitle() : latestId;
    }

    /**
     * Rank is one plus the number of players with strictly more completions, so ties share a rank:
     * with counts 5, 3 and 3, both players with 3 are rank 2. A player with no row counts as 0.
     */
    private int getRanking(DatabaseManager database, UUID uuid) {
        Map<UUID, Integer> counts = database.getAllCompletionCounts();
        int own = counts.getOrDefault(uuid, 0);
        int rank = 1;
        for (int count : counts.values()) {
            if (count > own) {
                rank++;
            }
        }
        return rank;
    }

    private int clampPercent(long percent) {
        return (int) Math.max(0, Math.min(100, percent));
    }
}
