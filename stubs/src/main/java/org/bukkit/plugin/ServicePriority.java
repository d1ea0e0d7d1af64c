// Stand-in for Paper's API: how strongly a service provider is preferred.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
