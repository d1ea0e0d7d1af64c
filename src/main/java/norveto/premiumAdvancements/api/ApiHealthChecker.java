package norveto.premiumAdvancements.api;

import com.fren_gor.ultimateAdvancementAPI.UltimateAdvancementAPI;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

import norveto.premiumAdvancements.util.ConsoleColors;

/**
 * Checks that UltimateAdvancementAPI is available before the plugin starts.
 * The API instance must be present and the UltimateAdvancementAPI plugin must be enabled.
 */
public class ApiHealthChecker {

    private static final String API_PLUGIN_NAME = "UltimateAdvancementAPI";

    private final Plugin plugin;
    private final UltimateAdvancementAPI api;

    public ApiHealthChecker(Plugin plugin, UltimateAdvancementAPI api) {
        this.plugin = plugin;
        this.api = api;
    }

    /**
     * Checks the health of UltimateAdvancementAPI and logs the result.
     *
     * @return true if the API instance exists and its plugin is enabled
     */
    public boolean checkApiHealth() {
        Plugin apiPlugin = Bukkit.getPluginManager().getPlugin(API_PLUGIN_NAME);

        // The checks run in order and only the first failure is kept, so a missing or disabled
        // plugin is reported even when the instance is also null.
        String problem = null;
        if (apiPlugin == null) {
            problem = "UltimateAdvancementAPI plugin not found";
        } else if (!apiPlugin.isEnabled()) {
            problem = "UltimateAdvancementAPI plugin is not enabled";
        } else if (api == null) {
            problem = "UltimateAdvancementAPI instance is missing";
        }

        // Only logs and returns false; stopping startup is left to the caller.
        if (problem != null) {
            plugin.getLogger().severe(ConsoleColors.error("API health check failed: " + problem));
            return false;
        }

        plugin.getLogger().info(ConsoleColors.success("UltimateAdvancementAPI is healthy"));
        return true;
    }
}
