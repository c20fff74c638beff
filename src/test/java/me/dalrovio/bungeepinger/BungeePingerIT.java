package me.dalrovio.bungeepinger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BungeePingerIT {
	private static final String NO_PERMISSIONS = " <- §cYou don't have permissions for this!";

	@TempDir
	Path plugins;

	private Path data(String file) {
		return plugins.resolve("BungeePinger").resolve(file);
	}

	private void write(String file, String... lines) throws IOException {
		Files.createDirectories(plugins.resolve("BungeePinger"));
		Files.write(data(file), Arrays.asList(lines));
	}

	private static void assertPrinted(String output, String... lines) {
		// The leading newline lets the first output line match, and the newlines around the
		// expected text match whole lines only: "Player not found" does not pass on "Player not
		// found!".
		for (String line : lines)
			assertTrue(("\n" + output).contains("\n" + line + "\n"), () -> line + " not in:\n" + output);
	}

	@Test
	void startWritesTheDefaultFilesAndRegistersPing() throws Exception {
		String output = new StandIn(plugins, "ping").stop();
		// The startup time must be a positive whole number of milliseconds; (?s) lets .* span
		// lines.
		assertTrue(output.matches("(?s).*\\[BungeePinger\\] Successful started! \\([1-9]\\d*ms\\)\n.*"), output);
		assertPrinted(output, "You can't run this!");
		for (String file : new String[] { "viewownping.txt", "viewothersping.txt", "viewunkownping.txt",
				"nopermissions.txt", "kickpinglimit.txt" })
			assertTrue(Files.exists(data(file)), file);
		assertEquals(List.of("pingLimit: 10000", "pingLimitEnabled: true", "commandEnabled: true"),
				Files.readAllLines(data("config.txt")));
	}

	@Test
	void consoleAnswers() throws Exception {
		String output = new StandIn(plugins, "join Steve 127.0.0.1 40", "ping", "ping Steve", "ping Nobody").stop();
		assertPrinted(output, "You can't run this!", "Steve ping: 200", "Player not found");
	}

	@Test
	void ownPingNeedsViewOwnPing() throws Exception {
		String output = new StandIn(plugins, "join Steve 127.0.0.1 40 bungeepinger.viewownping",
				"join Alex 127.0.0.2 90", "Steve: /ping", "Alex: /ping").stop();
		assertPrinted(output, "Steve <- §eYou ping is: §6200", "Alex" + NO_PERMISSIONS);
		// Alex gets only the refusal, no green-coded message at all.
		assertFalse(output.contains("Alex <- §a"), output);
	}

	@Test
	void othersPingNeedsViewOthersPingAndAnOnlineTargetWithoutHideOthersPing() throws Exception {
		String output = new StandIn(plugins, "join Steve 127.0.0.1 40 bungeepinger.viewothersping",
				"join Alex 127.0.0.2 90 bungeepinger.hideothersping", "join Dan 127.0.0.3 60",
				"Steve: /ping Dan", "Steve: /ping Nobody", "Steve: /ping Alex", "Dan: /ping Steve").stop();
		assertPrinted(output, "Steve <- §eDan ping is:§6 200", "Steve <- §cPlayer not found!",
				"Steve" + NO_PERMISSIONS, "Dan" + NO_PERMISSIONS);
		// Steve is refused on Alex, who holds hideothersping, and Dan is refused because he lacks
		// viewothersping.
		assertFalse(output.contains("Alex ping is") || output.contains("Steve ping is"), output);
	}

	@Test
	void editedMessageFilesOutliveARestart() throws Exception {
		// A first run writes the default files, so the edit below replaces a file the plug-in
		// already created.
		new StandIn(plugins).stop();
		write("viewownping.txt", "&b%USERNAME% have %PING%");
		String output = new StandIn(plugins, "join Steve 127.0.0.1 40 bungeepinger.viewownping", "Steve: /ping")
				.stop();
		// Traced: "&b%USERNAME% have %PING%" turns into "§bYou have 200" for the player's own
		// ping.
		assertPrinted(output, "Steve <- §bYou have 200");
		assertEquals(List.of("&b%USERNAME% have %PING%"), Files.readAllLines(data("viewownping.txt")));
	}

	@Test
	void pingIsMeasuredEveryThreeSecondsOrTakenFromTheProxy() throws Exception {
		StandIn proxy = new StandIn(plugins, "join Bob nobody.invalid 4321", "ping Bob");
		// Before the first measurement every player reads 200; later, a host that cannot be
		// resolved falls back to the proxy's ping of 4321.
		proxy.poll(null, "Bob ping: 200\n");
		proxy.poll("ping Bob", "Bob ping: 4321\n");
		proxy.send("join Steve 127.0.0.1 4321");
		proxy.send("ping Steve");
		proxy.poll(null, "Steve ping: 200\n");
		// A reachable host gets a measured value, which must differ from both the initial 200 and
		// the proxy's 4321.
		proxy.poll("ping Steve", "Steve ping: (?!200\n|4321\n)\\d+\n");
		proxy.stop();
	}

	@Test
	void pingAboveTheLimitIsKickedUnlessTheLimitIsDisabled() throws Exception {
		write("config.txt", "pingLimit: 500", "pingLimitEnabled: true", "commandEnabled: true");
		write("kickpinglimit.txt", "&cToo slow: %PING% / %MAXPING%", "&7Bye");
		StandIn proxy = new StandIn(plugins, "join Bob nobody.invalid 501", "join Carl nobody.invalid 500");
		// Bob at 501 is over the limit of 500 and is kicked by the timed check, while Carl at
		// exactly 500 stays.
		proxy.poll(null, "Bob disconnected: ");
		proxy.poll("ping Carl", "Carl ping: 500\n");
		proxy.send("ping Bob");
		String output = proxy.stop();
		assertTrue(output.contains("Bob disconnected: §6[§eBungeePinger§6] §ehttps://plugins.example/resources/pinger/"
				+ "\n§cToo slow: 501 / 500\n§7Bye\n"), output);
		assertPrinted(output, "Player not found");
		assertFalse(output.contains("Carl disconnected"), output);

		write("config.txt", "pingLimit: 500", "pingLimitEnabled: false", "commandEnabled: true");
		proxy = new StandIn(plugins, "join Bob nobody.invalid 501");
		proxy.poll("ping Bob", "Bob ping: 501\n");
		assertFalse(proxy.stop().contains("Bob disconnected"));
	}

	@Test
	void nonNumericPingLimitResetsTheConfigAndCommandCanBeDisabled() throws Exception {
		write("config.txt", "pingLimit: fast", "commandEnabled: false");
		String output = new StandIn(plugins, "ping").stop();
		assertPrinted(output, "[INFO] [BungeePinger] pingLimit is numeric value! (Config reset) [pingLimit: fast]",
				"Command not found");
		assertEquals(List.of("pingLimit: 10000", "commandEnabled: true", "pingLimitEnabled: true"),
				Files.readAllLines(data("config.txt")));
	}
}
