/*
 * Contract for objects that save their state to a properties file, with shared file paths under
 * the Property_Files directory.
 */
package net.lanmerex.propertyfiles;

public interface SavableState {
	public static final String PATH = "Property_Files//";
	
	public static final String DEBUG_TREE_FILE = PATH + "debug_solution_state.properties";
	
	
	public void saveState();
	public String getPropsFileName();
}
