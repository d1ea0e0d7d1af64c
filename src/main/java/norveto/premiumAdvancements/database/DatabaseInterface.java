package norveto.premiumAdvancements.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Storage backend for player advancements and progress.
 */
public interface DatabaseInterface {

    /**
     * Returns false instead of throwing on failure; DatabaseManager then drops this backend and
     * every call falls back to a default.
     */
    boolean connect();

    /**
     * DatabaseManager calls this only after connect() has returned true.
     */
    void createTables();

    void close();

    Connection getConnection() throws SQLException;

    // ========== ADVANCEMENT METHODS ==========

    // Grant advancement to player
    void grantAdvancement(UUID uuid, String advancementKey);

    // Revoke advancement from player
    void revokeAdvancement(UUID uuid, String advancementKey);

    // Check if player has completed this advancement
    boolean hasAdvancement(UUID uuid, String advancementKey);

    // Get all advancement keys player has completed
    List<String> getPlayerAdvancements(UUID uuid);

    // ========== PROGRESS METHODS ==========

    void setProgress(UUID uuid, String advancementKey, int progress);

    /**
     * Returns 0 when no progress row exists for that key.
     */
    int getProgress(UUID uuid, String advancementKey);

    void resetProgress(UUID uuid, String advancementKey);

    Map<String, Integer> getAllProgress(UUID uuid);

    // ========== STATS METHODS ==========

    // Get total count of advancements completed by the player
    int getPlayerCompletedCount(UUID uuid);

    Map<UUID, Integer> getAllCompletionCounts();

    // Get latest completed advancement key
    String getLatestCompleted(UUID uuid);
}
