/*
 * Holds a command string with a pending flag that starts true and stays true until a caller clears
 * it; toString returns the command itself.
 */
package net.lanmerex.icecad.cadtree;

public class ICadCommandRequest
{
	private String command = null;
	private boolean pending = true;
	
	

	public ICadCommandRequest(String command)
	{
		this.command = command;
	}



	public boolean isPending()
	{
		return pending;
	}



	public void setPending(boolean pending)
	{
		this.pending = pending;
	}



	public String getCommand()
	{
		return command;
	}
	
	@Override
	public String toString()
	{
		return command;
	}
	
}
