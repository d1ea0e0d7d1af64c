// Stand-in for UltimateAdvancementAPI: the API a plug-in gets while the UltimateAdvancementAPI plug-in is enabled.
package com.fren_gor.ultimateAdvancementAPI;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class UltimateAdvancementAPI {

    private UltimateAdvancementAPI() {
    }

    /** The API for that plug-in, or null when the UltimateAdvancementAPI plug-in is not enabled. */
    public static UltimateAdvancementAPI getInstance(Plugin plugin) {
        return Bukkit.getPluginManager().isPluginEnabled("UltimateAdvancementAPI") ? new UltimateAdvancementAPI() : null;
    }

    public AdvancementTab createAdvancementTab(String namespace) {
        // No duplicate-namespace check, unlike the real API.
        AdvancementTab tab = new AdvancementTab(namespace);
        UltimateAdvancementAPIPlugin.get().getTabs().add(tab);
        return tab;
    }
}
