/*
 * Starts, reloads and shuts down the advancement plugin by building its managers in a fixed order
 * and keeping them in fields for the rest of the code to reach. onEnable runs the config updater,
 * the config validator, the language, database, Vault and API checks, then the advancement
 * manager, commands, listeners, bStats metrics, the PlaceholderAPI expansion and the update
 * checker, logging each step with ANSI color codes. If the API health check fails, the plugin
 * disables itself and stops there, so the later fields stay null. onDisable saves progress and
 * pauses briefly before it closes the database, and reloadPlugin re-reads config, language and
 * advancement data without rebuilding the UI.
 */
package norveto.premiumAdvancements;

import com.fren_gor.ultimateAdvancementAPI.UltimateAdvancementAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

import norveto.premiumAdvancements.api.AdvancementManager;
import norveto.premiumAdvancements.api.ApiHealthChecker;
import norveto.premiumAdvancements.command.PremiumAdvancementsCommand;
import norveto.premiumAdvancements.config.ConfigManager;
import norveto.premiumAdvancements.config.ConfigUpdater;
import norveto.premiumAdvancements.database.DatabaseManager;
import norveto.premiumAdvancements.hook.PremiumAdvancementsExpansion;
import norveto.premiumAdvancements.hook.VaultHook;
import norveto.premiumAdvancements.language.LanguageManager;
import org.bstats.bukkit.Metrics;
import norveto.premiumAdvancements.listener.AdvancementTriggerListener;
import norveto.premiumAdvancements.listener.GUIListener;
import norveto.premiumAdvancements.listener.PlayerChatInputListener;
import norveto.premiumAdvancements.listener.PlayerDataListener;
import norveto.premiumAdvancements.util.ConsoleColors;
import norveto.premiumAdvancements.util.UpdateChecker;

public final class PremiumAdvancements extends JavaPlugin {

    /**
     * Set first thing in onEnable and never cleared in onDisable, so getInstance returns this
     * object during and after enabling.
     */
    private static PremiumAdvancements instance;
    private AdvancementManager advancementManager;
    private DatabaseManager databaseManager;
    private ConfigManager configManager;
    private LanguageManager languageManager;
    private ApiHealthChecker apiHealthChecker;
    private Metrics metrics;
    /**
     * Package-private field that the admin join listener and getConfigUpdater both read after
     * onEnable has assigned it.
     */
    ConfigUpdater configUpdater;

    /**
     * Each step depends on objects built by the steps before it. For example, AdvancementManager
     * needs the DatabaseManager created earlier, and printFooter reads the language, database and
     * advancement managers, so it can only run at the end of a fully successful start.
     */
    @Override
    public void onEnable() {
        instance = this;
        long startTime = System.currentTimeMillis();

        // ASCII Art Header
        printHeader();

        // Config Auto-Updater
        getLogger().info("\u001b[33m[0/10] \u001b[37mChecking for configuration updates...\u001b[0m");
        // Runs before ConfigManager validation, so the validator and the managers after it read
        // files the updater has already rewritten. markAsUpdated and cleanOldBackups run only when
        // an update was applied.
        configUpdater = new ConfigUpdater(this);
        if (configUpdater.needsUpdate()) {
            getLogger().info("\u001b[33m  \u2192 Configuration update detected!\u001b[0m");
            configUpdater.updateAllConfigs();
            configUpdater.markAsUpdated();
            configUpdater.cleanOldBackups();
        } else {
            getLogger().info(ConsoleColors.arrow("Configurations are up to date"));
        }

        // Config Validation
        getLogger().info("\u001b[33m[1/10] \u001b[37mValidating configuration files...\u001b[0m");
        // validateAndRepairConfigs runs before LanguageManager and DatabaseManager are
        // constructed, so they see any repaired files.
        configManager = new ConfigManager(this);
        configManager.validateAndRepairConfigs();

        // Language System
        getLogger().info("\u001b[33m[2/10] \u001b[37mLoading language system...\u001b[0m");
        languageManager = new LanguageManager(this);

        // Database
        getLogger().info("\u001b[33m[3/10] \u001b[37mInitializing database connection...\u001b[0m");
        // Created before the API health check, so this field is non-null even when enabling stops
        // early, and onDisable can still close it.
        this.databaseManager = new DatabaseManager(this);

        // Show database type
        if (databaseManager.getType() == DatabaseManager.DatabaseType.MYSQL) {
            getLogger().info(ConsoleColors.arrow("Using \u001b[32mMySQL/MariaDB\u001b[37m (Production mode)\u001b[0m"));
        } else {
            getLogger().info(ConsoleColors.arrow("Using \u001b[33mSQLite\u001b[37m (Development mode)\u001b[0m"));
        }

        // Vault Hook
        getLogger().info("\u001b[33m[4/10] \u001b[37mSetting up Vault integration...\u001b[0m");
        if (VaultHook.setup()) {
            getLogger().info(ConsoleColors.success("Vault economy integration enabled"));
            getLogger().info(ConsoleColors.arrow("Currency: \u001b[36m" + VaultHook.getCurrencyName() + "\u001b[0m"));
        } else {
            getLogger().info(ConsoleColors.warning("Vault not found - Money rewards disabled"));
            getLogger().info(ConsoleColors.arrow("Install Vault for economy integration"));
        }

        // API Health Check
        getLogger().info("\u001b[33m[5/10] \u001b[37mChecking API health...\u001b[0m");
        // The API instance is bound to this plugin and handed to the health checker. A failed
        // check ends onEnable at the return below.
        UltimateAdvancementAPI api = UltimateAdvancementAPI.getInstance(this);
        this.apiHealthChecker = new ApiHealthChecker(this, api);

        if (!apiHealthChecker.checkApiHealth()) {
            getLogger().severe(ConsoleColors.separator());
            getLogger().severe("\u001b[1;31m\u2716 FATAL ERROR: API health check failed!\u001b[0m");
            getLogger().severe("\u001b[31m\u2716 Plugin cannot start without UltimateAdvancementAPI\u001b[0m");
            getLogger().severe(ConsoleColors.separator());
            // After disablePlugin, the return keeps the rest of onEnable from running, which
            // leaves advancementManager null. That is why onDisable and reloadPlugin check it for
            // null.
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        // core components
        getLogger().info("\u001b[33m[6/10] \u001b[37mLoading custom advancements...\u001b[0m");
        // Built only after the API check passes. loadAdvancements fills the list that is counted
        // just below and again in printFooter.
        this.advancementManager = new AdvancementManager(this, databaseManager);
        advancementManager.loadAdvancements();

        int advCount = advancementManager.getAdvancements().size();
        if (advCount == 0) {
            getLogger().warning(ConsoleColors.warning("No advancements loaded"));
            getLogger().warning(ConsoleColors.arrow("Add advancements in advancements.yml"));
        } else {
            // The ternary adds the plural suffix only when the count is above one, so 1 prints
            // "advancement" and 3 prints "advancements".
            getLogger().info(ConsoleColors.arrow("Loaded \u001b[36m" + advCount + "\u001b[37m custom advancement" + (advCount > 1 ? "s" : "") + "\u001b[0m"));
        }

        // Delay UI init by 20 ticks (1 second)
        getLogger().info("\u001b[33m[7/10] \u001b[37mScheduling UI initialization...\u001b[0m");
        // The task runs on the main thread at least one tick after onEnable returns, so commands,
        // listeners and the footer are already in place when the UI is built. The catch logs a
        // failed initUI without disabling the plugin.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            try {
                advancementManager.initUI();
                getLogger().info(ConsoleColors.arrow("UI initialized successfully!"));
                getLogger().info(ConsoleColors.arrow("Tab namespace: \u001b[33m" + advancementManager.getTab().getAdvancementsNamespacedKeys() + "\u001b[0m"));
            } catch (Exception e) {
                getLogger().severe(ConsoleColors.arrow("UI initialization failed: " + e.getMessage()));
                e.printStackTrace();
            }
        }, 20L);

        // commands and listeners
        getLogger().info("\u001b[33m[8/10] \u001b[37mRegistering commands & listeners...\u001b[0m");
        // getCommand returns null for a command missing from plugin.yml, so "premiumadvancements"
        // must be declared there. The same executor object serves as the tab completer.
        registerCommands();
        registerListeners();
        getLogger().info(ConsoleColors.arrow("All components registered"));

        // Metrics
        if (getConfig().getBoolean("metrics.enabled", true)) {
            // The numeric id handed to the bStats Metrics constructor. The metrics object is
            // created only when metrics.enabled is true or absent.
            int pluginId = 28395;
            this.metrics = new Metrics(this, pluginId);
            getLogger().info(ConsoleColors.success("Metrics enabled - Thank you for supporting development!"));
            getLogger().info(ConsoleColors.arrow("View stats: \u001b[36mhttps://bstats.org/plugin/bukkit/PremiumAdvancements\u001b[0m"));
        } else {
            getLogger().info(ConsoleColors.warning("Metrics disabled in config.yml"));
        }

        // PlaceholderAPI
        getLogger().info("\u001b[33m[9/10] \u001b[37mRegistering PlaceholderAPI expansion...\u001b[0m");
        // PlaceholderAPI is detected by looking it up by plugin name. The expansion is constructed
        // and registered only when that lookup finds it.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new PremiumAdvancementsExpansion(this).register();
            getLogger().info(ConsoleColors.success("PlaceholderAPI expansion registered"));
        } else {
            getLogger().info(ConsoleColors.warning("PlaceholderAPI not found - placeholders disabled"));
            getLogger().info(ConsoleColors.arrow("Install PlaceholderAPI for placeholder support"));
        }

        // Update Checker
        getLogger().info("\u001b[33m[10/10] \u001b[37mChecking for updates...\u001b[0m");
        // Constructed with a fixed owner and repository name. checkForUpdates is called once per
        // enable.
        UpdateChecker updateChecker = new UpdateChecker(this, "example-user", "PremiumAdvancements-Releases");
        updateChecker.checkForUpdates();

        // Register admin join listener to notify about config updates
        if (configUpdater.hasUpdates()) {
            // Registered only when hasUpdates is true at enable time, and it stays registered
            // until the plugin is disabled, so every later op or admin join gets the notice.
            Bukkit.getPluginManager().registerEvents(new Listener() {
                @EventHandler
                public void onAdminJoin(PlayerJoinEvent event) {
                    Player player = event.getPlayer();
                    if (player.isOp() || player.hasPermission("premiumadvancements.admin")) {
                        // Waits 40 ticks after the join, then sends section-sign formatted lines.
                        // The file list comes from configUpdater as it is at the moment of
                        // sending.
                        Bukkit.getScheduler().runTaskLater(PremiumAdvancements.getInstance(), () -> {
                            player.sendMessage("");
                            player.sendMessage("\u00a76\u00a7l\u26a0 PremiumAdvancements \u00a77- \u00a7eConfiguration Updated!");
                            player.sendMessage("\u00a77Files updated: \u00a7f" + configUpdater.getUpdatedFiles());
                            player.sendMessage("\u00a77Backups saved in: \u00a7bplugins/PremiumAdvancements/backups/");
                            player.sendMessage("\u00a77Check console for details.");
                            player.sendMessage("");
                        }, 40L);
                    }
                }
            }, this);
        }

        // Success message
        long loadTime = System.currentTimeMillis() - startTime;
        // loadTime is measured in milliseconds from the start of onEnable. It leaves out the UI
        // task, which has not run yet.
        printFooter(loadTime);
    }

    /**
     * Every step is guarded so shutdown also works after an enable that stopped early.
     */
    @Override
    public void onDisable() {
        getLogger().info(ConsoleColors.separator());
        getLogger().info("\u001b[1;33m     Shutting down Premium Advancements...\u001b[0m");
        getLogger().info(ConsoleColors.separator());

        // Only runs when enabling got past the API health check.
        if (advancementManager != null) {
            getLogger().info(ConsoleColors.arrow("Checking for unsaved advancement changes..."));
            advancementManager.saveAdvancements();
            getLogger().info(ConsoleColors.success("Advancement check complete"));
        }

        if (advancementManager != null && advancementManager.getProgressManager() != null) {
            int onlinePlayers = Bukkit.getOnlinePlayers().size();
            if (onlinePlayers > 0) {
                getLogger().info(ConsoleColors.arrow("Saving final state for " + onlinePlayers + " player(s)..."));

                // markShutdown is called before the per-player saves. saveAllImmediate then
                // flushes whatever is still pending, even when no players are online.
                advancementManager.getProgressManager().markShutdown();
                Bukkit.getOnlinePlayers().forEach(player -> {
                    advancementManager.getProgressManager().savePlayer(player);
                });
                getLogger().info(ConsoleColors.success("Player data saved"));
            }

            getLogger().info(ConsoleColors.arrow("Force-saving all pending progress..."));
            advancementManager.getProgressManager().saveAllImmediate();
            getLogger().info(ConsoleColors.success("All progress saved"));
        }

        getLogger().info(ConsoleColors.arrow("Waiting for API to finish saving..."));
        // Pauses the calling thread for 100 ms between the saves and the database close. An
        // interrupt restores the thread's interrupt flag instead of ending the shutdown.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        getLogger().info(ConsoleColors.success("API save completed"));

        // Closed last, after every save above has been issued against it.
        if (databaseManager != null) {
            getLogger().info(ConsoleColors.arrow("Closing database connections..."));
            databaseManager.close();
            getLogger().info(ConsoleColors.success("Database closed cleanly"));
        }

        getLogger().info(ConsoleColors.separator());
        getLogger().info("\u001b[1;32m\u2713 Premium Advancements disabled successfully\u001b[0m");
        getLogger().info("\u001b[97m       Thank you for using our plugin!\u001b[0m");
        getLogger().info(ConsoleColors.separator());
    }

    /**
     * Creates one executor instance and binds it as both the command handler and the tab
     * completer.
     */
    private void registerCommands() {
        PremiumAdvancementsCommand executor = new PremiumAdvancementsCommand();
        getCommand("premiumadvancements").setExecutor(executor);
        getCommand("premiumadvancements").setTabCompleter(executor);
    }

    /**
     * Each listener is a new instance registered under this plugin, so Bukkit drops them all when
     * the plugin is disabled.
     */
    private void registerListeners() {
        Bukkit.getPluginManager().registerEvents(new GUIListener(), this);
        Bukkit.getPluginManager().registerEvents(new PlayerChatInputListener(), this);
        Bukkit.getPluginManager().registerEvents(new AdvancementTriggerListener(), this);
        Bukkit.getPluginManager().registerEvents(new PlayerDataListener(), this);
    }

    /**
     * Prints the startup banner before any other step logs output.
     */
    private void printHeader() {
        getLogger().info("\u001b[33m\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\u001b[0m");
        getLogger().info("\u001b[33m\u2551                                               \u2551\u001b[0m");
        getLogger().info("\u001b[33m\u2551  \u001b[93m      \u2605 \u001b[1;36mPREMIUM ADVANCEMENTS \u001b[93mv1.50 \u2605          \u001b[33m\u2551\u001b[0m");
        getLogger().info("\u001b[33m\u2551  \u001b[37m             by \u001b[35mExample Studio               \u001b[33m\u2551\u001b[0m");
        getLogger().info("\u001b[33m\u2551                                               \u2551\u001b[0m");
        getLogger().info("\u001b[33m\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\u001b[0m");
        getLogger().info("");
        getLogger().info("\u001b[93mStarting up...\u001b[0m");
        getLogger().info("");
    }

    /**
     * Metrics and PlaceholderAPI status are read again here rather than taken from the earlier
     * steps, so each line shows the state at the time the footer prints.
     */
    private void printFooter(long loadTime) {
        getLogger().info("");
        getLogger().info(ConsoleColors.separator());
        getLogger().info("\u001b[1;32m\u2713\u2713\u2713 PREMIUM ADVANCEMENTS ENABLED\u001b[0m");
        getLogger().info(ConsoleColors.separator());
        getLogger().info(ConsoleColors.arrow("Version: \u001b[33mv1.50\u001b[0m"));
        // The language code is upper-cased for display only.
        getLogger().info(ConsoleColors.arrow("Language: \u001b[33m" + languageManager.getCurrentLanguage().toUpperCase() + "\u001b[0m"));
        getLogger().info(ConsoleColors.arrow("Database: \u001b[33m" + databaseManager.getType() + "\u001b[0m"));
        getLogger().info(ConsoleColors.arrow("Advancements: \u001b[33m" + advancementManager.getAdvancements().size() + "\u001b[0m"));
        getLogger().info(ConsoleColors.arrow("Vault: " + (VaultHook.isEnabled() ? "\u001b[32mEnabled" : "\u001b[31mDisabled") + "\u001b[0m"));
        getLogger().info(ConsoleColors.arrow("PlaceholderAPI: " + (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null ? "\u001b[32mEnabled" : "\u001b[33mNot Installed") + "\u001b[0m"));
        getLogger().info(ConsoleColors.arrow("Metrics: " + (getConfig().getBoolean("metrics.enabled", true) ? "\u001b[32mEnabled" : "\u001b[33mDisabled") + "\u001b[0m"));
        getLogger().info(ConsoleColors.arrow("Load Time: \u001b[33m" + loadTime + "ms\u001b[0m"));
        getLogger().info(ConsoleColors.separator());
        getLogger().info("\u001b[32m Ready to rock! Type \u001b[1;37m/padv help\u001b[32m to get started\u001b[0m");
        getLogger().info(ConsoleColors.separator());
        getLogger().info("");
    }

    /**
     * Re-reads config.yml, language files and advancement data. It does not call initUI, and it
     * leaves the database, Vault, metrics and listeners untouched. The null checks let it run even
     * if enabling stopped early.
     */
    public void reloadPlugin() {
        getLogger().info(ConsoleColors.separator());
        getLogger().info("\u001b[1;33m     Reloading Premium Advancements...\u001b[0m");
        getLogger().info(ConsoleColors.separator());

        // Reload config
        reloadConfig();
        getLogger().info(ConsoleColors.success("config.yml reloaded"));

        // Reload language
        if (languageManager != null) {
            languageManager.reload();
            getLogger().info(ConsoleColors.success("Language system reloaded (" + languageManager.getCurrentLanguage().toUpperCase() + ")"));
        }

        // Reload advancements (data only, not UI)
        if (advancementManager != null) {
            getLogger().info(ConsoleColors.arrow("Reloading advancements from file..."));
            // Reloads advancement data only. The tab built by initUI stays as it was, which is why
            // the log asks for a restart to apply UI changes.
            advancementManager.loadAdvancements();
            getLogger().info(ConsoleColors.success("Advancements reloaded (" + advancementManager.getAdvancements().size() + " total)"));
        }

        getLogger().info(ConsoleColors.separator());
        getLogger().info("\u001b[32m\u2713 Reload complete!\u001b[0m");
        getLogger().info("\u001b[33m\u26a0 Note: UI changes require a full server restart\u001b[0m");
        getLogger().info(ConsoleColors.separator());
    }

    /**
     * Returns the updater created in onEnable. Its update state reflects that single startup
     * check.
     */
    public ConfigUpdater getConfigUpdater() {
        return configUpdater;
    }

    /**
     * Returns null until onEnable has started.
     */
    public static PremiumAdvancements getInstance() {
        return instance;
    }

    public AdvancementManager getAdvancementManager() {
        return advancementManager;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    /**
     * Reads the live config on every call, so a reloadPlugin takes effect at once. A missing key
     * counts as enabled.
     */
    public boolean isActionBarEnabled() {
        return getConfig().getBoolean("progression.show-actionbar", true);
    }

}
