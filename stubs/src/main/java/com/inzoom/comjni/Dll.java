// Stand-in for the JacoZoom COM bridge (com.inzoom.comjni): loading the bridge's native library.
// There is no native COM bridge on this machine: the library is never loaded, and its royalty-free
// activation always refuses (no key is judged or accepted here).
package com.inzoom.comjni;

public class Dll
{
	public static boolean isLoaded()
	{
		return false;
	}

	public static void runRoyaltyFree(long key) throws ComJniException
	{
		throw new ComJniException("The native COM bridge library is not present; royalty-free activation refused");
	}
}
