package net.lanmerex.dbUtility;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class Settings {
	private static Settings instance = null;

	private HashMap<String, String> settings = null;

	private Settings() {
		settings = new HashMap<String, String>();
		readSettings();
	}

	/**
	 * Singleton instance method.
	 */
	public static Settings getInstance() {
		if (instance == null) {
			instance = new Settings();
		}
		return instance;
	}

	/**
	 * Read settings from file, all settings are in the format Key=Value
	 */
	private void readSettings() {
		try {
			FileReader fr = new FileReader("./dbUtilitySettings/db.ini");
			BufferedReader br = new BufferedReader(fr);
			String input = null;
			StringTokenizer st = null;
			input = br.readLine();
			while (input != null) {
				st = new StringTokenizer(input, "=");
				// This is a Key=Value line
				if (st.countTokens() == 2) {
					settings.put(st.nextToken(), st.nextToken());
				} else {
					// Lines that are not Key=Value are stored under a timestamp key
					settings.put("" + System.currentTimeMillis(), input);
				}
				input = br.readLine();
			}
			br.close();
			fr.close();
		} catch (FileNotFoundException fnfE) {
			System.out.println("[ERROR] Settings could not be read from db.ini. File not found.");
		} catch (IOException iO) {
			System.out.println("[ERROR] Settings could not be read from db.ini. IOException: " + iO.getMessage());
		}
	}

	/**
	 * Save settings to a file which is read at configuration time
	 */
	public void saveSettings() {
		try {
			FileOutputStream fos = new FileOutputStream("./dbUtilitySettings/db.ini");
			PrintStream ps = new PrintStream(fos);
			String key;
			for (Iterator<String> i = settings.keySet().iterator(); i.hasNext();) {
				key = i.next();
				ps.println(key + "=" + settings.get(key));
			}
			ps.close();
			fos.close();
		} catch (FileNotFoundException fnfE) {
			System.out.println("[ERROR] Settings could not be saved to db.ini. File not found.");
		} catch (IOException iO) {
			System.out.println("[ERROR] Settings could not be saved to db.ini. IOException: " + iO.getMessage());
		}
	}

	/**
	 * Get setting for a key
	 *
	 * @param key
	 */
	public String getValueForKey(String key) {
		return settings.get(key);
	}
}
