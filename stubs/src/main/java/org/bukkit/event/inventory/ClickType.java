// Stand-in for the Paper server API, which no registry here serves.
package org.bukkit.event.inventory;

public enum ClickType { LEFT, RIGHT }
