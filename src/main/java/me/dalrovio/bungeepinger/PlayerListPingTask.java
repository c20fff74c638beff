package me.dalrovio.bungeepinger;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;

final class PlayerListPingTask implements Runnable {
	PlayerListPingTask(PingSchedulerTask parent) {
	}

	@Override
	public final void run() {
		// Drops the pings of players who have left since the last run.
		PingTracker.pingMap.keySet().retainAll(ProxyServer.getInstance().getPlayers());
		// One async task per online player, so one slow reachability check does not delay the
		// others.
		for (final ProxiedPlayer player : ProxyServer.getInstance()
				.getPlayers()) {
			ProxyServer
					.getInstance()
					.getScheduler()
					.runAsync(MClass.instance, new PlayerPingUpdateTask(this,
							player));
		}
	}
}
