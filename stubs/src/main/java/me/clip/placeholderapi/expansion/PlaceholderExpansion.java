// Stand-in for PlaceholderAPI: the base of an expansion that answers %identifier_params% placeholders.
package me.clip.placeholderapi.expansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    /** Answers a placeholder's params for a player; null leaves the placeholder as typed. */
    public abstract String onRequest(OfflinePlayer player, String params);

    /** Registers the expansion with PlaceholderAPI; false when PlaceholderAPI is not enabled or the identifier is taken. */
    public boolean register() {
        PlaceholderAPIPlugin plugin = (PlaceholderAPIPlugin) Bukkit.getPluginManager().getPlugin("PlaceholderAPI");
        if (plugin == null || !plugin.isEnabled()) {
            return false;
        }
        return plugin.getExpansions().putIfAbsent(getIdentifier().toLowerCase(), this) == null;
    }
}
