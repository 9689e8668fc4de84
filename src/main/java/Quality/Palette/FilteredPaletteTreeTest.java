package Quality.Palette;

import com.dalmedex.icebox.icecore.vfs.IceResourceManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogManager;
import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.PaletteTree;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.brokers.stamps.corrupt.BlankStampImple;
import net.dalmedex.icebox.palette.brokers.stamps.corrupt.DeadGenericStamp;
import net.dalmedex.icebox.palette.ui.PaletteTreeFilter;
import net.dalmedex.icebox.palette.ui.ProductPaletteFilteredTreeModel;

/**
 * Tests the filtering ability incorporated into PaletteTree.
 * 
 */
public class FilteredPaletteTreeTest extends PaletteTest {
	// STATIC_DATA
	// root of the test tree
	private static final String ROOT = "Test";
	// top level folder under the root where catalogs are stored
	private static final String CATALOGS_FOLDER = "Catalogs";
	
	/**
	 * Performs the setup for a single test. Will create temp folders
	 * to support the test.
	 * @throws Exception don't catch any exceptions.
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();	
	}
	
	/**
	 * Verifies that a node that is not visible is then removed by a filter.
	 * @throws Exception don't catch any exceptions
	 */
	public void testFilterTree() throws Exception {
		// gather the catalogs for the test
		Catalog[] catalogs = CatalogManager.getloadedCatalogs();
		
		// relative path from the content package to the location of the catalogs
		String relativePath = ROOT + "/" + CATALOGS_FOLDER + "/";
		// path to the root of the content package
		String fullpath = testFolder.getAbsolutePath(); 
		// collection of locations for finding typical folders
		List typicalFolderList = new ArrayList();
		// collection of locations for next finding style folders
		String[] styleFolders = new String[0];
		
		// collection of skeleton documents to use for the tree
		List skeletonDocs = new ArrayList();
		skeletonDocs.add(IceResourceManager.getFile("/Property_Files/skeletons/testSkeleton.xml"));
		
		// Create tree that will be used for the test
		final PaletteTree palette = new PaletteTree(ROOT, catalogs, 
											  relativePath, fullpath, null, 
											  typicalFolderList,
											  styleFolders, null, skeletonDocs);
		// Stamps are added only after the base tree is built.
		palette.buildStampTree();
		
		//add a stamp to the palette tree that will be visible
		Queue stampPath = new LinkedList();
		stampPath.add("visibility");
		// Overriding isVisible fixes this stamp's visibility regardless of its data. Both stamps
		// share the "visibility" folder, so visibility is the only thing that differs between
		// them.
		Stamp stamp = new BlankStampImple(null,"Visible","Visible Stamp",0.0,stampPath,new DeadGenericStamp()) {
			public boolean isVisible() {
				return true;
			}
		};
		palette.addToTree(stamp);
		
		//add a stamp to the palette tree that will not be visible
		Queue stampPath2 = new LinkedList();
		stampPath2.add("visibility");
		Stamp stamp2 = new BlankStampImple(null,"Hidden","Hidden Stamp",0.0,stampPath2,new DeadGenericStamp()) {
			public boolean isVisible() {
				return false;
			}
		};
		palette.addToTree(stamp2);
		
		//create a test filter
		PaletteTreeFilter filter = new PaletteTreeFilter() {
			// Will reject any node that does not represent a stamp.
			public boolean showPaletteNode(PaletteNode node) {
				// Both conditions must hold, so the hidden stamp is rejected even though it is a
				// stamp.
				return (node.isVisible() && node.isStamp());
			}
		};
		
		JTree tree = new JTree(new ProductPaletteFilteredTreeModel(
				palette.getRootNode(), filter));
		
		//use the filter to collect the visible nodes
		List visibleNodes = new LinkedList();
		// Collects every node the filter accepts, starting at the root. The assertions below check
		// only this list.
		filter.collectVisibleNodes(visibleNodes, new LinkedList(), palette.getRootNode(), true);
		
		//gather list of nodes that we expect to still be in the tree
		Queue visiblePath = new LinkedList(stampPath);
		visiblePath.add("Visible");
		DefaultMutableTreeNode stampNode = palette.getNode(visiblePath);
		
		//gather list of nodes that we expect to not be in the tree because they aren't visible
		LinkedList hiddenPath = new LinkedList(stampPath2);
		hiddenPath.add("Hidden");
		
		//verify that all nodes that should be hidden are hidden, and that all nodes that should be showing are showing
		assertEquals("Expected filter to hide node, but not was " +
				"not hidden", false, visibleNodes.contains(palette.getNode(hiddenPath)));
		assertEquals("Expected filter to display node, but not was " +
				"hidden", true, visibleNodes.contains(stampNode));
	}
}
