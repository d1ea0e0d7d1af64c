// Stand-in for UltimateAdvancementAPI: the API a plug-in gets while the UltimateAdvancementAPI plug-in is enabled.
package com.fren_gor.ultimateAdvancementAPI;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class UltimateAdvancementAPI {

    private final Plugin plugin;

    private UltimateAdvancementAPI(Plugin plugin) {
        this.plugin = plugin;
    }

    /** The API for that plug-in, or null when the UltimateAdvancementAPI plug-in is not enabled. */
    public static UltimateAdvancementAPI getInstance(Plugin plugin) {
        return Bukkit.getPluginManager().isPluginEnabled("UltimateAdvancementAPI") ? new UltimateAdvancementAPI(plugin) : null;
    }

    public AdvancementTab createAdvancementTab(String namespace) {
        AdvancementTab tab = new AdvancementTab(plugin, namespace);
        UltimateAdvancementAPIPlugin.get().getTabs().add(tab);
        return tab;
    }
}
