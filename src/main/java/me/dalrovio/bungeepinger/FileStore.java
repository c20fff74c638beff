/*
 * Stores lists of lines as text files in the plugin's data folder, found through MClass.instance,
 * which must be set first; both methods swallow I/O errors.
 */
package me.dalrovio.bungeepinger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class FileStore {
	public static ArrayList readLines(String fileName) {
		ArrayList lines = new ArrayList();
		try {
			// A missing or unreadable file gives an empty or partly filled list, never an
			// exception.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(MClass.instance.getDataFolder()
							+ File.separator + fileName)));
			try {
				String line = "";
				while ((line = reader.readLine()) != null) {
					lines.add(line);
				}
			} finally {
				reader.close();
			}
		} catch (Exception err) {
		}
		return lines;
	}

	public static void writeLines(String fileName, ArrayList lines) {
		try {
			if (!MClass.instance.getDataFolder().exists())
				MClass.instance.getDataFolder().mkdirs();
			File file = new File(MClass.instance.getDataFolder()
					+ File.separator + fileName);
			if (file.exists()) {
				file.delete();
			}
			FileWriter writer = new FileWriter(file);
			String strLines = "";
			for (Object string : lines) {
				// Each element, the last included, ends with a newline, so ["a", "b"] becomes
				// "a\nb\n".
				strLines += string + "\n";
			}
			writer.write(strLines);
			writer.flush();
			writer.close();
		} catch (IOException ex) {
		}
	}
}
