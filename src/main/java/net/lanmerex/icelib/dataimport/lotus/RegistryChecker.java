/*
 * Makes sure a registry key for version 5.0 exists under registryKey, copying the four values
 * named in keys from an installed 6.0 or 7.0 key when it is missing. All reads and writes go
 * through one Simple instance under root node 4. checkKeys drives the flow: checkForVersion probes
 * for a version, getExistingInfo reads its values and writeInfo writes them to the 5.0 key.
 */
package net.lanmerex.icelib.dataimport.lotus;

import Native.System.Win32.Registry.Simple;

import java.util.Vector;

public class RegistryChecker {
	Simple reg = null;
	private static String registryKey = "SOFTWARE\\Lotus\\Notes\\";
	private String keys[] = { "DataPath", "Description", "Name", "Path" };

	public RegistryChecker() {
		reg = new Simple();
	}

	public boolean checkForVersion(Simple o, int version) {
		// For version 6 this probes registryKey + "6.0".
		if (o.isKeyExist(4, registryKey + version
				+ ".0")) {
			return true;
		}
		return false;
	}

	public Vector<String> getExistingInfo(Simple o, int rootNode, String subkey) {
		Vector<String> result = new Vector<String>();
		// Values are collected in keys order, and writeInfo relies on that order to pair each
		// value with its name.
		for (int i = 0; i < keys.length; i++) {
			result.addElement((String) o.getRegistryValue(rootNode, subkey,
					keys[i]));
		}
		return result;
	}

	public void writeInfo(Simple o, Vector<String> info) {
		// The target is always the 5.0 key, which is created before its values are set.
		o.CreateKey(4, registryKey + 5 + ".0");
		for (int i = 0; i < keys.length; i++) {
			o.setRegistryValue(4, registryKey + 5
					+ ".0", keys[i], info.elementAt(i));
		}
	}

	// Copies the values of an installed 6.0 or 7.0 key into the 5.0 key when no 5.0 key exists.
	public boolean checkKeys(boolean forceRewrite) throws NoSupportedVersionFoundException {
		boolean rewritten = false;
		if (!checkForVersion(reg, 5)) {
			String key = null;
			// 6.0 is used in preference to 7.0 when both exist.
			if (checkForVersion(reg, 6)) {
				key = registryKey + "6.0";
			} else if (checkForVersion(reg, 7)) {
				key = registryKey + "7.0";
			} else {
				throw new NoSupportedVersionFoundException();
			}
			Vector<String> info = getExistingInfo(reg,
					4, key);
			writeInfo(reg, info);
			rewritten = true;
		} else {
			// With forceRewrite, the existing 5.0 values are written back onto the same key and
			// the result stays false; true means only that a missing 5.0 key was created.
			if (forceRewrite) {
				Vector<String> info = getExistingInfo(reg,
						4, registryKey + 5 + ".0");
				writeInfo(reg, info);
			}
		}
		return rewritten;
	}
	
	public static void main(String[] args) {
		RegistryChecker rc = new RegistryChecker();
		try {
			rc.checkKeys(false);
		} catch (NoSupportedVersionFoundException e) {
			e.printStackTrace();
		}
	}
}
