// Stand-in for a Bukkit server, the host that loads and drives the plug-in. It is also the
// scheduler and the plugin manager. It counts ticks, 20 a second, and runs due tasks on the tick thread.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	class Task {
		JavaPlugin plugin;
		Runnable task;
		long next, period;
	}

	final File folder;
	final List<Player> players = new ArrayList<Player>();
	final List<Task> tasks = new ArrayList<Task>();
	final List<Listener> listeners = new ArrayList<Listener>();
	JavaPlugin plugin;
	long ticks = 0;

	public Server(File folder) {
		this.folder = folder;
	}

	/**
	 * Creates the main class that plugin.yml names, gives it plugins/<name> and enables it.
	 */
	public synchronized JavaPlugin load() throws Exception {
		Map<String, Object> yml = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		String name = (String) yml.get("name");
		new File(folder, "plugins").mkdirs();
		plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, name, new File(folder, "plugins/" + name));
		Bukkit.server = this;
		plugin.onEnable();
		return plugin;
	}

	public synchronized void tick(int count) {
		for (int i = 0; i < count; i++) {
			ticks++;
			// A task may cancel or schedule tasks while it runs.
			for (Task t : new ArrayList<Task>(tasks)) {
				if (tasks.contains(t) && t.next <= ticks) {
					t.next += t.period;
					t.task.run();
				}
			}
		}
	}

	public synchronized void join(Player player) throws Exception {
		players.add(player);
		fire(new PlayerJoinEvent(player));
	}

	public synchronized void quit(String name) throws Exception {
		for (Player player : players) {
			if (player.getName().equals(name)) {
				fire(new PlayerQuitEvent(player));
				players.remove(player);
				return;
			}
		}
	}

	public synchronized void stop() {
		plugin.onDisable();
	}

	void fire(Object event) throws Exception {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0].isInstance(event)) {
					method.invoke(listener, event);
				}
			}
		}
	}

	/**
	 * Returns the server itself, whereas Bukkit returns a separate PluginManager.
	 */
	public Server getPluginManager() {
		return this;
	}

	/**
	 * The plugin argument is ignored here; Bukkit ties each registered listener to its plugin.
	 */
	public synchronized void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	/**
	 * Returns no task id here, unlike Bukkit, which returns an int id.
	 */
	public synchronized void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		Task t = new Task();
		t.plugin = plugin;
		t.task = task;
		t.next = ticks + delay;
		t.period = period;
		tasks.add(t);
	}

	public synchronized void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(t -> t.plugin == plugin);
	}

	/**
	 * Fixed at 20 here; Bukkit gives the server's configured player limit.
	 */
	public int getMaxPlayers() {
		return 20;
	}

	/**
	 * Fixed at 25565 here; Bukkit gives the configured port.
	 */
	public int getPort() {
		return 25565;
	}

	public synchronized Player[] getOnlinePlayers() {
		return players.toArray(new Player[0]);
	}

	/**
	 * Console: "join NAME [permission ...]", "quit NAME" and "stop". The argument is the server's folder.
	 */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File(args.length > 0 ? args[0] : "."));
		server.load();
		ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();
		clock.scheduleAtFixedRate(() -> server.tick(1), 50, 50, TimeUnit.MILLISECONDS);
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
			String[] words = line.trim().split("\\s+");
			if (words.length > 1 && words[0].equals("join")) {
				Player player = new Player(words[1]);
				for (int i = 2; i < words.length; i++) {
					player.permissions.put(words[i], true);
				}
				server.join(player);
			} else if (words.length > 1 && words[0].equals("quit")) {
				server.quit(words[1]);
			}
		}
		clock.shutdown();
		server.stop();
	}
}
