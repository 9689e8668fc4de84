/*
 * Loads the debug_solution_state resource bundle once when the class is loaded and answers string
 * lookups from it, while reset reloads it so later lookups see the fresh values. If loading fails,
 * the bundle stays null and getString returns a marked placeholder instead of throwing.
 */
package net.lanmerex.propertyfiles;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DebugSolutionState {
	
	public static final String BUNDLE_NAME = "Property_Files.debug_solution_state";
	
	private static ResourceBundle RESOURCE_BUNDLE;
	
	static {
		RESOURCE_BUNDLE = null;
		try {
			RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME );
		} catch( Exception exception ) {
			System.out.println( "Automatically Generated Exception Log(" + "DebugSolutionState.java,28" + ")[" + exception.getClass() + "]: " + exception.getMessage() );
		}
	}
	private DebugSolutionState() {
	}
	
	public static String getString( final String key ) {
		// Fallback when the bundle is null or has no such key, e.g. key "trace" returns "!trace!".
		String ret = '!' + key + '!';
		try {
			if( RESOURCE_BUNDLE != null ) {
				ret = RESOURCE_BUNDLE.getString( key );
			}
		} catch( final MissingResourceException e ) {}
		return ret;
	}
	
	public static void reset() {
		try {
			// Only MissingResourceException is caught here; on that failure the assignment never
			// runs, so the previously loaded bundle stays in use.
			RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME );
		} catch( final MissingResourceException e ) {
			System.err.println("DebugSolutionState.reset(), missing resource exception for: "+BUNDLE_NAME);
		}
	}
}
