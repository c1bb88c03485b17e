// Stand-in for the Bukkit API: the item types that the plug-in uses.
package org.bukkit;

public enum Material {
    PLAYER_HEAD
}
