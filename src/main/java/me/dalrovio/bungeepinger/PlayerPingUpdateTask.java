/*
 * Measures one player's ping, stores it in PingTracker's map, and disconnects the player with the
 * kick text when limiting is on and the value is over the limit.
 */
package me.dalrovio.bungeepinger;

import net.md_5.bungee.api.connection.ProxiedPlayer;

final class PlayerPingUpdateTask implements Runnable {
	private final ProxiedPlayer player;

	PlayerPingUpdateTask(PlayerListPingTask parent, ProxiedPlayer player) {
		this.player = player;
	}

	@Override
	public final void run() {
		String host = this.player.getAddress().getHostString();
		long realPing = PingTracker.measurePing(host);
		// An unreachable host falls back to the proxy's own ping for the player.
		if (realPing == -1)
			realPing = this.player.getPing();
		PingTracker.pingMap.put(this.player, realPing);
		if (MClass.pingLimitEnabled && (long) PingTracker.pingMap.get(this.player) > PingTracker.pingLimit) {
			this.player.disconnect(Messages.getKickMessage(this.player));
		}
	}
}
