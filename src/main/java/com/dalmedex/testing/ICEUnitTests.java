/*
 * Builds the JUnit suite by passing the "net" package prefix to UnitTestLoader, which keeps only
 * tests loaded from the same place as this class.
 */
package com.dalmedex.testing;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ICEUnitTests extends TestSuite {
	
	public static final String ICE_PACKAGE_ROOT = "net";
	
	public static Test suite(){
		return suite(true, "");
	}
	public static Test suite(boolean includeTestsForQuality, String webappsFolder){
		return (new UnitTestLoader(ICEUnitTests.class)).getUnitTestSuite(ICE_PACKAGE_ROOT);
	}

}
