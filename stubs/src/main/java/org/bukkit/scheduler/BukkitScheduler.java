// Stand-in for the Bukkit API: runs plug-in tasks; a tick is 50 ms.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    void runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);
}
