/*
 * Drives the spl plug-in end to end: start rewrites config.yml, resets the shared counters and
 * buffers, loads the plug-in into a fresh Server and advances ticks, and each test then checks the
 * comma-separated data the Receiver recorded and the messages caught from the Minecraft logger.
 * The receiver and the log handler are made once for the class and shared, so each test calls
 * start before checking anything, which clears what earlier tests left.
 */
package com.brameza.spl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;
import org.junit.BeforeClass;
import org.junit.Test;

import receiver.Receiver;

/**
 * Each test loads the plug-in in the stand-in server, in one server folder (configFile fixes its path
 * once), with the stand-in receiver's Url written to config.yml before the first run.
 */
public class splTest {
	/**
	 * Must match the folder Server.load hands the plug-in, plugins/<name> under
	 * target/test-server, so the file written here is the one the plug-in reads.
	 */
	static final File CONFIG = new File("target/test-server/plugins/spl/config.yml");
	/**
	 * op is listed before admin, which the join test relies on; write puts the Url line ahead of
	 * this.
	 */
	static final String RANKS = "Rank:\n  op: '[Op]'\n  admin: '[Admin]'\n";
	static final List<String> log = new ArrayList<String>();
	static Receiver receiver;
	Server server;
	spl plugin;

	@BeforeClass
	public static void startReceiver() throws Exception {
		// Port 0 lets the system pick a free port, read back by getPort when config.yml is
		// written; abc123 is the passcode the default config sends, as the first test's expected
		// post shows.
		receiver = new Receiver(0, "abc123");
		Logger.getLogger("Minecraft").addHandler(new Handler() {
			public void publish(LogRecord record) {
				log.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	/**
	 * Writes config.yml (deletes it when null), loads the plug-in and runs the given ticks.
	 */
	void start(String config, int ticks) throws Exception {
		write(config);
		// failCount is static and outlives each test; the last test leaves it at 4, which would
		// stop posts in any later test without this reset.
		spl.failCount = 0;
		log.clear();
		receiver.posts.clear();
		server = new Server(new File("target/test-server"));
		plugin = (spl) server.load();
		server.tick(ticks);
	}

	void write(String config) throws Exception {
		CONFIG.getParentFile().mkdirs();
		CONFIG.delete();
		if (config != null) {
			// With null the file stays absent, so the plug-in writes its defaults.
			Files.writeString(CONFIG.toPath(), "Url: http://localhost:" + receiver.getPort() + "/\n" + config);
		}
	}

	String last() {
		// Throws IndexOutOfBoundsException when nothing has been posted yet.
		return receiver.posts.get(receiver.posts.size() - 1);
	}

	Player player(String name, String... permissions) {
		Player player = new Player(name);
		for (String permission : permissions) {
			player.permissions.put(permission, true);
		}
		return player;
	}

	@Test
	public void firstRunCreatesConfigKeepsValuesAndPostsOn() throws Exception {
		start(null, 20);
		YamlConfiguration file = new YamlConfiguration();
		file.load(CONFIG);
		for (String key : "Server.Name Server.IP Url Passcode SendDelay Verbose Rank.admin Rank.op Rank.member".split(" ")) {
			assertNotNull(key, file.get(key));
		}
		assertTrue(log.contains("[spl] Enabled."));

		// The first post comes on the 20th tick: none after 19, one after the 20th.
		start(RANKS + "Server:\n  IP: mc.local\n", 19);
		assertTrue(receiver.posts.isEmpty());
		server.tick(1);
		// The fifth field is SendDelay in ticks (10 gives 200 below), so 3600 is the default.
		assertEquals("My Minecraft Server,mc.local,25565,20,3600,,,abc123,on", last());
	}

	@Test
	public void refreshFollowsSendDelayAfterFirstRun() throws Exception {
		// First post at tick 20, next 200 ticks later at tick 220, so 219 ticks hold one post.
		start(RANKS + "SendDelay: 10\nVerbose: true\n", 219);
		assertEquals(1, receiver.posts.size());
		server.tick(1);
		assertEquals(2, receiver.posts.size());
		assertTrue(last().contains(",200,") && last().endsWith(",on"));
		assertTrue(log.contains("[spl] Refreshed."));
	}

	@Test
	public void joinPostsFirstGrantedRankInFileOrderAndRestartsPeriod() throws Exception {
		// Each of the three joins below posts at once, taking the count from 1 to 4.
		start(RANKS + "SendDelay: 10\n", 120);
		// Alice holds both, and op comes first in the file; Bob's admin is set but refused.
		server.join(player("Alice", "playerlist.admin", "playerlist.op"));
		Player bob = player("Bob");
		// Set but false, so hasPermission refuses it and Bob gets an empty rank.
		bob.permissions.put("playerlist.admin", false);
		server.join(bob);
		server.join(player("Carol"));
		assertTrue(last(), last().contains(",Alice|Bob|Carol|,[Op]|||,"));
		// Without the restart the refresh would fall at tick 220, only 100 ticks on, and this
		// count would already be 5.
		server.tick(199);
		assertEquals(4, receiver.posts.size());
		server.tick(1);
		assertEquals(5, receiver.posts.size());
	}

	@Test
	public void quitLeavesOutTheQuittingPlayer() throws Exception {
		start(RANKS, 20);
		server.join(player("Alice"));
		server.join(player("Bob"));
		server.quit("Alice");
		// The quit event fires while Alice is still online, yet the post lists only Bob.
		assertTrue(last(), last().contains(",Bob|,|,"));
	}

	@Test
	public void stopPostsOff() throws Exception {
		start(RANKS, 20);
		server.stop();
		assertTrue(last().endsWith(",abc123,off"));
	}

	@Test
	public void reloadUsesEditedTagsAndRestoresMissingKeys() throws Exception {
		start(RANKS, 20);
		write("Server:\n  Name: New\n" + RANKS.replace("[Op]", "[Boss]"));
		// false reloads quietly: no "Configuration Loaded." line, but the missing IP key is
		// written back as localhost.
		configFile.updateConfig(false);
		assertFalse(log.contains("[spl] Configuration Loaded."));
		assertTrue(new String(Files.readAllBytes(CONFIG.toPath())).contains("IP: localhost"));
		server.join(player("Alice", "playerlist.op"));
		assertTrue(last(), last().startsWith("New,") && last().contains(",Alice|,[Boss]|,"));
		configFile.updateConfig(true);
		assertTrue(log.contains("[spl] Configuration Loaded."));
	}

	/**
	 * The silent-host case waits for the plug-in's own timeout, so the limit is kept wide.
	 */
	@Test(timeout = 15000)
	public void sendInfoReportsErrorsAndStopsAfterThreeFailures() throws Exception {
		start(RANKS, 20);
		// The Receiver reads the second to last field as the passcode, so wrong gets the error
		// answer.
		assertFalse(fileInteractions.sendInfo("x,wrong,on", true));
		assertTrue(log.contains("[spl] Error: wrong passcode."));

		String url = spl.url;
		// Nothing listens on port 1, so the connection is refused and counts one failure.
		spl.url = "http://localhost:1/";
		assertFalse(fileInteractions.sendInfo("x,abc123,on", true));
		assertEquals(1, spl.failCount);
		assertTrue(log.contains("[spl] Can not connect to: http://localhost:1/"));
		// A host that takes the connection and never answers fails after the timeout.
		try (ServerSocket silent = new ServerSocket(0)) {
			spl.url = "http://localhost:" + silent.getLocalPort() + "/";
			assertFalse(fileInteractions.sendInfo("x,abc123,on", true));
			assertEquals(2, spl.failCount);
		}

		spl.url = url;
		// At 4, past the three allowed failures, sendInfo sends no request at all.
		spl.failCount = 4;
		int posts = receiver.posts.size();
		fileInteractions.sendInfo("x,abc123,on", true);
		assertEquals(posts, receiver.posts.size());
	}

	@Test
	public void prefixIsTheFirstMetadataValue() throws Exception {
		start(RANKS, 0);
		Player alice = new Player("Alice");
		// MetadataValue has one method, so lambdas serve as values; only the first is used.
		alice.metadata.put("prefix", Arrays.<MetadataValue>asList(() -> "[Mod]", () -> "[VIP]"));
		assertEquals("[Mod]", plugin.getPrefixSuffix(alice, "prefix"));
		assertEquals("", plugin.getPrefixSuffix(new Player("Bob"), "prefix"));
	}
}
