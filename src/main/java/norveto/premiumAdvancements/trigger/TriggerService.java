/*
 * Turns game events into advancement progress, completion and rewards. A caller passes a trigger
 * name to trigger or to one of the filtered variants. Each advancement whose trigger matches,
 * ignoring case, goes through handleAdvancementWithAmount. That method applies the permission,
 * world and prerequisite gates and skips advancements already done. It then either completes at
 * once or adds progress until the required amount is reached. Completion grants through the
 * advancement API, records the grant in the database on an async task, plays the sound and hands
 * out rewards. The alreadyCompleted keys and per-player cooldown entries are shared state, and the
 * clear methods drop them.
 */
package norveto.premiumAdvancements.trigger;

import com.fren_gor.ultimateAdvancementAPI.exceptions.UserNotLoadedException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

import norveto.premiumAdvancements.PremiumAdvancements;
import norveto.premiumAdvancements.api.AdvancementManager;
import norveto.premiumAdvancements.api.PlayerProgressManager;
import norveto.premiumAdvancements.database.DatabaseManager;
import norveto.premiumAdvancements.hook.VaultHook;
import norveto.premiumAdvancements.language.LanguageManager;
import norveto.premiumAdvancements.model.CustomAdvancement;

public class TriggerService {

    /**
     * Keys have the form "uuid:advancementId". Entries are added on completion or when the
     * database reports a completion, and only the clear methods remove them.
     */
    private final Set<String> alreadyCompleted = new HashSet<>();
    /**
     * Per player, maps an advancement id to the location and time of the last event that
     * checkCooldown accepted.
     */
    private final Map<UUID, Map<String, CooldownData>> blockCooldowns = new ConcurrentHashMap<>();

    static class CooldownData {
        Location lastLocation;
        long lastTime;

        CooldownData(Location location, long time) {
            this.lastLocation = location;
            this.lastTime = time;
        }
    }

    public void handleAdvancement(Player player, CustomAdvancement advancement, PlayerProgressManager progressManager) {
        handleAdvancementWithAmount(player, advancement, progressManager, 1);
    }

    /**
     * Checks run in this order: API link, permission, worlds, prerequisites, database, then cache.
     * Each failed check returns without changing progress.
     */
    public void handleAdvancementWithAmount(Player player, CustomAdvancement advancement,
                                            PlayerProgressManager progressManager, int amount) {
        if (advancement.getApiAdvancement() == null) {
            return;
        }

        // Check permission requirement
        if (advancement.hasPermissionRequirement()) {
            // Players lacking the permission are skipped silently, with no message.
            if (!player.hasPermission(advancement.getRequiredPermission())) {
                return;
            }
        }

        // Check world restriction
        if (advancement.hasWorldRestriction()) {
            String currentWorld = player.getWorld().getName();
            boolean allowed = false;

            for (String world : advancement.getAllowedWorlds()) {
                // Exact, case-sensitive match against the player's current world name.
                if (currentWorld.equals(world)) {
                    allowed = true;
                    break;
                }
            }

            if (!allowed) {
                return;
            }
        }

        // Check if required advancements are completed
        if (advancement.hasRequirements()) {
            DatabaseManager dbManager = PremiumAdvancements.getInstance().getDatabaseManager();

            for (String requiredId : advancement.getRequires()) {
                // Stops at the first missing prerequisite and names only that one. For example,
                // with requires [a, b] and a missing, the message names a and b is never checked.
                if (!dbManager.hasAdvancement(player.getUniqueId(), requiredId)) {
                    LanguageManager langManager = PremiumAdvancements.getInstance().getLanguageManager();
                    player.sendMessage(langManager.getPrefix() +
                            langManager.getMessage("messages.requires-not-met",
                                    "{title}", advancement.getTitle(),
                                    "{required}", requiredId));
                    return;
                }
            }
        }

        String cacheKey = player.getUniqueId() + ":" + advancement.getId();

        // The database is queried before the in-memory set. A hit there also fills the set, so
        // later completion calls for the same key stop early.
        if (PremiumAdvancements.getInstance().getDatabaseManager()
                .hasAdvancement(player.getUniqueId(), advancement.getId())) {
            alreadyCompleted.add(cacheKey);
            return;
        }

        if (alreadyCompleted.contains(cacheKey)) {
            return;
        }

        int requiredAmount = advancement.getRequiredAmount();

        // Completes on the first event; the amount argument and the progress manager are not used
        // on this path.
        if (requiredAmount <= 1) {
            completeAdvancement(player, advancement);
            return;
        }

        int currentProgress = progressManager.getProgress(player, advancement.getId());

        // Adds one step per unit of amount but stops at the requirement. For example, with
        // required 10, current 8 and amount 5, the loop runs twice and ends at 10.
        for (int i = 0; i < amount && currentProgress < requiredAmount; i++) {
            currentProgress = progressManager.incrementProgressInMemory(player, advancement.getId());

            try {
                int apiProgress = advancement.getApiAdvancement().getProgression(player);
                // Raises the API progression only while it lags the in-memory count and is still
                // below the requirement, so the two stay in step without overshooting.
                if (apiProgress < currentProgress) {
                    if (apiProgress < requiredAmount) {
                        advancement.getApiAdvancement().incrementProgression(player);
                    }
                }
            } catch (UserNotLoadedException e) {
                // Ignore
            }
        }

        boolean globalActionBar = PremiumAdvancements.getInstance().isActionBarEnabled();
        boolean perAdvancementActionBar = advancement.isShowActionBar();

        // The action bar shows only when both the global and the per-advancement switches are on
        // and the advancement is not yet finished.
        if (globalActionBar && perAdvancementActionBar && currentProgress < requiredAmount) {
            player.sendActionBar(
                    PremiumAdvancements.getInstance().getLanguageManager().getMessage("progression.actionbar",
                            "{title}", advancement.getTitle(),
                            "{current}", String.valueOf(currentProgress),
                            "{required}", String.valueOf(requiredAmount))
            );
        }

        if (currentProgress >= requiredAmount) {
            completeAdvancement(player, advancement);
            // Clears the in-memory count once completion has run.
            progressManager.resetProgress(player, advancement.getId());
        }
    }

    /**
     * Adds the key before any work, so a second call for the same player and advancement returns
     * at once. API errors are logged, but the database write, sound and rewards still happen.
     */
    private void completeAdvancement(Player player, CustomAdvancement advancement) {
        String cacheKey = player.getUniqueId() + ":" + advancement.getId();

        if (alreadyCompleted.contains(cacheKey)) {
            return;
        }

        alreadyCompleted.add(cacheKey);

        try {
            int requiredAmount = advancement.getRequiredAmount();
            int currentApiProgress = advancement.getApiAdvancement().getProgression(player);

            if (currentApiProgress < requiredAmount) {
                // Tops the API progression up to the requirement. For example, with required 5 and
                // API progression 3, it runs two increments before granting.
                int toIncrement = requiredAmount - currentApiProgress;
                for (int i = 0; i < toIncrement; i++) {
                    advancement.getApiAdvancement().incrementProgression(player);
                }
            }

            if (!advancement.getApiAdvancement().isGranted(player)) {
                advancement.getApiAdvancement().grant(player);
            }

        } catch (Exception e) {
            PremiumAdvancements.getInstance().getLogger().warning(
                    "API error for " + advancement.getId() + ": " + e.getMessage());
        }

        // The database write runs off the main thread. Events arriving before it finishes are
        // stopped by the cache key added above.
        Bukkit.getScheduler().runTaskAsynchronously(PremiumAdvancements.getInstance(), () -> {
            PremiumAdvancements.getInstance().getDatabaseManager()
                    .grantAdvancement(player.getUniqueId(), advancement.getId());
        });

        if (advancement.isPlaySound()) {
            player.playSound(player.getLocation(),
                    advancement.getSound(),
                    advancement.getVolume(),
                    advancement.getPitch());
        }

        giveRewards(player, advancement);

        PremiumAdvancements.getInstance().getLogger().info(
                "\u2713 " + player.getName() + " completed '" + advancement.getTitle() + "'");
    }

    /**
     * Command rewards need the reward flag and at least one command. Money needs its flag, an
     * amount above zero and an enabled Vault hook.
     */
    private void giveRewards(Player player, CustomAdvancement advancement) {
        LanguageManager langManager = PremiumAdvancements.getInstance().getLanguageManager();

        boolean hasCommandReward = advancement.hasReward() && !advancement.getRewardCommands().isEmpty();
        boolean hasMoneyReward = advancement.hasMoneyReward() && advancement.getMoneyAmount() > 0;

        if (!hasCommandReward && !hasMoneyReward) {
            return;
        }

        if (hasCommandReward) {
            for (String command : advancement.getRewardCommands()) {
                // Replaces the %player% placeholder with the player's name, and the command runs
                // as the console.
                command = command.replace("%player%", player.getName());
                try {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                } catch (Exception e) {
                    PremiumAdvancements.getInstance().getLogger().warning(
                            "Failed to execute: " + command
                    );
                }
            }
        }

        if (hasMoneyReward && VaultHook.isEnabled()) {
            double amount = advancement.getMoneyAmount();
            // The money message is sent only when the payment reports success.
            if (VaultHook.giveMoney(player, amount)) {
                player.sendMessage(langManager.getMessage("rewards.money-received",
                        "{amount}", VaultHook.format(amount),
                        "{title}", advancement.getTitle()));
            }
        }

        // When both reward kinds are configured, the commands message is not sent, leaving only
        // the money message.
        if (hasCommandReward && !hasMoneyReward) {
            player.sendMessage(langManager.getMessage("rewards.commands-received",
                    "{title}", advancement.getTitle()));
        }
    }

    /**
     * Returns false only for a repeat at the same location inside the cooldown window, and a
     * rejected call leaves the stored time unchanged. For example, with 2000 ms, the same spot
     * 1500 ms after an accepted event returns false, while a different spot returns true and
     * replaces the entry.
     */
    public boolean checkCooldown(Player player, String advancementId, Location location, long cooldownMs) {
        UUID playerUUID = player.getUniqueId();

        // Creates the player's inner map on first use. The ConcurrentHashMap makes the
        // create-if-absent step atomic.
        blockCooldowns.putIfAbsent(playerUUID, new ConcurrentHashMap<>());
        Map<String, CooldownData> cooldowns = blockCooldowns.get(playerUUID);

        CooldownData data = cooldowns.get(advancementId);
        long currentTime = System.currentTimeMillis();

        if (data != null && data.lastLocation.equals(location)) {
            if (currentTime - data.lastTime < cooldownMs) {
                return false;
            }
        }

        cooldowns.put(advancementId, new CooldownData(location, currentTime));
        return true;
    }

    /**
     * Advancements without an API link are logged and skipped. Each matching advancement counts
     * the event once.
     */
    public void trigger(Player player, String triggerType) {
        AdvancementManager advManager = PremiumAdvancements.getInstance().getAdvancementManager();

        for (CustomAdvancement adv : advManager.getAdvancements().values()) {
            if (adv.getTrigger().equalsIgnoreCase(triggerType)) {
                if (adv.getApiAdvancement() == null) {
                    PremiumAdvancements.getInstance().getLogger().warning(
                            "Advancement " + adv.getId() + " has no API advancement!"
                    );
                    continue;
                }

                handleAdvancement(player, adv, advManager.getProgressManager());
            }
        }
    }

    /**
     * The filter is asked only about advancements whose trigger name matches. Advancements it
     * rejects are skipped without a log entry.
     */
    public void triggerWithFilter(Player player, String triggerType, TriggerFilter filter) {
        AdvancementManager advManager = PremiumAdvancements.getInstance().getAdvancementManager();

        for (CustomAdvancement adv : advManager.getAdvancements().values()) {
            if (adv.getTrigger().equalsIgnoreCase(triggerType)) {
                if (filter.matches(player, adv)) {
                    handleAdvancement(player, adv, advManager.getProgressManager());
                }
            }
        }
    }

    /**
     * Same as triggerWithFilter, but each matching advancement receives amount steps of progress.
     */
    public void triggerWithFilterAndAmount(Player player, String triggerType, int amount, TriggerFilter filter) {
        AdvancementManager advManager = PremiumAdvancements.getInstance().getAdvancementManager();

        for (CustomAdvancement adv : advManager.getAdvancements().values()) {
            if (adv.getTrigger().equalsIgnoreCase(triggerType)) {
                if (filter.matches(player, adv)) {
                    handleAdvancementWithAmount(player, adv, advManager.getProgressManager(), amount);
                }
            }
        }
    }

    @FunctionalInterface
    public interface TriggerFilter {
        boolean matches(Player player, CustomAdvancement advancement);
    }

    public boolean isAlreadyCompleted(UUID playerUUID, String advancementId) {
        return alreadyCompleted.contains(playerUUID + ":" + advancementId);
    }

    /**
     * Marks an advancement as done in memory only, without running completion, rewards or the
     * database write.
     */
    public void addAlreadyCompleted(UUID playerUUID, String advancementId) {
        alreadyCompleted.add(playerUUID + ":" + advancementId);
    }

    /**
     * Skips every gate and the progress count, but still does nothing when the in-memory key is
     * already present.
     */
    public void forceComplete(Player player, CustomAdvancement advancement) {
        completeAdvancement(player, advancement);
    }

    public void clearPlayerCache(UUID playerUUID) {
        // The trailing colon in the prefix keeps one UUID from matching keys that belong to
        // another.
        alreadyCompleted.removeIf(key -> key.startsWith(playerUUID + ":"));
        blockCooldowns.remove(playerUUID);
    }

    /**
     * Removes one advancement's completion key and cooldown entry so its events are handled again.
     */
    public void clearAdvancementCache(UUID playerUUID, String advancementId) {
        String key = playerUUID + ":" + advancementId;
        alreadyCompleted.remove(key);

        Map<String, CooldownData> cooldowns = blockCooldowns.get(playerUUID);
        if (cooldowns != null) {
            cooldowns.remove(advancementId);
        }
    }
}
