// Stand-in for Paper's API: whoever can tame an animal.
package org.bukkit.entity;

public interface AnimalTamer {

    String getName();
}
