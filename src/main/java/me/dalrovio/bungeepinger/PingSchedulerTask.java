/*
 * Runs on each scheduler tick and starts one async PlayerListPingTask, which fans out the
 * per-player checks.
 */
package me.dalrovio.bungeepinger;

import net.md_5.bungee.api.ProxyServer;

final class PingSchedulerTask implements Runnable {
	@Override
	public final void run() {
		ProxyServer.getInstance().getScheduler()
				.runAsync(MClass.instance, new PlayerListPingTask(this));
	}
}
