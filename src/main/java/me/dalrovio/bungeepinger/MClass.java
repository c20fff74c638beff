/*
 * Plugin entry point that holds the shared instance and the config switches; on enable it loads
 * messages, starts ping polling and registers the command.
 */
package me.dalrovio.bungeepinger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public class MClass extends Plugin {
	public static MClass instance;
	
	public static boolean commandEnabled = true;
	public static boolean pingLimitEnabled = true;

	@Override
	public void onEnable() {
		// The instance is set before Messages.load, which reaches the data folder through it, and
		// load runs before the commandEnabled check because it reads that flag from config.txt.
		long start = System.currentTimeMillis();
		// Instance
		MClass.instance = this;
		// Load messages, files
		Messages.load();
		// Start the scheduler
		PingTracker.startScheduler();
		// Register the command
		if (commandEnabled)
			ProxyServer.getInstance().getPluginManager()
					.registerCommand(this, new PingCommand("ping"));
		// Log
		long elapsed = System.currentTimeMillis() - start;
		log("Successful started! (" + elapsed + "ms)");
	}

	public static void log(String s) {
		MClass.instance.getLogger().info(s);
	}
	
	public static String colorize(String s) {
		return ChatColor.translateAlternateColorCodes('&', s);
	}
}
