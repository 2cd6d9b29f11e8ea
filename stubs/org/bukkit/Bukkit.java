// Stand-in for the Bukkit server API, holding only what this plug-in calls.
package org.bukkit;

public class Bukkit {
	static Server server;

	/**
	 * Gives the server itself; Bukkit returns its BukkitScheduler.
	 */
	public static Server getScheduler() {
		return server;
	}
}
