// Stand-in for Paper's API: whatever can shoot a projectile.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
