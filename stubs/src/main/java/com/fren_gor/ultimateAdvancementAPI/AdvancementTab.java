// Stand-in for UltimateAdvancementAPI: a tab of the advancement screen, its root and advancements, and who sees it.
package com.fren_gor.ultimateAdvancementAPI;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;

import com.fren_gor.ultimateAdvancementAPI.advancement.Advancement;
import com.fren_gor.ultimateAdvancementAPI.advancement.BaseAdvancement;
import com.fren_gor.ultimateAdvancementAPI.advancement.RootAdvancement;
import com.fren_gor.ultimateAdvancementAPI.events.EventManager;

public final class AdvancementTab {

    private final String namespace;
    private final EventManager eventManager = new EventManager();
    private final List<Advancement> advancements = new ArrayList<>();
    private final Set<UUID> shownTo = ConcurrentHashMap.newKeySet();

    AdvancementTab(String namespace) {
        this.namespace = namespace;
    }

    public String getNamespace() {
        return namespace;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    /** Registers the root and its advancements; keys must be unique within the tab, and can be registered once. */
    public void registerAdvancements(RootAdvancement root, BaseAdvancement... advancements) {
        if (!this.advancements.isEmpty()) {
            throw new IllegalStateException("Tab " + namespace + " is already initialised");
        }
        Set<String> keys = new LinkedHashSet<>();
        List<Advancement> all = new ArrayList<>();
        all.add(root);
        all.addAll(List.of(advancements));
        for (Advancement advancement : all) {
            if (!keys.add(advancement.getKey())) {
                throw new IllegalArgumentException("Duplicate advancement key " + advancement.getKey() + " in tab " + namespace);
            }
        }
        this.advancements.addAll(all);
    }

    /** The root first, then the advancements in the order they were registered. */
    public List<Advancement> getAdvancements() {
        return new ArrayList<>(advancements);
    }

    public Set<NamespacedKey> getAdvancementsNamespacedKeys() {
        Set<NamespacedKey> keys = new LinkedHashSet<>();
        advancements.forEach(a -> keys.add(new NamespacedKey(namespace, a.getKey())));
        return keys;
    }

    /**
     * Only records each player's id for isShownTo and sends nothing to the client, unlike
     * UltimateAdvancementAPI, which also shows the tab's advancements on the player's advancement
     * screen.
     */
    public void showTab(Player... players) {
        for (Player player : players) {
            shownTo.add(player.getUniqueId());
        }
    }

    public boolean isShownTo(Player player) {
        return shownTo.contains(player.getUniqueId());
    }
}
