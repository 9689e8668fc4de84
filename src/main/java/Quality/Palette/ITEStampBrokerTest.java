package Quality.Palette;

import java.io.File;
import java.util.Arrays;

import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.brokers.ITEStampBroker;

/**
 * Tests the ability of ITEStampBroker to load and interact with
 * ITE documents.
 * 
 */
public class ITEStampBrokerTest extends PaletteTest {
	/**
	 * Performs the setup for a single test. Will create temp folders
	 * to support the test.
	 * @throws Exception don't catch any exceptions.
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		// super.setUp creates testFolder, which must exist before the Products folder is made
		// inside it.
		super.setUp();
		
		// setup some needed folders
		File productsFolder = createFolder(new File(testFolder, "Products"));
		
		// move test stamp files into the folder
		copyFile(productsFolder, new File("tests/Quality/Palette/Counter.ite"));
		// The image is copied next to the .ite under the same base name. The expected stamp path
		// ["Products"] is the file's folder relative to testFolder, which is passed to load as the
		// base.
		copyFile(productsFolder, new File("tests/Quality/Palette/Counter.jpg"));
	}
	
	/**
	 * Verifies that a loaded typical is properly interpreted by the broker
	 * @throws Exception any uncaught test exceptions
	 */
	public void testTypicalLoad() throws Exception {
		//get a reference to the test stamp
		File stampRef = new File(testFolder, "Products/Counter.ite");
		
		// grab some broker info
		ITEStampBroker broker = new ITEStampBroker();
		
		// Generate stamps from typical reference
		Stamp[] loadedStamps = broker.load(testFolder, stampRef, true, false);
		
		// only 1 stamp should have been loaded
		assertEquals("Wrong number of stamps loaded. Only 1 stamp should " 
			+ "be loaded from 1 typical.", 1, loadedStamps.length);
		
		//pull the stamp from the broker
		Stamp stamp = loadedStamps[0];
		
		// interrogate the broker to see if it loaded the typical correctly
		// check to see if stamp names match
		assertEquals("Stamp name is incorrect", "Counter", stamp.getName());
		//verify that the description is correct. Typicals read this from the ite
		assertEquals("Stamp description is incorrect", "Solution", stamp.getDescription());
		//verify that the stamp is placed in the correct location, with a starting docid.
		assertEquals("Stamp path is incorrect", Arrays.asList(new String[] {"Products"}), 
					 Arrays.asList(stamp.getPath().toArray(new String[]{})));
		//check to verify the price of the stamp is correctly found on the typical
		assertEquals("Stamp price is invalid", new Double(0.0), new Double(stamp.getPrice()));	
	}
}
