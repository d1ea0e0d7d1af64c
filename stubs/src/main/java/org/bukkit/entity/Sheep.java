// Stand-in for Paper's API: a sheep and the colour of its wool.
package org.bukkit.entity;

import org.bukkit.DyeColor;

public interface Sheep extends LivingEntity {

    DyeColor getColor();
}
