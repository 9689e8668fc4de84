// Stand-in for the JacoZoom COM bridge (com.inzoom.comjni): a COM object's dispatch interface.
// Its pointer is a number that the stand-in hands out; it leads back to the same object.
package com.inzoom.comjni;

public interface IDispatch
{
	long getPtr() throws ComJniException;

	long getAddRefPtr() throws ComJniException;
}
