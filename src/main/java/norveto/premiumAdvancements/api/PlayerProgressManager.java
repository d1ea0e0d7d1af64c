/*
 * Keeps per-player advancement progress counters in memory, keyed by player UUID and then by
 * advancement id, and writes them to the database through DatabaseManager. Counters are filled
 * from the database lazily, either asynchronously by loadPlayer or on first access through
 * loadedCache. incrementProgressInMemory changes a counter and also queues the new value in
 * pendingSaves, which a repeating asynchronous task drains. savePlayer and unloadPlayer write a
 * player's whole cached map, and saveAllImmediate flushes both the queue and the cache. Once
 * markShutdown or saveAllImmediate sets isShuttingDown, savePlayer writes on the calling thread
 * instead of scheduling a task.
 */
package norveto.premiumAdvancements.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import norveto.premiumAdvancements.PremiumAdvancements;
import norveto.premiumAdvancements.database.DatabaseManager;

public class PlayerProgressManager {

    private final DatabaseManager database;
    /**
     * Progress counters per player UUID, then per advancement id; every inner map put here is a
     * ConcurrentHashMap, built either in loadPlayer or in loadedCache.
     */
    private final Map<UUID, Map<String, Integer>> cache;
    /**
     * Counters changed since the last periodic flush; only incrementProgressInMemory adds to it,
     * while the flush, unloadPlayer and both reset methods remove from it.
     */
    private final Map<UUID, Map<String, Integer>> pendingSaves;
    /**
     * Never set back to false by this class.
     */
    private boolean isShuttingDown = false;

    /**
     * The repeating task is registered here, so PremiumAdvancements.getInstance() must already
     * return the plugin; its delay and period of 20 * 30 are in server ticks, 600 each.
     */
    public PlayerProgressManager(DatabaseManager database) {
        this.database = database;
        this.cache = new ConcurrentHashMap<>();
        this.pendingSaves = new ConcurrentHashMap<>();

        // Salvataggio automatico ogni 30 secondi
        Bukkit.getScheduler().runTaskTimerAsynchronously(PremiumAdvancements.getInstance(),
                this::saveAllPending, 20 * 30, 20 * 30);
    }

    /**
     * Marca il manager come in shutdown
     */
    public void markShutdown() {
        this.isShuttingDown = true;
        PremiumAdvancements.getInstance().getLogger()
                .info("PlayerProgressManager marked as shutting down - switching to synchronous saves");
    }

    public void loadPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        if (cache.containsKey(uuid)) {
            return;
        }

        // The database read runs off the main thread; putIfAbsent keeps any map that loadedCache
        // created meanwhile, so counters changed before the read ends are not overwritten.
        Bukkit.getScheduler().runTaskAsynchronously(PremiumAdvancements.getInstance(), () -> {
            Map<String, Integer> progress = database.getAllProgress(uuid);
            cache.putIfAbsent(uuid, new ConcurrentHashMap<>(progress));
        });
    }

    public void setProgressInCache(Player player, String advancementId, int progress) {
        UUID uuid = player.getUniqueId();
        // Only the cache is written, not pendingSaves, so this value reaches the database through
        // savePlayer, unloadPlayer or saveAllImmediate rather than the periodic flush.
        loadedCache(uuid).put(advancementId, progress);
    }

    /**
     * Progressi del giocatore in cache, letti prima dal database se non ancora in cache
     */
    private Map<String, Integer> loadedCache(UUID uuid) {
        // When the player is not cached yet, getAllProgress runs on the calling thread, so the
        // first access for a player can wait on the database.
        return cache.computeIfAbsent(uuid, key -> new ConcurrentHashMap<>(database.getAllProgress(key)));
    }

    public void savePlayer(Player player) {
        UUID uuid = player.getUniqueId();
        Map<String, Integer> playerCache = cache.get(uuid);

        // Nothing is written when the player was never loaded or has no counters.
        if (playerCache == null || playerCache.isEmpty())
            return;

        // One setProgress call per advancement; a failure is logged and the loop goes on with the
        // next entry.
        if (isShuttingDown) {
            for (Map.Entry<String, Integer> entry : playerCache.entrySet()) {
                try {
                    database.setProgress(uuid, entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    PremiumAdvancements.getInstance().getLogger()
                            .warning("Failed to save progress during shutdown: " + e.getMessage());
                }
            }
        } else {
            // The task iterates the same map object; as a ConcurrentHashMap its iteration does not
            // throw if entries change meanwhile.
            Bukkit.getScheduler().runTaskAsynchronously(PremiumAdvancements.getInstance(), () -> {
                for (Map.Entry<String, Integer> entry : playerCache.entrySet()) {
                    database.setProgress(uuid, entry.getKey(), entry.getValue());
                }
            });
        }
    }

    private void saveAllPending() {
        if (pendingSaves.isEmpty()) {
            return;
        }

        // Copy first, then remove each copied uuid with the two-argument remove, which drops it
        // only while it still maps to an equal inner map; increments made after the removal go
        // into a fresh map created by incrementProgressInMemory.
        Map<UUID, Map<String, Integer>> scheduledSaves = new HashMap<>(pendingSaves);
        scheduledSaves.forEach(pendingSaves::remove);

        for (Map.Entry<UUID, Map<String, Integer>> entry : scheduledSaves.entrySet()) {
            UUID uuid = entry.getKey();
            for (Map.Entry<String, Integer> progress : entry.getValue().entrySet()) {
                // A failed write is logged and not queued again.
                try {
                    database.setProgress(uuid, progress.getKey(), progress.getValue());
                } catch (Exception e) {
                    PremiumAdvancements.getInstance().getLogger()
                            .warning("Failed to save progress for " + uuid + ": " + e.getMessage());
                }
            }
        }
    }

    public void unloadPlayer(Player player) {
        // Saving happens while the cache entry still exists; the async save keeps its own
        // reference to the map, so removing the entry next does not empty what it writes.
        savePlayer(player);
        UUID uuid = player.getUniqueId();
        cache.remove(uuid);
        pendingSaves.remove(uuid);
    }

    public int incrementProgressInMemory(Player player, String advancementId) {
        UUID uuid = player.getUniqueId();
        Map<String, Integer> playerCache = loadedCache(uuid);
        // Example: with no cached entry the result is 0 + 1 = 1, and the next call returns 2.
        int newProgress = playerCache.getOrDefault(advancementId, 0) + 1;

        playerCache.put(advancementId, newProgress);

        // The new value is queued as well so that the periodic flush stores it.
        pendingSaves.putIfAbsent(uuid, new ConcurrentHashMap<>());
        pendingSaves.get(uuid).put(advancementId, newProgress);

        return newProgress;
    }

    public int getProgress(Player player, String advancementId) {
        UUID uuid = player.getUniqueId();
        return loadedCache(uuid).getOrDefault(advancementId, 0);
    }

    public void resetProgress(Player player, String advancementId) {
        UUID uuid = player.getUniqueId();

        // The cache is changed only if already loaded, so a reset does not trigger a database
        // read; the database reset runs on the calling thread.
        if (cache.containsKey(uuid)) {
            cache.get(uuid).remove(advancementId);
        }

        database.resetProgress(uuid, advancementId);

        // Dropping the queued value stops the next flush from writing the old counter back.
        if (pendingSaves.containsKey(uuid)) {
            pendingSaves.get(uuid).remove(advancementId);
        }
    }

    public void resetAllProgress(Player player) {
        UUID uuid = player.getUniqueId();
        // Ids come from both the cache and the database so that entries known to only one of them
        // are reset; each reset is one database call on the calling thread.
        Map<String, Integer> currentProgress = database.getAllProgress(uuid);
        Map<String, Integer> playerCache = cache.get(uuid);
        Set<String> allAdvancementIds = new HashSet<>();
        if (playerCache != null) {
            allAdvancementIds.addAll(playerCache.keySet());
            // clear() keeps the now empty map in the cache, so later reads return 0 without
            // reloading from the database.
            playerCache.clear();
        }
        allAdvancementIds.addAll(currentProgress.keySet());
        if (isShuttingDown) {
            for (String advancementId : allAdvancementIds) {
                database.resetProgress(uuid, advancementId);
            }
        } else {
            for (String advancementId : allAdvancementIds) {
                database.resetProgress(uuid, advancementId);
            }
        }
        pendingSaves.remove(uuid);
    }

    /**
     * Salva tutto immediatamente
     */
    public void saveAllImmediate() {
        // Setting the flag first makes any later savePlayer call write synchronously.
        isShuttingDown = true;

        saveAllPending();

        // Every cached counter is written after the queue is drained, including values set by
        // setProgressInCache that were never queued.
        for (Map.Entry<UUID, Map<String, Integer>> playerDataEntry : cache.entrySet()) {
            UUID uuid = playerDataEntry.getKey();
            Map<String, Integer> playerCache = playerDataEntry.getValue();

            for (Map.Entry<String, Integer> entry : playerCache.entrySet()) {
                try {
                    database.setProgress(uuid, entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    PremiumAdvancements.getInstance().getLogger()
                            .warning("Failed to save progress during shutdown: " + e.getMessage());
                }
            }
        }
    }
}
