// Stand-in for the Bukkit API: what the plug-in asks of its server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandMap;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getVersion();
    Logger getLogger();
    PluginManager getPluginManager();
    ServicesManager getServicesManager();
    BukkitScheduler getScheduler();
    CommandMap getCommandMap();
    Collection<? extends Player> getOnlinePlayers();
    /** Exact name, ignoring case; null when that player is not online. */
    Player getPlayerExact(String name);
    Player getPlayer(UUID id);
}
