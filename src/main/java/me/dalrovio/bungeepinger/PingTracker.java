/*
 * Holds the latest measured ping per player, the kick limit, and the one-time start of the
 * 3-second polling chain that fills the map.
 */
package me.dalrovio.bungeepinger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public final class PingTracker {
	/**
	 * Keyed by ProxiedPlayer with Long values; written by PlayerPingUpdateTask threads and pruned
	 * by PlayerListPingTask.
	 */
	static ConcurrentHashMap pingMap = new ConcurrentHashMap();
	static long pingLimit = 10000;

	public static long getPingLimit() {
		return pingLimit;
	}

	public static void setPingLimit(long pingLimit) {
		PingTracker.pingLimit = pingLimit;
	}

	public static long getPing(ProxiedPlayer player) {
		if (pingMap.containsKey(player))
			return (long) pingMap.get(player);
		// A player not yet measured, such as one who joined before the first round, reports 200.
		return 200;
	}

	// Returns the round trip time in milliseconds, or -1 if the host is unreachable
	static long measurePing(String destination) {
		// The start time is taken before the name lookup, so the result includes resolution time
		// as well as the reachability check, which waits up to 1200 ms.
		long start = System.currentTimeMillis();
		long ret;
		Socket sock = new Socket();
		try {
			InetAddress server = InetAddress.getByName(destination);
			if (server.isReachable(1200))
				ret = System.currentTimeMillis() - start;
			else
				ret = -1;
		} catch (IOException e) {
			ret = -1;
		} finally {
			try {
				sock.close();
			} catch (IOException e) {
			}
		}
		return ret;
	}

	private static boolean scheduled = false;

	public static void startScheduler() {
		// The flag turns repeat calls into no-ops, so only one repeating task is created.
		if (scheduled)
			return;
		ProxyServer.getInstance()
				.getScheduler()
				.schedule(MClass.instance, new PingSchedulerTask(), 3, 3,
						TimeUnit.SECONDS);
		scheduled = true;
	}
}
