/*
 * Holds shared lighting and frosted-glass flags in static fields and tells registered listeners
 * when they change. An error flag overrides both options. While the error is set, any request to
 * enable either option is forced back to false. Setting the error switches both options off before
 * listeners hear of the error itself.
 */
package net.lanmerex.icebox.ice3dviewer;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.lanmerex.icecad.Render3D;

// The Singleton
public class LightingOptions {
	private static final long serialVersionUID = 1L;
	/**
	 * Every flag is static, so all callers share one state whether or not a singleton instance
	 * exists.
	 */
	private	static boolean				lightingEnabled = false;
	private	static boolean				lightingError = false;
	private static boolean				frostedGlassEnabled = false;
	private	static LightingOptions		singleton = null;
	private static ArrayList<LightingOptionsListener> optionsListeners = new ArrayList<LightingOptionsListener>();
	
	// Singleton Code
	public static LightingOptions getSingleton() {
		return singleton;
	}
	
	/**
	 * Replaces any earlier instance. getSingleton returns null until this has run.
	 */
	public static void createSingleton(JFrame parent) {
		singleton = new LightingOptions();
	}
	
	public static boolean isLightingEnabled() {
		return lightingEnabled;
	}

	/**
	 * Listeners are told only of a real change, comparing the value before the call with the final
	 * one. Example: with the error set and lighting off, a request to enable shows a dialog and
	 * resets the flag to false. No listener is told, since the previous and final values are both
	 * false.
	 */
	public static void setLightingEnabled(boolean lightingOn) {
		boolean previous = lightingEnabled;
		lightingEnabled = lightingOn;
		if (lightingError && lightingEnabled) {
			JOptionPane.showMessageDialog(Render3D.getInstance(), "Hardware compatibility issues prevent use of the Reveal style.  It will be disabled.  Contact support@vendor.example for assistance.");
			lightingEnabled = false;
		}
		if (previous != lightingEnabled) {
			for (LightingOptionsListener listener : optionsListeners) {
				listener.lightingEnabledChange(lightingEnabled);
			}
		}
	}
	
	/**
	 * lightingErrorChange goes out on every call, even when the flag is unchanged. It comes only
	 * after any change notices triggered by switching both options off.
	 */
	public static void setLightingError(boolean error) {
		lightingError = error;
		if (lightingError) {
			setLightingEnabled(false);
			setFrostedGlassEnabled(false);
		}
		for (LightingOptionsListener listener : optionsListeners) {
			listener.lightingErrorChange(lightingError);
		}
	}
	
	/**
	 * Listeners are kept in the order added, and duplicates are not filtered, so a listener added
	 * twice is notified twice.
	 */
	public static void addLightingSliderListener(LightingOptionsListener listener) {
		optionsListeners.add(listener);
	}

	/**
	 * Uses the same change-only notification as setLightingEnabled, but the error forces this flag
	 * off silently, with no dialog.
	 */
	public static void setFrostedGlassEnabled(boolean frostedGlass) { 
		boolean previous = frostedGlassEnabled;
		frostedGlassEnabled = frostedGlass; 
		if (lightingError)
			frostedGlassEnabled = false;
		if (previous != frostedGlassEnabled) {
			for (LightingOptionsListener listener : optionsListeners) {
				listener.frostedGlassEnabledChange(frostedGlassEnabled);
			}
		}
	}

	public static boolean isFrostedGlassEnabled() {	return frostedGlassEnabled;	}
}
