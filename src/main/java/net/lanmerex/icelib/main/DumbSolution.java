/*
 * Stands in for a catalog part in a tree and builds the real part only on demand. The constructor
 * stores the catalog, part name and description. load() builds the part once, only to check that
 * it can be made. getSolution() builds a new part every time it is called. Both log I/O and
 * missing-type failures and set the corrupt flag. createPart() does the actual building through a
 * short-lived broker. Nodes are equal and hash by part name alone.
 */
package net.lanmerex.icelib.main;

import java.io.IOException;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.filehandling.ICEBroker;
import net.lanmerex.icelib.filehandling.exceptions.MissingTypeException;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

import org.apache.log4j.Logger;

public class DumbSolution extends DefaultMutableTreeNode implements LazySolution, VisibleSolutionInterface {


	private static Logger logger = Logger.getLogger(DumbSolution.class);

	private Catalog catalog;
	private String partName;
	private String description;
	/**
	 * Set to true after the first load() attempt whether or not it worked; corrupt records whether
	 * that attempt failed.
	 */
	private boolean loaded = false;
	private boolean corrupt = false;

	public DumbSolution(Catalog catalog, String partName, String description) {
		super();
		this.partName = partName;
		this.description = description;
		this.catalog = catalog;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public boolean isCorrupt() {
		return corrupt;
	}
	public boolean isLoaded() {
		return loaded;
	}
	public Solution getSolution() {
		// Each call creates a new Solution and a new part whether or not load() ran; partName
		// fills all three name arguments.
		Solution me = new Solution(partName, partName, partName, Solution.typeObjectByName("SolutionType"));
		try {
			me.addEntity(createPart(catalog, partName));
		} catch (IOException e) {
			logger.error("Failed to load (I/O error)" + catalog.prefix(partName), e);
			corrupt = true;
		} catch (MissingTypeException e) {
			logger.error("Failed to load (Missing type)" + catalog.prefix(partName), e);
			corrupt = true;
		}
		return me;
	}

	/**
	 * The built part is thrown away; because loaded is set even after a failure, a corrupt part is
	 * never retried here.
	 */
	public void load() {
		if (loaded)
			return;
		long now = System.currentTimeMillis();
		try {
			createPart(catalog, partName);
		} catch (IOException e) {
			logger.error("Failed to load (I/O error)" + catalog.prefix(partName), e);
			corrupt = true;
		} catch (MissingTypeException e) {
			logger.error("Failed to load (Missing type)" + catalog.prefix(partName), e);
			corrupt = true;
		}
		if (!corrupt)
			logger.debug("Loaded " + catalog.prefix(partName) + " in " + (System.currentTimeMillis() - now) + "ms");
		loaded = true;
	}

	public static BasicCatalogPart createPart(Catalog catalog, String name) throws IOException, MissingTypeException {
		// Uses true for loadVariableCalcs.
		return createPart(catalog, name, true);
	}

	public static BasicCatalogPart createPart(Catalog catalog, String name, boolean loadVariableCalcs) throws IOException, MissingTypeException {
		ICEBroker ibrok = null;
		try {
			ibrok = new ICEBroker(catalog);
			OptionObject opto = ibrok.loadOption(name, loadVariableCalcs);

			// The light-weight type is looked up by the catalog's type name, and the full type
			// comes from it.
			final LightWeightTypeObject ltype = Solution.getWorldLightWeightTypes().get(catalog.getCatalogTypeName());
			final TypeObject type = ltype.getType();
			BasicCatalogPart icb = (BasicCatalogPart)EntityObject.createNewEntity(catalog.prefix(name), type, ltype, opto);

			// Raise the part by its height offset
			Point3f base = icb.getBasePoint3f();
			// For example, a base z of 0 with a height offset of 2.5 ends at z 2.5.
			base.z += icb.getHeightOffset();
			icb.setBasePoint(base);
			return icb;
		} finally {
			// Runs whether the part is built or an exception is thrown; the null check covers a
			// broker constructor that throws.
			if (ibrok != null)
				ibrok.destroy();
		}
	}

	public Catalog getCatalog() {
		return catalog;
	}

	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

	public String getDisplayDescription() {
		String desc =  description;
		// A 50-character description keeps its first 40 characters and gains "...", giving 43
		// characters.
		if (desc.length() > 40) {
			desc = desc.substring(0, 40) + "...";
		}
		// The HTML line break puts the bracketed description under the part name.
		return partName+" <br>"+"("+desc+")";
	}

	public Iterator getBreadthFirstEnumerationIterator() {
		return null;
	}

	public void addToTree(EntityObject object) {
	}

	public EntityObject getChildByClass(Class class1) {
		return null;
	}

	public EntityObject getChildEntityAt(int index) {
		return null;
	}

	public String getDescription() {
		return description;
	}

	public ImageIcon getIcon() {
		return null;
	}

	public String getId() {
		return partName;
	}

	public String getPartName() {
		return partName;
	}

	public SolutionSet getParentSolutionSet() {
		// Relies on the parent node being a SolutionSet; a node with no parent returns null.
		return (SolutionSet)getParent();
	}

	public boolean isSolution() {
		return false;
	}

	public void setIcon(ImageIcon icon) {
	}

	public void setIconFileName(String iconFileName) {
	}

	public boolean equals(Object other) {
		// The catalog is not compared, so nodes with the same part name in different catalogs are
		// equal, which matches hashCode.
		return (other instanceof DumbSolution) && ((DumbSolution)other).getId().equals(partName);
	}

	public int hashCode() {
		return partName.hashCode();
	}

	public String toString() {
		return partName;
	}

	public <E> E getFirstChildByClass(Class<E> childClass,
			boolean includeDescendants) {
		return null;
	}
}
