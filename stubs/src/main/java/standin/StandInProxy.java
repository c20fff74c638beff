// Stand-in for the BungeeCord proxy, which no registry serves. It does the host's part for this
// plug-in and no more: it loads the plug-ins of the folder given as its argument through the API's
// own PluginManager, runs their tasks, and reads players and commands from standard input:
//   join NAME HOST PING [PERMISSION...]   connects a player from HOST with that proxy ping
//   NAME: /COMMAND [ARGS]                 runs a command as that player
//   any other line                        runs as a console command
// At the end of input it disables the plug-ins and exits. Members that nothing calls throw
// UnsupportedOperationException.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public final class StandInProxy extends ProxyServer {
	private final File pluginsFolder;
	private final Logger logger = Logger.getLogger("StandInProxy");
	private final PluginManager pluginManager = new PluginManager(this);
	private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();
	private final CommandSender console = sender(CommandSender.class, "CONSOLE", null, 0, null);
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(8);
	private final TaskScheduler scheduler = stand(TaskScheduler.class, (self, method, args) -> {
		switch (method.getName() + args.length) {
		case "runAsync2":
			executor.execute((Runnable) args[1]);
			// Returns null where BungeeCord's scheduler returns a ScheduledTask handle, and the
			// plugin argument is ignored, so tasks cannot be cancelled here.
			return null;
		case "schedule4":
			executor.schedule((Runnable) args[1], (long) args[2], (TimeUnit) args[3]);
			return null;
		case "schedule5":
			executor.scheduleAtFixedRate((Runnable) args[1], (long) args[2], (long) args[3], (TimeUnit) args[4]);
			return null;
		}
		throw new UnsupportedOperationException(method.getName());
	});
	private final ProxyConfig config = stand(ProxyConfig.class, (self, method, args) -> {
		if (method.getName().equals("isLogCommands"))
			return false;
		throw new UnsupportedOperationException(method.getName());
	});

	private StandInProxy(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
	}

	public static void main(String[] args) throws IOException {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		StandInProxy proxy = new StandInProxy(new File(args[0]));
		ProxyServer.setInstance(proxy);
		proxy.pluginManager.detectPlugins(proxy.pluginsFolder);
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();
		Pattern playerCommand = Pattern.compile("(\\S+): /(.*)");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.split(" ");
			if (words[0].equals("join")) {
				proxy.players.put(words[1], proxy.sender(ProxiedPlayer.class, words[1], words[2],
						Integer.parseInt(words[3]), Arrays.asList(words).subList(4, words.length)));
				continue;
			}
			Matcher matcher = playerCommand.matcher(line);
			boolean byPlayer = matcher.matches();
			CommandSender sender = byPlayer ? proxy.players.get(matcher.group(1)) : proxy.console;
			if (!proxy.pluginManager.dispatchCommand(sender, byPlayer ? matcher.group(2) : line))
				sender.sendMessage("Command not found");
		}
		for (Plugin plugin : proxy.pluginManager.getPlugins())
			plugin.onDisable();
		System.exit(0);
	}

	private static <T> T stand(Class<T> type, InvocationHandler members) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, members));
	}

	/** The console where host is null: it holds every permission and prints what it is sent. */
	private <T extends CommandSender> T sender(Class<T> type, String name, String host, int ping,
			List<String> permissions) {
		InetSocketAddress address = host == null ? null : new InetSocketAddress(host, 25565);
		String prefix = host == null ? "" : name + " <- ";
		return stand(type, (self, method, args) -> {
			switch (method.getName()) {
			case "getName":
			case "toString":
				return name;
			case "getAddress":
				return address;
			case "getPing":
				// A fixed number from the join line, where BungeeCord reports the ping measured on
				// the connection.
				return ping;
			case "hasPermission":
				// A player holds just the permissions on its join line, where BungeeCord resolves
				// them from configured groups.
				return permissions == null || permissions.contains(args[0]);
			case "sendMessage":
				if (!(args[0] instanceof String))
					break;
				System.out.println(prefix + args[0]);
				return null;
			case "disconnect":
				if (!(args[0] instanceof String))
					break;
				System.out.println(name + " disconnected: " + args[0]);
				players.remove(name);
				return null;
			case "hashCode":
				return System.identityHashCode(self);
			case "equals":
				return self == args[0];
			}
			throw new UnsupportedOperationException(method.getName());
		});
	}

	/**
	 * The arguments are dropped as well, unlike BungeeCord, which formats them into the translated
	 * message.
	 */
	@Override
	public String getTranslation(String name, Object... args) {
		// No translation files here: the key stands for its message.
		return name;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public Collection<ProxiedPlayer> getPlayers() {
		return players.values();
	}

	@Override
	public ProxiedPlayer getPlayer(String name) {
		return players.get(name);
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public CommandSender getConsole() {
		return console;
	}

	@Override
	public File getPluginsFolder() {
		return pluginsFolder;
	}

	@Override
	public TaskScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public Collection<String> getDisabledCommands() {
		// Always empty, where BungeeCord returns the commands disabled in its config.
		return Collections.emptyList();
	}

	@Override
	public ProxyConfig getConfig() {
		return config;
	}

	// Not called by the plug-in or the API's code that it runs through.
	@Override public String getName() { throw new UnsupportedOperationException(); }
	@Override public String getVersion() { throw new UnsupportedOperationException(); }
	@Override public ProxiedPlayer getPlayer(UUID uuid) { throw new UnsupportedOperationException(); }
	@Override public Map<String, ServerInfo> getServers() { throw new UnsupportedOperationException(); }
	@Override public ServerInfo getServerInfo(String name) { throw new UnsupportedOperationException(); }
	@Override public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
	@Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
	@Override public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
	@Override public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
	@Override public void stop() { throw new UnsupportedOperationException(); }
	@Override public void stop(String reason) { throw new UnsupportedOperationException(); }
	@Override public void registerChannel(String channel) { throw new UnsupportedOperationException(); }
	@Override public void unregisterChannel(String channel) { throw new UnsupportedOperationException(); }
	@Override public Collection<String> getChannels() { throw new UnsupportedOperationException(); }
	@Override public String getGameVersion() { throw new UnsupportedOperationException(); }
	@Override public int getProtocolVersion() { throw new UnsupportedOperationException(); }
	@Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
	@Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
	@Override public int getOnlineCount() { throw new UnsupportedOperationException(); }
	@Override public void broadcast(String message) { throw new UnsupportedOperationException(); }
	@Override public void broadcast(BaseComponent... message) { throw new UnsupportedOperationException(); }
	@Override public void broadcast(BaseComponent message) { throw new UnsupportedOperationException(); }
	@Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw new UnsupportedOperationException(); }
	@Override public Title createTitle() { throw new UnsupportedOperationException(); }
	@Override public Unsafe unsafe() { throw new UnsupportedOperationException(); }
}
