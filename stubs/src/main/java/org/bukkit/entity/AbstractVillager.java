// Stand-in for Paper's API: a villager or a wandering trader.
package org.bukkit.entity;

public interface AbstractVillager extends LivingEntity {
}
