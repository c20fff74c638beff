/*
 * Handles the ping command: the console must name a player and gets a plain reply, while a player
 * sees their own ping or, with permission, another player's, through the Messages texts.
 */
package me.dalrovio.bungeepinger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public final class PingCommand extends Command {
	public PingCommand(String name) {
		super(name);
	}

	@Override
	public final void execute(CommandSender sender, String[] args) {
		if (!(sender instanceof ProxiedPlayer)) {
			// Sender is not a player
			if (!(sender instanceof ProxiedPlayer) && args.length == 0) {
				// The console has no ping of its own, so it must pass a player name.
				sender.sendMessage("You can't run this!");
				return;
			} else if (!(sender instanceof ProxiedPlayer) && args.length != 0) {
				// Any exception from the lookup or from building the reply is answered with Player
				// not found.
				try {
					ProxiedPlayer toSeePing = ProxyServer.getInstance().getPlayer(args[0]);
					sender.sendMessage(toSeePing.getName() + " ping: " + PingTracker.getPing(toSeePing));
				} catch (Exception er) {
					sender.sendMessage("Player not found");
				}
			}
		} else {
			ProxiedPlayer player = (ProxiedPlayer) sender;
			if (args.length == 0) {
				// Has permission?
				if (!player.hasPermission("bungeepinger.viewownping")) {
					Messages.sendNoPermission(player);
					return;
				}
				// Send ping message
				Messages.sendOwnPing(player, PingTracker.getPing(player));
				return;
			} else {
				if (!player.hasPermission("bungeepinger.viewothersping")) {
					Messages.sendNoPermission(player);
					return;
				}
				ProxiedPlayer toSeePing;
				try {
					toSeePing = ProxyServer.getInstance().getPlayer(args[0]);
				} catch (Exception er) {
					Messages.sendUnknownPing(player);
					return;
				}
				// A null lookup result means no online player matched the name.
				if (toSeePing == null) {
					Messages.sendUnknownPing(player);
					return;
				}
				// A target holding the hide permission is treated as a denied request, so the
				// sender gets the no-permission text instead of the ping.
				if (toSeePing.hasPermission("bungeepinger.hideothersping")) {
					Messages.sendNoPermission(player);
					return;
				}
				Messages.sendOthersPing(player, toSeePing.getName(), PingTracker.getPing(toSeePing));
				return;
			}
		}
	}
}
