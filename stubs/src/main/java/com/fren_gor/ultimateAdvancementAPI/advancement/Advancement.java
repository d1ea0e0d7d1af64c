// Stand-in for UltimateAdvancementAPI: an advancement with each loaded player's progression, kept in memory; it is
// granted when the progression reaches the maximum, and then shows its toast and chat announcement if its display asks.
package com.fren_gor.ultimateAdvancementAPI.advancement;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import com.fren_gor.ultimateAdvancementAPI.UltimateAdvancementAPIPlugin;
import com.fren_gor.ultimateAdvancementAPI.advancement.display.AdvancementDisplay;
import com.fren_gor.ultimateAdvancementAPI.exceptions.UserNotLoadedException;

import standin.StandInPlayer;

public abstract class Advancement {

    private final String key;
    private final AdvancementDisplay display;
    private final int maxProgression;
    private final Map<UUID, Integer> progressions = new ConcurrentHashMap<>();

    protected Advancement(String key, AdvancementDisplay display, int maxProgression) {
        if (maxProgression < 1) {
            throw new IllegalArgumentException("Maximum progression cannot be < 1");
        }
        this.key = key;
        this.display = display;
        this.maxProgression = maxProgression;
    }

    public String getKey() {
        return key;
    }

    public AdvancementDisplay getDisplay() {
        return display;
    }

    public int getMaxProgression() {
        return maxProgression;
    }

    private UUID loaded(Player player) {
        UltimateAdvancementAPIPlugin api = (UltimateAdvancementAPIPlugin) Bukkit.getPluginManager().getPlugin("UltimateAdvancementAPI");
        if (api == null || !api.isLoaded(player)) {
            throw new UserNotLoadedException(player.getUniqueId());
        }
        return player.getUniqueId();
    }

    public int getProgression(Player player) {
        return progressions.getOrDefault(loaded(player), 0);
    }

    public boolean isGranted(Player player) {
        return getProgression(player) >= maxProgression;
    }

    /** Adds one to the progression, up to the maximum; reaching it grants the advancement. Returns the new progression. */
    public int incrementProgression(Player player) {
        int before = getProgression(player);
        int after = Math.min(maxProgression, before + 1);
        setProgression(player, before, after);
        return after;
    }

    public void grant(Player player) {
        setProgression(player, getProgression(player), maxProgression);
    }

    public void revoke(Player player) {
        progressions.put(loaded(player), 0);
    }

    private void setProgression(Player player, int before, int after) {
        progressions.put(loaded(player), after);
        if (before < maxProgression && after >= maxProgression) {
            // A toast is recorded only for StandInPlayer, so any other Player gets none, unlike
            // UltimateAdvancementAPI, which sends the toast to the player's client.
            if (display.doesShowToast() && player instanceof StandInPlayer standIn) {
                standIn.showToast(display.getTitle());
            }
            if (display.doesAnnounceToChat()) {
                String did = switch (display.getFrame()) {
                    case TASK -> " has made the advancement ";
                    case GOAL -> " has reached the goal ";
                    case CHALLENGE -> " has completed the challenge ";
                };
                Bukkit.getOnlinePlayers().forEach(p -> p.sendMessage(player.getName() + did + "[" + display.getTitle() + "]"));
            }
        }
    }
}
