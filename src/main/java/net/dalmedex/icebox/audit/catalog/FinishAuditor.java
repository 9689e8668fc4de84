/*
 * Rates how fully a catalog part's 3D model is covered by finishes, where the model's uv3 names
 * are read from its ASE file. The instance path, checkFinished, builds a Node tree for each option
 * type from the broker and steps through every combination of branches with StructureIterator. For
 * each combination it asks findFinish whether some CatalogMapping entry for each uv3 ends on a
 * decided finish. The static path, checkFinishes, builds DefaultMutableTreeNode trees of
 * TypeOption, applies each combination to a live BasicCatalogPart through setState and asks
 * findMaterial instead. Ratios are kept per part name in the static cached map, which
 * getNextEntity uses with currentSolution to step through DumbSolutions that are not yet fully
 * rated.
 */
package net.dalmedex.icebox.audit.catalog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icelib.filehandling.exceptions.MissingTypeException;
import net.lanmerex.icelib.main.AttributeMap;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogMapping;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.DumbSolution;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PartModelPair;
import net.lanmerex.icelib.main.PossibleRequiredType;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.UV3Map;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.dalmedex.common.ui.GlassPane;
import net.dalmedex.icebox.dataimport.sif.Attribute;
import net.dalmedex.icebox.dataimport.sif.Option;
import net.dalmedex.icebox.dataimport.sif.Part;
import net.dalmedex.icebox.dataimport.sif.PartType;
import net.dalmedex.icebox.dataimport.sif.Type;
import net.dalmedex.icebox.dataimport.util.UV3Parser;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

import org.apache.log4j.Logger;

public class FinishAuditor {

	private static Logger logger = Logger.getLogger(FinishAuditor.class);

	private Catalog catalog;

	/**
	 * Broker types by name for this auditor, so a type needed by several nodes is loaded once; a
	 * null result is stored but fetched again on the next lookup.
	 */
	private HashMap<String, Type> cache = new HashMap<String, Type>();

	/**
	 * Scratch option whose own attribute list is cleared and refilled by both populateOption and
	 * isUndecided, so each call overwrites what the previous one set.
	 */
	private CatalogOptionObject cacheOption;

	/**
	 * Static part name to coverage ratio, filled by getCompleteness and shared by all instances;
	 * only a stored 1 is treated as final.
	 */
	private static HashMap<String, Double> cached = new HashMap<String, Double>();

	/**
	 * Solution last handed out by getNextEntity, used as the point from which the next search
	 * resumes.
	 */
	private static DumbSolution currentSolution;

	public FinishAuditor(Catalog catalog) {
		cacheOption = new CatalogOptionObject("fake", "fake", catalog);
		// The scratch option is made its own catalog part.
		cacheOption.setCatalogPart(cacheOption);
		this.catalog = catalog;

	}

	/**
	 * Returns the share of uv3 checks that found a finish across all option combinations, or 1
	 * when there is no ASE file or it has no uv3 names, and 0 when the part has no type to search.
	 */
	public double checkFinished(String part1) throws IOException {

		// Doubles, so the final ratio is a floating division.
		double count = 0;
		double countTotal = 0;

		// get the part from the broker
		Part part = this.catalog.getBroker().getPart(part1);

		// Must run before the ASE lookup below, because ASE_File is read from the scratch option's
		// attributes; building the Node trees later reuses the same scratch option.
		populateOption(part);

		// get the ase file
		File ase = Resource.locateAsset(catalog, null, cacheOption.getAttributeValueAsString("ASE_File"), "ASE_Path", false);

		if (ase == null) {
			return 1;
		}

		SortedSet uv3List = UV3Parser.getUV3(ase);

		if (uv3List.size() == 0) {
			return 1;
		}

		// get the trees that correspond to the types
		ArrayList<StructureIterator> roots = new ArrayList<StructureIterator>();
		// One iterator per option slot of the part; a type the broker lacks is logged and that
		// slot is left out of the combinations.
		for (PartType pt : part.getOptions()) {
			try {
				Type type = loadType(pt.getTypeName());
				GRoot root = new GRoot(type, pt.getBranch());
				roots.add(new StructureIterator(root));
			} catch (MissingTypeException mte) {
				logger.fatal(mte.getMessage(), mte);
			}
		}

		// With no type to search, none of the uv3 names can reach a finish.
		if (roots.isEmpty()) {
			return 0;
		}

		// for each uv3 first get its catalog mapping
		// RENDERING: for each uv3 perform a depth first then for each
		// combination after the top node take the next combination
		while (!roots.isEmpty()) {

			// Each pass of the outer loop is one combination, and every uv3 adds one to countTotal
			// per pass; with 3 uv3 names and 2 combinations countTotal ends at 6, and 4 hits give
			// about 0.67.
			for (Iterator uv3i = uv3List.iterator(); uv3i.hasNext();) {
				String uv3 = (String) uv3i.next();
				boolean found = false;
				countTotal++;
				// get the mapping
				SortedSet<UV3Map> mappings = CatalogMapping.getUV3Map(uv3);
				for (Iterator<UV3Map> mi = mappings.iterator(); mi.hasNext();) {
					UV3Map map = mi.next();
					// A uv3 counts once at most: found stops the search over roots for later
					// mappings too.
					for (Iterator<StructureIterator> ti = roots.iterator(); ti.hasNext() && !found;) {
						StructureIterator structure = ti.next();
						LinkedList<Node> root = structure.getStructure();
						if (root.size() > 0) {

							// check if the root or path match?
							if (map.getPath().isEmpty() || ((GRoot) root.getFirst()).path.equals(map.getPath())) {

								Iterator<Node> tree = root.iterator();

								// The first element of the structure is the GRoot itself, so the
								// walk starts at the root and uses the iterator for the nodes
								// below it.
								if (findFinish(tree, tree.next(), map, false, 0)) {
									count++;
									found = true;
									break;
								}
							}
						}
					}

				}
			}

			// Odometer step: from the last slot backwards, each exhausted iterator is reset and
			// the next slot to the left is asked to advance.
			int index = roots.size() - 1;
			while (index >= 0) {
				if (!roots.get(index).hasNext()) {
					roots.get(index).reset();
					index--;
				} else {
					break;
				}
			}

			if (index >= 0) {
				// An iterator that yields null has no branch left, which ends the whole walk.
				Node value = roots.get(index).next();
				if (value == null) {
					roots.clear();
				} else {
					// A node whose type has no option free of a required type cannot end a
					// combination, so the iterator is stepped once more.
					if (!value.state) {
						roots.get(index).next();
					}
				}
			} else {
				// Every slot was exhausted and reset, so all combinations have been checked.
				roots.clear();
			}

		}

		// countTotal is above zero here, since the uv3 set is not empty and at least one pass ran.
		return count / countTotal;

	}

	/**
	 * Walks one root-to-leaf path recursively; instance counts how often the mapping's type
	 * description has been met, and proceed marks that the mapped instance was reached, so later
	 * finish nodes on the path can satisfy it.
	 */
	public boolean findFinish(Iterator<Node> path, Node node, UV3Map map, boolean proceed, int instance) {
		if (node == null) {
			return false;
		}

		Node currentNode = node;
		Node matchedNode = null;
		if (path.hasNext()) {
			matchedNode = path.next();
		}

		// The node's OG description and OD pattern decide whether it is a grade or finish type.
		CatalogOptionObject.Type type = Catalog.getMaterialType(catalog, node.description, node.od, false);
		boolean finish = (type == CatalogOptionObject.Type.grade || type == CatalogOptionObject.Type.finish);
		// The undecided flag belongs to the link from this node to the next one on the path,
		// looked up by the next node's type name; at the last node the key is empty.
		Boolean undecided = currentNode.undecidedLink.get(matchedNode == null ? "" : matchedNode.id);
		if (undecided == null) {
			undecided = false;
		}

		// A finish node matters once the mapping has been reached, or when it carries the
		// mapping's own description.
		if (finish && (proceed || currentNode.description.equals(map.getTypeDescription()))) {
			undecided = false; // already hit our finish node so this is
								// irrelevant
			if (!proceed) {
				instance++;
			}

			// Example: a mapping with instance number 2 matches on the second node with its
			// description; at the first one instance is 1 and the walk goes on.
			if (map.getInstanceNumber() == instance) {
				if (type.equals(CatalogOptionObject.Type.com)) { // this is a finish alternate
												// mapping
					return true;
				} else if (!undecided && (type == CatalogOptionObject.Type.finish)) { // a decided finish
															// matches the
															// mapping
					return true;
				} else {
					proceed = true;
				}
			}

			// Passing the mapped instance without a match means this path cannot satisfy the
			// mapping.
			if (map.getInstanceNumber() < instance) { // already encounted
														// mapping to this
														// node
				return false;
			}
		} else if (!proceed && currentNode.description.equals(map.getTypeDescription())) { // for
																							// non-finish
																							// we
																							// do
																							// it
																							// differently
			instance++;
			// A non-finish node with the mapping's description only switches proceed on, leaving
			// the finish to be found further down.
			if (map.getInstanceNumber() == instance) {
				proceed = true;
			}
		}

		boolean result = false;
		int count = 0;

		// an undecided link counts as finished, so the rest of the path is
		// not checked
		if (undecided) {
			result = true;
		} else {
			result = findFinish(path, matchedNode, map, proceed, instance);
		}

		// Once the mapped instance is reached, a mapping with a default colour counts as covered
		// even without a finish below.
		if (!result && proceed && map.hasDefaultColor()) {
			result = true; // just return true
		}
		return result;
	}

	private Type loadType(String string) throws IOException, MissingTypeException {
		Type result = cache.get(string);
		if (result == null) {
			result = catalog.getBroker().getType(string);
			cache.put(string, result);
		}

		return result;
	}

	/**
	 * Loads the option's attributes into the scratch option, then reads the first
	 * Undecided_Material attribute mapped for this material type; UND, TBA, TBD and DEM mark the
	 * option as undecided.
	 */
	private boolean isUndecided(net.lanmerex.icelib.main.CatalogOptionObject.Type type, Option option) {
		cacheOption.setId(option.getOptionName());
		cacheOption.setPartName(option.getOptionName());
		HashMap attributes = cacheOption.getOwnAttributeList();
		attributes.clear();
		for (Attribute attribute : option.getAttributes()) {
			StringAttribute sa = new StringAttribute(attribute.getName(), attribute.getValue());
			attributes.put(attribute.getName(), sa);
		}
		String key = "Undecided_Material";

		for (AttributeMap map : catalog.getAttributeMap(type)) {
			if (map.getMappedId().equals(key)) {
				net.lanmerex.icelib.main.attributes.Attribute attribute = map.getAttribute(catalog, cacheOption);
				if (attribute != null) {
					String value = attribute.getValueAsString();
					return "UND".equals(value) || "TBA".equals(value) || "TBD".equals(value) || "DEM".equals(value);
				}
			}
		}
		return false;
	}

	/**
	 * Copies the part's raw attributes into the scratch option, then adds every part attribute the
	 * catalog's mappings can derive from them.
	 */
	private void populateOption(Part part) {
		cacheOption.setId(part.getPartName());
		cacheOption.setPartName(part.getPartName());
		HashMap attributes = cacheOption.getOwnAttributeList();
		attributes.clear();
		for (Attribute attribute : part.getAttributes()) {
			StringAttribute sa = new StringAttribute(attribute.getName(), attribute.getValue());
			attributes.put(attribute.getName(), sa);
		}
		// now we need to setup the attributes with those from the catalog
		SortedSet<AttributeMap> maps = this.catalog.getAttributeMap(net.lanmerex.icelib.main.CatalogOptionObject.Type.part);

		for (AttributeMap map : maps) {
			net.lanmerex.icelib.main.attributes.Attribute a = map.getAttribute(this.catalog, cacheOption);
			if (a != null) {
				cacheOption.addAttribute(a);
			}
		}
	}

	/**
	 * All or nothing: returns 0 as soon as any uv3 has no material, with each such name collected;
	 * an ASE with no uv3 names returns 1 and records "empty ASE".
	 */
	public static double fastFinishMappingCheck(BasicCatalogPart object, SortedSet<String> missingUV3List) throws IOException {
		SortedSet uv3List = getUV3List(object);
		double weightageTotal = 1;

		if (uv3List.size() == 0) {
			missingUV3List.add("empty ASE");
		} else {
			object.solve();
			for (Iterator i = uv3List.iterator(); i.hasNext();) {
				String uv3 = (String) i.next();
				// The lookup with false is tried first and the one with true only as a fallback,
				// the same order used elsewhere in this class.
				IceMaterial iceMaterial = object.findMaterial(uv3, false);
				if (iceMaterial == null) {
					iceMaterial = object.findMaterial(uv3, true);
				}
				if (iceMaterial == null) {
					weightageTotal = 0;
					missingUV3List.add(uv3);
				}
			}
		}
		return weightageTotal;
	}

	// this might need to go to ASE parser package
	public static SortedSet<String> getUV3List(BasicCatalogPart object) throws IOException {
		SortedSet<String> uv3List = new TreeSet<String>();

		if (object != null) {
			OptionObject oo = object.getCurrentOption();
			File ase = Resource.locateAsset(object.getCatalog(),
					oo.getAttributeValueAsString("SymbolFolder"), oo.getAttributeValueAsString("ASE_File"), "ASE_Path", false);

			if (ase != null) {
				uv3List = UV3Parser.getUV3(ase);
			}
		}
		return uv3List;
	}

	// this might need to go to ASE parser package
	public static SortedSet<String> getListOfAlternateUV3(BasicCatalogPart object) throws IOException {
		TreeSet<String> uv3List = new TreeSet<String>();

		if (object != null) {
			OptionObject oo = object.getCurrentOption();
			String s1 = oo.getAttributeValueAsString("ASE_File");
			PartModelPair pmp = new PartModelPair(object.getPartNumber(), s1);

			// Alternate shape names are looked up for this part number and model first, then for
			// the model alone when that gives nothing.
			Map hmap = object.getCatalog().getAlternateShapeName(pmp);
			if (hmap == null || hmap.size() == 0) {
				PartModelPair pmp1 = new PartModelPair(s1);
				hmap = object.getCatalog().getAlternateShapeName(pmp1);
			}
			if (hmap != null) {
				uv3List = new TreeSet(hmap.values());
			}
		}
		return uv3List;
	}

	/**
	 * Unlike checkFinished, this works on a live part: each combination of child options is
	 * applied to it and findMaterial decides coverage.
	 */
	public static double checkFinishes(BasicCatalogPart object, SortedSet<File> missingTextures) throws IOException {
		SortedSet uv3List = UV3Parser.getUV3(Resource.getASEFile(object.getCurrentOption()));

		if (uv3List.size() == 0) {
			return 1;
		}

		// get the trees that correspond to the types
		java.util.List<DefaultMutableTreeNode> trees = new ArrayList<DefaultMutableTreeNode>();
		// One tree per child option; an option without a current type ends the check with an
		// exception.
		for (BasicCatalogOption option : object.getChildrenByClass(BasicCatalogOption.class, false, true)) {
			DefaultMutableTreeNode dn = new DefaultMutableTreeNode(option);
			TypeObject type = option.getCurrentType();
			if (type != null) {
				// get all possible options
				processChildren(type, dn);
				trees.add(dn);
			} else {
				throw new IllegalArgumentException("Required child type (" + option.getId() + ") missing for part " + object.getId());
			}
		}

		// if there are no trees then just do a single try and get a ratio on if
		// we have all finishes
		if (trees.isEmpty()) {
			int count = 0;
			for (Iterator uv3i = uv3List.iterator(); uv3i.hasNext();) {
				String uv3 = (String) uv3i.next();
				IceMaterial iceMaterial = object.findMaterial(uv3, false);
				if (iceMaterial == null) {
					iceMaterial = object.findMaterial(uv3, true);
				}
				if (iceMaterial != null) {
					count++;
				}
			}
			return (double) count / uv3List.size();
		}

		// for each uv3 try to render a texture so go through all combinations so
		// a stack of iterators
		Stack<Enumeration<DefaultMutableTreeNode>> options = new Stack<Enumeration<DefaultMutableTreeNode>>();
		// The stack holds one depth-first enumeration per tree, in tree order, so the stack size
		// tells which tree comes next when refilling.
		for (DefaultMutableTreeNode tree : trees) {
			Enumeration<DefaultMutableTreeNode> option = (Enumeration) tree.depthFirstEnumeration();
			setState(option);
			options.push(option);
		}

		double count = 0;
		double countTotal = 0;
		// RENDERING: for each uv3 perform a depth first then for each
		// combination after the top node take the next combination
		while (!options.isEmpty()) {

			for (Iterator uv3i = uv3List.iterator(); uv3i.hasNext();) {
				String uv3 = (String) uv3i.next();
				countTotal++;
				IceMaterial iceMaterial = object.findMaterial(uv3, false);
				if (iceMaterial == null) {
					iceMaterial = object.findMaterial(uv3, true);
				}

				// A material with a custom colour is not counted; a counted one whose texture file
				// is absent is still counted but its file is recorded.
				if (iceMaterial != null && iceMaterial.getCustomColor() == null) {
					File tex = new File(iceMaterial.getTextureMapName());
					if (!tex.exists()) {
						missingTextures.add(tex);
					}
					count++;
				} else {
					System.out.println(uv3);
				}
			}

			// Odometer step: enumerations that cannot set another finish are popped, so the next
			// one down advances.
			while (!options.isEmpty() && !setState(options.peek())) {
				options.pop();
			}

			// if the stack isn't empty we take the next set of options
			if (!options.isEmpty()) {
				// Trees to the right of the one that advanced restart from their first finish.
				while (options.size() < trees.size()) {
					Enumeration<DefaultMutableTreeNode> option = (Enumeration) trees.get(options.size()).depthFirstEnumeration();
					setState(option);
					options.push(option);
				}
				continue;
			}
			break;
		}

		return count / countTotal;
	}

	// sets the next state on the part; returns false once the enumeration
	// has no further finish to set
	private static boolean setState(Enumeration<DefaultMutableTreeNode> nodes) {

		// now find the next finish
		DefaultMutableTreeNode node = null;
		TypeOption data = null;
		while (nodes.hasMoreElements()) {
			node = nodes.nextElement();
			Object u = node.getUserObject();
			if (!(u instanceof BasicCatalogOption)) {
				if (u instanceof TypeOption) {
					data = (TypeOption) u;
					if (data.end) {
						break;
					}
					data = null;
				}
			}
		}

		// With no end option left in the enumeration, false tells the caller this tree is
		// exhausted.
		if (node == null || data == null) {
			if (nodes.hasMoreElements()) {
				return true;
			}
			return false;
		}

		// find and set the ISE
		BasicCatalogOption top = null;
		BasicCatalogOption cat = null;

		// set the type with the option for the next child
		Stack<TypeOption> stack = new Stack<TypeOption>();
		DefaultMutableTreeNode mutableTreeNode = node;
		stack.push((TypeOption) mutableTreeNode.getUserObject());
		while (mutableTreeNode.getParent() != null) {
			mutableTreeNode = (DefaultMutableTreeNode) mutableTreeNode.getParent();
			Object o = mutableTreeNode.getUserObject();
			if (o instanceof BasicCatalogOption) {
				top = (BasicCatalogOption) o;
			} else {
				stack.push((TypeOption) o);
			}
		}

		cat = top;

		// set all the attributes
		while (cat != null && !stack.isEmpty()) {

			TypeOption dd = stack.pop();
			BasicCatalogOption child = null;

			// Setting the dynamic attribute to the chosen option's part name and solving lets the
			// option tree rebuild, so its first child option is the one the next stacked choice
			// applies to.
			net.lanmerex.icelib.main.attributes.Attribute key = cat.getAttributeObject(cat.getDynamicAttribute());
			key.setCurrentValueAsString(dd.option.getCatalogPart().getPartName());
			cat.setModified(true);
			cat.solve();
			child = cat.getFirstChildByClass(BasicCatalogOption.class, true);
			cat = child;

		}

		return true;
	}

	/**
	 * One choice in the option tree; end marks an option that needs no further type, which is
	 * where a combination stops.
	 */
	private static class TypeOption {
		public boolean end;

		public TypeObject type;

		public TypeOption(TypeObject type, OptionObject option, boolean end) {
			this.end = end;
			this.type = type;
			this.option = option;
		}

		public OptionObject option;

		public String toString() {
			return (type != null ? type.getId() + " : " : "") + option.getId();
		}

	}

	/**
	 * Builds a tree of possible options for a type
	 */
	private static void processChildren(TypeObject type, DefaultMutableTreeNode root) {
		Map<String, TypeOption> options = new HashMap<String, TypeOption>();
		int count = 0;
		for (Iterator<OptionObject> i = type.getPossibleOptionVector().iterator(); i.hasNext();) {
			OptionObject option = i.next();
			List<PossibleRequiredType> requiredTypes = Solution.getRequiredTypes(option.getId(), type.getId());

			if (count == 0 && requiredTypes.isEmpty()) {
				root.add(new DefaultMutableTreeNode(new TypeOption(type, option, true)));
				count++;
			}

			for (Iterator<PossibleRequiredType> pi = requiredTypes.iterator(); pi.hasNext();) {
				PossibleRequiredType prt = pi.next();

				// use cache to get catalog
				TypeObject idKey = Solution.getWorldTypes().get(prt.getLwTypeId());
				if (idKey != null) {
					options.put(prt.getLwTypeId(), new TypeOption(idKey, option, false));
				}
			}
		}

		for (Iterator<TypeOption> i = options.values().iterator(); i.hasNext();) {
			TypeOption dd = i.next();
			DefaultMutableTreeNode dn = new DefaultMutableTreeNode(new TypeOption(type, dd.option, false));
			processChildren(dd.type, dn);
			root.add(dn);
		}

	}

	/**
	 * Root node that also carries the branch path compared against a mapping's path.
	 */
	private class GRoot extends Node {

		public String path = "";

		public GRoot(Type type, String path) throws IOException {
			super(type);
			this.path = path;
		}
	}

	/**
	 * Node built eagerly from a broker type; children and undecidedLink are both keyed by required
	 * type name, and a later option with the same required type overwrites the undecided flag.
	 */
	private class Node {

		public String id = "";

		public String description = "";

		/**
		 * A default of ".*" is used when the type has no OD attribute.
		 */
		public String od = ".*";

		public boolean state = false;

		public HashMap<String, Node> children = new HashMap<String, Node>();

		public HashMap<String, Boolean> undecidedLink = new HashMap<String, Boolean>();

		public Node(Type type) throws IOException {
			id = type.getTypeName();
			description = type.getAttributeValue("OG", "");
			od = type.getAttributeValue("OD", ".*");

			net.lanmerex.icelib.main.CatalogOptionObject.Type ctype = Catalog.getMaterialType(catalog, description, od, false);
			for (Option option : type.getOptions()) {

				boolean undecided = isUndecided(ctype, option);

				if (!option.hasRequiredType()) {
					// A type with an option free of a required type can end a path here.
					state = true;
					continue;
				}

				undecidedLink.put(option.getRequiredType(), undecided);

				if (!children.containsKey(option.getRequiredType())) {
					try {
						Type child = loadType(option.getRequiredType());
						Node node = new Node(child);
						children.put(option.getRequiredType(), node);
					} catch (MissingTypeException mte) {
						logger.fatal(mte.getMessage(), mte);
					}
				}
			}
		}
	}

	/**
	 * Depth-first walk in which structure always holds the path from the root to the node last
	 * returned, and nodes holds one child iterator per level of that path.
	 */
	private class StructureIterator implements Iterator<Node> {

		private Stack<Iterator<Node>> nodes = new Stack<Iterator<Node>>();

		private LinkedList<Node> structure = new LinkedList<FinishAuditor.Node>();

		private GRoot root;

		public StructureIterator(GRoot root) {
			structure.add(root);
			nodes.push(root.children.values().iterator());
			this.root = root;
		}

		public void reset() {
			nodes.clear();
			nodes.push(root.children.values().iterator());
			structure.clear();
			structure.add(root);
		}

		@Override
		public boolean hasNext() {
			return !nodes.isEmpty();
		}

		@Override
		public Node next() {
			// When every level is exhausted, the root is also removed from structure and null is
			// returned, which callers treat as the end.
			Node result = null;
			if (nodes.isEmpty()) {
				return result;
			}
			// go to last level that had an option available
			Iterator<Node> top = nodes.peek();
			// Exhausted levels are dropped from both stacks together, keeping structure one-to-one
			// with nodes.
			while (!top.hasNext()) {
				nodes.pop();
				structure.removeLast();
				if (nodes.isEmpty()) {
					break;
				}
				top = nodes.peek();
			}

			if (top.hasNext()) {
				result = top.next();
				structure.add(result);
				nodes.push(result.children.values().iterator());
			}
			return result;
		}

		@Override
		public void remove() {
		};

		public LinkedList<Node> getStructure() {
			return structure;
		}

	}

	// true when every solution below the node has been fully rated
	public static boolean isCompleteness(Object o) {
		if (o instanceof DefaultMutableTreeNode) {
			Enumeration<?> nodes = ((DefaultMutableTreeNode) o).depthFirstEnumeration();
			while (nodes.hasMoreElements()) {
				Object element = nodes.nextElement();
				if (element instanceof DumbSolution) {
					DumbSolution solution = (DumbSolution) element;
					Double weightage = cached.get(solution.getPartName());
					if (weightage == null || weightage != 1) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Iterate through all the dumbSolutions and return a part that has not yet
	 * been rated
	 * 
	 * @param enumeration
	 * @return DumbSolution or null if we have iterated through all the parts
	 */

	public static DumbSolution getNextEntity(Enumeration<?> enumeration) {
		GlassPane glasspane = IceBoxApp.getGlassPane();
		if (glasspane != null) {
			glasspane.setMessage("Searching for unmaped part...");
			glasspane.setMax(50);
			glasspane.setValue(-1);
			glasspane.setVisible(true);
		}
		// if we find a single part that has not been checked iterate
		// through them
		boolean start = false;
		if (FinishAuditor.currentSolution != null) {
			if (getCompleteness(FinishAuditor.currentSolution) != 1) {
				if (glasspane != null) {
					glasspane.setVisible(false);
				}
				return FinishAuditor.currentSolution;
			}
		} else {
			start = true;
		}

		while (enumeration.hasMoreElements()) {
			Object o = enumeration.nextElement();
			if (o instanceof DumbSolution) {
				DumbSolution solution = (DumbSolution) o;

				if (start) {
					if (getCompleteness(solution) == 1) {
						continue;
					}

					FinishAuditor.currentSolution = solution;
					if (glasspane != null) {
						glasspane.setVisible(false);
					}

					return FinishAuditor.currentSolution;
				}

				// A current solution that never appears in the enumeration leaves start false, so
				// null is returned.
				if (solution.equals(FinishAuditor.currentSolution)) {
					start = true;
				}
			}
		}

		if (glasspane != null) {
			glasspane.setVisible(false);
		}

		return null;
	}

	/**
	 * A cached 1 is final; any other cached value is recomputed.
	 */
	private static Double getCompleteness(DumbSolution solution) {
		Double weightage = new Double(0);
		if (cached.containsKey(solution.getPartName())) {
			if (cached.get(solution.getPartName()) == 1) {
				return 1D;
			}
		}
		try {
			BasicCatalogPart part = DumbSolution.createPart(solution.getCatalog(), solution.getPartName(),

			true);

			part.solve();
			TreeSet<File> missingFiles = new TreeSet<File>();
			if (Resource.getASEFile(part.getCurrentOption()) != null) {
				weightage = checkFinishes(part, missingFiles);

			} else {
				weightage = 1D;
			}
		} catch (IOException x) {
			x.printStackTrace();
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(FinishAuditor.java,612)[" + e.getClass() + "]: "
					+ e.getMessage());
			System.out.println("Error occured while checking " + solution.getCatalog() + " " + solution.getPartName());
			weightage = 1D;
		}
		cached.put(solution.getPartName(), weightage);
		return weightage;
	}

	/**
	 * Empties the application's current solution, then fills it with the given solution's parts;
	 * null only empties it.
	 */
	public static void setSolution(DumbSolution solution) {

		Solution sol1 = IceBoxApp.getCurrentSolution();

		sol1.destroyChildren();

		if (solution != null) {
			solution.load();

			Vector<EntityObject> v = solution.getSolution().getChildrenVector();

			// The loop runs over a clone, so changes made to the source vector while adding parts
			// do not disturb the iteration.
			Vector<EntityObject> v1 = (Vector<EntityObject>) v.clone();
			// add all of the parts from the other solution
			for (Iterator<EntityObject> i = v1.iterator(); i.hasNext();) {
				EntityObject e = i.next();
				sol1.addToTree(e);
			}
			sol1.fireModelEvents();
		}

	}
}
