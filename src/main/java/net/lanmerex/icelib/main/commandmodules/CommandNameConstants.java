/*
 * Holds the string names for editor commands such as move, delete, select, add-solution, pick,
 * touch and new.
 */
package net.lanmerex.icelib.main.commandmodules;

public interface CommandNameConstants 
{

	public final static String MOVE_COMMAND = "MOVE";
	public final static String DELETE_COMMAND = "DELETE";
	public final static String SELECT_COMMAND = "SELECT";
	public final static String ADDSOLUTION_COMMAND = "ADD_SOL";
	public final static String PICK2D_COMMAND = "PICK";
	public final static String TOUCH2D_COMMAND = "TOUCH";
	public final static String NEW_COMMAND = "NEW";

}
