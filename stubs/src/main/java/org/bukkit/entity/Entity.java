// Stand-in for Paper's API: an entity in a world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {

    EntityType getType();

    UUID getUniqueId();

    World getWorld();

    Location getLocation();

    boolean isOnGround();

    boolean isInsideVehicle();

    Entity getVehicle();
}
