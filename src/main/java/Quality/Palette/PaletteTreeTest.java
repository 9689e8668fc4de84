package Quality.Palette;

import com.dalmedex.icebox.icecore.vfs.IceResourceManager;
import com.dalmedex.vfs.providers.LocalFileResourceProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogManager;
import net.dalmedex.icebox.palette.PaletteTree;
import net.dalmedex.icebox.palette.Stamp;

/**
 * Full scale multi-broker test of the PaletteTree class. Creates
 * a test tree and verifies the integrity once created.
 * 
 *
 */
public class PaletteTreeTest extends PaletteTest {
	// STATIC_DATA
	// root of the test tree
	private static final String ROOT = "Test";
	// top level folder under the root where catalogs are stored
	private static final String CATALOGS_FOLDER = "Catalogs";
	// folder under root where typicals are stored
	private static final String TYPICALS_FOLDER = "Typicals";
	// folder under root where styles are stored
	private static final String STYLES_FOLDER = "Styles";
	
	// name of the stamp that will be loaded
	private static final String STYLE_NAME = "TestStyle2";
	
	/**
	 * Performs the setup for a single test. Will create temp folders
	 * to support the test.
	 * @throws Exception don't catch any exceptions.
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
		
		// setup some needed folders
		File testRoot = createFolder(new File(testFolder, PaletteTreeTest.ROOT));
		// Typicals go under testFolder/Test/Typicals, matching the typicalFolderList entry and the
		// expected stamp path ["Test", "Typicals"]. Styles go directly under testFolder, not under
		// Test.
		File typicalsFolder = createFolder(new File(testRoot, TYPICALS_FOLDER));
		
		// move test stamp files into the folder
		copyFile(typicalsFolder, new File("tests/Quality/Palette/Counter.ite"));
		copyFile(typicalsFolder, new File("tests/Quality/Palette/Counter.jpg"));
		
		// create a styles folder.
		File stylesFolder = createFolder(new File(testFolder, STYLES_FOLDER));
		
		// move test stamp files into the folder
		copyFile(stylesFolder, new File("tests/Quality/Palette/" + STYLE_NAME + ".isf"));
	}
	
	/**
	 * test to verify that all loaded stamps are correctly placed in the 
	 * stamp tree once loaded. 
	 */
	public void testTreeIntegrity() throws Exception {
		// gather the catalogs for the test
		Catalog[] catalogs = CatalogManager.getloadedCatalogs();
		
		// relative path from the content package to the location of the catalogs
		String relativePath = ROOT + "/" + CATALOGS_FOLDER + "/";
		// path to the root of the content package
		String fullpath = testFolder.getAbsolutePath(); 
		// collection of locations for next finding typical folders
		List typicalFolderList = new ArrayList();
		// Built by concatenating the File's string form, giving for example
		// <tmp>/ISFStampBrokerTest_0/Test/Typicals/ with a trailing slash.
		typicalFolderList.add(testFolder + "/" + PaletteTreeTest.ROOT + "/" + TYPICALS_FOLDER + "/");
		// collection of locations for next finding style folders
		String[] styleFolders = new String[] {testFolder + "/" + STYLES_FOLDER};
		
		// have to build up a custom resource manager in order
		// to get the ISF broker to find the documents
		LocalFileResourceProvider provider = new LocalFileResourceProvider(testFolder);
		// The provider maps the converted fullpath, with a trailing slash, onto testFolder. It is
		// registered before buildStampTree, which is where the styles get loaded.
		IceResourceManager.instance().addProvider(IceResourceManager.convertLegacyPath(fullpath) + "/", provider);
		
		// collection of skeleton documents to use for the tree
		List skeletonDocs = new ArrayList();
		skeletonDocs.add(IceResourceManager.getFile("/Property_Files/skeletons/testSkeleton.xml"));
		
		// create the tree the the stamps will be loaded into
		PaletteTree palette = new PaletteTree(ROOT, catalogs, 
											  relativePath, fullpath, null, 
											  typicalFolderList,
											  styleFolders, null, skeletonDocs);
		// No stamps are added by hand here, so every stamp found below was loaded by this call
		// from the typical and style folders.
		palette.buildStampTree();
		
		// using the new root node, find the test stamp in the tree
		DefaultMutableTreeNode rootNode = palette.getRootNode();
		// Breadth-first order means shallower nodes are visited first, and the first stamp named
		// Counter wins.
		Enumeration loadedStamps = rootNode.breadthFirstEnumeration();
		
		// hunt for the test ITE stamp
		Stamp testStamp = null;
		// If no stamp matches, testStamp keeps the last stamp visited, so the name assertion fails
		// instead of passing. If there are no stamps at all, it stays null and the assertion
		// throws.
		while (loadedStamps.hasMoreElements()) {
			Object stamp = ((DefaultMutableTreeNode)loadedStamps.nextElement()).getUserObject();
			
			// only check stamps
			if (!(stamp instanceof Stamp)) {
				// Folder nodes carry user objects that are not stamps and are skipped.
				continue;
			}
			testStamp = (Stamp)stamp;
			
			// this might be the one sought
			if (testStamp.getName().equals("Counter")) {
				// looks like this is the one
				break;
			}
		}
		
		// verify that the stamp was agreed to be loaded
		assertEquals("ITE Stamp name is incorrect", "Counter", testStamp.getName());
		//verify that the stamp is placed in the correct location, with a starting docid of Test, and Typicals in it.
		assertEquals("ITE Stamp path is incorrect", Arrays.asList(new String[] {"Test", "Typicals"}), 
				 Arrays.asList(testStamp.getPath().toArray(new String[] {})));
		//check to verify the price of the stamp is correctly found on the typical
		assertEquals("ITE Stamp price is invalid", new Double(0.0), new Double(testStamp.getPrice()));
		
		// using the new root node, find the test stamp in the tree
		loadedStamps = rootNode.breadthFirstEnumeration();
		
		// hunt for the test ISF stamp
		testStamp = null;
		// The first enumeration was consumed, so a new breadth-first pass starts from the root.
		while (loadedStamps.hasMoreElements()) {
			Object stamp = ((DefaultMutableTreeNode)loadedStamps.nextElement()).getUserObject();
			
			// only check stamps
			if (!(stamp instanceof Stamp)) {
				continue;
			}
			testStamp = (Stamp)stamp;
			
			// this might be the one sought
			if (testStamp.getName().equals(STYLE_NAME)) {
				// looks like this is the one
				break;
			}
		}
		
		// verify that the stamp was agreed to be loaded
		assertEquals("ISF Stamp name is incorrect", STYLE_NAME, testStamp.getName());
		//verify that the stamp is placed in the correct location, with a starting docid of Test, and Styles in it.
		assertEquals("ISF Stamp path is incorrect", Arrays.asList(new String[] {"Test", "Styles", "Walls", "Stack Walls"}), 
				 Arrays.asList(testStamp.getPath().toArray(new String[] {})));
		//check to verify the price of the stamp is correctly found on the typical
		assertEquals("ISF Stamp price is invalid", new Double(0.0), new Double(testStamp.getPrice()));
	}
}
