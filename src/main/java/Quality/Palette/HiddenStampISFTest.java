package Quality.Palette;

import com.dalmedex.icebox.icecore.vfs.IceResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogManager;
import net.dalmedex.icebox.palette.PaletteTree;
import net.dalmedex.icebox.palette.brokers.ISFStampBroker;
import net.dalmedex.icebox.palette.brokers.stamps.ISFStampImple;

/**
 * Checks that a session-style stamp takes the place of a visible stamp at the same path, and that
 * removing it puts the visible stamp back.
 */
public class HiddenStampISFTest extends PaletteTest {
	// STATIC_DATA
	// root of the test tree
	private static final String ROOT = "Test";
	// top level folder under the root where catalogs are stored
	private static final String CATALOGS_FOLDER = "Catalogs";
	// name of the stamp that will be loaded
	private static final String STYLE_NAME = "TestStyle1";
	
	/**
	 * Performs the setup for a single test. Will create temp folders
	 * to support the test.
	 * @throws Exception don't catch any exceptions.
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		// super.setUp creates testFolder, so it must run before the styles folder is made inside
		// it.
		super.setUp();
		
		// create a styles folder.
		File stylesFolder = createFolder(new File(testFolder, "styles"));
		
		// move test stamp files into the folder
		copyFile(stylesFolder, new File("tests/Quality/Palette/TestStyle1.isf"));
	}
	
	
	/**
	 * Tests the loading of ISF stamps into the tree
	 * @throws Exception any uncaught test exceptions
	 */
	public void testHiddenStampISF() throws Exception {
		// gather the catalogs for the test
		Catalog[] catalogs = CatalogManager.getloadedCatalogs();
		
		// relative path from the content package to the location of the catalogs
		String relativePath = ROOT + "/" + CATALOGS_FOLDER + "/";
		// path to the root of the content package
		String fullpath = testFolder.getAbsolutePath(); 
		// collection of locations for next finding typical folders
		List typicalFolderList = new ArrayList();
		// collection of locations for next finding style folders
		String[] styleFolders = new String[0];
		
		// collection of skeleton documents to use for the tree
		List skeletonDocs = new ArrayList();
		skeletonDocs.add(IceResourceManager.getFile("/Property_Files/skeletons/testSkeleton.xml"));
		
		// create the tree the the stamps will be loaded into
		PaletteTree palette = new PaletteTree(ROOT, catalogs, 
				  relativePath, fullpath, null, 
				  typicalFolderList,
				  styleFolders, null, skeletonDocs);
		palette.buildStampTree();
		
		// ISF broker
		ISFStampBroker broker = new ISFStampBroker(); 
		// pull in the test stamp
		ISFStampImple stamp1 = (ISFStampImple)broker.load(new File(testFolder, "styles").getAbsolutePath(), true, true)[0];
		// create a duplicate stamp that will be the same as the previous
		ISFStampImple stamp2 = (ISFStampImple)broker.load(new File(testFolder, "styles").getAbsolutePath(), true, true)[0];
		
		//set stamp 2 such that it will be considered the hidden stamp of a typical
		stamp2.setSessionStyle(true);
				
		// add the visible stamp
		palette.addToTree(stamp1);
		// Both stamps share stamp1's full path, so this lookup returns whichever stamp currently
		// occupies that slot.
		assertEquals("Added ISF stamp: " + stamp1.getName() + " to the tree, but was unable to locate it.", true, 
    			stamp1.equals(palette.getNode(stamp1.getFullPath()).getUserObject())); 
    	
		//add the duplicate: is it added?
		palette.addToTree(stamp2);
		assertEquals("Added a duplicate ISF stamp: " + stamp1.getName() + " to the tree, and expected old stamp to no longer be in the tree, but it was.", false, 
    			stamp1.equals(palette.getNode(stamp1.getFullPath()).getUserObject())); 
    	assertEquals("Added a duplicate ISF stamp: " + stamp2.getName() + " to the tree, but was unable to locate it.", true, 
        		stamp2.equals(palette.getNode(stamp1.getFullPath()).getUserObject())); 
    	
    	//try removing the duplicate (our current session stamp)
    	//it should add the visible stamp in as a replacement
    	Queue path = stamp2.getFullPath();
    	// poll removes the head of the queue in place, so the path passed to removeFromTree lacks
    	// the first element of the full path.
    	path.poll();
    	palette.removeFromTree(path,true);
		assertEquals("Removed duplicate ISF stamp: " + stamp2.getName() + " from the tree, but still found it in the tree", false, 
    			stamp2.equals(palette.getNode(stamp1.getFullPath()).getUserObject())); 
    	// Removing the session stamp is expected to restore stamp1 at the same path.
    	assertEquals("Hidden stamp was expected to reinsert ISF stamp: " + stamp1.getName() + " to the tree, but the stamp was not found in the tree.", true, 
        		stamp1.equals(palette.getNode(stamp1.getFullPath()).getUserObject())); 
    	
        //remove the visible stamp from the palette after the duplicate is removed.
        //we should see no stamps in the tree now
    	Queue path2 = stamp2.getFullPath();
    	path2.poll();
    	// This path is now occupied by stamp1, the restored visible stamp.
    	palette.removeFromTree(path2,true);
	}
}
