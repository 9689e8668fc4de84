// Stand-in for the EZ JCom COM bridge (ezjcom): the exception a failed COM call throws.
// The stand-in throws it where no COM server stands behind a call.
package ezjcom;

public class JComException extends Exception
{
	private static final long serialVersionUID = 1L;

	public JComException(String message)
	{
		super(message);
	}
}
