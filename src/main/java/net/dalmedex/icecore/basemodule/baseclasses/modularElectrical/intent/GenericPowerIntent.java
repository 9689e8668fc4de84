/*
 * An intent entity that marks where power is wanted, optionally tied to a real entity (a
 * PowerIntentinator) and linked to other Powerables through wire intents. Wire intents are not
 * stored here: each lookup asks the main solution's wire intent factory, which getRealSolution
 * finds and caches. solve snaps, builds the snap set's electrical structure, solves itself and
 * then, if it was modified on entry, marks and re-solves every attached wire intent before
 * refreshing option attributes. Connection queries walk the wire graph depth-first with a shared
 * visited collection. Cloning relies on clonedWireIntents being filled beforehand so copied wires
 * can be pointed at the new clone.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent;

import java.io.IOException;
import java.util.BitSet;
import java.util.Collection;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCableSolver;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerSourceIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntentFactory;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.PowerIntentinator;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.Segment;

public class GenericPowerIntent extends TransformableEntity implements Powerable {
	/**
	 * Null until setRealEntity is called; its presence drives the Intent_Has_Real_Entity attribute
	 * and the delegated isOnCeiling and isPinned answers.
	 */
	protected PowerIntentinator realEntity = null;

	protected String intentID = "";
	private int maxWhips = 0;
	/**
	 * Must be filled before buildClone runs; buildClone repoints these wires and then empties the
	 * collection, so each batch serves a single clone.
	 */
	protected Collection<BasicWireIntent> clonedWireIntents = new Vector<>();	// used when dealing with clones and paste refs
	/**
	 * Last main solution this intent was seen in, kept so factory lookups still work when
	 * getSolution returns null or a non-main solution.
	 */
	private Solution realSolution = null;

	public GenericPowerIntent(String iID, String iName, TypeObject iTo, OptionObject iOo, Point3fWithUndo point) {
		super(iID, iName, iTo, iOo, point);
		setLocalVariables();
	}

	public GenericPowerIntent(String iID, String iName, TypeObject iTo, OptionObject iOo) {
		super(iID, iName, iTo, iOo);
		setLocalVariables();
	}

	public GenericPowerIntent(String iID, TypeObject iTo, OptionObject iOo) {
		super(iID, iTo, iOo);
		setLocalVariables();
	}

	public GenericPowerIntent(String iID, TypeObject iTo) {
		super(iID, iTo);
		setLocalVariables();
	}

	public void rememberAttributesFromRealEntity() {
		// do nothing
	}

	public void solve() {
		// Empty in this class; subclasses can override it to move the intent before solving.
		snapToClosePowerIntentHost();

		GeneralSnapSet general = this.getGeneralSnapSet();
		if (general != null) {
			general.buildRequiredElectricalStructure();
		}

		// Captured before super.solve, so the wire update below depends on the state on entry
		// rather than the state after solving.
		boolean wasModifiedBeforeSolve = isModified();
		super.solve();

		if (wasModifiedBeforeSolve) {
			Collection<BasicWireIntent> wireIntents = getWireIntents();
			if (wireIntents != null) {
				for (BasicWireIntent wireIntent : wireIntents) {
					// Each wire is flagged first so its own solve recomputes against this intent's
					// updated state.
					wireIntent.setModified(true);
					wireIntent.solve();
				}
			}
		}

		// Runs last so the Intent_Has_Real_Entity attribute matches realEntity after solving.
		modifyCurrentOption();
	}

	public void addToSolution(Solution iS) {
		// isAddToIntentContainer is always true in this class, so the plain superclass path is
		// taken only for a null solution or a subclass that returns false; the container is
		// created on first use.
		if (isAddToIntentContainer() && iS != null) {
			ModularIntentContainer gic = iS.getGenericIntentContainer();
			if (gic == null) {
				gic = iS.createIntentContainer();
			}
			justAddedToSolution = true;
			gic.addToTree(this);
		} else {
			super.addToSolution(iS);
		}
	}

	public void destroy() {
		// Wires are destroyed before super.destroy, so the factory lookup runs while this intent
		// is still intact.
		Collection<BasicWireIntent> wireIntents = getWireIntents();
		if (wireIntents != null) {
			for (BasicWireIntent wireIntent : wireIntents) {
				wireIntent.destroy();
			}
		}
		clonedWireIntents.clear();
		super.destroy();
	}

	public Collection<BasicWireIntent> getWireIntents() {
		BasicWireIntentFactory wif = getWireIntentFactory();
		if (wif != null) {
			return wif.getWireIntentsForPowerIntent(this);
		}
		// An empty Vector when no factory is reachable, so callers can loop over the result
		// directly.
		return new Vector<>();
	}

	public BasicWireIntentFactory getWireIntentFactory() {
		Solution solution = getRealSolution();
		if (solution != null) {
			return solution.getGeneralWireIntentFactory();
		}
		return null;
	}

	public ModularIntentContainer getGenericIntentContainer() {
		Solution solution = getRealSolution();
		if (solution != null) {
			return solution.getGenericIntentContainer();
		}
		return null;
	}

	/**
	 * If the current solution is the main one it is cached and returned; otherwise the cached one
	 * is returned, which is null for an intent never seen in a main solution.
	 */
	protected Solution getRealSolution() {
		Solution s = getSolution();
		if (s!=null && s.isMainSolution()) return realSolution = s;
		return realSolution;
	}

	protected void calculateDimensions() {
		// A fixed 5 by 5 by 5 box, set before super so the superclass calculation uses these
		// values.
		setXDimension(5.0f);
		setYDimension(5.0f);
		setZDimension(5.0f);

		super.calculateDimensions();
	}

	protected void calculateGeometricCenter() {
		super.calculateGeometricCenter();
		// The local center drops by half the Y size: with 5.0 it becomes (0, -2.5, 0).
		setGeometricCenterPointLocal(new Point3f(0.0f, (-getYDimension())/2.0f, 0.0f));
	}

	public int getSide() {
		// Side 1 when MathUtilities.isSameFloat finds the rotation equal to π with a 0.01
		// tolerance; any other rotation, such as 0, gives side 0.
		if (MathUtilities.isSameFloat(getRotation(), (float)Math.PI, 0.01f)) return 1;
		return 0;
	}

	public void setRealEntity(PowerIntentinator realEntity) {
		this.realEntity = realEntity;
		// Marks the intent modified and solves at once, so the real-entity attribute follows the
		// new value, including when it is set to null.
		setModified(true);
		solve();
	}
	@Override
	public PowerIntentinator getRealEntity() { return realEntity; }

	public TypeableEntity getRealTypeableEntity() {
		if (realEntity != null) {
			// Two hops: from this intent to its PowerIntentinator, then to that entity's own real
			// entity.
			return realEntity.getRealEntity();
		}
		return null;
	}

	public void setSelected(boolean flag) {
		super.setSelected(flag);
	}

	public void printDebugInfo() {
		super.printDebugInfo();

		System.out.println("\tRealEntity: " + realEntity);

		System.out.println("\tWireIntents: ");
		Collection<BasicWireIntent> wireIntents = getWireIntents();
		for (BasicWireIntent wireIntent : wireIntents) {
			System.out.println("\t\tWireIntent: " + wireIntent);
		}
	}

	public void modifyCurrentOption() {
		validateIndicators();

		super.modifyCurrentOption();
	}

	private void validateIndicators() {
		if (realEntity != null) {
			modifyAttributeValue("Intent_Has_Real_Entity", "Yes");
		} else {
			modifyAttributeValue("Intent_Has_Real_Entity", "No");
		}
	}

	public String getDefaultLayerName() {
		return "Electrical Intent";
	}

	public void addToCutSolution(Vector entities, Vector baseEntities, Solution baseSolution, boolean includeChildrenOfBaseEntities) {
		GeneralSnapSet genSnap = getGeneralSnapSet();
		// The snap set is marked modified even when this intent ends up not being added below.
		if (genSnap != null) {
			genSnap.setModified(true);
		}

		// Only intent under an unselected ILine, a Solution or the intent container is copied on its own.
		boolean addToCutSolution = false;
		if (getParentEntity() instanceof BasicILine) {
			BasicILine parent = (BasicILine) getParentEntity();
			// Under a selected ILine the intent is skipped here.
			if (!parent.isSelected()) {
				addToCutSolution = true;
			}
		} else if (getParentEntity() instanceof Solution) {
			addToCutSolution = true;
		} else if (getParentEntity() instanceof ModularIntentContainer) {
			addToCutSolution = true;
		}

		if (addToCutSolution) {
			super.addToCutSolution(entities, baseEntities, baseSolution, includeChildrenOfBaseEntities);
		}
	}

	public void destroy(BitSet bitSet) {
		super.destroy(bitSet);
	}

	public boolean hasConnectionTo(Powerable to) {
		// A fresh visited collection for each top-level query.
		Vector <Powerable>	visited = new Vector<>();
		return hasConnectionTo(to, visited);
	}
	public boolean hasConnectionTo(Powerable to, Collection <Powerable> visited) {
		// Each intent is expanded at most once per query, so cycles in the wire graph end, and a
		// node reached by two paths is searched only once.
		if (!visited.contains(this)) {
			visited.add(this);
			if (to == this) return true;
			
			Collection<Powerable> connectedPowerIntents = getDirectlyConnectedPowerIntents();
			for (Powerable next : connectedPowerIntents) {
				if (next.hasConnectionTo(to, visited)) {
					return true;
				}
			}
		}

		return false;
	}
	public boolean hasConnectionToAPowerSourceIntent(Collection <Powerable> visited) {
		if (!visited.contains(this)) {
			visited.add(this);
			 // if *I* am a PowerSourceIntent, then I can stop now!  I am connected!
			if (this instanceof BasicPowerSourceIntent) {
				return true;
			}
			Collection<Powerable> directlyConnectedPowerIntents = getDirectlyConnectedPowerIntents();
			for (Powerable next : directlyConnectedPowerIntents) {
				if (next.hasConnectionToAPowerSourceIntent(visited)) {
					return true;
				}
			}
		}

		return false; 
	}
	public Collection<Powerable> getDirectlyConnectedPowerIntents() {
		// Loop through all of the connected WireIntents, and get their other thing!
		Collection<Powerable> directlyConnected = new Vector<>();
		Collection<BasicWireIntent> wireIntents = getWireIntents();
		for (BasicWireIntent wireIntent : wireIntents) {
			// Each wire adds the end that is not this intent; a wire with both ends equal to this
			// adds nothing, and two wires to the same intent add it twice.
			if (wireIntent.getOne() != this) {
				directlyConnected.add(wireIntent.getOne());
			} else if (wireIntent.getTwo() != this) {
				directlyConnected.add(wireIntent.getTwo());
			}				
		}
		return directlyConnected;
	}

	public Segment getWallSegment() {
		return null;
	}
	public boolean hasRealEntity() {
		return realEntity != null;
	}

	protected void writeXMLFields(XMLWriter xmlw, PersistentFileManager.FileWriter fw) throws IOException {
		super.writeXMLFields(xmlw, fw);
		// Writes this instance's hashCode rather than the intentID field; buildClone uses the same
		// hashCode strings for the wire one/two IDs.
		xmlw.writeTextElement("intentID", hashCode()+""); //$NON-NLS-1$
	}
	protected void setFieldInfoFromXML(Node parentNode, DefaultMutableTreeNode theTree, PersistentFileManager.FileReader iFR) {
		super.setFieldInfoFromXML(parentNode, theTree, iFR);
		// Falls back to the empty string when the element is absent.
		setIntentID(getStringValueFromXML("intentID", parentNode, "")); //$NON-NLS-1$
	}

	public String getIntentID() {
		return intentID;
	}
	
	public void setIntentID(String intentID) {
		this.intentID = intentID;
	}
	
	public GenericPowerIntent buildClone(GenericPowerIntent clone) {
		super.buildClone(clone);
		
		// Point the cloned wire intents at the clone, updating their one/two IDs as well.
		Collection<BasicWireIntent> clonedWireIntents = this.getClonedWireIntents();
		for (BasicWireIntent clonedIntent : clonedWireIntents) {
			if (clonedIntent != null) {
				// isOne picks the end; any wire not attached at end one is treated as attached at
				// end two.
				if (clonedIntent.isOne(this)) {
					clonedIntent.setOne(clone);
					clonedIntent.setOneID(clone.hashCode() + "");
				} else {
					clonedIntent.setTwo(clone);
					clonedIntent.setTwoID(clone.hashCode() + "");
				}
			}
		}
		// Emptied so a later clone does not repoint the same wires again.
		this.getClonedWireIntents().clear();
		return clone;
	}
	public GenericPowerIntent buildClone2(GenericPowerIntent clone) {
		super.buildClone2(clone);
		return clone;
	}
	
	public Object clone() {
		// Only the id, type and option are passed on; everything else is copied by buildClone.
		GenericPowerIntent clone = new GenericPowerIntent(getId(), currentType, currentOption);
		return buildClone(clone);
	}
	
	public EntityObject buildFrameClone(GenericPowerIntent clone, EntityObject frameClone) {
		super.buildFrameClone(clone, frameClone);
		return clone;
	}

	public Collection<BasicWireIntent> getClonedWireIntents() {
		return clonedWireIntents;
	}

	protected void setClonedWireIntents(Collection<BasicWireIntent> clonedWireIntents) {
		this.clonedWireIntents = clonedWireIntents;
	}

	public void addClonedWireIntent(BasicWireIntent clonedWireIntent) {
		clonedWireIntents.add(clonedWireIntent);
	}

	public void removeClonedWireIntent(BasicWireIntent clonedWireIntent) {
		clonedWireIntents.remove(clonedWireIntent);
	}
	
	// Marks the cable solver required by the real entity as modified, so it does its work again.
	public void notifyCableSolver() {
		GeneralSnapSet genSnap = getGeneralSnapSet();
		if (genSnap!=null && realEntity != null) {
			// The solver is chosen by the real entity's required cable solver; without a snap set
			// or a real entity nothing is marked.
			BasicElectricalCableSolver cSolver = genSnap.getCableSolver(realEntity.getRequiredCableSolver());
			if (cSolver!= null) {
				cSolver.setModified(true);
			}
		}
	}
	
	public void deletedByUser() {
		super.deletedByUser();
		if (realEntity!=null) {
			// Deletion is passed on to the real entity after this intent's own handling.
			realEntity.deletedByUser();
		}
	}

	public boolean isAddToIntentContainer() {
		return true;
	}
	
	public boolean isDirectlyConnected(Powerable enzu) {
		// A null argument is never connected.
		if (enzu == null) {
			return false;
		}
		Collection<BasicWireIntent> wireIntents = getWireIntents();
		for (BasicWireIntent wireIntent : wireIntents) {
			// Compared by identity, at either end of each wire.
			if (wireIntent.getOne() == enzu) {
				return true;
			}
			if (wireIntent.getTwo() == enzu) {
				return true;
			}
		}
		
		return false;
	}
	
	public Collection<BasicWireIntent> getWireIntents(Powerable enzu) {
		Collection<BasicWireIntent> attachedWireIntents = new Vector<>();
		// Returns an empty collection for null; otherwise the wires with the given Powerable at
		// either end.
		if (enzu == null) {
			return attachedWireIntents;
		}
		Collection<BasicWireIntent> wireIntents = getWireIntents();
		for (BasicWireIntent wireIntent : wireIntents) {
			if (wireIntent.getOne() == enzu) {
				attachedWireIntents.add(wireIntent);
			} else if (wireIntent.getTwo() == enzu) {
				attachedWireIntents.add(wireIntent);
			}
		}
		return attachedWireIntents;
	}
	
	public BasicWireIntent addWireIntent(Powerable validConnectedEnzu) {
		BasicWireIntentFactory wireIntentFactory = getWireIntentFactory();
		if (wireIntentFactory == null) {
			// A factory is created on demand only inside a main solution; elsewhere this method
			// returns null.
			wireIntentFactory = createWireIntentFactory();
		}
		if (wireIntentFactory != null) {
			return wireIntentFactory.addWireIntent(this, validConnectedEnzu, false);
		}
		return null;
	}

	public BasicWireIntentFactory createWireIntentFactory() {
		Solution s = getSolution();
		if (s!=null && s.isMainSolution()) return s.createGeneralWireIntentFactory();
		return null;
	}	

	protected void snapToClosePowerIntentHost() {
		// do nothing
	}

	public Point3f getConnectionPoint(Point3f p, BasicWireIntent wireIntent) {
		// Always null in this class; ModularFloorBoxIntent overrides it.
		return null;
	}
	public void cancelReservation(BasicWireIntent wi) {		
	}

	public Point3f getHomeRunPoint() {
		// The origin, as a new point on each call.
		Point3f homeRunPoint = new Point3f();
		return homeRunPoint;
	}
	public int getMaxWhips() {
		return maxWhips;
	}

	public void setMaxWhips(int maxWhips) {
		this.maxWhips = maxWhips;
	}

	public BasicWireIntent getFirstWireIntentICreated() {
		Collection<BasicWireIntent> wireIntents = getWireIntents();
		for (BasicWireIntent wireIntent : wireIntents) {
			// First match in factory order whose creator equals this; null when no wire was
			// created by this intent.
			if (wireIntent.getCreator() != null && wireIntent.getCreator().equals(this)) {
				return wireIntent;
			}
		}
		return null;
	}
	public Powerable getFirstEntityIAmConnectedTo() {
		Collection<BasicWireIntent> wireIntents = getWireIntents();
		// The loop returns on its first wire, so this gives the other end of the first wire, or
		// null when there are none.
		for (BasicWireIntent baseWireIntent : wireIntents) {
			if (baseWireIntent.getOne().equals(this)) {
				return baseWireIntent.getTwo();
			} else {
				return baseWireIntent.getOne();
			}
		}
		return null;
	}

	public boolean isZonedByUser() {
		return false;
	}

	public void updateZone(PowerProvider powerProvider) {
		// do nothing...
	}

	public boolean isOnCeiling() {
		PowerIntentinator powerIntentinator = getRealEntity();
		if (powerIntentinator != null) {
			return powerIntentinator.isOnCeiling();
		}
		return false;
	}

	public boolean isConnectionToPowerableValid(Powerable powerable) {
		// Valid only when both are on the ceiling or both are not; an intent with no real entity
		// counts as not on the ceiling.
		return isOnCeiling() == powerable.isOnCeiling();
	}

	public boolean isPinned() {
		PowerIntentinator powerIntentinator = getRealEntity();
		if (powerIntentinator != null) {
			return powerIntentinator.isPinned();
		}
		return false;
	}
	
	// Fixed default category for the properties window.
	public String getPropertyEditorCategoryDefault() {
		return "Electrical";
	}

	protected void applyWarningOnParentTransformable(WarningReason warningReason) {
		// do nothing
	}
}
