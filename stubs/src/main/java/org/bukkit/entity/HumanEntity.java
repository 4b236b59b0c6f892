// Stand-in for the Paper server API, which no registry here serves.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface HumanEntity extends CommandSender {
}
