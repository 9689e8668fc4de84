package net.lanmerex.icelib.licensing;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * Finds the licensed features that a user had and has lost: the feature bits granted at the last
 * check are remembered per licensee and version (in the user's preferences), and the bits that
 * were on then and are off now are reported as expired. The record is only ever used for this
 * report; it has no part in deciding what is licensed.
 */
public class ExpiredLicensesFinder {

	private static Logger logger = Logger.getLogger(ExpiredLicensesFinder.class);

	private static final String NODE = "expiredLicenses";

	private ExpiredLicensesFinder() {
	}

	/**
	 * @return the numbers of the feature bits that were on at the last check and are off now
	 */
	public static List<Integer> getLicenseKeysExpired(boolean[] bits, String name, String email, String company, String version) {
		List<Integer> expired = new ArrayList<Integer>();
		boolean[] current = (bits == null) ? new boolean[0] : bits;
		try {
			Preferences node = Preferences.userNodeForPackage(ExpiredLicensesFinder.class).node(NODE);
			String key = recordKey(name, email, company, version);
			String previous = node.get(key, "");
			for (int i = 0; i < previous.length(); i++) {
				if (previous.charAt(i) == '1' && (i >= current.length || !current[i])) {
					expired.add(Integer.valueOf(i));
				}
			}
			StringBuilder record = new StringBuilder(current.length);
			for (boolean bit : current) {
				record.append(bit ? '1' : '0');
			}
			node.put(key, record.toString());
			node.flush();
		} catch (Exception e) {
			logger.warn("The record of licensed features could not be read or kept: " + e.getMessage());
		}
		if (!expired.isEmpty()) {
			logger.warn("Licensed features no longer available: " + expired);
		}
		return expired;
	}

	private static String recordKey(String name, String email, String company, String version) {
		String key = Integer.toHexString((name + "|" + email + "|" + company + "|" + version).hashCode());
		return key;
	}
}
