/*
 * Holds a tree node that groups Solutions and nested SolutionSets, and keeps a cached vector of
 * only the SolutionSet children next to the full child list from EntityObject. The methods that
 * add or remove child sets rebuild that cache, and the SolutionSet-only queries (counts, index
 * lookups, leaf test) read from it. Adding a Solution marks this set and every enclosing set as no
 * longer a catalog, which changes the icon it shows. Sorted inserts work out a position from the
 * alphabetical order of child ids, and sort() reorders children recursively through the current 2D
 * tree.
 */
package net.lanmerex.icelib.main;

import java.io.IOException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icelib.main.commandmodules.IceActionNode;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

public class SolutionSet extends EntityObject implements VisibleSolutionInterface {
	
	protected static String version = "$Revision$";
	
	private javax.swing.ImageIcon icon = null;
	/**
	 * Cache of the children that are SolutionSets, in child order; it goes stale unless
	 * calculateSolutionSetChildrenVector runs after the tree changes.
	 */
	private java.util.Vector<SolutionSet> solutionSetChildren = new java.util.Vector<SolutionSet>();
	private String id;
	private String description;
	private DrawMode drawMode = DrawMode.DRAW;
	private static Logger logger = Logger.getLogger(SolutionSet.class);
	/**
	 * Starts true and is only cleared by addSolution, which walks up through every ancestor set.
	 */
	private boolean isCatalog = true;
	private boolean sortAlpabetical = false;

	public SolutionSet() {
		this("Default SolutionSet Name", "Description");
	}

	public SolutionSet(String description, String title, boolean translate) {
		this(description, title);
	}

	/**
	 * Every set is created at the origin with an undoable point.
	 */
	public SolutionSet(String n, String desc) {
		super(n, desc, new Point3fWithUndo(0f, 0f, 0f));
	}

	public SolutionSet(String title) {
		this(title, "SolutionSet");
	}

	public boolean isCatalog() {
		return isCatalog;
	}

	public void setCatalogElement(boolean flag) {
		isCatalog = flag;
	}

	public void addSolution(Solution s) {
		addSolution(s, false);
	}

	/**
	 * Clears the catalog flag on this set and each parent SolutionSet up to the first parent that
	 * is not one, then inserts. When sorted, the existing child ids and the new id go into a
	 * TreeMap, and the new id's position in key order becomes the insert index: with children "A"
	 * and "C", adding "B" gives keys A, B, C and index 1. Equal ids share one key, so the index
	 * counts distinct ids.
	 */
	public void addSolution(Solution s, boolean sorted) {
		SolutionSet setNotCatalog = this;
		while (setNotCatalog != null) {
			setNotCatalog.setCatalogElement(false);
			setNotCatalog = setNotCatalog.getParentSolutionSet();
		}
		if (sorted) {
			TreeMap treemap = new TreeMap();
			EntityObject eo = null;
			Iterator iterator = getChildren();
			while (iterator.hasNext()) {
				eo = (EntityObject) iterator.next();
				treemap.put(eo.getId(), eo);
			}
			treemap.put(s.getId(), s);
			addToTree(s, (new Vector(treemap.keySet())).indexOf(s.getId()));
		}
		else {
			addToTree(s);
		}
	}

	public void setSortAlphabetical(boolean flag) {
		sortAlpabetical = flag;
	}

	public boolean isSortAlphabetical() {
		return sortAlpabetical;
	}

	/**
	 * The comparator returns 1 only when the second object's toString equals "products" (ignoring
	 * case) and -1 otherwise, so it never reports two children as equal and no child is dropped
	 * from the TreeSet. Both the full child vector and the SolutionSet cache are rebuilt from that
	 * ordering.
	 */
	public void sort() {
		TreeSet treeset = new TreeSet(new Comparator() {
			  
			public int compare(Object obj, Object obj1) {
				if(obj1.toString().equalsIgnoreCase("products")) {
					return 1;
				}
				return -1;
			}
		  
		});
		Vector childrenVector = getChildrenVector();
		treeset.addAll(childrenVector);
		childrenVector.clear();
		childrenVector.addAll(treeset);
		treeset.clear();
		treeset.addAll(solutionSetChildren);
		solutionSetChildren.clear();
		solutionSetChildren.addAll(treeset);
		// Fetches the node two levels below the root of the current 2D tree so its description can
		// be compared with each child set.
		SolutionSet solutionset = (SolutionSet)((DefaultMutableTreeNode) Ice2dPanel.getCurrentTree().getModel().getRoot()).getChildAt(0).getChildAt(0);
		for (Object o : childrenVector) {
			if(!(o instanceof SolutionSet)){
				continue;
			}
			// When a child set matches that node's description while parts viewing is selected,
			// the whole method returns and the remaining children are left unsorted.
			if(((SolutionSet) o).getDescription().equalsIgnoreCase(solutionset.getDescription()) && Ice2dPanel.viewParts.isSelected()) {
				return;
			}
			((SolutionSet) o).sort();
		}
	}

	public void addSolutionSet(SolutionSet ss) {
		addSolutionSet(ss, -1);
	}

	/**
	 * An index of -1 appends; any other value is passed on as the insert position. The cache is
	 * rebuilt afterward in both cases.
	 */
	public void addSolutionSet(SolutionSet ss, int i) {
		if (i == -1) {
			addToTree(ss);
		}
		else {
			addToTree(ss, i);
		}
		calculateSolutionSetChildrenVector();
	}

	/**
	 * Picks the index the same way as the sorted addSolution, from the new id's rank among the
	 * distinct child ids, but leaves the catalog flags unchanged.
	 */
	public void addSolutionSet(SolutionSet ss, boolean sorted) {
		if (sorted) {
			TreeMap treemap = new TreeMap();
			EntityObject eo = null;
			for (Iterator iterator = getChildren(); iterator.hasNext(); treemap.put(eo.getId(), eo)) {
				eo = (EntityObject) iterator.next();
			}

			treemap.put(ss.getId(), ss);
			addSolutionSet(ss, (new Vector(treemap.keySet())).indexOf(ss.getId()));
		}
		else {
			addSolutionSet(ss);
		}
	}

	/**
	 * The icon is copied through a new ImageIcon built from the same Image, and the clone's
	 * SolutionSet cache is rebuilt from whatever children super.buildClone gave it.
	 */
	protected SolutionSet buildClone(SolutionSet so) {
		super.buildClone(so);
		if (icon != null) {
			so.icon = new javax.swing.ImageIcon(icon.getImage());
		}
		so.calculateSolutionSetChildrenVector();
		return so;
	}

	public Object clone() {
		return buildClone(new SolutionSet());
	}

	/**
	 * Walks getClonedChildren, so destroying entries during the loop does not run over the live
	 * child iterator. Child sets with no children are destroyed, while non-empty ones are kept but
	 * emptied.
	 */
	public void clearSubSolutionSets() {
		Iterator iterator = getClonedChildren();
		while (iterator.hasNext()) {
			EntityObject eo = (EntityObject) iterator.next();
			if (eo instanceof SolutionSet) {
				if (eo.getChildCount() < 1) {
					eo.destroy();
				}
				else {
					eo.destroyChildren();
				}
			}
		}
		calculateSolutionSetChildrenVector();
	}

	public void clearEmptySubSolutionSets() {
		for (Iterator iterator = getClonedChildren(); iterator.hasNext(); ) {
			EntityObject eo = (EntityObject) iterator.next();
			if (eo instanceof SolutionSet && eo.getChildCount() < 1) {
				eo.destroy();
			}
		}

		calculateSolutionSetChildrenVector();
	}

	/**
	 * Depth-first and case-sensitive: each nested set is searched in full before later siblings,
	 * and the first Solution whose id matches is returned, or null if none does.
	 */
	public Solution findSolutionById(String title) {
		Solution solution = null;
		Iterator iterator = getChildren();
		do {
			if (!iterator.hasNext()) {
				break;
			}
			EntityObject eo = (EntityObject) iterator.next();
			if (eo instanceof SolutionSet) {
				solution = ((SolutionSet) eo).findSolutionById(title);
				if (solution == null){
					continue;
				}
				break;
			}
			if ((eo instanceof Solution) && eo.getId().equals(title)) {
				solution = (Solution) eo;
				break;
			}
		} while (true);
		return solution;
	}

	/**
	 * Catalog sets get the large plain folder icon from the ImagePool. If loading it throws
	 * IOException, or the set is not a catalog, the shared SOLUTION_SET_ICON is returned.
	 */
	public ImageIcon getIcon() {
		if (isCatalog()) {
			try {
				return (ImageIcon) ImagePool.getImagePool().getIcon(Path.PATH_NAVIGATION_PLAIN_FOLDER_LARGE_ICON_PNG, true);
			}
			catch (IOException e) {
				logger.error("ERROR CREATING FOLDER OUTLINE ICON [SolutionSet:getIcon]", e);
			}
		}
		return SampleSolutionFactory.SOLUTION_SET_ICON;
	}

	public void setIconFileName(String s) {
		icon = new javax.swing.ImageIcon(s);
	}

	public void setIcon(javax.swing.ImageIcon imageicon) {
		icon = imageicon;
	}

	public boolean isSolution() {
		return false;
	}

	/**
	 * Reads the cache, so a set holding only Solutions still counts as a leaf.
	 */
	public boolean isSolutionSetLeaf() {
		return solutionSetChildren.size() == 0;
	}

	public Enumeration children() {
		return super.children();
	}

	private void calculateSolutionSetChildrenVector() {
		solutionSetChildren.clear();
		Iterator iterator = getChildren();
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			if (obj instanceof SolutionSet) {
				solutionSetChildren.add((SolutionSet) obj);
			}
		}
	}

	public int getSolutionSetChildCount() {
		return solutionSetChildren.size();
	}

	public int getIndexOfSolutionSetChild(Object obj) {
		return solutionSetChildren.indexOf(obj);
	}

	/**
	 * Uses Vector.elementAt, which throws ArrayIndexOutOfBoundsException for an index outside the
	 * cache.
	 */
	public Object getSolutionSetChildAt(int i) {
		return solutionSetChildren.elementAt(i);
	}

	public SolutionSet getSolutionSetChildById(String s) {
		SolutionSet solutionset = null;
		EntityObject eo;
		for (Iterator iterator = getChildren(); iterator.hasNext(); ) {
			eo = (EntityObject) iterator.next();
			if ((eo instanceof SolutionSet) && eo.getId().equalsIgnoreCase(s)) {
				solutionset = (SolutionSet) eo;
				break;
			}
		}

		return solutionset;
	}

	/**
	 * Looks only at direct children, ignores case, and returns the first match or null.
	 */
	public Solution getSolutionChildById(String s) {
		Solution solution = null;
		Iterator iterator = getChildren();
		do {
			if (!iterator.hasNext()) {
				break;
			}
			Object obj = iterator.next();
			if ((obj instanceof Solution)) {
				Solution solution1 = (Solution) obj;
				if (solution1.getId().equalsIgnoreCase(s)) {
					solution = solution1;
					break;
				}
			}
		} while (true);
		return solution;
	}

	/**
	 * Rebuilds the cache for this set and then, recursively, for every nested set in the subtree.
	 * The loop's update clause calls each child only after it has been assigned.
	 */
	public void calculateSolutionSetChildCount() {
		calculateSolutionSetChildrenVector();
		SolutionSet t;
		for (Iterator iterator = solutionSetChildren.iterator(); iterator.hasNext(); t.calculateSolutionSetChildCount()) {
			t = (SolutionSet) iterator.next();
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String s) {
		id = s;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String s) {
		description = s;
	}

	public void setDrawMode(DrawMode drawmode) {
		drawMode = drawmode;
	}

	public DrawMode getDrawMode() {
		return drawMode;
	}

	public SolutionSet getParentSolutionSet() {
		EntityObject eo = getParentEntity();
		if (eo != null && (eo instanceof SolutionSet)) {
			return (SolutionSet) eo;
		}
		return null;
	}

	@Override
	public String getDisplayDescription() {
		return getId();
	}

	/**
	 * Collects Solutions depth-first in child order, recursing into nested sets.
	 */
	public Vector<Solution> getAllSolutions() {
		Vector v = new Vector();
		for (Iterator iterator = getChildren(); iterator.hasNext(); ) {
			EntityObject obj = (EntityObject) iterator.next();
			if (obj instanceof Solution) {
				v.add((Solution) obj);
			}
			else if (obj instanceof SolutionSet) {
				v.addAll(((SolutionSet) obj).getAllSolutions());
			}
		}

		return v;
	}

	/**
	 * A Solution that is not typical is skipped, and its children are not searched.
	 */
	public Vector<Solution> getAllTypicalSolutions() {
		Vector v = new Vector();
		for (Iterator iterator = getChildren(); iterator.hasNext(); ) {
			EntityObject obj = (EntityObject) iterator.next();
			if (obj instanceof Solution && ((Solution) obj).isTypicalSolution()) {
				v.add((Solution) obj);
			}
			else if (obj instanceof SolutionSet) {
				v.addAll(((SolutionSet) obj).getAllTypicalSolutions());
			}
		}

		return v;
	}

	public void addIceActionNode(IceActionNode in) {
		addToTree(in);
		calculateSolutionSetChildrenVector();
	}

	private void removeSolutionSet(SolutionSet solutionset) {
		solutionSetChildren.remove(solutionset);
	}

	/**
	 * The set is removed from its parent's cache first, because getParentSolutionSet needs the
	 * parent link that super.removeFromParent cuts.
	 */
	public void removeFromParent() {
		SolutionSet parent = getParentSolutionSet();
		if (parent != null) {
			parent.removeSolutionSet(this);
		}
		super.removeFromParent();
	}

	int specIndex = 0;
	int partIndex = 0;
	boolean moved = false;

}
