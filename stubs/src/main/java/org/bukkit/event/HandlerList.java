// Stand-in for Paper's API: the registered handlers.
package org.bukkit.event;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public final class HandlerList {

    /**
     * Unlike the real class, no instance can be made.
     */
    private HandlerList() {
    }

    public static ArrayList<RegisteredListener> getRegisteredListeners(Plugin plugin) {
        return new ArrayList<>(Bukkit.getPluginManager().getRegisteredListeners(plugin));
    }
}
