/*
 * Records a baseline of quotable parts and catalog upgrade events while a solution loads, then
 * compares the loaded solution against that baseline to open a change window and write an upgrade
 * log. Callers run resetBaseLine first, because every recording method returns early until it has
 * run. After that, addEntity fills baseLine, createSnapshot mirrors the entity tree in treeMap so
 * baseline parents can still be found later, and lockBaseLine stops further additions.
 * createDisplayWindow runs compareTo, which removes entries from baseLine itself. writeUpgradeLog
 * reads the four upgrade maps that the add methods fill. One shared instance comes from
 * getInstance.
 */
package net.dalmedex.icecore.basemodule.util;

import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.GraphicsEnvironment;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.menus.Menus;
import net.lanmerex.utilities.LogUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;

public class SolutionComparor {

	/**
	 * Created lazily by getInstance and shared by all callers; clearBaseLine does not reset it.
	 */
	private static SolutionComparor instance;
	/**
	 * Quotable entities recorded while loading, each with the option it had then; compareTo
	 * removes exact matches and suppressed entries from this map itself.
	 */
	private Map<TypeableEntity, State> baseLine;
	/**
	 * Maps each snapshot entity to its node in the tree under root, so baseline parents are looked
	 * up as they were at snapshot time rather than in the live tree.
	 */
	private Map<IceEntity, DefaultMutableTreeNode> treeMap;
	/**
	 * Old type id to every new type recorded for it; being a set, repeats of the same new type are
	 * kept once.
	 */
	private Map<String, HashSet<TypeObject>> catalogTypeUpgrades;
	/**
	 * Old type id to text describing each parent that held the removed type.
	 */
	private Map<String, HashSet<String>> removedTypes;
	/**
	 * Keyed by the old type id passed to the four-argument addCatalogUpgrade.
	 */
	private Map<String, OptionChange> optionChanges;
	/**
	 * Option id to the type ids recorded by addResetCatalogOption.
	 */
	private Map<String, HashSet<String>> resetOptions;
	/**
	 * Null means the application flag has not been read yet; allowCatalogUpgrades fills it on
	 * demand.
	 */
	private Boolean allowCatalogUpgrades;

	private DefaultMutableTreeNode root;
	/**
	 * initalized is false until resetBaseLine and again after clearBaseLine, and most public
	 * methods do nothing while it is false; locked blocks addEntity after lockBaseLine.
	 */
	private boolean initalized, locked = false;
	/**
	 * addEntity records nothing unless setIsMain(true) has been called.
	 */
	private boolean isMain = false;
	/**
	 * Built by createDisplayWindow only when there is something to show, otherwise left null.
	 */
	private SolutionComparisonFrame frame;

	public static SolutionComparor getInstance() {
		if (instance == null) {
			instance = new SolutionComparor();
		}
		return instance;
	}
	
	private SolutionComparor() {
		initalized = false;
	}
	
	public void setIsMain(boolean isMain){
		this.isMain = isMain;
	}

	/**
	 * Drops all recorded data and marks the comparator uninitialized, so later add, snapshot, log
	 * and display calls have no effect until resetBaseLine; frame and the locked flag are left as
	 * they are.
	 */
	public void clearBaseLine() {
		baseLine = null;
		root = null;
		treeMap = null;
		catalogTypeUpgrades = null;
		allowCatalogUpgrades = null;
		optionChanges = null;
		resetOptions = null;
		removedTypes = null;
		initalized = false;
	}

	/**
	 * Starts a fresh recording with new empty maps, a new root for the snapshot tree, no window,
	 * unlocked and initialized; the cached upgrade flag is cleared so it is read again.
	 */
	public void resetBaseLine() {
		baseLine = new HashMap<TypeableEntity, State>();
		root = new DefaultMutableTreeNode("Root");
		treeMap = new HashMap<IceEntity, DefaultMutableTreeNode>();
		catalogTypeUpgrades = new HashMap<String, HashSet<TypeObject>>();
		removedTypes = new HashMap<String, HashSet<String>>();
		resetOptions = new HashMap<String, HashSet<String>>();
		optionChanges = new HashMap<String, OptionChange>();
		allowCatalogUpgrades = null;
		locked = false;
		initalized = true;
		frame = null;
	}

	/**
	 * Creates a file in the log folder listing the recorded type changes,
	 * removed types, option changes and reset options.
	 * 
	 * @param iceFile
	 * @return the written log file, or null if there was nothing to write
	 * @throws IOException
	 */
	public File writeUpgradeLog(File iceFile) throws IOException {
		// An uninitialized comparator has null maps, so this guard also keeps the emptiness checks
		// below from failing.
		if(!initalized){
			return null;
		}
		// A file is written only when at least one of the four upgrade records holds something;
		// otherwise null is returned.
		if (!removedTypes.isEmpty() || !catalogTypeUpgrades.isEmpty() || !optionChanges.isEmpty() || !resetOptions.isEmpty()) {
			// In this pattern kk is the 1 to 24 hour field, so the midnight hour prints as 24.
			String date = new SimpleDateFormat("yyyy-MM-dd-kk-mm-ss").format(new Date());
			// The name is the timestamp, a space, the ice file's name and ".txt", placed in the
			// log directory.
			File upgradeLog = new File(LogUtilities.getLogDirectory(), date + " " + iceFile.getName() + ".txt");
			BufferedWriter writer = new BufferedWriter(new FileWriter(upgradeLog));
			// The header records the ice file's absolute path and its length in bytes.
			writer.write("Ice File: " + iceFile.getAbsolutePath() + " (" + iceFile.length() + ")");
			writer.newLine();
			writer.write("Date: " + date);
			writer.newLine();
			writer.write("IceVersion: " + IceBoxApp.getIceVersion().toString());
			writer.newLine();
			writer.newLine();

			writer.write("Changed types");
			writer.newLine();
			writer.write("Old type id,New type id,New type description");
			writer.newLine();
			// Each section writes one quoted, comma-separated row per recorded pair and ends with
			// a blank line.
			for (String oldTypeId : catalogTypeUpgrades.keySet()) {
				for (TypeObject object : catalogTypeUpgrades.get(oldTypeId)) {
					writer.write("\"" + oldTypeId + "\",\"" + object.getId() + "\",\"" + object.getDescription() + "\"");
					writer.newLine();
				}
			}
			writer.newLine();

			writer.write("Removed types");
			writer.newLine();
			writer.write("Old type id,Parent information");
			writer.newLine();
			for (String oldTypeId : removedTypes.keySet()) {
				for (String information : removedTypes.get(oldTypeId)) {
					writer.write("\"" + oldTypeId + "\",\"" + information + "\"");
					writer.newLine();
				}
			}
			writer.newLine();

			writer.write("Changed options");
			writer.newLine();
			writer.write("Old option,New option,Type,Entity information");
			writer.newLine();

			// One row per old id, old option, new type and entity; an entity recorded twice gives
			// two rows, because OptionChange keeps a list.
			for (String oldOptionId : optionChanges.keySet()) {
				Map<OptionObject, Map<TypeObject, List<IceEntity>>> changes = optionChanges.get(oldOptionId).getChanges();
				for (OptionObject optionObject : changes.keySet()) {
					Map<TypeObject, List<IceEntity>> typeChanges = changes.get(optionObject);
					for (TypeObject typeObject : typeChanges.keySet()) {
						List<IceEntity> entities = typeChanges.get(typeObject);
						for (IceEntity iceEntity : entities) {
							writer.write("\"" + oldOptionId + "\",\"" + optionObject.getId() + "\",\"" + typeObject.getId() + "\",\"" + iceEntity.toString() + "\"");
							writer.newLine();
						}
					}
				}
			}
			writer.newLine();

			writer.write("Reset options");
			writer.newLine();
			writer.write("Option id,Type");
			writer.newLine();
			for (String optionId : resetOptions.keySet()) {
				for (String typeId : resetOptions.get(optionId)) {
					writer.write("\"" + optionId + "\",\"" + typeId + "\"");
					writer.newLine();
				}
			}
			writer.close();

			return upgradeLog;
		}
		return null;
	}

	/**
	 * Makes root stand for the given top entity and mirrors its whole subtree below it; the null
	 * check comes before the initialization check, so a null entity throws even when
	 * uninitialized.
	 */
	public void createSnapshot(IceEntity entity) {
		if (entity == null) {
			throw new IllegalArgumentException(this.getClass().getName() + " cannot accept a null entity for creating a snapshot.");
		}
		if(!initalized){
			return;
		}
		root.setUserObject(entity);
		treeMap.put(entity, root);

		// Children come from the entity's IceNodeAspect, and each one is copied by the private
		// recursive overload.
		for (IceEntity child : entity.getAspect(IceNodeAspect.class).getChildren()) {
			this.createSnapshot(root, child);
		}

	}

	/**
	 * Depth-first copy: each entity gets its own node under its parent's node and an entry in
	 * treeMap before its children follow, which keeps the parent chains that getParent walks for
	 * baseline entities.
	 */
	private void createSnapshot(DefaultMutableTreeNode parent, IceEntity entity) {

		if (entity == null) {
			throw new IllegalArgumentException(this.getClass().getName() + " cannot accept a null entity for creating a snapshot.");
		}
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(entity);
		parent.add(node);
		treeMap.put(entity, node);

		for (IceEntity child : entity.getAspect(IceNodeAspect.class).getChildren()) {
			this.createSnapshot(node, child);
		}

	}

	/**
	 * Records that a type id was upgraded to newTypeObject; these pairs form the "Changed types"
	 * log section.
	 */
	public void addCatalogUpgrade(String oldTypeId, TypeObject newTypeObject) {
		if(!initalized){
			return;
		}
		HashSet<TypeObject> typeSet = catalogTypeUpgrades.get(oldTypeId);
		if (typeSet == null) {
			typeSet = new HashSet<TypeObject>();
			catalogTypeUpgrades.put(oldTypeId, typeSet);
		}
		typeSet.add(newTypeObject);
	}

	/**
	 * Records that an option was reset for a type; duplicate pairs are stored once.
	 */
	public void addResetCatalogOption(String objectId, String typeId) {
		if(!initalized){
			return;
		}
		HashSet<String> typeIds = resetOptions.get(objectId);
		if (typeIds == null) {
			typeIds = new HashSet<String>();
			resetOptions.put(objectId, typeIds);
		}
		typeIds.add(typeId);
	}

	/**
	 * Groups by old type id, then by old option and new type, appending the parent entity on every
	 * call.
	 */
	public void addCatalogUpgrade(String oldTypeId, OptionObject oldOptionObject, TypeObject newTypeObject, IceEntity parent) {
		if(!initalized){
			return;
		}
		OptionChange optionChange = optionChanges.get(oldTypeId);
		if (optionChange == null) {
			optionChange = new OptionChange();
			optionChanges.put(oldTypeId, optionChange);
		}
		optionChange.addChange(oldOptionObject, newTypeObject, parent);
	}

	/**
	 * Reads IceBoxApp.ALLOW_CATALOG_UPGRADES once and caches it until clearBaseLine or
	 * resetBaseLine sets the cache back to null; this works even when uninitialized.
	 */
	public boolean allowCatalogUpgrades() {
		if (allowCatalogUpgrades == null) {
			allowCatalogUpgrades = IceBoxApp.ALLOW_CATALOG_UPGRADES;
		}
		return allowCatalogUpgrades;
	}

	public void addRemovedCatalogType(String oldTypeId, IceEntity parent) {
		if(!initalized){
			return;
		}
		HashSet<String> removalInformation = removedTypes.get(oldTypeId);
		if (removalInformation == null) {
			removalInformation = new HashSet<String>();
			removedTypes.put(oldTypeId, removalInformation);
		}
		// The text defaults to the parent's description (empty for a non-EntityObject); for a
		// TypeableEntity it becomes "typeId : optionId" of its current type and option.
		String newInformation = getDescription(parent);
		if (parent instanceof TypeableEntity) {
			TypeableEntity typeableEntity = (TypeableEntity) parent;
			newInformation = typeableEntity.getCurrentType().getId() + " : " + typeableEntity.getCurrentOption().getId();
		}
		// Equal texts recorded for the same old type collapse into one entry in the set.
		removalInformation.add(newInformation);
	}

	/**
	 * Locks the context, throwing away any attempts to add entities to the
	 * <code>BaseLine</code>.
	 */
	public void lockBaseLine() {
		locked = true;
	}

	/**
	 * Compares the solution against the <code>BaseLine</code> and, if there are
	 * differences or option upgrades, creates the comparison window.
	 */
	public void createDisplayWindow(Solution solution) {
		if(!initalized){
			return;
		}
		// In a headless environment nothing is compared, and neither the window nor the menu
		// changes.
		if (!GraphicsEnvironment.isHeadless()) {
			// compareTo removes entries from baseLine, so a second call compares against what the
			// first left behind.
			Map<String, Part> differences = compareTo(solution);
			Map<String, Map<OptionObject, Map<TypeObject, HashSet<String>>>> optionUpgrades = collectOptionResults();
			HashSet<String> missingCatalogParts = collectMissingParts(solution);

			// Missing catalog parts alone do not create a window; they are only passed along when
			// there are differences or option upgrades.
			if(!differences.isEmpty() || !optionUpgrades.isEmpty()) {
				frame = new SolutionComparisonFrame(differences, missingCatalogParts, optionUpgrades);
			} 
			// The menu notification is enabled exactly when a frame exists, including one kept
			// from an earlier call.
			Menus.getInstance().changeNotification.setEnabled(frame != null, solution);
		}
	}

	public boolean hasDisplayWindow() {
		return frame != null;
	}
	
	public void showDisplayWindow() {
		if(frame != null) {
			frame.show();
		}
	}
	
	/**
	 * Lists entities whose current option has no catalog part yet still carry a Base_SKU other
	 * than "TBD" (in any case) and a Catalog_Name, as "name : sku"; the set drops repeats.
	 */
	private HashSet<String> collectMissingParts(Solution solution) {
		HashSet<String> retval = new HashSet<String>();
		Enumeration e = solution.breadthFirstEnumeration();
		while(e.hasMoreElements()) {
			Object o = e.nextElement();
			if(o instanceof TypeableEntity) {
				TypeableEntity entity = (TypeableEntity) o;
				if(entity.getCurrentOption().getCatalogPart() == null) {
					String sku = entity.getAttributeValueAsString("Base_SKU");
					if(sku != null && !sku.equalsIgnoreCase("TBD")) {
						String desc = entity.getAttributeValueAsString("Catalog_Name");
						if(desc != null) {
							retval.add(desc + " : " + sku);
						}
					}
				}
			}
		}
		return retval;
	}

	/**
	 * Runs in this order: collect quotable parts of the opened solution, drop entities unchanged
	 * since the baseline, drop suppressed ones, scale counts by referenced copies, then net the
	 * counts per SKU. Exact matches must go first so they never appear, and counting must come
	 * after scaling.
	 */
	private Map<String, Part> compareTo(Solution opened) {
		Map<String, Part> comparisonData = new HashMap<String, Part>();
		Map<TypeableEntity, State> currentParts = collectOptions(opened);
		filterExactMatches(baseLine, currentParts);
		removeSupressed(baseLine);
		removeSupressed(currentParts);
		multiplyReferenceCopies(baseLine);
		multiplyReferenceCopies(currentParts);
		// For example, if the baseline has two entities with SKU A and the current solution has
		// three, A ends at -2 + 3 = 1.
		countEntities(comparisonData, baseLine, -1);
		countEntities(comparisonData, currentParts, 1);

		List<String> removed = new LinkedList<String>();
		// Entries that cancel to zero are collected here and removed in a second loop, because
		// removing them while iterating the key set would fail.
		for (String key : comparisonData.keySet()) {
			Part part = comparisonData.get(key);
			if (part.getCount() == 0) {
				removed.add(key);
			}
		}
		for (String key : removed) {
			comparisonData.remove(key);
		}

		return comparisonData;
	}
	
	/**
	 * Adds the nearest GeneralSnapSet ancestor's extended copy count to each part's count; for
	 * example, a count of 1 with an ancestor reporting 2 becomes 3.
	 */
	private void multiplyReferenceCopies(Map<TypeableEntity, State> parts) {
		// The map is matched against baseLine with equals to decide whether parents come from the
		// snapshot tree or the live tree.
		boolean isBaseLine = parts.equals(baseLine);
		for(TypeableEntity part : parts.keySet()) {
			GeneralSnapSet snapset = getParent(GeneralSnapSet.class, part, isBaseLine);
			if(snapset != null) {
				parts.get(part).incrementCount(snapset.getReferencedCopyExtendedCount());
			}
		}
	}

	/**
	 * Parts are collected first and then removed, so the map is not changed while its keys are
	 * iterated.
	 */
	private void removeSupressed(Map<TypeableEntity, State> parts) {
		boolean isBaseLine = parts.equals(baseLine);
		List<TypeableEntity> supressedParts = new LinkedList<TypeableEntity>();
		for (TypeableEntity part : parts.keySet()) {
			if (isSupressed(part, isBaseLine)) {
				supressedParts.add(part);
			}
		}
		for (TypeableEntity part : supressedParts) {
			parts.remove(part);
		}
	}

	/**
	 * Walks up from the part itself through its parents and returns true at the first
	 * TransformableEntity that is suppressed or invalid and still belongs to a solution.
	 */
	private boolean isSupressed(TypeableEntity part, boolean isBaseLine) {
		boolean retval = false;

		IceEntity parent = part;
		while (parent != null) {
			if (parent instanceof TransformableEntity) {
				TransformableEntity transformableParent = (TransformableEntity) parent;
                if(transformableParent.isSuppressedOrInvalid()&&transformableParent.getSolution()!=null){
					return true;
				}
			}
			parent = getParent(parent, isBaseLine);
		}
		return retval;
	}

	/**
	 * Returns the nearest ancestor, not counting the entity itself, whose class is assignable to
	 * clazz, or null; the loop stops right after the first match.
	 */
	private <E> E getParent(Class<E> clazz, IceEntity entity, boolean isBaseLine) {
		IceEntity bestFit = null;
		IceEntity parent = getParent(entity, isBaseLine);
		while (parent != null) {
			if (clazz.isAssignableFrom(parent.getClass())) {
				bestFit = parent;
			}
			parent = getParent(parent, isBaseLine);
			if (bestFit != null) {
				break;
			}
		}
		return (E) bestFit;
	}

	/**
	 * Baseline parents come from the snapshot tree, so on that branch the entity must be in
	 * treeMap; the root node has no parent, which ends a walk with null. Live parents come from
	 * NodeAspectUtilities.
	 */
	private IceEntity getParent(IceEntity part, boolean isBaseLine) {
		if (isBaseLine) {
			IceEntity retval = null;
			TreeNode parent = treeMap.get(part).getParent();
			if (parent != null) {
				retval = (IceEntity) ((DefaultMutableTreeNode) parent).getUserObject();
			}
			return retval;
		} else {
			return NodeAspectUtilities.getParent(part);
		}
	}

	/**
	 * offset is -1 for the baseline and +1 for the current map, so each SKU ends with its current
	 * count minus its baseline count; the Part description comes from the first option seen for
	 * that SKU.
	 */
	private void countEntities(Map<String, Part> comparisonData, Map<TypeableEntity, State> parts, int offset) {
		for (State part : parts.values()) {
			String sku = getSKU(part.getOption());
			Part data = comparisonData.get(sku);
			if (data == null) {
				data = new Part(sku, part.getOption().getDescription());
				comparisonData.put(sku, data);
			}
			data.incrementCount(part.getCount() * offset);
		}
	}

	/**
	 * Falls back to the option id when Base_SKU is missing, so such parts are still grouped.
	 */
	private String getSKU(OptionObject option) {
		String sku = option.getAttributeValueAsString("Base_SKU");
		if (sku == null) {
			sku = option.getId();
		}
		return sku;
	}

	/**
	 * An entity is removed from both maps when it is in both, its two recorded options are equal,
	 * and that option is still its current option.
	 */
	private void filterExactMatches(Map<TypeableEntity, State> baseline, Map<TypeableEntity, State> current) {
		HashSet<TypeableEntity> baseLineComponents = new HashSet<TypeableEntity>();
		List<TypeableEntity> toRemove = new LinkedList<TypeableEntity>();
		for (TypeableEntity part : baseline.keySet()) {
			baseLineComponents.add(part);
		}
		for (TypeableEntity part : current.keySet()) {
			// add returns false only when the entity is already in the baseline set, meaning it is
			// in both maps.
			if (!baseLineComponents.add(part)) {
				State base = baseline.get(part);
				State curent = current.get(part);
				if (base.getOption().equals(curent.getOption()) && base.getOption().equals(part.getCurrentOption())) {
					toRemove.add(part);
				}
			}
		}
		for (TypeableEntity part : toRemove) {
			baseline.remove(part);
			current.remove(part);
		}
	}

	/**
	 * Walks the opened solution breadth-first and records each quotable TypeableEntity with its
	 * current option.
	 */
	private Map<TypeableEntity, State> collectOptions(Solution solution) {
		Map<TypeableEntity, State> retval = new HashMap<TypeableEntity, State>();
		Enumeration spaces = solution.breadthFirstEnumeration();
		while (spaces.hasMoreElements()) {
			Object next = spaces.nextElement();
			if (next instanceof TypeableEntity) {
				TypeableEntity part = (TypeableEntity) next;
				addEntity(part, part.getCurrentOption(), retval);
			}
		}
		return retval;
	}

	/**
	 * Adds _entity_ to the <code>BaseLine</code> while it is unlocked
	 */
	public void addEntity(TypeableEntity entity, OptionObject option) {
		// Ignored unless resetBaseLine has run, setIsMain(true) was called and lockBaseLine has
		// not been called since.
		if (locked || !isMain || !initalized) {
			return;
		}
		addEntity(entity, option, baseLine);
	}

	/**
	 * Non-quotable options are skipped; recording the same entity again replaces its State and so
	 * resets its count to 1.
	 */
	private void addEntity(TypeableEntity entity, OptionObject option, Map<TypeableEntity, State> target) {
		if (isQuoteable(option)) {
			State state = new State();
			state.setOption(option);
			target.put(entity, state);
		}
	}

	/**
	 * An option is quotable when it has a Base_SKU attribute whose value is neither "tbd" nor
	 * "na", ignoring case.
	 */
	private boolean isQuoteable(OptionObject option) {
		Attribute attribute = option.getAttributeObject("Base_SKU");
		return attribute != null && !attribute.getValueAsString().equalsIgnoreCase("tbd") && !attribute.getValueAsString().equalsIgnoreCase("na");
	}

	/**
	 * Collects the results of every recorded option change, keyed by the old id.
	 */
	private Map<String, Map<OptionObject, Map<TypeObject, HashSet<String>>>> collectOptionResults() {
		// Turns the entity lists in each OptionChange into sets of parent text for the window.
		Map<String, Map<OptionObject, Map<TypeObject, HashSet<String>>>> retval = new HashMap<String, Map<OptionObject, Map<TypeObject, HashSet<String>>>>();
		for (String iceId : optionChanges.keySet()) {
			OptionChange optionChange = optionChanges.get(iceId);
			retval.put(iceId, optionChange.getResults());
		}
		return retval;
	}

	/**
	 * @param entity
	 * @return the description of an EntityObject, else an empty string.
	 */
	private static String getDescription(IceEntity entity) {
		String description = "";
		if (entity instanceof EntityObject) {
			EntityObject entityObject = (EntityObject) entity;
			description = entityObject.getDescription();
		}
		return description;
	}

	/**
	 * Represents an option to option change of some sort
	 */
	private class OptionChange {

		/**
		 * Old option to new type to every parent entity passed in, in call order and with repeats.
		 */
		private final Map<OptionObject, Map<TypeObject, List<IceEntity>>> changes;

		public OptionChange() {
			this.changes = new HashMap<OptionObject, Map<TypeObject, List<IceEntity>>>();
		}

		public void addChange(OptionObject oldOptionObject, TypeObject newTypeObject, IceEntity parent) {
			Map<TypeObject, List<IceEntity>> parentage = changes.get(oldOptionObject);
			if (parentage == null) {
				parentage = new HashMap<TypeObject, List<IceEntity>>();
				changes.put(oldOptionObject, parentage);
			}
			List<IceEntity> parents = parentage.get(newTypeObject);
			if (parents == null) {
				parents = new LinkedList<IceEntity>();
				parentage.put(newTypeObject, parents);
			}
			parents.add(parent);
		}

		public Map<OptionObject, Map<TypeObject, List<IceEntity>>> getChanges() {
			return changes;
		}

		/**
		 * Builds, for each old option and new type, a set of texts naming where the change
		 * happened; parents no longer in a solution are skipped.
		 */
		public Map<OptionObject, Map<TypeObject, HashSet<String>>> getResults() {
			Map<OptionObject, Map<TypeObject, HashSet<String>>> retval = new HashMap<OptionObject, Map<TypeObject, HashSet<String>>>();
			for (OptionObject optionObject : changes.keySet()) {
				Map<TypeObject, List<IceEntity>> changeMap = changes.get(optionObject);
				Map<TypeObject, HashSet<String>> resultsMap = new HashMap<TypeObject, HashSet<String>>();
				for (TypeObject type : changeMap.keySet()) {
					List<IceEntity> parents = changeMap.get(type);
					HashSet<String> results = new HashSet<String>();
					for (IceEntity parent : parents) {
						if (NodeAspectUtilities.getSolution(parent) == null) {
							continue;
						}

						String parentText = "";
						// Walks up from the parent, itself included, to the first
						// TransformableEntity; if there is none, the text stays empty.
						while (parent != null) {
							if (parent instanceof TransformableEntity) {
								TypeableEntity typeableEntity = (TypeableEntity) parent;
								String sku = typeableEntity.getSKU();
								// An empty SKU falls back to the name of the current option's
								// catalog part.
								if ("".equals(sku)) {
									CatalogOptionObject catalogPart = typeableEntity.getCurrentOption().getCatalogPart();
									if (catalogPart != null) {
										sku = catalogPart.getPartName();
									}
								}
								if (sku.isEmpty()) {
									parentText = getDescription(parent);
								} else {
									parentText = sku + " - " + getDescription(parent);
								}
								// When both the SKU and the description are empty, the hash code
								// is used instead, so the text is never empty and the walk always
								// stops at the first TransformableEntity.
								if (parentText.isEmpty()) {
									parentText = parent.hashCode() + "";
								}
								if (!parentText.isEmpty()) {
									break;
								}
							}
							parent = NodeAspectUtilities.getParent(parent);
						}
						results.add(parentText);
					}
					resultsMap.put(type, results);
				}
				retval.put(optionObject, resultsMap);
			}
			return retval;
		}

	}

	/**
	 * One SKU's row in the comparison window: the count is the current total minus the baseline
	 * total.
	 */
	public class Part {
		private String sku, description;
		private int count;

		public Part(String sku, String description) {
			this.sku = sku;
			this.description = description;
			this.count = 0;
		}

		public void incrementCount(int offset) {
			count += offset;
		}

		public String getSku() {
			return sku;
		}

		public String getDescription() {
			return description;
		}

		public int getCount() {
			return count;
		}

	}

	/**
	 * One recorded entity: its option and how many instances it stands for, starting at 1 and
	 * raised by referenced copies.
	 */
	private class State {

		private OptionObject option;
		private int count = 1;

		public State() {
		}

		public OptionObject getOption() {
			return option;
		}

		public void setOption(OptionObject option) {
			this.option = option;
		}

		public void incrementCount(int count) {
			this.count += count;
		}

		public int getCount() {
			return count;
		}

	}

}
