// Stand-in for Paper's API: two animals bred a child.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

public class EntityBreedEvent extends EntityEvent {

    private final LivingEntity breeder;

    /**
     * Only child and breeder are kept; the real event also has both parents.
     */
    public EntityBreedEvent(LivingEntity child, LivingEntity breeder) {
        super(child);
        this.breeder = breeder;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public LivingEntity getBreeder() {
        return breeder;
    }
}
