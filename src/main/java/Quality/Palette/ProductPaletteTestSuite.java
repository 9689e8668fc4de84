/*
 * Builds a JUnit suite for the product palette that runs the ITE broker load test and the palette
 * filter test, configuring with the given datasource before the test array is created and passed
 * to the suite initializer.
 */
package Quality.Palette;

import junit.framework.Test;

import net.dalmedex.test.IceTests;

public class ProductPaletteTestSuite extends IceTests {
//	===============================================================
	//	Access Methods
	//	===============================================================
	
		/**
		* Creates the complete test suite.
		*/
		public static Test suite()
		{
			// The no-argument entry point passes true and a null datasource to the two-argument
			// form.
			return suite(true, null);
		}
		
		public static Test suite(boolean fullTest, String datasource) {
			
			//Configure the test suite.		 
			configure(datasource, "productPalette");
			 
			//Create a new TestSuite.
			Test[] packageTests = new Test[2];
			// Each entry pairs one test class with the single test method to run from it.
			packageTests[0] = createTest(ITEStampBrokerTest.class, "testTypicalLoad");
			packageTests[1] = createTest(FilteredPaletteTreeTest.class, "testFilterTree");
	
			return initialize(ProductPaletteTestSuite.class, packageTests);
		}
	}
