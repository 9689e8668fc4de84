// Stand-in for the JTA Windows registry library (at.jta): the exception a failed registry call throws.
package at.jta;

public class RegistryErrorException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RegistryErrorException(String message)
	{
		super(message);
	}
}
