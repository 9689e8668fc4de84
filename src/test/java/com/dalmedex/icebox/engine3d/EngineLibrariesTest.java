package com.dalmedex.icebox.engine3d;

import org.junit.Test;

/** The 3D engine's native libraries, which this computer does not have. */
public class EngineLibrariesTest
{
	@Test
	public void withoutTheEnginesLibrariesTheProgramGoesOn()
	{
		// threw UnsatisfiedLinkError before
		SceneGraphTransmitter.loadLibraries();
	}
}
