// Stand-in for the UltimateAdvancementAPI plug-in: keeps the advancement tabs, and loads each player a tick after they
// join, announcing it with PlayerLoadingCompletedEvent to the tabs' event managers and as a Bukkit event.
package com.fren_gor.ultimateAdvancementAPI;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

import com.fren_gor.ultimateAdvancementAPI.events.PlayerLoadingCompletedEvent;

public class UltimateAdvancementAPIPlugin extends JavaPlugin implements Listener {

    private final List<AdvancementTab> tabs = new CopyOnWriteArrayList<>();
    private final Set<UUID> loaded = ConcurrentHashMap.newKeySet();

    static UltimateAdvancementAPIPlugin get() {
        return (UltimateAdvancementAPIPlugin) Bukkit.getPluginManager().getPlugin("UltimateAdvancementAPI");
    }

    @Override
    public void onEnable() {
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    public List<AdvancementTab> getTabs() {
        return tabs;
    }

    public boolean isLoaded(Player player) {
        return loaded.contains(player.getUniqueId());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Loading here is only a one-tick delay with no stored progress read, unlike
        // UltimateAdvancementAPI, which loads each player's saved progressions from its database
        // before this event fires.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            if (!player.isOnline()) {
                return;
            }
            loaded.add(player.getUniqueId());
            PlayerLoadingCompletedEvent loadingCompleted = new PlayerLoadingCompletedEvent(player);
            tabs.forEach(tab -> tab.getEventManager().call(loadingCompleted));
            Bukkit.getPluginManager().callEvent(loadingCompleted);
        }, 1L);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        loaded.remove(event.getPlayer().getUniqueId());
    }
}
