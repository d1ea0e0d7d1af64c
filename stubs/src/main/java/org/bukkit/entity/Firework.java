// Stand-in for Paper's API: a firework rocket.
package org.bukkit.entity;

public interface Firework extends Projectile {
}
