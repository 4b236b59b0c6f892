// Stand-in for the Paper server API, which no registry here serves.
package org.bukkit.event;

/**
 * No getHandlers or HandlerList here, which every Bukkit event must have.
 */
public abstract class Event {
}
