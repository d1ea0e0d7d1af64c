// Stand-in for Paper's API: a potion effect of an entity changed.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;

public class EntityPotionEffectEvent extends EntityEvent {

    public enum Action {
        ADDED, CHANGED, CLEARED, REMOVED
    }

    private final PotionEffect newEffect;
    private final Action action;

    /**
     * No old effect or cause is kept, unlike the real event.
     */
    public EntityPotionEffectEvent(LivingEntity entity, PotionEffect newEffect, Action action) {
        super(entity);
        this.newEffect = newEffect;
        this.action = action;
    }

    public PotionEffect getNewEffect() {
        return newEffect;
    }

    public Action getAction() {
        return action;
    }
}
