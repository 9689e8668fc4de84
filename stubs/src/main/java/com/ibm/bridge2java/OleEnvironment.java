// Stand-in for the bridge2java COM bridge (com.ibm.bridge2java): OLE set-up, which has nothing to set up here.
package com.ibm.bridge2java;

public class OleEnvironment
{
	public static void Initialize()
	{
	}

	public static void UnInitialize()
	{
	}
}
