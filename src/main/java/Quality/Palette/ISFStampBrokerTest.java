package Quality.Palette;

import java.io.File;
import java.util.Arrays;

import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.brokers.ISFStampBroker;

/**
 * Tests the ability of ISFStampBroker to load and interact with
 * ISF documents.
 * 
 */
public class ISFStampBrokerTest extends PaletteTest {
	// STATIC_DATA
	// name of the test style
	private static final String STYLE_NAME = "TestStyle1";
	// stamp description of the test style
	private static final String STYLE_DESC = "Stack Walls - 24-in. Clerestory";
	
	/**
	 * Performs the setup for a single test. Will create temp folders
	 * to support the test.
	 * @throws Exception don't catch any exceptions.
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		// super.setUp creates testFolder, which must exist before the styles folder is made inside
		// it. The expected path in the test ["Test", "Styles", "Walls", "Stack Walls"] is not the
		// "styles" folder the file is copied into, so the path comes from the loaded stamp rather
		// than its location.
		super.setUp();
		
		// create a styles folder.
		File stylesFolder = createFolder(new File(testFolder, "styles"));
		
		// move test stamp files into the folder
		copyFile(stylesFolder, new File("tests/Quality/Palette/TestStyle1.isf"));
	}
	
	/**
	 * Verifies that a loaded style is properly interpreted by the broker
	 * @throws Exception any uncaught test exceptions
	 */
	public void testStyleLoad() throws Exception {
		//get a reference to the test stamp
		File stampRef = new File(testFolder, "styles/TestStyle1.isf");
		
		// Generate stamps from reference
		Stamp[] loadedStamps = new ISFStampBroker().load(stampRef.getPath(), false, false);
		
		// only 1 stamp should have been loaded
		assertEquals("Wrong number of stamps loaded. Only 1 stamp should " 
			+ "be loaded from 1 typical.", 1, loadedStamps.length);
		
		//pull the stamp from the broker
		Stamp stamp = loadedStamps[0];
		
		// interrogate the broker to see if it loaded the style correctly
		// check to see if stamp names match
		assertEquals("Stamp name is incorrect", STYLE_NAME, stamp.getName());
		//verify that the description is correct
		assertEquals("Stamp description is incorrect", STYLE_DESC, stamp.getDescription());
		//verify that the stamp is placed in the correct location, with a starting docid and Styles in it.
		assertEquals("Stamp path is incorrect", Arrays.asList(new String[] {"Test", "Styles", "Walls", "Stack Walls"}), 
					 Arrays.asList(stamp.getPath().toArray(new String[]{})));
		//check to verify the price of the stamp is correctly found on the typical
		assertEquals("Stamp price is invalid", new Double(0.0), new Double(stamp.getPrice()));
	}
}
