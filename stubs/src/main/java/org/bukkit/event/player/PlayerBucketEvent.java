// Stand-in for Paper's API: a player filled or emptied a bucket.
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public abstract class PlayerBucketEvent extends PlayerCancellableEvent {

    private final Material bucket;
    private final ItemStack itemStack;

    protected PlayerBucketEvent(Player player, Material bucket, ItemStack itemStack) {
        super(player);
        this.bucket = bucket;
        this.itemStack = itemStack;
    }

    /** The bucket in hand before. */
    public Material getBucket() {
        return bucket;
    }

    /** The item in hand after. */
    public ItemStack getItemStack() {
        return itemStack;
    }
}
