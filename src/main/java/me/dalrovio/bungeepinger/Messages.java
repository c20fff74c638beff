/*
 * Loads chat texts and settings from text files in the data folder, creating any absent file with
 * defaults, and sends the texts to players with placeholders filled in. load runs once on enable,
 * after MClass.instance is set; it fills the static lists, builds the kick text and sets
 * PingTracker's limit and MClass's flags. The send methods and getKickMessage then read that
 * state.
 */
package me.dalrovio.bungeepinger;

import java.io.File;
import java.util.ArrayList;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public final class Messages {
	private static ArrayList viewOwnPing = new ArrayList();
	private static ArrayList viewOthersPing = new ArrayList();
	private static ArrayList viewUnknownPing = new ArrayList();
	private static ArrayList noPermissions = new ArrayList();
	/**
	 * Header that starts every kick message; load adds each line of kickpinglimit.txt after it,
	 * separated by a newline.
	 */
	private static String kickMessage = "&6[&eBungeePinger&6] "
			+ "&ehttps://plugins.example/resources/pinger/";

	public static void load() {
		// Check if files exists, if not, create one
		if (!new File(MClass.instance.getDataFolder() + File.separator
				+ "viewownping.txt").exists()) {
			// Defaults are written only when the file is absent, so edits to an existing file
			// survive restarts.
			ArrayList defaults = new ArrayList();
			defaults.add("&a&m----------------------------");
			defaults.add("&eYou ping is: &6%PING%");
			defaults.add("&a&m----------------------------");
			FileStore.writeLines("viewownping.txt", defaults);
		}
		if (!new File(MClass.instance.getDataFolder() + File.separator
				+ "viewothersping.txt").exists()) {
			ArrayList defaults = new ArrayList();
			defaults.add("&a&m----------------------------");
			defaults.add("&e%USERNAME% ping is:&6 %PING%");
			defaults.add("&a&m----------------------------");
			FileStore.writeLines("viewothersping.txt", defaults);
		}
		if (!new File(MClass.instance.getDataFolder() + File.separator
				+ "viewunkownping.txt").exists()) {
			ArrayList defaults = new ArrayList();
			defaults.add("&cPlayer not found!");
			FileStore.writeLines("viewunkownping.txt", defaults);
		}
		if (!new File(MClass.instance.getDataFolder() + File.separator
				+ "nopermissions.txt").exists()) {
			ArrayList defaults = new ArrayList();
			defaults.add("&cYou don't have permissions for this!");
			FileStore.writeLines("nopermissions.txt", defaults);
		}
		if (!new File(MClass.instance.getDataFolder() + File.separator
				+ "kickpinglimit.txt").exists()) {
			ArrayList defaults = new ArrayList();
			defaults.add("&cYou are been kicked by ping limit (%PING% / %MAXPING%)");
			FileStore.writeLines("kickpinglimit.txt", defaults);
		}
		if (!new File(MClass.instance.getDataFolder() + File.separator
				+ "config.txt").exists()) {
			ArrayList defaults = new ArrayList();
			defaults.add("pingLimit: 10000");
			defaults.add("pingLimitEnabled: true");
			defaults.add("commandEnabled: true");
			FileStore.writeLines("config.txt", defaults);
		}
		// Add data to them
		for (String line : (ArrayList<String>) FileStore
				.readLines("viewownping.txt")) {
			viewOwnPing.add(line);
		}
		for (String line : (ArrayList<String>) FileStore
				.readLines("viewothersping.txt")) {
			viewOthersPing.add(line);
		}
		for (String line : (ArrayList<String>) FileStore
				.readLines("viewunkownping.txt")) {
			viewUnknownPing.add(line);
		}
		for (String line : (ArrayList<String>) FileStore
				.readLines("nopermissions.txt")) {
			noPermissions.add(line);
		}
		for (String line : (ArrayList<String>) FileStore
				.readLines("kickpinglimit.txt")) {
			// With one file line the result is the colorized header, a newline, then the colorized
			// line; an empty or missing file leaves the header alone and uncolorized.
			kickMessage = MClass.colorize(kickMessage) + "\n"
					+ MClass.colorize(line);
		}
		for (String line : (ArrayList<String>) FileStore
				.readLines("config.txt")) {
			// The colon keeps this branch from taking pingLimitEnabled lines, where pingLimit is
			// followed by E.
			if (line.startsWith("pingLimit:")) {
				try {
					// Strips the key and one space, so "pingLimit: 250" sets the limit to 250,
					// while "pingLimit:250" or a non-number lands in the catch.
					PingTracker.setPingLimit(Integer.parseInt(line.replace(
							"pingLimit: ", "")));
				} catch (Exception er) {
					MClass.log("pingLimit is numeric value! "
							+ "(Config reset) [" + line + "]");
					// config.txt is rewritten with defaults for the next load; values already
					// taken from earlier lines stay in effect for this run.
					ArrayList defaults = new ArrayList();
					defaults.add("pingLimit: 10000");
					defaults.add("commandEnabled: true");
					defaults.add("pingLimitEnabled: true");
					FileStore.writeLines("config.txt", defaults);
				}
			} else if (line.startsWith("pingLimitEnabled:")) {
				try {
					// Any value other than true, ignoring case, turns the switch off.
					MClass.pingLimitEnabled = Boolean.parseBoolean(line.replace(
							"pingLimitEnabled: ", ""));
				} catch (Exception er) {
					MClass.log("pingLimitEnabled is boolean value! "
							+ "(Config reset)");
					ArrayList defaults = new ArrayList();
					defaults.add("pingLimit: 10000");
					defaults.add("commandEnabled: true");
					defaults.add("pingLimitEnabled: true");
					FileStore.writeLines("config.txt", defaults);
				}
			} else if (line.startsWith("commandEnabled:")) {
				try {
					// Read before onEnable checks it, so false here keeps the ping command from
					// being registered.
					MClass.commandEnabled = Boolean.parseBoolean(line.replace(
							"commandEnabled: ", ""));
				} catch (Exception er) {
					MClass.log("commandEnabled is boolean value! "
							+ "(Config reset)");
					ArrayList defaults = new ArrayList();
					defaults.add("pingLimit: 10000");
					defaults.add("commandEnabled: true");
					defaults.add("pingLimitEnabled: true");
					FileStore.writeLines("config.txt", defaults);
				}
			}
		}
	}

	public static void sendOthersPing(ProxiedPlayer player, String name, long ping) {
		for (String line : (ArrayList<String>) viewOthersPing) {
			// Each stored line goes out as its own chat message with the name and ping filled in,
			// e.g. %PING% becoming 85.
			player.sendMessage(MClass.colorize(line.replace("%USERNAME%", name)
					.replace("%PING%", ping + "")));
		}
	}

	public static void sendOwnPing(ProxiedPlayer player, long ping) {
		for (String line : (ArrayList<String>) viewOwnPing) {
			// Own-ping lines may also use %USERNAME%, which is replaced with You.
			player.sendMessage(MClass.colorize(line.replace("%USERNAME%", "You")
					.replace("%PING%", ping + "")));
		}
	}

	public static void sendUnknownPing(ProxiedPlayer player) {
		for (String line : (ArrayList<String>) viewUnknownPing) {
			player.sendMessage(MClass.colorize(line));
		}
	}
	
	public static void sendNoPermission(ProxiedPlayer player) {
		for (String line : (ArrayList<String>) noPermissions) {
			player.sendMessage(MClass.colorize(line));
		}
	}
	
	public static String getKickMessage(ProxiedPlayer player) {
		// The text was already colorized by load, so only placeholders are filled, e.g. (1500 /
		// 1000) for a 1500 ms ping over a 1000 ms limit.
		return kickMessage.replace("%PING%", PingTracker.getPing(player) + "")
				.replace("%MAXPING%", PingTracker.getPingLimit() + "");
	}
}
