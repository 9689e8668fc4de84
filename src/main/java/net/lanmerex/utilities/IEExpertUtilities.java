/*
 * Static helpers over a Solution's current selection. They answer the yes/no questions that decide
 * which menu actions are enabled, they run the cut and copy pipeline, and they keep the paste
 * buffer and copied attributes. Cut and copy share one path. The selection is first filtered,
 * either through copy-cut aspects or down to snappables only. It is then split into connected
 * groups by following snap links or shared intersections, and each group is rebuilt under a new
 * snap set in the destination solution; when moving, the originals are detached. The static fields
 * are process-wide shared state: the last cut result, a bounded paste list and the copied
 * attribute maps. setActionsEnable recomputes the enabled state of the actions from the selection,
 * and it moves itself onto the Swing event thread when called from any other thread.
 */
package net.lanmerex.utilities;

import com.dalmedex.icebox.icecore.aspects.IceCopyCutAspect;
import com.dalmedex.icebox.icecore.aspects.IceDraw3DProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.offset.IceOffsetAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.BreadthFirstIceEntityNodeIteration;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.custom.CustomImageTexturable;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.CircleEntity;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.FloorEdge;
import net.lanmerex.icelib.main.FloorSnapSet;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.IntersectionFactoryInterface;
import net.lanmerex.icelib.main.IntersectionInterface;
import net.lanmerex.icelib.main.PlanDetailUtility;
import net.lanmerex.icelib.main.SnapLine;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.RecreateIntersectionDetailsCommand;
import net.lanmerex.icelib.main.commandmodules.precommands.ClusterElevationPreCommand;
import net.lanmerex.icelib.main.snapping.BeamSnapPoint;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.ILineSnapPoint;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.icelib.main.snapping.SnappingEntity;
import net.lanmerex.menus.Menus;
import net.dalmedex.catalogs.cableSystem.Cable;
import net.dalmedex.catalogs.cableSystem.CableConnection;
import net.dalmedex.icecore.basemodule.baseclasses.Basic3DILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.CanBeFlippedOnY;
import net.dalmedex.icecore.basemodule.baseclasses.Fat3DIntersectionEndPoint;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloor;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloorFactory;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicDeviceBox;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicExtension;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicSplitter;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.ZoneProvider;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.ZoneReceiver;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.ModularJunctionBoxIntentPower;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicTile;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.OptionOverrideEntity;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.Splitable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;
import net.dalmedex.icecore.basemodule.util.Flippable;
import net.dalmedex.icecore.basemodule.util.Pinnable;
import net.dalmedex.icecore.basemodule.util.PreExistable;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceMenuActivationAdapter;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.FrameStructureHostInterface;
import net.dalmedex.industry.walls.tiles.GenericTile;

public class IEExpertUtilities {

	/**
	 * Shared destination for every cut and copy that goes through the short overloads. Each call
	 * clears and refills this same object, so a reference returned by an earlier call sees its
	 * contents replaced.
	 */
	private static Solution cutSolution = new Solution("Cut Solution", "Cut Solution", Solution.typeObjectByName("SolutionType"));

	/**
	 * Capacity of the paste list. With 1, insertPasteSolution keeps only the newest paste
	 * solution.
	 */
	private static int NUMBER_PASTE_SOLUTION = 1;
	private static Vector<Solution> pasteSolutions = new Vector<Solution>(NUMBER_PASTE_SOLUTION);

	/**
	 * Set and read through the setters and getters below. A setter replaces the whole map by
	 * reference; it does not merge.
	 */
	private static TreeMap<TypeObject, Vector<Attribute>> copiedAttributes = new TreeMap<TypeObject, Vector<Attribute>>();
	private static HashMap<String, TypeableEntity> copiedEntAttributes = new HashMap<>();

	/**
	 * Stops at the first BasicTile or GenericTile and returns false for an empty selection. Each
	 * selected element must be Selectable, or the cast throws.
	 */
	public static boolean isTileSelected(Solution solution) {

		boolean result = false;
		Iterator selectedEntities = solution.getSelectedEntityIterator();
		while (selectedEntities.hasNext()) {
			Selectable selectedObject = (Selectable) selectedEntities.next();
			if (selectedObject instanceof BasicTile || selectedObject instanceof GenericTile) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Keeps matches in selection order and returns an empty list when none match.
	 */
	public static List<CustomImageTexturable> getCustomImageTexturableSelectedEntities(Solution solution) {
		
		List<CustomImageTexturable> civtList = new ArrayList<CustomImageTexturable>();
		Iterator selectedEntities = solution.getSelectedEntityIterator();
		
		while(selectedEntities.hasNext()) {
			Selectable selectedObject = (Selectable) selectedEntities.next();
			if ( selectedObject instanceof CustomImageTexturable ) 
				civtList.add( (CustomImageTexturable )selectedObject);
		}
		
		return civtList;
	}
		
	/**
	 * True as soon as one selected entity implements SegmentBase.
	 */
	public static boolean isSegmentBaseSelected(Solution solution) {

		boolean result = false;
		Iterator selectedEntities = solution.getSelectedEntityIterator();
		while (selectedEntities.hasNext()) {
			Selectable selectedObject = (Selectable) selectedEntities.next();
			if (selectedObject instanceof SegmentBase) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Looks only when the solution reports that creating an elevation is valid. Then one selected
	 * ElevationPaintable that is not itself an ElevationEntity is enough; selected elevation
	 * entities never count.
	 */
	public static boolean isCreateElevationSelected(Solution assemblySolution) {
		boolean result = false;
		if (assemblySolution.isCreateElevValid()) {
			List selected = assemblySolution.getSelectedEntitiesByClass(ElevationPaintable.class, true);
			Iterator iter = selected.iterator();
			while (iter.hasNext()) {
				ElevationPaintable elevPaintable = (ElevationPaintable) iter.next();
				if (!(elevPaintable instanceof ElevationEntity)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * True when the selection holds at least one ElevationEntity.
	 */
	public static boolean isElevationSelected(Solution assemblySolution) {
		boolean result = false;
		Iterator selectedEntities = assemblySolution.getSelectedEntityIterator();
		while (selectedEntities.hasNext()) {
			Selectable selectedObject = (Selectable) selectedEntities.next();
			if (selectedObject instanceof ElevationEntity) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Uses the verticallySplitable rule, so GenericTile entities and frame-solver hosts never
	 * count even when they report vertical splitting.
	 */
	public static boolean isVerticallySplitableSelected(Solution assemblySolution) {

		boolean isVerticallySplitable = false;
		Iterator selectedEntities = assemblySolution.getSelectedEntityIterator();
		while (selectedEntities.hasNext()) {
			Selectable selected = (Selectable) selectedEntities.next();
			if (verticallySplitable(selected)) {
				isVerticallySplitable = true;
				break;
			}
		}
		return isVerticallySplitable;
	}

	/**
	 * Mirror of the vertical check, using the horizontallySplitable rule with the same exclusions.
	 */
	public static boolean isHorisontallySplitableSelected(Solution assemblySolution) {

		boolean isHorisontallySplitable = false;
		Iterator selectedEntities = assemblySolution.getSelectedEntityIterator();
		while (selectedEntities.hasNext()) {
			Selectable selected = (Selectable) selectedEntities.next();
			if (horizontallySplitable(selected)) {
				isHorisontallySplitable = true;
				break;
			}
		}
		return isHorisontallySplitable;
	}

	/**
	 * Elevation entities are excluded here even when Flippable. The flip check inside
	 * setActionsEnable does not exclude them.
	 */
	public static boolean isFlippableSelected(Solution solution) {
		boolean result = false;
		Iterator selectedEntities = solution.getSelectedEntityIterator();
		while (selectedEntities.hasNext()) {
			Selectable selected = (Selectable) selectedEntities.next();
			if (selected instanceof Flippable && !(selected instanceof ElevationEntity)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Matches a menu item when its action is this exact instance (reference comparison), and
	 * returns the same popup so calls can be chained.
	 */
	public static JPopupMenu removeActionFromPopup(JPopupMenu jpop, AbstractAction action) {

		AbstractAction actionToDelete = null;
		for (int i = 0; i < jpop.getComponentCount(); i++) {
			if (jpop.getComponent(i) instanceof JMenuItem) {
				if (((JMenuItem) jpop.getComponent(i)).getAction() == action) {
					jpop.remove(i);
				}
			}
		}

		return jpop;
	}

	/**
	 * Matches items whose action is clazz or a subclass of it; items with no action are skipped.
	 * Matches are collected first and removed in a second loop, so removal never disturbs the scan
	 * over the component array.
	 */
	public static <E extends AbstractAction> JPopupMenu removeActionFromPopup(JPopupMenu jpop, Class<E> clazz) {

		List<Component> itemmenuToDelete = new LinkedList<Component>();
		for (Component c : jpop.getComponents()) {
			if (c instanceof JMenuItem && ((JMenuItem) c).getAction() != null) {
				if (clazz.isAssignableFrom(((JMenuItem) c).getAction().getClass())) {
					itemmenuToDelete.add(c);
				}
			}
		}
		for (Component c : itemmenuToDelete) {
			jpop.remove(c);
		}
		return jpop;
	}

	/**
	 * Moves the selection into the shared cutSolution (move is true), then empties the source's
	 * selection list so the cut entities no longer appear selected.
	 */
	public static Solution cut(Solution assemblySolution) {

		cutSolution = cut(assemblySolution, true);
		assemblySolution.getSelectedEntities().clear();

		return cutSolution;
	}

	/**
	 * Copy runs the same pipeline with move false, so snap links are not broken and hosts are
	 * cloned rather than detached.
	 */
	public static Solution copy(Solution assemblySolution) {

		return cut(assemblySolution, false);
	}

	/**
	 * Copies only the Snappable entities of the selection and skips the copy-cut aspect
	 * preprocessing.
	 */
	public static Solution copySnappables(Solution assemblySolution) {

		return cut(assemblySolution, true, false);
	}

	/**
	 * Full-selection variant; move decides between detaching the entities and cloning them.
	 */
	public static Solution cut(Solution assemblySolution, boolean move) {

		return cut(assemblySolution, false, move);
	}

	/**
	 * With a null source or an empty selection this does nothing and returns the previous
	 * cutSolution unchanged. Otherwise it refills cutSolution from the EntityObject part of the
	 * selection.
	 */
	private static Solution cut(Solution assemblySolution, boolean snappersOnly, boolean move) {

		if (assemblySolution != null && assemblySolution.getSelectedEntities().size() > 0) {
			cut(assemblySolution, cutSolution, getSolutionSelectedEntities(assemblySolution), snappersOnly, move);
		}

		return cutSolution;
	}

	/**
	 * Keeps only EntityObject entries, in selection order, in a new Vector. Later removals from
	 * this Vector therefore never touch the solution's own selection.
	 */
	public static Vector<EntityObject> getSolutionSelectedEntities(Solution assemblySolution) {
		return assemblySolution.getSelectedEntities().stream().filter(e -> e instanceof EntityObject).map(e -> (EntityObject) e).collect(Collectors.toCollection(Vector::new));
	}
	
	/**
	 * An entity qualifies only if it has an IceCopyCutAspect and that aspect reports user copy-cut
	 * as enabled. Entities without the aspect are dropped.
	 */
	public static Vector<EntityObject> getSolutionSelectedCutableEntities(Solution assemblySolution) {
		Vector<EntityObject> cutableObjects = new Vector<>();
		for (EntityObject e : IEExpertUtilities.getSolutionSelectedEntities(assemblySolution)) {
			IceCopyCutAspect copyCutter = e.findAspect(IceCopyCutAspect.class);
			if (copyCutter != null && copyCutter.isUserCopyCutEnabled())
				cutableObjects.add(e);
		}
		return cutableObjects;
	}

	public static Solution getCutSolution() {
		return cutSolution;
	}

	/**
	 * Marks the source as cutting for the whole move, so it can tell during detachment that a cut
	 * is in progress. Once the destination is filled, the source's state is transferred to it.
	 */
	public static Solution cut(Solution solution, Solution cutSolution, Vector<EntityObject> solutionObjs, boolean snappersOnly, boolean move) {
		if (move) {
			solution.setCutting(true);
		}

		// The returned value is the destination that was passed in, because the core cut returns
		// its own first argument.
		cutSolution = cut(cutSolution, solutionObjs, snappersOnly, move);
		solution.transferStateTo(cutSolution);

		if (move) {
			solution.setCutting(false);
		}
		return cutSolution;
	}

	/**
	 * Core grouping loop. It clears the destination, filters the selection, then keeps taking the
	 * first remaining entity, gathers its connected group into neighbors and turns that group into
	 * one snap set in the destination. Every branch removes entities from selected, and the loop
	 * ends only when selected is empty.
	 */
	public static Solution cut(Solution assemblySolution, Vector<EntityObject> selected, boolean snappersOnly, boolean move) {
		assemblySolution.clearSolution();

		Vector<EntityObject> neighbors = null;
		neighbors = new Vector<EntityObject>();

		if (selected != null && selected.size() > 0) {
			if (!snappersOnly) {
				// The aspects drain the passed vector and return a new vector of the entities they
				// produced or accepted.
				selected = preProcessSelectEntities(selected, assemblySolution, move);
			}
			else {
				selected = snappablesOnly(selected);
			}

			// Each pass handles one connected group, seeded by the first entity still pending.
			while (selected.size() > 0) {
				EntityObject edge = selected.firstElement();
				// The type tests run in this order, so an entity that matches several types is
				// handled by the first matching branch.
				if (edge instanceof AbstractWallSet) {
					hackGetSnappedNeighbours(neighbors, (AbstractWallSet) edge, selected, move);
				}
				else if (edge instanceof BasicILine) {
					hackGetSnappedNeighbours(neighbors, (BasicILine) edge, selected, move);
				}
				else if (edge instanceof SnappableILine) {
					getSnappedNeighbors(neighbors, (SnappableILine) edge, selected, move);
				}
				else if (edge instanceof SnappableEntityInterface) {
					getSnappedNeighbors(neighbors, (SnappableEntityInterface) edge, selected, move);
				}
				else if (edge instanceof FloorSnapSet) {
					// floor snap sets are skipped
					selected.remove(edge);
				}

				// The group's first member decides which kind of snap set the group is rebuilt
				// under.
				addNeighborsToCutSolution(neighbors, assemblySolution, move);
				// Cleared so that the next group starts empty.
				neighbors.clear();
			}
		}

		// Every entity now in the destination tree has its provisory 3D drawing erased and its 3D
		// destroyed, so the clipboard content holds no live 3D rendering.
		for (IceEntity e : BreadthFirstIceEntityNodeIteration.iterable(assemblySolution)) {

			IceDraw3DProvisoryAspect drawer3DProvisory = e.findAspect(IceDraw3DProvisoryAspect.class);

			if (drawer3DProvisory != null) {
				drawer3DProvisory.erase();
			}

			if (e instanceof EntityObject) {
				((EntityObject) e).destroy3D();
			}

		}

		return assemblySolution;
	}

	/**
	 * Works on a shallow clone and iterates the original, so removing non-Snappable entries from
	 * the result never disturbs the iteration.
	 */
	public static Vector<EntityObject> snappablesOnly(Vector<EntityObject> selected) {
		Vector<EntityObject> result = (Vector<EntityObject>) selected.clone();
		Iterator<EntityObject> iter = selected.iterator();
		while (iter.hasNext()) {
			EntityObject obj = iter.next();
			if (!(obj instanceof Snappable)) {
				VectorUtilities.vectorRemove(result, obj);
			}
		}
		return result;
	}

	/**
	 * Rebuilds one group under a new snap set, using the snap set of the group's first member. A
	 * SnapSetEntity takes precedence over a GeneralSnapSet; if the first member has neither, the
	 * group adds nothing. What is moved or cloned for each member is its host, not the member
	 * itself. The intersections of snappable hosts other than FloorEdge are carried over as well.
	 */
	private static void addNeighborsToCutSolution(Vector<EntityObject> neighbors, Solution assemblySolution, boolean move) {
		if (neighbors.size() > 0) {
			EntityObject ilineObj = neighbors.get(0);
			SnapSetEntity snapSet = ilineObj.getSnapSet();
			GeneralSnapSet generalSnapSet = ilineObj.getGeneralSnapSet();

			// Add new snap set entity to cut solution
			if (snapSet != null) {
				// The old scale is copied onto the new set and later reused for both bounds calls,
				// so the new set and the shrunken old set keep the same scale.
				float oldSnapSetScale = snapSet.getScale();
				SnapSetEntity newSnapSet = null;
				newSnapSet = ilineObj.buildSnapSet(snapSet);
				newSnapSet.setScale(oldSnapSetScale);

				assemblySolution.addToTree(newSnapSet);

				Hostable target = null;
				Iterator<EntityObject> iter = neighbors.iterator();
				EntityObject neighbor = null;
				while (iter.hasNext()) {
					neighbor = iter.next();
					EntityObject nb = null;
					// The host must be an EntityObject, because both branches cast it to one.
					target = neighbor.getHost();
					if (move) {
						nb = (EntityObject) target;
						if (target instanceof SnappableEntityInterface && !(target instanceof FloorEdge)) {
							// cutIntersections finds the old factory through target.getSnapSet(),
							// so it runs before the host is cut from its tree.
							cutIntersections(move, (SnappableEntityInterface) target, newSnapSet.getIntersectionFactoryInterface());
						}
						nb.cutFromTree();
					}
					else {
						// Copy mode leaves the original host in place and adds a clone to the new
						// set.
						nb = (EntityObject) ((EntityObject) target).clone();
						if (target instanceof SnappableEntityInterface && !(target instanceof FloorEdge)) {
							cutIntersections(move, (SnappableEntityInterface) target, newSnapSet.getIntersectionFactoryInterface());
						}
					}
					newSnapSet.addToTree(nb);
				}
				
				// Called for its effect on the set; the returned children are not used. It is
				// followed by recomputing the bounds at the preserved scale.
				newSnapSet.getSnappableChildren();
				newSnapSet.setBounds(oldSnapSetScale);

				// When moving, the old set has lost members, so its children and bounds are
				// recomputed as well.
				if (move && snapSet != null) {
					snapSet.getSnappableChildren();
					snapSet.setBounds(oldSnapSetScale);
				}

			}
			else if (generalSnapSet != null) {
				float oldSnapSetScale = generalSnapSet.getScale();
				GeneralSnapSet newSnapSet = null;
				newSnapSet = ilineObj.buildSnapSet(generalSnapSet);
				newSnapSet.setScale(oldSnapSetScale);

				assemblySolution.addToTree(newSnapSet);

				Hostable target = null;
				Iterator<EntityObject> iter = neighbors.iterator();
				EntityObject neighbor = null;

				// Shared by every member of the group, so an intersection joining two moved
				// members is cut or copied only once.
				Vector<GeneralIntersectionInterface> cutIntersections = new Vector<>();

				while (iter.hasNext()) {
					neighbor = iter.next();
					EntityObject nb = null;
					target = neighbor.getHost();
					if (move) {
						nb = (EntityObject) target;
						if (target instanceof SnappableEntityInterface && !(target instanceof FloorEdge)) {
							cutIntersections(move, (SnappableEntityInterface) target, newSnapSet, cutIntersections);
						}
						nb.cutFromTree();
					}
					else {
						nb = (EntityObject) ((EntityObject) target).clone();
						if (target instanceof SnappableEntityInterface && !(target instanceof FloorEdge)) {
							cutIntersections(move, (SnappableEntityInterface) target, newSnapSet, cutIntersections);
						}
					}
					newSnapSet.addToTree(nb);
				}

				newSnapSet.getSnappableChildren();
				newSnapSet.setBounds(oldSnapSetScale);
				// The general set also gets setRealBounds after its scaled bounds are computed.
				newSnapSet.setRealBounds();

				if (move && generalSnapSet != null) {
					// The old general set is marked modified as well as recomputed, because
					// members were removed from it.
					generalSnapSet.setModified(true);
					generalSnapSet.getSnappableChildren();
					generalSnapSet.setBounds(oldSnapSetScale);
				}

			}
		}
	}

	/**
	 * Transfers the target's intersections from its old factory to the new one. When moving, each
	 * intersection is detached with its 2D children and triggers, takes its own copy of the
	 * attribute map and joins the new factory, and a cloned ghost stays behind in the old factory.
	 * When copying, only a clone goes across. Either way, a new intersection is added only if none
	 * already sits at its base point. For example, two moved walls that meet at one point produce
	 * a single intersection there in the new factory.
	 */
	private static void cutIntersections(boolean move, SnappableEntityInterface target, IntersectionFactoryInterface intersectionFactoryInterface) {

		IntersectionFactoryInterface oldIntersectionFactoryInterface = target.getSnapSet().getIntersectionFactoryInterface();
		Iterator iter = null;
		if (oldIntersectionFactoryInterface != null) {
			// The factory's result is cast to a Vector of intersections, so the factory must
			// return one.
			Vector<IntersectionInterface> v = (Vector<IntersectionInterface>) oldIntersectionFactoryInterface.getIntersectionsForEntity((EntityObject) target);
			for (IntersectionInterface intesect : v) {
				if (move) {
					((EntityObject) intesect).cutFromTreeIncludedChildren2D();
					((EntityObject) intesect).cutTriggers();
					((EntityObject) intesect).cloneAttributeHashMap();

					// Deduplicates by world-space base point, not by identity.
					if (intersectionFactoryInterface.getIntersectionAt(((EntityObject) intesect).getBasePointWorldSpace()) == null) {
						((EntityObject) intersectionFactoryInterface).addToTree((EntityObject) intesect);
					}

					// The ghost keeps an intersection at this point in the old factory after the
					// original has moved away.
					IntersectionInterface newGhost = (IntersectionInterface) ((EntityObject) intesect).clone();
					((EntityObject) oldIntersectionFactoryInterface).addToTree((EntityObject) newGhost);

					intesect.setEntitiesModified();
				}
				else {
					if (intersectionFactoryInterface.getIntersectionAt(((EntityObject) intesect).getBasePointWorldSpace()) == null) {
						((EntityObject) intersectionFactoryInterface).addToTree((EntityObject) ((EntityObject) intesect).clone());
					}
				}
			}
		}
	}

	/**
	 * Variant for general snap sets. It walks every intersection factory of the target's general
	 * snap set and lets each intersection decide through cutOrCopy what moving or copying means
	 * for it. The shared cutIntersections list, checked with contains, makes sure each
	 * intersection is handled once per group.
	 */
	private static void cutIntersections(boolean move, SnappableEntityInterface target, GeneralSnapSet set, Vector<GeneralIntersectionInterface> cutIntersections) {
		Collection<net.dalmedex.icecore.basemodule.interfaces.IntersectionFactoryInterface> intersectionFactoryInterfaces = ((EntityObject) target).getGeneralSnapSet().getGeneralIntersectionFactoryInterfaces();
		if (intersectionFactoryInterfaces != null) {
			for (net.dalmedex.icecore.basemodule.interfaces.IntersectionFactoryInterface interFactory : intersectionFactoryInterfaces) {
				Vector<GeneralIntersectionInterface> interList = interFactory.getIntersectionsForEntity((EntityObject) target);
				for (GeneralIntersectionInterface intersection : interList) {
					if (!cutIntersections.contains(intersection)) {
						intersection.cutOrCopy(set, move);
						cutIntersections.add(intersection);
					}
				}
			}
		}
	}

	/**
	 * Depth-first walk over snap links that pulls every selected, still-pending connected entity
	 * into the group. obj leaves the pending list and joins the group once. Without world snap
	 * data it contributes only itself.
	 */
	private static void getSnappedNeighbors(Vector neighbors, SnappableEntityInterface obj, Vector moveable, boolean move) {
		SnappingEntity nullSnapEntity = null;
		SnappableEntityInterface nullTarget = null;

		moveable.remove(obj);
		if (!VectorUtilities.vectorContains(neighbors, obj)) {
			neighbors.add(obj);
		}
		if (move) {
			((EntityObject) obj).setModified(true);
		}

		if (obj.getWorldSnapData() == null) {
			return;
		}

		ArrayList<SnappingEntity> list = obj.getWorldSnapData().getWorldSnappingEdges();

		SnappingEntity snapPoint;

		for (SnappingEntity snappingEntity : list) {
			snapPoint = snappingEntity;
			if (snapPoint instanceof BeamSnapPoint) {
				// A beam snap point can hold several targets. The walk iterates over a clone
				// because processSingleTarget may remove targets from this set.
				for (SnappingEntity subSnapPoint : (Set<SnappingEntity>) ((BeamSnapPoint) snapPoint).getSnappingTargetsVector().clone()) {
					processSingleTarget(neighbors, moveable, snapPoint, subSnapPoint, move);
				}
			}
			else {
				SnappingEntity snap = snapPoint.getSnappingTarget();
				processSingleTarget(neighbors, moveable, snapPoint, snap, move);
			}
		}
	}

	/**
	 * Handles one link between snapPoint and snap. If the owner at the far end is selected and
	 * still pending, the walk recurses and the owner joins the group. If it is selected but
	 * already taken, nothing happens. If it is unselected and this is a move, the link is broken
	 * on both sides so the moved group no longer snaps to what stays. Copies never break links.
	 * The owner must implement SnappableEntityInterface for the cast.
	 */
	private static void processSingleTarget(Vector neighbors, Vector moveable, SnappingEntity snapPoint, SnappingEntity snap, boolean move) {
		SnappableEntityInterface nullTarget;
		if (snap != null) {
			nullTarget = (SnappableEntityInterface) snap.getOwner();
			if (nullTarget instanceof SnappableILine) {
				// A SnappableILine owner is marked modified whenever a move reaches it, whether or
				// not it is selected.
				if (move) {
					((EntityObject) nullTarget).setModified(true);
				}
				SnappableILine target = (SnappableILine) nullTarget;
				if (((TransformableEntity) target).isSelected()) {
					// The pending-list check stops the recursion from going round a cycle such as
					// A to B and back to A, because every visited entity has already been removed
					// from moveable.
					if (VectorUtilities.vectorContains(moveable, target)) {
						getSnappedNeighbors(neighbors, (SnappableEntityInterface) target, moveable, move);
					}
				}
				else if (move) {
					snapPoint.setFree(true);
					snap.setFree(true);

					// Two beam points hold sets of targets, so each drops the other from its set.
					// Otherwise single target pointers are cleared.
					if (snapPoint instanceof BeamSnapPoint && snap instanceof BeamSnapPoint) {
						((BeamSnapPoint) snapPoint).removeTarget(snap);
						((BeamSnapPoint) snap).removeTarget(snapPoint);
					}
					else {
						snapPoint.setSnappingTarget(null);
						snap.setSnappingTarget(null);
					}
				}
			}
			else {
				if (nullTarget.isSelected()) {
					if (VectorUtilities.vectorContains(moveable, nullTarget)) {
						getSnappedNeighbors(neighbors, nullTarget, moveable, move);
					}
				}
				else if (move) {
					snapPoint.setFree(true);
					snapPoint.setSnappingTarget(null);
					snap.setFree(true);
					snap.setSnappingTarget(null);
					((EntityObject) nullTarget).setModified(true);
				}
			}
		}
	}

	/**
	 * Drains selected from the front and lets each entity's IceCopyCutAspect cut or copy it. The
	 * aspect receives the remaining list and the output list, so it may also consume further
	 * pending entities and append results. Entities without the aspect are dropped. Returns the
	 * output list, not the input.
	 */
	private static Vector<EntityObject> preProcessSelectEntities(Vector<EntityObject> selected, Solution assemblySolution, boolean move) {

		IceCopyCutAspect copyCutter = null;
		EntityObject currentEntity = null;

		Vector<EntityObject> processedSelectedEntities = new Vector<EntityObject>();

		// The snapshot is needed because selected shrinks as the loop runs, and the parent-path
		// test must see the full original selection.
		Vector<EntityObject> originalEntities = (Vector<EntityObject>) selected.clone();

		while (selected.size() != 0) {
			currentEntity = selected.get(0);
			selected.remove(0);

			// skip entities whose parent path is already part of the selection
			if (currentEntity.entityPathContains(currentEntity.getParentEntity(), originalEntities)) {
				continue;
			}

			copyCutter = currentEntity.findAspect(IceCopyCutAspect.class);

			if (copyCutter != null) {
				if (move) {
					copyCutter.cut(selected, processedSelectedEntities, assemblySolution);
				}
				else {
					copyCutter.copy(selected, processedSelectedEntities, assemblySolution);
				}
			}
		}

		return processedSelectedEntities;
	}

	/**
	 * Line variant of the walk. It marks SnapLine intersections modified the first time the line
	 * joins the group, follows both snap points and edges, and then clears all of the line's snap
	 * links through updateSnapGraph. updateSnapGraph runs whether the operation is a move or a
	 * copy.
	 */
	private static void getSnappedNeighbors(Vector neighbors, SnappableILine obj, Vector moveable, boolean move) {
		Object nullSnapEntity = null;
		Object nullTarget = null;
		SnappingEntity snap = null;

		moveable.remove(obj);
		if (!VectorUtilities.vectorContains(neighbors, obj)) {
			neighbors.add(obj);
			if (obj instanceof SnapLine) {
				((SnapLine) obj).setSnapLineIntersectionsModified();
			}
		}
		if (move) {
			((EntityObject) obj).setModified(true);
		}

		Iterator iter;
		Vector<SnappingEntity> v = obj.getWorldSnapPointsAndEdges();
		iter = v.iterator();
		SnappingEntity vSnappingEntity = null;
		while (iter.hasNext()) {
			vSnappingEntity = (SnappingEntity) iter.next();
			if (vSnappingEntity instanceof BeamSnapPoint) {
				for (SnappingEntity subSnapPoint : (Set<SnappingEntity>) ((BeamSnapPoint) vSnappingEntity).getSnappingTargetsVector().clone()) {
					processSingleTarget(neighbors, moveable, vSnappingEntity, subSnapPoint, move);
				}
			}
			else {
				snap = vSnappingEntity.getSnappingTarget();
				processSingleTarget(neighbors, moveable, vSnappingEntity, snap, move);
			}
		}
		updateSnapGraph(obj);
	}

	/**
	 * Unlinks every snap point and edge of obj from the shared snap graph in both directions. A
	 * multi-target ILineSnapPoint or SnappingEdge removes itself from each target's set, or frees
	 * a single-target partner, and then clears its own set. A plain point frees its partner,
	 * clears the partner's pointer, and then frees itself.
	 */
	private static void updateSnapGraph(SnappableILine obj) {
		Vector<SnappingEntity> v = obj.getWorldSnapPointsAndEdges();
		Iterator iter = v.iterator();
		SnappingEntity vSnappingEntity = null;
		while (iter.hasNext()) {
			vSnappingEntity = (SnappingEntity) iter.next();
			if (vSnappingEntity instanceof ILineSnapPoint) {

				//Remove edge points from this object, from other objects graph:
				for (SnappingEntity sp : (Set<SnappingEntity>) ((ILineSnapPoint) vSnappingEntity).getSnappingTargetsVector().clone()) {
					// Targets owned by a SnapLine keep their reference to this point, even though
					// this point's own target set is cleared below.
					if (sp.getOwner() instanceof SnapLine) {
						continue;
					}
					if (sp instanceof ILineSnapPoint) {
						((ILineSnapPoint) sp).getSnappingTargetsVector().remove(vSnappingEntity);
					}
					else if (sp instanceof SnappingEdge) {
						((SnappingEdge) sp).getSnappingTargetsVector().remove(vSnappingEntity);
					}
					else {
						sp.setFree(true);
						sp.setSnappingTarget(null);
					}
				}

				//Remove edge points from this object:
				((ILineSnapPoint) vSnappingEntity).getSnappingTargetsVector().clear();

			}
			else if (vSnappingEntity instanceof SnappingEdge) {

				//Remove edge from this object, from other objects snap points:
				for (SnappingEntity sp : ((SnappingEdge) vSnappingEntity).getSnappingTargetsVector()) {
					if (sp instanceof ILineSnapPoint) {
						((ILineSnapPoint) sp).getSnappingTargetsVector().remove(vSnappingEntity);
					}
					else if (sp instanceof SnappingEdge) {
						((SnappingEdge) sp).getSnappingTargetsVector().remove(vSnappingEntity);
					}
					else {
						sp.setFree(true);
						sp.setSnappingTarget(null);
					}
				}

				//Remove snap points from this object:
				((SnappingEdge) vSnappingEntity).getSnappingTargetsVector().clear();

			}
			else {
				// When the partner is a multi-target ILineSnapPoint, this point is also removed
				// from that partner's set before the partner is freed.
				if (vSnappingEntity.getSnappingTarget() != null) {

					//Remove point from this object, point from other objects edge:
					if (vSnappingEntity.getSnappingTarget() instanceof ILineSnapPoint) {
						((ILineSnapPoint) vSnappingEntity.getSnappingTarget()).getSnappingTargetsVector().remove(vSnappingEntity);
					}

					//Remove this object from others pointer:
					vSnappingEntity.getSnappingTarget().setFree(true);
					vSnappingEntity.getSnappingTarget().setSnappingTarget(null);
				}
				//Set this objects points:
				vSnappingEntity.setSnappingTarget(null);
				vSnappingEntity.setFree(true);
			}
		}
	}

	// Collects the walls connected to the given wall through shared intersections,
	// repeating until no more walls are added.
	private static void hackGetSnappedNeighbours(Vector<EntityObject> moved, AbstractWallSet o, Vector<EntityObject> toBeMoved, boolean move) {
		// Worked example: after A is removed, pending is [B, C]. B shares an intersection with A,
		// and C shares one only with B. Pass 1 scans backwards: C does not match the group {A} and
		// stays; B matches and joins. The size goes from 2 to 1, so a second pass adds C, and a
		// third pass sees no change and stops.
		moved.add(o);
		updateSnapGraph(o);
		toBeMoved.remove(o);
		Object nullSnapEntity = null;
		Object nullTarget = null;
		SnappingEntity snap = null;

		int size = 0, prevSize = 0;

		size = toBeMoved.size();
		while (true) {
			SnapSetEntity snapSet = null;

			prevSize = size;

			// The backward scan means removing the entry at i never shifts entries at lower
			// indices that are still to be visited. Entities that are not walls stay pending for
			// later outer-loop passes.
			for (int i = toBeMoved.size() - 1; i >= 0; i--) {
				EntityObject obj = toBeMoved.get(i);

				if (obj instanceof AbstractWallSet) {
					AbstractWallSet wall = (AbstractWallSet) obj;
					updateSnapGraph(wall);

					Vector<AbstractIntersection> intersectionsWall = wall.getWallSnapSet().getIntersectionFactory().getIntersectionsForWall(wall);
					// Recomputed for every candidate, so a wall added earlier in the same pass
					// already counts as part of the group.
					Vector<AbstractIntersection> intersectionsMoved = getAllIntersections(moved);
					boolean containsToBeMoved = false;
					for (AbstractIntersection iw : intersectionsWall) {
						if (intersectionsMoved.contains(iw)) {
							containsToBeMoved = true;
							break;
						}
					}
					if (containsToBeMoved) {
						moved.add(obj);
						toBeMoved.remove(obj);
					}
				}
			}

			size = toBeMoved.size();

			if (prevSize == size) {
				break;
			}
		}
	}

	// Collects the lines connected to the given line through shared intersections,
	// repeating until no more lines are added.
	private static void hackGetSnappedNeighbours(Vector moved, BasicILine o, Vector toBeMoved, boolean move) {
		// Same fixpoint as the wall variant, but intersections are gathered from every general
		// intersection factory of each line's general snap set. updateSnapGraph strips the links
		// of every pending line scanned in each pass, including lines that do not join.
		moved.add(o);
		updateSnapGraph(o);
		toBeMoved.remove(o);
		Object nullSnapEntity = null;
		Object nullTarget = null;
		SnappingEntity snap = null;

		int size = 0, prevSize = 0;

		size = toBeMoved.size();
		while (true) {
			SnapSetEntity snapSet = null;

			prevSize = size;

			for (int i = toBeMoved.size() - 1; i >= 0; i--) {
				EntityObject obj = (EntityObject) toBeMoved.get(i);

				if (obj instanceof BasicILine) {
					BasicILine wall = (BasicILine) obj;
					updateSnapGraph(wall);

					Collection<net.dalmedex.icecore.basemodule.interfaces.IntersectionFactoryInterface> intersectionFactoryInterfaces = wall.getGeneralSnapSet().getGeneralIntersectionFactoryInterfaces();
					if (intersectionFactoryInterfaces != null) {
						for (net.dalmedex.icecore.basemodule.interfaces.IntersectionFactoryInterface interFactory : intersectionFactoryInterfaces) {
							Vector<BasicIntersection> intersectionsWall = (Vector<BasicIntersection>) interFactory.getIntersectionsForEntity(wall);
							Vector<BasicIntersection> intersectionsMoved = getAllIntersectionsForBasicILine(moved);
							for (BasicIntersection iw : intersectionsWall) {
								if (intersectionsMoved.contains(iw)) {
									moved.add(obj);
									toBeMoved.remove(obj);
									break;
								}
							}
						}
					}
				}
			}

			size = toBeMoved.size();

			if (prevSize == size) {
				break;
			}
		}
	}

	/**
	 * Collects the intersections of every group member that is a SnappableILine, taken from its
	 * wall snap set's factory. Other members contribute nothing.
	 */
	private static Vector<AbstractIntersection> getAllIntersections(Vector<EntityObject> toBeMoved) {

		Vector<AbstractIntersection> result = new Vector<AbstractIntersection>();
		Object o = null;
		for (EntityObject sn : toBeMoved) {

			if (sn instanceof SnappableILine) {
				result.addAll(sn.getWallSnapSet().getIntersectionFactory().getIntersectionsForSnappableILine((SnappableILine) sn));
			}
		}
		return result;

	}

	/**
	 * General-factory counterpart: for each SnappableILine member, merges the intersections from
	 * all of its general intersection factories, skipping members whose factory collection is
	 * null.
	 */
	private static Vector<BasicIntersection> getAllIntersectionsForBasicILine(Vector<EntityObject> toBeMoved) {

		Vector<BasicIntersection> result = new Vector<BasicIntersection>();
		Object o = null;
		for (EntityObject sn : toBeMoved) {

			if (sn instanceof SnappableILine) {
				Collection<net.dalmedex.icecore.basemodule.interfaces.IntersectionFactoryInterface> intersectionFactoryInterfaces = sn.getGeneralSnapSet().getGeneralIntersectionFactoryInterfaces();
				if (intersectionFactoryInterfaces != null) {
					for (net.dalmedex.icecore.basemodule.interfaces.IntersectionFactoryInterface interFactory : intersectionFactoryInterfaces) {
						result.addAll(interFactory.getIntersectionsForSnappableILine((SnappableILine) sn));
					}
				}
			}
		}
		return result;

	}

	/**
	 * Picks the base point with the smallest x, breaking near-ties (within 0.001) toward the
	 * larger y. For example, with (1, 5) and (1.0005, 7) the second wins the tie; with (0, 0) and
	 * (2, 9) the first wins on x. Entities whose base point throws a NullPointerException or
	 * contains NaN are skipped. The result's z is forced to 0, and the origin is returned when no
	 * entity qualifies.
	 */
	public static Point3f getTopLeftCorner(Solution assemblySolution) {
		Point3f leftPoint = new Point3f(Float.MAX_VALUE, -Float.MAX_VALUE, 0);
		boolean isValid = false;
		Object obj = null;
		Iterator iter = assemblySolution.getBreadthFirstEnumerationIterator();
		Object traversed;
		while (iter.hasNext()) {
			traversed = iter.next();

			if (traversed instanceof EntityObject && ((EntityObject) traversed).contributeGeomCenter()) {
				Point3f pt = null;
				try {
					pt = new Point3f(((TransformableEntity) traversed).getBasePointWorldSpace());
				}
				catch (NullPointerException e) {
					continue;
				}
				if (Float.isNaN(pt.x) || Float.isNaN(pt.y) || Float.isNaN(pt.z))
					continue;

				if (MathUtilities.isSameFloat(pt.x, leftPoint.x, 0.001f)) {
					if (pt.y >= leftPoint.y) {
						leftPoint = pt;
						isValid = true;
					}
				}
				else if (pt.x <= leftPoint.x) {
					leftPoint = pt;
					isValid = true;
				}
			}
		}
		leftPoint.z = 0;
		if (isValid) return leftPoint;
		else
			return new Point3f();
	}

	/**
	 * Averages the world geometric centers of contributing entities. z is averaged only if every
	 * contributor contributes z; otherwise it is 0. For example, centers (0,0,2) and (4,2,4) give
	 * (2,1,3), or (2,1,0) if either one opts out of z. With no contributors the origin is
	 * returned.
	 */
	public static Point3f getGeometricSolutionCenter(Solution assemblySolution) {
		Point3f result = new Point3f();
		float avgX = 0, avgY = 0, avgZ = 0;
		int numberPoints = 0;
		boolean contributeZ = true;
		IceEntity traversed;
		Iterator iter = assemblySolution.getBreadthFirstEnumerationIterator();
		while (iter.hasNext()) {
			traversed = (IceEntity) iter.next();

			if (traversed instanceof EntityObject) {
				EntityObject ent = (EntityObject) traversed;
				if (ent.contributeGeomCenter()) {
					Point3f pt = ((TransformableEntity) ent).getGeometricCenterPointWorld();

					if (!Float.isNaN(pt.x) && !Float.isNaN(pt.y) && !Float.isNaN(pt.z)) {
						avgX += pt.x;
						avgY += pt.y;
						if (ent.contributeGeomCenterZ()) avgZ += pt.z;
						else
							contributeZ = false;
						numberPoints++;
					}
				}
			}
		}
		if (!contributeZ) avgZ = 0;
		if (numberPoints > 0) result = new Point3f(avgX / numberPoints, avgY / numberPoints, avgZ / numberPoints);
		return result;
	}

	/**
	 * Moves without inherited z.
	 */
	public static void moveSolution(Solution assemblySolution, Point3f moveVector) {
		moveSolution(assemblySolution, moveVector, false);
	}

	/**
	 * Passes the vector components and the hasInheritedZ flag straight to the solution's
	 * translation.
	 */
	public static void moveSolution(Solution assemblySolution, Point3f moveVector, boolean hasInheritedZ) {
		assemblySolution.translateBasePoint(moveVector.x, moveVector.y, moveVector.z, hasInheritedZ);
	}

	/**
	 * The angle is in radians and the rotation turns about pivotPoint.
	 */
	public static void rotateSolution(Solution assemblySolution, Point3f pivotPoint, float rotationalAngleInRadians) {
		assemblySolution.changeRotation(rotationalAngleInRadians, pivotPoint);
	}

	/**
	 * Animates a progress bar without a known total. Every 100 ms the value advances by 15 modulo
	 * 100 (0, 15, …, 90, 5, 20, …) until setStop(true) is called. It then waits 500 ms and hides
	 * the bar.
	 */
	private static class ProgressRunnable implements Runnable {

		private JProgressBar progressBar = null;
		/**
		 * The animation loop checks this flag before each step.
		 */
		private boolean stop;

		public ProgressRunnable(JProgressBar progressBar, boolean stop) {
			this.progressBar = progressBar;
		}

		public void setStop(boolean s) {
			stop = s;
		}

		public void run() {

			progressBar.paint(progressBar.getGraphics());
			progressBar.setVisible(true);

			int progress = 0;
			progressBar.setMaximum(100);
			progressBar.setValue(0);
			progressBar.setStringPainted(false);

			while (!stop) {
				try {
					Thread.sleep(100);
					progressBar.setValue(progress % 100);
					progress = progress + 15;
					progressBar.paint(progressBar.getGraphics());
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(500);
			}
			catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			progressBar.setVisible(false);
			progressBar.setStringPainted(false);
			progressBar.setMaximum(0);

		}
	}

	/**
	 * Recomputes the enabled state of the actions. One of three branches runs, for several, one or
	 * no selected entities; shared checks that follow can override them; plugins get the last
	 * word. Pin and pre-existing actions are only ever enabled in the non-empty branches and
	 * disabled only in the empty branch.
	 */
	public static void setActionsEnable(final IceBoxMainPanel iceMainPanel, final Solution mainSolution, final boolean pasteAvailable) {

		// Off the event thread the same call is queued onto it and the caller returns at once,
		// before any action state has changed. All Swing updates therefore happen on the event
		// thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setActionsEnable(iceMainPanel, mainSolution, pasteAvailable);
				}
			});
			return;
		}

		// Disabled by default and re-enabled only when a single selected entity is an
		// OptionOverrideEntity.
		Menus.getInstance().optionOverride.getIceBoxMainPanelAction(iceMainPanel).setEnabled(false);
		// Cut and copy are enabled if any one selected entity allows user copy-cut, even when
		// others do not.
		final boolean enableCutCopy = isUserCopyCutEnabled(mainSolution);
		Menus.getInstance().cut.getIceBoxMainPanelAction(iceMainPanel).setEnabled(enableCutCopy);
		Menus.getInstance().copy.getIceBoxMainPanelAction(iceMainPanel).setEnabled(enableCutCopy);
		if (mainSolution.getSelectedEntities().size() > 1) {

			Menus.getInstance().delete.getIceBoxMainPanelAction(iceMainPanel).setEnabled(true);
			IceBoxMainPanel.eraseAction.setEnabled(true);
			iceMainPanel.rotateAction.setEnabled(true);
			Menus.getInstance().propertiesV1.getIceBoxMainPanelAction(iceMainPanel).setEnabled(true);
			Menus.getInstance().propertiesV2.getIceBoxMainPanelAction(iceMainPanel).setEnabled(true);
			Menus.getInstance().propertiesV3.getIceBoxMainPanelAction(iceMainPanel).setEnabled(true);
			Menus.getInstance().finishEditorV2.getIceBoxMainPanelAction(iceMainPanel).setEnabled(true);
			Menus.getInstance().finishEditorV3.getIceBoxMainPanelAction(iceMainPanel).setEnabled(true);
			Menus.getInstance().infoAction.getIceBoxMainPanelAction(iceMainPanel).setEnabled(true);

			int elevations = 0;
			int planDetails = 0;
			Iterator selectedEntities = mainSolution.getSelectedEntityIterator();
			while (selectedEntities.hasNext()) {
				Object selectedObject = selectedEntities.next();

				if (selectedObject instanceof ElevationPaintable) {
					++elevations;
				}
				if (selectedObject instanceof PlanDetailPaintable) {
					++planDetails;
				}

				if (selectedObject instanceof Pinnable) {
					Menus.getInstance().removePin.getIceBoxMainPanelAction(iceMainPanel).setEnabled(true);
					Menus.getInstance().addPin.getIceBoxMainPanelAction(iceMainPanel).setEnabled(true);
				}
				if (selectedObject instanceof PreExistable) {
					Menus.getInstance().setPreviouslyExistingTrue.getIceBoxMainPanelAction(iceMainPanel).setEnabled(true);
				}

			}

			// With several entities selected, offset is offered only when exactly one of them is
			// ElevationPaintable. The offsetable check further down can still turn it on.
			if (elevations == 1) {
				Menus.offsetAction.setEnabled(true, mainSolution);
				iceMainPanel.offsetAction.setEnabled(true);
			}
			else {
				Menus.offsetAction.setEnabled(false, mainSolution);
				iceMainPanel.offsetAction.setEnabled(false);
			}

			if (PlanDetailUtility.getValidEntityForDetailPlan(mainSolution) != null && planDetails == 1) {
				iceMainPanel.planDetailAction.setEnabled(true);
			}
			else {
				iceMainPanel.planDetailAction.setEnabled(false);
			}

			iceMainPanel.typicalSolutionAction.setEnabled(true);
			iceMainPanel.zoomToIn3D.setEnabled(true);
		}
		else if (mainSolution.getSelectedEntityCount() == 1) {

			Object selected = mainSolution.getFirstSelected();
			IceBoxMainPanel.eraseAction.setEnabled(true);
			Menus.getInstance().delete.getIceBoxMainPanelAction(iceMainPanel).setEnabled(true);
			iceMainPanel.rotateAction.setEnabled(true);
			Menus.getInstance().propertiesV1.getIceBoxMainPanelAction(iceMainPanel).setEnabled(true);
			Menus.getInstance().propertiesV2.getIceBoxMainPanelAction(iceMainPanel).setEnabled(true);
			Menus.getInstance().propertiesV3.getIceBoxMainPanelAction(iceMainPanel).setEnabled(true);
			Menus.getInstance().finishEditorV2.getIceBoxMainPanelAction(iceMainPanel).setEnabled(true);
			Menus.getInstance().finishEditorV3.getIceBoxMainPanelAction(iceMainPanel).setEnabled(true);
			Menus.getInstance().infoAction.getIceBoxMainPanelAction(iceMainPanel).setEnabled(true);
			iceMainPanel.typicalSolutionAction.setEnabled(true);
			// For a single selection, offset follows ILinePaintable, except for circles.
			if (selected instanceof ILinePaintable && !(selected instanceof CircleEntity)) {
				Menus.offsetAction.setEnabled(true, mainSolution);
				iceMainPanel.offsetAction.setEnabled(true);
			}
			else {
				Menus.offsetAction.setEnabled(false, mainSolution);
				iceMainPanel.offsetAction.setEnabled(false);
			}
			Iterator selectedEntities = mainSolution.getSelectedEntityIterator();
			while (selectedEntities.hasNext()) {
				Object selectedObject = selectedEntities.next();

				if (selectedObject instanceof Pinnable) {
					Menus.getInstance().removePin.getIceBoxMainPanelAction(iceMainPanel).setEnabled(true);
					Menus.getInstance().addPin.getIceBoxMainPanelAction(iceMainPanel).setEnabled(true);
				}
				if (selectedObject instanceof PreExistable) {
					Menus.getInstance().setPreviouslyExistingTrue.getIceBoxMainPanelAction(iceMainPanel).setEnabled(true);
				}
				if (selectedObject instanceof OptionOverrideEntity) {
					Menus.getInstance().optionOverride.getIceBoxMainPanelAction(iceMainPanel).setEnabled(true);
				}

			}
			iceMainPanel.zoomToIn3D.setEnabled(true);
		}

		else {
			// With an empty selection, erase stays enabled while the selection-based actions are
			// turned off.
			IceBoxMainPanel.eraseAction.setEnabled(true);
			Menus.getInstance().delete.getIceBoxMainPanelAction(iceMainPanel).setEnabled(false);
			iceMainPanel.rotateAction.setEnabled(false);
			Menus.getInstance().propertiesV1.getIceBoxMainPanelAction(iceMainPanel).setEnabled(false);
			Menus.getInstance().propertiesV2.getIceBoxMainPanelAction(iceMainPanel).setEnabled(false);
			Menus.getInstance().propertiesV3.getIceBoxMainPanelAction(iceMainPanel).setEnabled(false);
			Menus.getInstance().finishEditorV2.getIceBoxMainPanelAction(iceMainPanel).setEnabled(false);
			Menus.getInstance().finishEditorV3.getIceBoxMainPanelAction(iceMainPanel).setEnabled(false);
			Menus.getInstance().infoAction.getIceBoxMainPanelAction(iceMainPanel).setEnabled(false);
			iceMainPanel.offsetAction.setEnabled(false);
			iceMainPanel.typicalSolutionAction.setEnabled(false);
			Menus.getInstance().removePin.getIceBoxMainPanelAction(iceMainPanel).setEnabled(false);
			Menus.getInstance().addPin.getIceBoxMainPanelAction(iceMainPanel).setEnabled(false);
			Menus.getInstance().setPreviouslyExistingTrue.getIceBoxMainPanelAction(iceMainPanel).setEnabled(false);
			Menus.offsetAction.setEnabled(false, mainSolution);
			iceMainPanel.zoomToIn3D.setEnabled(false);
		}

		// Only enables, never disables, so any selection containing an offsetable entity gets
		// offset regardless of the branch above.
		if (IceOffsetAspect.containsOffsetable(mainSolution)) {
			Menus.offsetAction.setEnabled(true, mainSolution);
			iceMainPanel.offsetAction.setEnabled(true);
		}

		//Cluster Elevation
		final boolean legacyClusterElevationsEnabled = legacyClusterElevationsEnabled(mainSolution);
		// Cluster elevation is offered if either the legacy rule or the scripted elevation sets
		// allow it.
		final boolean scriptedElevationsEnabled = ClusterElevationPreCommand.areElevationSetsEnabled(mainSolution);
		final boolean enableClusterElevation = (legacyClusterElevationsEnabled || scriptedElevationsEnabled);
		final Collection<ElevationPaintable> selectedElevationPaintables = ElevationUtility.getSelectedElevationPaintables(mainSolution);
		final Collection<ElevationPaintable> selectedMultipleElevationPaintables = ElevationUtility.getSelectedMultipleElevationPaintables(mainSolution);
		Menus.getInstance().multipleElevationAction.setEnabled(selectedMultipleElevationPaintables.size() > 0, mainSolution);
		Menus.getInstance().clusterElevationAction.setEnabled(enableClusterElevation, mainSolution);

		//IntersectionDetails
		Menus.getInstance().multipleIntersectionDetailsActionArrayDuplicates.setEnabled(mainSolution.getSelectedEntitiesByClass(AbstractIntersection.class, true).size() > 0, mainSolution);
		Menus.getInstance().recreateDuplicateIntersectionDetailsActionArrayDuplicates.setEnabled(RecreateIntersectionDetailsCommand.getDuplicateIntersectionDetails(mainSolution) != null, mainSolution);
		Menus.getInstance().recreateSelectedIntersectionDetailsActionHideDuplicates.setEnabled(RecreateIntersectionDetailsCommand.getSelectedIntersectionDetails(mainSolution) != null, mainSolution);
		Menus.getInstance().recreateSelectedIntersectionDetailsActionArrayDuplicates.setEnabled(RecreateIntersectionDetailsCommand.getSelectedIntersectionDetails(mainSolution) != null, mainSolution);

		//Other
		Menus.getInstance().resolveSelected.setEnabled(mainSolution.getSelectedEntityCount() > 0, mainSolution);
		Menus.noRecentFilesAction.setEnabled(false, mainSolution);
		Menus.moveAction.setEnabled(mainSolution.getSelectedEntityCount() > 0, mainSolution);
		Menus.rotateAction.setEnabled(mainSolution.getSelectedEntityCount() > 0, mainSolution);
		// Swapping catalog parts needs all selected catalog parts that have a sort key to share
		// that key.
		Menus.getInstance().swapCatalogPartAction.setEnabled(getCommonSortKeyFromCatalogParts(mainSolution) != null, mainSolution);

		Menus.getInstance().addElevation.setEnabled(selectedElevationPaintables.size() == 1, mainSolution);
		final Collection<PlanDetailPaintable> selectedPlanDetailPaintables = PlanDetailUtility.getSelectedPlanDetailPaintables(mainSolution);
		Menus.getInstance().addPlanDetail.setEnabled(selectedPlanDetailPaintables.size() == 1, mainSolution);

		// InstaWall needs at least one selected line; centerWall needs at least two.
		Menus.getInstance().instaWall.setEnabled(mainSolution.getSelectedLineCount() > 0, mainSolution);
		Menus.getInstance().centerWall.setEnabled(mainSolution.getSelectedLineCount() > 1, mainSolution);
		Menus.getInstance().iceExplodeBlock.setEnabled(mainSolution.getSelectedExplodableDXFsCount() > 0, mainSolution);
		Menus.getInstance().drawSelectionAreaAction.setEnabled(mainSolution.getSolutionSetting().isShowSelectionAreas(), mainSolution);

		//Flip:
		boolean containsFlippableSelection = false;
		// Unlike isFlippableSelected, this check counts elevation entities too.
		for (Selectable sel : mainSolution.getSelectedEntities()) {
			if (sel instanceof Flippable) {
				containsFlippableSelection = true;
				break;
			}
		}
		Menus.getInstance().switchSidesAction.setEnabled(containsFlippableSelection, mainSolution);
		int elevations = 0;
		int planDetails = 0;
		int numberSelected = 0;
		int numberOfSplitableSelectedHorizontally = 0;
		int numberOfSplitableSelectedVertically = 0;

		// A second pass counts the selection kinds that the remaining actions depend on.
		Iterator selectedEntities = mainSolution.getSelectedEntityIterator();

		while (selectedEntities.hasNext()) {
			Object selected = selectedEntities.next();

			if (selected instanceof ElevationPaintable) {
				++elevations;
			}
			if (selected instanceof PlanDetailPaintable) {
				++planDetails;
			}
			if (selected instanceof AutoDimensionable) {
				++numberSelected;
			}
			if (horizontallySplitable(selected)) {
				++numberOfSplitableSelectedHorizontally;
			}
			if (verticallySplitable(selected)) {
				++numberOfSplitableSelectedVertically;
			}
		}
		// Needs a valid create-elevation state and exactly one selected ElevationPaintable as
		// reported by ElevationUtility.
		if (mainSolution.isCreateElevValid() && selectedElevationPaintables.size() == 1) {
			iceMainPanel.elevationAction.setEnabled(true);
		}
		else {
			iceMainPanel.elevationAction.setEnabled(false);
		}

		if (PlanDetailUtility.getValidEntityForDetailPlan(mainSolution) != null && planDetails == 1) {
			iceMainPanel.planDetailAction.setEnabled(true);
		}
		else {
			iceMainPanel.planDetailAction.setEnabled(false);
		}

		if (numberSelected > 0) {
			iceMainPanel.autoDimensionAction.setEnabled(true);
		}
		else {
			iceMainPanel.autoDimensionAction.setEnabled(false);
		}

		if (numberOfSplitableSelectedHorizontally > 0) {
			iceMainPanel.horizontalSplitAction.setEnabled(true);
		}
		else {
			iceMainPanel.horizontalSplitAction.setEnabled(false);
		}

		if (numberOfSplitableSelectedVertically > 0) {
			iceMainPanel.verticalSplitAction.setEnabled(true);
		}
		else {
			iceMainPanel.verticalSplitAction.setEnabled(false);
		}

		if (pasteAvailable) {
			Menus.getInstance().paste.getIceBoxMainPanelAction(iceMainPanel).setEnabled(true);
		}
		else {
			Menus.getInstance().paste.getIceBoxMainPanelAction(iceMainPanel).setEnabled(false);
		}

		boolean hasDXF = mainSolution.getSelectedEntitiesByClass(DXFEntity.class, true).size() >= 1;
		Menus.getInstance().instaBlockDxf.setEnabled(hasDXF, mainSolution);

		// Let the plugins activate/deactivate their actions as needed
		for (IceMenuActivationAdapter adapter : PluginManager.getMenusActivationCustomizer().getIceMenuAdapters()) {
			// Plugins run last, so they can override any state set above.
			adapter.setEnableActions(mainSolution);
		}
	}

	/**
	 * A null selection list gives false; otherwise one entity whose aspect allows user copy-cut is
	 * enough.
	 */
	private static boolean isUserCopyCutEnabled(final Solution mainSolution) {
		boolean enableCopy = false;
		final List<IceEntity> selected = mainSolution.getSelectedIceEntities();
		if (selected != null) {
			for (IceEntity entity : selected) {
				IceCopyCutAspect aspect = entity.findAspect(IceCopyCutAspect.class);
				if (aspect != null && aspect.isUserCopyCutEnabled()) {
					enableCopy = true;
					break;
				}
			}
		}
		return enableCopy;
	}

	/**
	 * Checked only when the application's displayGenericDataCenter() flag is on. Then one selected
	 * EntityObject valid for cluster elevation is enough.
	 */
	private static boolean legacyClusterElevationsEnabled(Solution mainSolution) {
		boolean generalClusterElevation = false;

		if (IceBoxApp.displayGenericDataCenter()) {

			final List<EntityObject> selectedEntitiesByClass = mainSolution.getSelectedEntitiesByClass(EntityObject.class, true);
			for (final EntityObject selEntityObj : selectedEntitiesByClass) {
				if (selEntityObj.isValidForClusterElevation()) {
					generalClusterElevation = true;
					break;
				}
			}
		}
		return generalClusterElevation;
	}

	/**
	 * Rule: the entity must be Splitable and report horizontal splitting, and must be neither a
	 * GenericTile nor a frame-structure host acting as a frame solver.
	 */
	public static boolean horizontallySplitable(Object selected) {
		return (selected instanceof Splitable && ((Splitable) selected).isHorizontallySplitable() && !(selected instanceof GenericTile) && !(selected instanceof FrameStructureHostInterface && ((FrameStructureHostInterface) selected).isFrameSolver()));
	}

	/**
	 * Same exclusions as the horizontal rule, applied to vertical splitting.
	 */
	public static boolean verticallySplitable(Object selected) {
		return (selected instanceof Splitable && ((Splitable) selected).isVerticallySplitable() && !(selected instanceof GenericTile) && !(selected instanceof FrameStructureHostInterface && ((FrameStructureHostInterface) selected).isFrameSolver()));
	}

	/**
	 * True as soon as two selected TypeableEntity objects have equal current types by HashMap key
	 * equality. For example, types T1, T2, T1 return true at the third entity. Entities that are
	 * not typeable are ignored.
	 */
	public static boolean duplicateEntities(Solution solution) {

		boolean result = false;
		HashMap<Object, TypeableEntity> classes = new HashMap<Object, TypeableEntity>();
		Selectable selected = null;
		Iterator selectedEntities = solution.getSelectedEntities().iterator();
		while (selectedEntities.hasNext()) {

			selected = (Selectable) selectedEntities.next();

			if (selected instanceof TypeableEntity) {
				if (!classes.containsKey(((TypeableEntity) selected).getCurrentType())) {
					classes.put(((TypeableEntity) selected).getCurrentType(), (TypeableEntity) selected);
				}
				else {
					result = true;
					break;
				}
			}
		}
		return result;

	}

	/**
	 * Returns the newest paste solution, which sits at index 0.
	 */
	public static Solution getPasteSolution() {
		return getPasteSolution(0);
	}

	/**
	 * viewId is clamped to the last index, so with one stored solution viewId 3 reads index 0. An
	 * empty list gives null. A negative viewId makes Vector.get throw.
	 */
	public static Solution getPasteSolution(int viewId) {
		Solution paste = null;
		int count = IEExpertUtilities.pasteSolutions.size();
		if (viewId >= count) {
			viewId = count - 1;
		}

		if (count > 0) {
			paste = IEExpertUtilities.pasteSolutions.get(viewId);
		}
		return paste;
	}

	/**
	 * Only solutions with children are stored. The newest goes to index 0, and the oldest is
	 * dropped once the capacity is exceeded, in which case false is returned. Ids are then
	 * renumbered from 0. With capacity 1, the first insert returns true and later inserts return
	 * false. An empty solution returns false and leaves the list unchanged.
	 */
	public static boolean insertPasteSolution(Solution pasteSolution) {
		if (pasteSolution.getChildCount() > 0) {
			boolean oldReturnValue = true;
			pasteSolutions.insertElementAt(pasteSolution, 0);
			if (pasteSolutions.size() > NUMBER_PASTE_SOLUTION) {
				pasteSolutions.remove(NUMBER_PASTE_SOLUTION);
				oldReturnValue = false;
			}

			for (int i = 0; i < pasteSolutions.size(); i++) {
				pasteSolutions.get(i).setId("Paste Solution " + i);
			}
			return oldReturnValue;
		}

		return false;
	}

	/**
	 * Returns the live shared list, so any change made through it affects getPasteSolution.
	 */
	public static Vector<Solution> getPasteSolutions() {
		return pasteSolutions;
	}

	/**
	 * Every selected element must be an EntityObject, or the cast throws. For BasicILine entities,
	 * the snappable start and end intersections are hidden or shown along with the line, and the
	 * snap set's children are then refreshed.
	 */
	public static void setSnapHideSelected(Solution solution, boolean snapHide) {

	
		Iterator selectedEntities = solution.getSelectedEntityIterator();

		while (selectedEntities.hasNext()) {

			EntityObject selected = (EntityObject) selectedEntities.next();

			if (selected instanceof Snappable) {
				((Snappable) selected).setSnapHide(snapHide);

				if (selected instanceof BasicILine) {

					if (((BasicILine) selected).getStartIntersection() instanceof Snappable) {
						((Snappable) ((BasicILine) selected).getStartIntersection()).setSnapHide(snapHide);
					}
					if (((BasicILine) selected).getEndIntersection() instanceof Snappable) {
						((Snappable) ((BasicILine) selected).getEndIntersection()).setSnapHide(snapHide);
					}
				}
				SnapSetEntity snapSet = selected.getSnapSet();
				if (snapSet != null) {
					snapSet.getSnappableChildren();
				}
			}
		}
	}

	/**
	 * Acquires the read lock inside the try so that the finally block always releases it. Only the
	 * solution's direct children are un-hidden, not deeper descendants.
	 */
	public static void setSolutionSnapHide(Solution loadedSolution) {
		try {
			loadedSolution.getReadLock();
			for (IceEntity obj : loadedSolution.getAspect(IceNodeAspect.class).getChildren()) {
				if (obj instanceof Snappable) {
					((Snappable) obj).setSnapHide(false);
				}
			}
		}
		finally {
			loadedSolution.releaseReadLock();
		}
	}

	/**
	 * Same grouping as the shared cut, but into a freshly created solution, so cutSolution is
	 * untouched. The selection is cloned, which leaves the source's selection vector intact. The
	 * source is not marked as cutting and no state is transferred.
	 */
	public static Solution nonStaticSolutionReturnCut(Solution loadedSystemSolution, boolean snappersOnly, boolean move) {
		Solution assemblySolution = new Solution("Cut Solution", "Cut Solution", Solution.typeObjectByName("SolutionType"));

		Vector<EntityObject> neighbors = null;
		neighbors = new Vector<EntityObject>();

		if (loadedSystemSolution != null && loadedSystemSolution.getSelectedEntities().size() > 0) {
			Vector<EntityObject> selected = (Vector<EntityObject>) loadedSystemSolution.getSelectedEntities().clone();
			if (!snappersOnly) {
				selected = preProcessSelectEntities(selected, assemblySolution, move);
			}
			else {
				selected = snappablesOnly(selected);
			}

			while (selected.size() > 0) {
				EntityObject edge = selected.firstElement();
				if (edge instanceof AbstractWallSet) {
					hackGetSnappedNeighbours(neighbors, (AbstractWallSet) edge, selected, move);
				}
				else if (edge instanceof BasicILine) {
					hackGetSnappedNeighbours(neighbors, (BasicILine) edge, selected, move);
				}
				else if (edge instanceof SnappableILine) {
					getSnappedNeighbors(neighbors, (SnappableILine) edge, selected, move);
				}
				else if (edge instanceof SnappableEntityInterface) {
					getSnappedNeighbors(neighbors, (SnappableEntityInterface) edge, selected, move);
				}
				else if (edge instanceof FloorSnapSet) {
					// floor snap sets are skipped
					selected.remove(edge);
				}

				addNeighborsToCutSolution(neighbors, assemblySolution, move);
				neighbors.clear();
			}

		}
		// The source is solved after grouping, so with move true it reflects the members that were
		// detached.
		loadedSystemSolution.solve();
		Enumeration enumer = assemblySolution.breadthFirstEnumeration();
		while (enumer.hasMoreElements()) {
			// Every node of the new tree must be an EntityObject, because of this cast.
			EntityObject objRef = (EntityObject) enumer.nextElement();
			objRef.destroy3D();
		}

		return assemblySolution;

	}

	/**
	 * Stored by reference; later changes to the caller's map are visible here.
	 */
	public static void setCopiedAttributes(TreeMap<TypeObject, Vector<Attribute>> attributes) {
		copiedAttributes = attributes;
	}

	public static void setCopiedEntAttributes(HashMap<String, TypeableEntity> entAttributes) {
		copiedEntAttributes = entAttributes;
	}

	public static TreeMap<TypeObject, Vector<Attribute>> getCopiedAttributes() {
		return copiedAttributes;
	}

	/**
	 * Returns null when no entity was stored under that type key.
	 */
	public static TypeableEntity getCopiedEntAttributes(String type) {
		return copiedEntAttributes.get(type);
	}

	/**
	 * True only when the whole selection is exactly one BasicExtension.
	 */
	public static boolean isOneWireSelected(Solution assemblySolution) {

		Vector selection = assemblySolution.getSelectedEntities();
		boolean result = false;
		for (Object e : selection) {
			if (e instanceof BasicExtension) {
				if (selection.size() == 1) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Needs exactly two Fat3DIntersectionEndPoint entities; other selected entities do not matter.
	 * For example, two end points and one wall give true.
	 */
	public static boolean isTwoConnectableIntersectionsSelected(Solution assemblySolution) {

		Vector selection = assemblySolution.getSelectedEntities();
		int count = 0;
		for (Object e : selection) {
			if (e instanceof Fat3DIntersectionEndPoint) {
				count++;
			}
		}

		if (count == 2) return true;

		return false;
	}

	/**
	 * True when at least one Basic3DILine is selected.
	 */
	public static boolean atLeastOne3DILineSelected(Solution assemblySolution) {
		Vector selection = assemblySolution.getSelectedEntities();
		int count = 0;
		for (Object e : selection) {
			if (e instanceof Basic3DILine) {
				count++;
			}
		}

		if (count >= 1) return true;

		return false;
	}

	/**
	 * Counts providers (device boxes count only when their intent is a power junction) and
	 * receivers (non-provider device boxes without a power intent, plus non-provider splitters).
	 * Needs exactly one provider and at least one receiver. For example, one power box provider
	 * and two splitters give true, while two providers give false. Selections of fewer than two
	 * entities always give false.
	 */
	public static boolean areTwoZoneEntitiesSelected(Solution assemblySolution) {
		int ones = 0;
		int twos = 0;
		Vector selection = assemblySolution.getSelectedEntities();
		if (selection.size() >= 2) {
			for (Object o : selection) {
				if (o instanceof ZoneProvider) {
					if (o instanceof BasicDeviceBox) {
						if (((BasicDeviceBox) o).getMyIntent() instanceof ModularJunctionBoxIntentPower) {
							ones += 1;
						}
					}
					else {
						ones += 1;
					}
				}
				else {
					if (o instanceof BasicDeviceBox) {
						if (!(((BasicDeviceBox) o).getMyIntent() instanceof ModularJunctionBoxIntentPower)) {
							twos += 1;
						}
					}
					else if (o instanceof BasicSplitter) {
						twos += 1;
					}
				}
			}
			if (ones == 1 && twos >= 1) return true;
		}
		return false;
	}

	/**
	 * True when at least one ZoneReceiver is selected.
	 */
	public static boolean oneOrMoreZoneReceiversSelected(Solution assemblySolution) {
		Vector selection = assemblySolution.getSelectedEntities();

		int count = 0;
		for (Object o : selection) {
			if (o instanceof ZoneReceiver) {
				count++;
			}
		}

		if (count >= 1) return true;
		return false;
	}

	/**
	 * Counts frame style names over segments that are not doors, double doors or frame-monogamy
	 * segments, skipping segments without a style. For example, styles A, A, B give {A=2, B=1}. A
	 * null input gives an empty map.
	 */
	public static HashMap getSegmentStyles(Vector<AbstractWallSegment> wallSegments) {
		Vector segments = null;
		HashMap result = new HashMap();
		String styleName = null;
		Integer currentCount = 0;
		if (wallSegments != null) {
			Iterator it = wallSegments.iterator();

			AbstractWallSegment ent = null;
			while (it.hasNext()) {
				ent = (AbstractWallSegment) it.next();
				if (!ent.isDoor() && !ent.isDoubleDoor() && !ent.isFrameMonogamy()) {
					styleName = ent.getAttributeValueAsString("DWL_Frame_Style_Name");
					if (styleName != null) {
						currentCount = (Integer) result.get(styleName);
						if (currentCount != null) {
							currentCount = new Integer(currentCount.intValue() + 1);
						}
						else {
							currentCount = new Integer(1);
						}
						result.put(styleName, currentCount);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the style name with the largest number of occurrences among the
	 * given wall segments, or null if there is none.
	 * 
	 * @param wallSegments
	 * @return the most frequent style name
	 */
	public static String findMajorityStyle(Vector<AbstractWallSegment> wallSegments) {
		// Counts must be strictly greater to replace the current maximum, so on a tie the name
		// seen first in HashMap iteration order wins, and that order is not fixed. An empty map
		// returns null.
		String max = null;
		Integer maxVal = 0;
		int firstMax = 0;
		HashMap styleMap = IEExpertUtilities.getSegmentStyles(wallSegments);
		Object[] list = styleMap.keySet().toArray();

		for (int i = 0; i < list.length; i++) {
			String tmpMax = (String) list[i];
			Integer value = (Integer) styleMap.get(tmpMax);
			if (value > maxVal.intValue()) {
				max = tmpMax;

				maxVal = value;
			}
		}
		return max;
	}

	/**
	 * Ignores the selection and scans top-level children. It returns the single CanBeFlippedOnY
	 * beneath the first child that has exactly one. For example, if child 1 has two and child 2
	 * has one, child 2's is returned.
	 */
	public static CanBeFlippedOnY getOneFlippableEntitySelected(Solution assemblySolution) {
		Collection<EntityObject> traversedFirstLevel = assemblySolution.getChildrenVector();

		CanBeFlippedOnY result = null;
		for (EntityObject e : traversedFirstLevel) {
			List<CanBeFlippedOnY> flippables = e.getChildrenByClass(CanBeFlippedOnY.class, false, true);
			if (flippables.size() == 1) {
				result = flippables.get(0);
				break;
			}
		}

		return result;
	}

	/**
	 * An empty selection gives false, and a null solution falls through to true. Each selected
	 * entity that has no selected ancestor must be Moveable3D; entities under a selected ancestor
	 * are exempt because they move with it.
	 */
	public static boolean checkSelectedForZMoveables(Solution assemblySolution) {

		if (assemblySolution != null) {
			if (assemblySolution.getSelectedEntityCount() <= 0) {
				return false;
			}

			for (Selectable selected : assemblySolution.getSelectedEntities()) {
				boolean selectFound = false;
				EntityObject parent = selected.getParentEntity();

				while (parent != null) {
					if (parent.isSelected()) {
						selectFound = true;
						break;
					}
					parent = parent.getParentEntity();
				}
				if (!selectFound) {

					if (!(selected instanceof Moveable3D)) {
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Looks only at top-level children. True only when there is at least one child and every child
	 * is Moveable3D; an empty or null solution gives false.
	 */
	public static boolean solutionHasOnlyZMoveablesFirstLevel(Solution assemblySolution) {
		boolean result = false;
		if (assemblySolution != null) {
			Collection<EntityObject> traversed = assemblySolution.getChildrenVector();
			for (Object o : traversed) {
				if (o instanceof Moveable3D) {
					result = true;
				}
				else {
					return false;
				}
			}
		}
		return result;
	}

	/**
	 * A null solution gives an empty list; otherwise the solution's own query result is returned
	 * as is.
	 */
	public static List<Moveable3D> get3DMoveables(Solution assemblySolution) {
		Vector<Moveable3D> moveables3D = new Vector<>();
		if (assemblySolution != null) {
			List<Moveable3D> entitiesInSolution = assemblySolution.getEntityInSolutionByClass(Moveable3D.class);
			return entitiesInSolution;
		}

		return moveables3D;
	}

	/**
	 * Returns the cable of the last selected CableConnection that has one; earlier matches are
	 * overwritten. Null if there is none.
	 */
	public static Cable getSelectedCableFromConnectorForEditing(Solution assemblySolution) {

		Cable resultCableObject = null;

		Vector selection = assemblySolution.getSelectedEntities();

		Vector ret = new Vector();

		for (Object ee : selection) {

			if (ee instanceof CableConnection) {

				Cable editableCableObject = ((CableConnection) ee).getCable();

				if (editableCableObject != null) {
					resultCableObject = editableCableObject;
				}
			}
		}

		return resultCableObject;

	}

	/**
	 * Returns the last selected BasicFloor, or null.
	 */
	public static BasicFloor getSelectedFloorFromConnectorForEditing(Solution assemblySolution) {

		BasicFloor resultFloorObject = null;

		Vector selection = assemblySolution.getSelectedEntities();

		Vector ret = new Vector();

		for (Object ee : selection) {

			if (ee instanceof BasicFloor) {

				BasicFloor editableFloorObject = (BasicFloor) ee;

				if (editableFloorObject != null) {
					resultFloorObject = editableFloorObject;
				}
			}
		}

		return resultFloorObject;

	}

	/**
	 * Keeps the last non-tubing cable found. A later tubing connection does not clear it.
	 */
	public static Cable getTestForSelectedCable(Solution assemblySolution) {

		Cable resultCableObject = null;

		Vector selection = assemblySolution.getSelectedEntities();

		Vector ret = new Vector();

		for (Object ee : selection) {

			if (ee instanceof CableConnection) {

				Cable editableCableObject = ((CableConnection) ee).getCable();

				if (editableCableObject != null && !editableCableObject.isTubing()) {
					resultCableObject = editableCableObject;
				}

			}
		}

		return resultCableObject;

	}

	/**
	 * Same scan, keeping the last cable that is tubing.
	 */
	public static Cable getTestForSelectedTubing(Solution assemblySolution) {

		Cable resultCableObject = null;

		Vector selection = assemblySolution.getSelectedEntities();

		Vector ret = new Vector();

		for (Object ee : selection) {

			if (ee instanceof CableConnection) {

				Cable editableCableObject = ((CableConnection) ee).getCable();

				if (editableCableObject != null && editableCableObject.isTubing()) {
					resultCableObject = editableCableObject;
				}

			}
		}

		return resultCableObject;

	}

	/**
	 * The last selected floor decides the result. If it is an auto floor the result is null, even
	 * when an earlier floor was not. So manual then auto gives null, while auto then manual gives
	 * the manual floor.
	 */
	public static BasicFloor getTestForSelectedFloor(Solution assemblySolution) {

		BasicFloor resultFloorObject = null;

		Vector selection = assemblySolution.getSelectedEntities();

		Vector ret = new Vector();

		for (Object ee : selection) {

			if (ee instanceof BasicFloor) {

				BasicFloor editableFloorObject = (BasicFloor) ee;

				if (editableFloorObject != null) {
					resultFloorObject = editableFloorObject;

					if (editableFloorObject.isAutoFloor()) {
						resultFloorObject = null;
					}
				}
			}
		}

		return resultFloorObject;

	}

	/**
	 * True if any floor under the floor factory is selected, raised, displayed raised and allows
	 * child component selection. No factory gives false.
	 */
	public static boolean solutionContainsRaisedFloor(final Solution assemblySolution) {
		final BasicFloorFactory basicFloorFactory = assemblySolution.getFloorFactory();
		if (basicFloorFactory != null) {
			final List<BasicFloor> basicFloors = basicFloorFactory.getChildrenByClass(BasicFloor.class, false, true);

			for (final BasicFloor basicFloor : basicFloors) {
				if (basicFloor.isSelected() &&
						basicFloor.isRaisedFloor() &&
						basicFloor.isRaisedFloorDisplayed() &&
						basicFloor.allowChildrenComponentSelection()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Get the common Sort Key from the BasicCatalogPart selected entities or
	 * null if more than 1 or none
	 * 
	 * @param assemblySolution
	 * @return The common Sort Key String or null if ambiguous or not valid
	 */
	public static String getCommonSortKeyFromCatalogParts(Solution assemblySolution) {

		// Parts that are not catalog parts, or that have no key, are skipped. For example, keys K,
		// missing, K give K, while K then J give null at the first disagreement.
		String sortKey = null;

		Iterator itn = assemblySolution.getSelectedEntities().iterator();
		Object obj = null;

		while (itn.hasNext()) {
			obj = itn.next();
			if (!(obj instanceof BasicCatalogPart)) continue;

			String tmp = ((BasicCatalogPart) obj).getAttributeValueAsString("Catalog_Sort_Key");
			if (tmp == null) continue;

			if (sortKey == null) {
				sortKey = tmp;
			}
			else {
				if (!sortKey.equals(tmp)) {
					sortKey = null;
					break;
				}
			}
		}

		return sortKey;
	}
}
