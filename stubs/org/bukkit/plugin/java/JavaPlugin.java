// Stand-in for Bukkit's JavaPlugin: what the server hands the plug-in when it loads it.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;

public abstract class JavaPlugin {
	Server server;
	String name;
	File dataFolder;

	public final void init(Server server, String name, File dataFolder) {
		this.server = server;
		this.name = name;
		this.dataFolder = dataFolder;
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	/**
	 * The plugin.yml values: only the name is kept, so the plug-in describes itself.
	 */
	public JavaPlugin getDescription() {
		return this;
	}

	public String getName() {
		return name;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}
}
