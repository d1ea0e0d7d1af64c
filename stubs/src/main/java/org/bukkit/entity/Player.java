// Stand-in for Paper's API: an online player.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

/**
 * Declares only a few of the real interface's methods.
 */
public interface Player extends HumanEntity, CommandSender, OfflinePlayer {

    boolean isOp();

    void sendActionBar(String message);

    void playSound(Location location, Sound sound, float volume, float pitch);

    boolean isFlying();

    boolean isGliding();

    boolean isSwimming();

    boolean isClimbing();
}
