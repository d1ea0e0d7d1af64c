// Stand-in for Paper's API: an entity that lives, takes damage and dies.
package org.bukkit.entity;

import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {

    Player getKiller();

    EntityDamageEvent getLastDamageCause();
}
