// Stand-in for Paper's API: a player filled a bucket.
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerBucketFillEvent extends PlayerBucketEvent {

    public PlayerBucketFillEvent(Player player, Material bucket, ItemStack itemStack) {
        super(player, bucket, itemStack);
    }
}
