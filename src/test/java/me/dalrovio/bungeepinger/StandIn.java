package me.dalrovio.bungeepinger;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.regex.Pattern;

/**
 * The stand-in proxy of stubs/ in a process of its own, with the plug-in's jar in its plugins
 * folder, as the proxy loads it; each run has its own JVM for the plug-in's static settings.
 */
final class StandIn {
	private final Process process;
	private final Writer input;
	/**
	 * The reader thread appends while poll and stop read from the test thread, which
	 * StringBuffer's synchronized methods allow.
	 */
	private final StringBuffer output = new StringBuffer();
	private final Thread reader;

	StandIn(Path plugins, String... lines) throws IOException {
		// Tests start several proxies on one folder in turn, so the jar is copied over the earlier
		// one.
		Files.copy(Paths.get(System.getProperty("pluginJar")), plugins.resolve("BungeePinger.jar"),
				StandardCopyOption.REPLACE_EXISTING);
		// Merging stderr keeps the log lines that java.util.logging writes there in the output the
		// tests search.
		process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dfile.encoding=UTF-8", "-jar", System.getProperty("standInJar"), plugins.toString())
				.redirectErrorStream(true).start();
		input = new OutputStreamWriter(process.getOutputStream(), UTF_8);
		reader = new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), UTF_8))) {
				for (String line; (line = out.readLine()) != null;)
					output.append(line).append('\n');
			} catch (IOException e) {
			}
		});
		reader.start();
		for (String line : lines)
			send(line);
	}

	void send(String line) throws IOException {
		input.write(line + "\n");
		input.flush();
	}

	/** Sends the line every half second until the output matches the pattern, for 20 seconds at most. */
	void poll(String line, String pattern) throws IOException, InterruptedException {
		Pattern expected = Pattern.compile(pattern);
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(500)) {
			if (line != null)
				send(line);
			if (expected.matcher(output).find())
				return;
		}
		fail("No " + pattern + " in:\n" + output);
	}

	/** Ends the input, which stops the proxy, and returns all it printed. */
	String stop() throws IOException, InterruptedException {
		input.close();
		// The reader ends only when the process closes its output, so nothing more can arrive
		// after the join.
		reader.join();
		return output.toString();
	}
}
