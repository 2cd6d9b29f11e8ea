package com.brameza.spl;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Update Your Players Update a webpage containing player names.
 * 
 * This class controls information collection and preparation for sending.
 */

public class spl extends JavaPlugin implements Listener, Runnable {
	/**
	 * Initialize the variables.
	 * 
	 * Players Online Array Data to send in string form. Powerful logger to
	 * check for errors. Plugin's folder Plugin's name
	 */
	Player[] OnlinePlayers = null;
	String dataToSend = "";
	protected static final Logger log = Logger.getLogger("Minecraft");
	public static File pluginFolder = null;
	public static String pluginName = "";
	public static int failCount = 0;

	/**
	 * Global Config Variables - server details, send delay in seconds and
	 * rank tags loaded from config.yml.
	 */
	public static boolean allowSimplePrefix = false;
	int slots = 0;
	int port = 25565;
	boolean firstRun = true;
	public static int updateDelay = 3 * 60; // 3 Minutes
	boolean prefixes = false;
	public boolean sending = false;

	public static String serverName = "";
	public static String serverIP = "";
	public static String url = "";
	public static String passcode = "";
	public static ArrayList<String> rankNodes = new ArrayList<String>();
	public static ArrayList<String> ranks = new ArrayList<String>();
	public static boolean verbose = false;

	/**
	 * onEnable(); - Enable handler for plugin load. onDisable(); - Disable
	 * handler for disabling plugin. run(); - Repeating task, loads the
	 * config on first run.
	 */
	public void onEnable() {
		pluginFolder = getDataFolder();
		pluginName = "[" + getDescription().getName() + "]";
		slots = getServer().getMaxPlayers();
		port = getServer().getPort();

		getServer().getPluginManager().registerEvents(this, this);
		// The first run waits 20 ticks, loads the config, then restarts the period from SendDelay,
		// for example 180 s giving 3600 ticks.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, this, 20L, updateDelay * 20);
	}
	
	public String getPrefixSuffix(Player player, String type)
    {
		if(player.hasMetadata(type))
		{
			// Only the first metadata value is read.
			MetadataValue meta = player.getMetadata(type).get(0);
			return meta.asString();
		}
		return "";
    }

	/**
	 * The config is loaded on the first scheduled tick, not in onEnable.
	 */
	public void run() {
		if (firstRun == true) {
			configFile.firstRun();
			log.info(pluginName + " Enabled.");
			firstRun = false;
			refreshPlayerList("null", true);
			resetTask();
		} else {
			refreshPlayerList("null", true);
			if (verbose == true) {
				log.info(pluginName + " Refreshed.");
			}
		}
	}

	public void onDisable() {
		// The "off" status tells the receiver the server is stopping.
		refreshPlayerList("null", false);
	}
	
	/**
	 * refreshPlayerList(); - Refresh the playerlist. - Webpage updated with
	 * current player names.
	 * 
	 */
	public void refreshPlayerList(String player, boolean refresh) {
		// The flag makes a call that arrives while a send is running return without sending.
		if (this.sending != true) {
			this.sending = true;
			
			OnlinePlayers = getServer().getOnlinePlayers();

			dataToSend = "";
			String players = "";
			String playerRanks = "";
			for (int i = 0; i < OnlinePlayers.length; i += 1) {
				// The named player is left out, because a quitting player is still in the online
				// list.
				if (!player.equalsIgnoreCase(OnlinePlayers[i].getName())) {
					// Loop through the list of players.
					Player curPlayer = OnlinePlayers[i];
					// Set the current player name to a string.
					players += curPlayer.getName();
					players += "|";
					String tag = "";
					// prefixes is never set to true in this class, so rank nodes are used.
					if(prefixes == false)
					{			
						// Rank tag from the first matching permission node.
						for(int j = 0; j < rankNodes.size(); j++)
						{
							if(this.hasPermissions(curPlayer, "playerlist." + rankNodes.get(j)))
							{
								tag = ranks.get(j);
								break;
							}
						}
						
					} else {
						// User Prefixes.
						tag = this.getPrefixSuffix(curPlayer, "prefix");
					}
					
					// Every player adds one "|" to both strings, so names and tags stay aligned by
					// position.
					playerRanks += tag;
					playerRanks += "|";
				}
			}
			
			String status = "off";
			if(refresh) {
				status = "on";
			}
			
			// The fields are comma-separated in this order, and the delay goes in ticks, for
			// example 180 giving 3600.
			dataToSend = serverName + "," + serverIP + "," + port + "," + slots + "," + (updateDelay * 20) + "," + players + "," + playerRanks + "," + passcode + "," + status;
			fileInteractions.sendInfo(dataToSend, refresh);
			this.sending =  false;
		}
	}

	/**
	 * hasPermissions(); - Boolean type, pass player permission node, boolean
	 * return.
	 * 
	 * - This determines if a user has a permission and returns
	 * either true or false.
	 */
	public boolean hasPermissions(Player player, String permission) {
		// Only explicitly set permissions count, so defaults and op status alone give false.
		if (player.isPermissionSet(permission) == true) {
			// Check if permission is set.
			return player.hasPermission(permission);
		} else {
			return false;
		}
	}
	
	/**
	 * If a player joins or leaves the server - Update end website page.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerJoin(PlayerJoinEvent event) {
		if (verbose == true) {
			log.info(pluginName + " Refreshed.");
		}
		refreshPlayerList("null", true);
		resetTask();
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerQuit(PlayerQuitEvent event) {
		if (verbose == true) {
			log.info(pluginName + " Refreshed.");
		}
		refreshPlayerList(event.getPlayer().getName(), true);
		resetTask();
	}
	
	/**
	 * resetTask(); - Reset the repeating task if someone joins or leaves.
	 * 
	 */
	public void resetTask() {
		// This cancels every task of this plugin. If it runs before the first run(), config
		// loading moves to a full period later.
		Bukkit.getScheduler().cancelTasks(this);
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, this,  updateDelay * 20, updateDelay * 20);
	}
}
