package com.brameza.spl;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Creation of the config.yml file.
 * 
 * This class is called to create and initialize the variables in the config.yml file.
 */

public class configFile {
	/**
	 * Static information on the plugin file and the default filename.
	 */
	static File folder = spl.pluginFolder;
	static String pluginName = spl.pluginName;
	/**
	 * The path is fixed when the class is first used, so spl.pluginFolder must already be set by
	 * then; onEnable sets it before the first task runs.
	 */
	private static File configFile = new File(folder, "config.yml");
	public static FileConfiguration config;

	/**
	 * firstRun(); - Sets up the folder, file and settings on startup.
	 */
	public static void firstRun() {
		config = new YamlConfiguration();

		// The folder must exist before the file is created, and the file before it is loaded.
		createFolder();
		createFile();
		loadConfig();
	}
	
	public static void updateConfig(boolean display) {
		loadConfig();
		if (display == true) {
			spl.log.info(pluginName + " Configuration Loaded.");
		}
	}
	
	public static void createFolder() {
		if (!folder.exists()) {
			try {
				folder.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * createFile(); - Creates config.yml if it does not exist.
	 * addDefaultKeys(); - Adds the default key variables for editing.
	 */
	public static void createFile() {
		if (!configFile.exists()) {
			try {
				configFile.createNewFile();
				spl.log.info(pluginName + " Generating Config File.");
				addDefaultKeys();
				
				// Rank defaults are written only when the file is new, so ranks a user removes
				// stay removed, unlike the keys in addDefaultKeys.
				checkKey("Rank.admin", "[Admin]");
				checkKey("Rank.op", "[Op]");
				checkKey("Rank.member", "[Member]");

				saveConfig();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void addDefaultKeys() {
		checkKey("Server.Name", "My Minecraft Server");
		checkKey("Server.IP", "localhost");
		checkKey("Url", "http://localhost/playerlist/receiver.php");
		checkKey("Passcode", "abc123");
		checkKey("SendDelay", 180);
		checkKey("Verbose", false);
	}
	
	private static void loadConfig() {
		config = new YamlConfiguration();
		try {
			config.load(configFile);
			loadKeys();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void loadKeys() {
		// Missing keys are restored and written back to disk on every load.
		addDefaultKeys();
		saveConfig();
		
		spl.serverName = config.getString("Server.Name");
		spl.serverIP = config.getString("Server.IP");
		spl.url = config.getString("Url");
		spl.passcode = config.getString("Passcode");
		spl.updateDelay = config.getInt("SendDelay");
		spl.verbose = config.getBoolean("Verbose");
		// Each load replaces the rank lists.
		spl.rankNodes.clear();
		spl.ranks.clear();
		nodeLoop("Rank");
	}
	
	
	public static void nodeLoop(String parent) {
		// A missing Rank section gives null here, and the exception is caught in loadConfig.
		Set<String> groupList = config.getConfigurationSection(parent).getKeys(false);
		if(!groupList.isEmpty()) {
			Iterator<String> items = groupList.iterator();
			while (items.hasNext()) {
				String node = items.next();
				spl.rankNodes.add(node);
				// ranks and rankNodes share indexes, and key order sets which rank is checked
				// first.
				spl.ranks.add(config.getString("Rank." + node));
			}
		}
	}
	
	public static void checkKey(String path, Object def) {
		Object value = config.get(path);
		
		// Only absent paths take the default, and an existing value is kept whatever its type.
		if (value == null) {
			config.set(path, def);
		}
	}
	
	private static void saveConfig() {
		try {
			config.save(configFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
