package net.dalmedex.icecore.basemodule.finalclasses;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.NoDuplicateVector;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCableSolver;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.PowerIntentinator;

/**
 * GeneralCableSolverContainer holds one cable solver for each cable solver
 * type required by the power intentinators under its parent entity.
 */
final public class GeneralCableSolverContainer extends TypeableEntity {

	public GeneralCableSolverContainer(String sId, TypeObject typeObject,
			OptionObject optionObject) {
		super(sId, typeObject, optionObject);
	}

	public GeneralCableSolverContainer buildClone(
			GeneralCableSolverContainer container) {
		super.buildClone(container);
		return container;
	}

	public GeneralCableSolverContainer buildClone2(
			GeneralCableSolverContainer container) {
		super.buildClone2(container);
		return container;
	}

	public Object clone() {
		return buildClone(new GeneralCableSolverContainer(getId(),
				currentType, currentOption));
	}

	public EntityObject buildFrameClone(GeneralCableSolverContainer container,
			EntityObject frame) {
		super.buildFrameClone(container, frame);
		return container;
	}

	/**
	 * Children are brought in line with the current intents before the inherited solve runs over
	 * them.
	 */
	public void solve() {
		validateIndividualCableSolvers();
		super.solve();
	}

	/**
	 * validateIndividualCableSolvers Intent: The different cable solvers that
	 * this GeneralCableSolverContainer should contain is given by the cable
	 * intents that its parents has. For example: if a wall has different kind
	 * of cable intents, then it requires all those cable solvers as well
	 * 
	 */

	protected void validateIndividualCableSolvers() {
		// This is a new Vector built per call, so removing entries from it changes nothing else.
		Collection requiredContainers = getRequiredCableSolvers();
		// Destruction waits until the walk over getChildren() ends.
		Vector expiredContainers = new Vector();
		// remove all the containers that are present
		for (Iterator containers = getChildren(); containers.hasNext();) {
			Object containerAsObject = containers.next();
			// A child without a type can't match any required type, so it is always dropped.
			if (!(containerAsObject instanceof TypeableEntity)) {
				expiredContainers.add((EntityObject) containerAsObject);
				continue;
			}
			TypeObject containerType = ((TypeableEntity) containerAsObject)
					.getCurrentType();
			if (!requiredContainers.contains(containerType)) {
				// existing container not needed anymore
				expiredContainers.add((EntityObject) containerAsObject);
				continue;
			}
			// remove this container, because already exists
			requiredContainers.remove(containerType);
		}
		for (Iterator i = expiredContainers.iterator(); i.hasNext();) {
			EntityObject entityObject = (EntityObject) i.next();
			entityObject.destroy();
		}

		// containers that are existing are all removed
		// rest only new types that needed
		for (Iterator types = requiredContainers.iterator(); types.hasNext();) {
			TypeObject requiredType = (TypeObject) types.next();
			createNewCableSolver(requiredType);
		}
	}

	/**
	 * createNewCableSolver
	 * 
	 * @return BasicElectricalCableSolver
	 */
	protected BasicElectricalCableSolver createNewCableSolver(
			TypeObject requiredType) {
		// A null type creates nothing and returns null.
		if (requiredType != null) {
			EntityObject newContainer = EntityObject
					.createNewEntity(requiredType.getId(), requiredType,
							requiredType.getDefaultOption());
			// The entity is added to the tree before the type check. An entity of the wrong class
			// stays attached even though the cast below throws ClassCastException.
			addToTree(newContainer);
			if (!(newContainer instanceof BasicElectricalCableSolver))
				System.out
						.println("Going to throw a CCE - newly created 'container' for type "
								+ requiredType
								+ " is a "
								+ newContainer.getClass()
								+ ". Doesn't cast into BasicElectricalCableSolver");
			return (BasicElectricalCableSolver) newContainer;
		}
		return null;

	}

	/**
	 * getRequiredCableSolversNames
	 * 
	 * @return the names of the cable solvers required by the power
	 *         intentinators under the parent entity
	 */
	private Collection<String> getRequiredCableSolversNames() {
		// Get a handle to the parent entity of
		// this GeneralCableSolverContainer
		EntityObject parent = this.getParentEntity();
		// Each solver name is kept once, however many intentinators request it.
		Vector<String> requiredCableSolvers = new NoDuplicateVector<String>();

		// find all the nodes (under this object's ancestor)that have an
		// intentinator
		for (Iterator requestingSolvers = new EnumerationIterator<TypeableEntity>(
				parent.breadthFirstEnumeration()); requestingSolvers.hasNext();) {
			Object intentinator = requestingSolvers.next();
			// collect the cable solver each power intentinator requires
			if (intentinator instanceof PowerIntentinator) {
				requiredCableSolvers
						.add(((PowerIntentinator) intentinator).getRequiredCableSolver());
			}
		}
		return requiredCableSolvers;
	}

	/**
	 * getRequiredCableSolvers
	 * 
	 * @return the world types of the required cable solvers that exist
	 */
	public Collection<TypeObject> getRequiredCableSolvers() {
		Vector<TypeObject> requiredTypes = new Vector<TypeObject>();
		Collection<String> requiredCableSolvers = this.getRequiredCableSolversNames();
		for (Iterator requiredTypeNames = requiredCableSolvers.iterator(); requiredTypeNames
				.hasNext();) {
			String name = (String) requiredTypeNames.next();
			TypeObject type = Solution.getWorldTypes().get(name);
			// Names with no matching world type are skipped silently.
			if (type != null)
				requiredTypes.add(type);
		}
		return requiredTypes;
	}

	/**
	 * <p>
	 * This is used to determine whether the cables are needed or not.
	 * </p>
	 * 
	 * @return whether any cable solver is needed or not
	 */
	public boolean isAnyCableSolversNeeded() {
		// Counts requested names, not resolved types. It can return true even when no world type
		// exists and validation creates nothing.
		return getRequiredCableSolversNames().size() > 0;
	}

	/**
	 * <p>
	 * A getter function to get a particular cable solver
	 * </p>
	 * 
	 * @param powerType
	 *            the type of the cable solver to get.
	 * @return BasicElectricalCableSolver, the cable solver
	 */
	public BasicElectricalCableSolver getCableSolver(String powerType) {
		return (BasicElectricalCableSolver) getChildByType(powerType);
	}
}
