// Stand-in for Paper's API: a bell was rung, maybe by an entity.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class BellRingEvent extends BlockEvent {

    private final Entity entity;

    public BellRingEvent(Block block, Entity entity) {
        super(block);
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
