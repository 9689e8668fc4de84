// Stand-in for the JacoZoom COM bridge (com.inzoom.comjni): the exception a failed COM call throws.
// The stand-in throws it where no COM object or native library stands behind a call.
package com.inzoom.comjni;

public class ComJniException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ComJniException(String message)
	{
		super(message);
	}
}
