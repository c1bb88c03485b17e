// Stand-in for the Bukkit API: a task that schedules itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    /** First after delay ticks, then every period ticks, off the main thread. */
    public void runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
        // Unlike Bukkit, this has no already-scheduled check.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this, delay, period);
    }
}
