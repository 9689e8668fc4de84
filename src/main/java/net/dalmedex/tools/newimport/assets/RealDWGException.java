package net.dalmedex.tools.newimport.assets;

/**
 * Unchecked exception with a message; RealDWG's native methods declare it.
 */
public class RealDWGException extends RuntimeException 
{
	public RealDWGException(String string) {
		super(string);
	}

	private static final long serialVersionUID = 1531519856598239215L;

}
