// Stand-in for the Bukkit API: the rank of a service provider, lowest first.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
