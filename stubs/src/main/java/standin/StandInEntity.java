// Stand-in for Paper's entities: a mob or object in a world, with the few kinds the plug-in looks into.
package standin;

import java.util.UUID;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Villager;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;

/**
 * Holds the type, id, location and state such as ground, vehicle, killer and last damage, with
 * getLocation handing out a copy; spawn builds a white sheep, a villager with no profession, a
 * firework with no shooter, or a plain entity for any other type. Every kind here is a
 * LivingEntity, unlike Paper, where items, projectiles and fireworks are not living entities.
 */
public class StandInEntity implements LivingEntity {

    private final EntityType type;
    private final UUID uuid;
    protected Location location;
    protected boolean onGround = true;
    protected Entity vehicle;
    protected Player killer;
    protected EntityDamageEvent lastDamageCause;

    protected StandInEntity(EntityType type, UUID uuid, Location location) {
        this.type = type;
        this.uuid = uuid;
        this.location = location;
    }

    /** An entity of the given type at a location, of the matching kind where the plug-in looks into one. */
    public static StandInEntity spawn(EntityType type, Location location) {
        return switch (type) {
            case SHEEP -> new SheepEntity(location, DyeColor.WHITE);
            case VILLAGER -> new VillagerEntity(location, Villager.Profession.NONE);
            case FIREWORK_ROCKET -> new FireworkEntity(location, null);
            default -> new StandInEntity(type, UUID.randomUUID(), location);
        };
    }

    public EntityType getType() {
        return type;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    public boolean isOnGround() {
        return onGround;
    }

    public boolean isInsideVehicle() {
        return vehicle != null;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }

    public void setLastDamageCause(EntityDamageEvent event) {
        this.lastDamageCause = event;
    }

    public static class SheepEntity extends StandInEntity implements Sheep {
        private final DyeColor color;

        public SheepEntity(Location location, DyeColor color) {
            super(EntityType.SHEEP, UUID.randomUUID(), location);
            this.color = color;
        }

        public DyeColor getColor() {
            return color;
        }
    }

    public static class VillagerEntity extends StandInEntity implements Villager {
        private final Profession profession;

        public VillagerEntity(Location location, Profession profession) {
            super(EntityType.VILLAGER, UUID.randomUUID(), location);
            this.profession = profession;
        }

        public Profession getProfession() {
            return profession;
        }
    }

    public static class ItemEntity extends StandInEntity implements Item {
        private final ItemStack stack;

        public ItemEntity(Location location, ItemStack stack) {
            super(EntityType.ITEM, UUID.randomUUID(), location);
            this.stack = stack;
        }

        public ItemStack getItemStack() {
            return stack.clone();
        }
    }

    public static class ProjectileEntity extends StandInEntity implements Projectile {
        private final ProjectileSource shooter;

        public ProjectileEntity(EntityType type, Location location, ProjectileSource shooter) {
            super(type, UUID.randomUUID(), location);
            this.shooter = shooter;
        }

        public ProjectileSource getShooter() {
            return shooter;
        }
    }

    public static class FireworkEntity extends ProjectileEntity implements Firework {
        public FireworkEntity(Location location, ProjectileSource shooter) {
            super(EntityType.FIREWORK_ROCKET, location, shooter);
        }
    }
}
