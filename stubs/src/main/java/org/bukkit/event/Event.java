// Stand-in for the Bukkit API: the base of the events a server fires.
package org.bukkit.event;

public abstract class Event {
}
