// Stand-in for Paper's API: a raid and how it ended.
package org.bukkit;

public class Raid {

    public enum RaidStatus {
        ONGOING, VICTORY, LOSS, STOPPED
    }

    private final Location location;
    private final RaidStatus status;

    public Raid(Location location, RaidStatus status) {
        this.location = location;
        this.status = status;
    }

    public Location getLocation() {
        return location;
    }

    public RaidStatus getStatus() {
        return status;
    }
}
