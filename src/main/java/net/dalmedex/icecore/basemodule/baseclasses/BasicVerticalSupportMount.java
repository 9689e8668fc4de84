/*
 * Positions a vertical support mount within its enclosing sub iLine and, when a solve starts with
 * the mount modified, hands its trigger contributors to the general support container reached
 * through the general snap set. Its height is copied from the nearest SubILineInterface ancestor
 * in calculateDimensions. Its four named points sit half the enclosing iLine's worksurface panel
 * depth either side of the local Y axis, at the base and at that height. Both ancestor lookups
 * walk up the entity tree, so the mount has to be attached under those ancestors before geometry
 * is calculated; without them the height stays as the superclass set it and the depth offset is 0.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Collection;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.TriggerContributorManager;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.TriggerLinesProxyManager;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSupportContainer;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.SupportContributor;
import net.dalmedex.icecore.basemodule.interfaces.VerticalSupportMount;

/**
 * <p/>
 * Vertical support mount inside a sub iLine. When modified, its triggers are
 * handed to the general support container as support contributors.
 * 
 */
public class BasicVerticalSupportMount extends TransformableEntity implements
		VerticalSupportMount {

	/**
	 * Trigger manager owned by this mount; getTriggers delegates to it, and solve passes its
	 * result to the support container.
	 */
	private TriggerContributorManager triggerManager = new TriggerLinesProxyManager(
			this);

	public BasicVerticalSupportMount(String id, TypeObject type,
			OptionObject option) {
		super(id, type, option);
		// Names are registered here with zero coordinates; calculateNamedPoints later overwrites
		// them in place through getNamedPointLocal, so all four names must exist before that runs.
		setupNamedPoints();
	}

	public BasicVerticalSupportMount buildClone(
			BasicVerticalSupportMount newObject) {
		super.buildClone(newObject);
		return newObject;
	}

	public BasicVerticalSupportMount buildClone2(
			BasicVerticalSupportMount newObject) {
		super.buildClone2(newObject);
		return newObject;
	}

	public Object clone() {
		// Copies id, type and option into a new mount and passes it through buildClone, which runs
		// the superclass copy and returns that same new instance.
		return buildClone(new BasicVerticalSupportMount(getId(),
				currentType, currentOption));
	}

	public EntityObject buildFrameClone(BasicVerticalSupportMount newObject,
			EntityObject target) {
		super.buildFrameClone(newObject, target);
		return newObject;
	}

	@Override
	public void solve() {
		System.err.println("THIS ENTITY SHOULD NOT EXIST. REMOVE IT!!!!!");
		Thread.dumpStack();
		// The modified flag is read before super.solve(), which may reset it; reading it
		// afterwards could skip handing the triggers over.
		boolean modified = isModified();
		super.solve();
		if (modified) {
			GeneralSupportContainer generalSupportContainer = getGeneralSupportContainer();
			if (generalSupportContainer != null) {
				// Triggers are added only on solves that began modified; if no container is found,
				// a message is printed and nothing is added.
				generalSupportContainer.addSupportContributors(getTriggers());
			} else {
				System.err
						.println("Cannot find general support container. Going to have issues!");
			}
		}

	}

	/**
	 * Returns null when there is no general snap set, so callers must null-check as solve does.
	 */
	private GeneralSupportContainer getGeneralSupportContainer() {
		GeneralSnapSet generalSnapSet = getGeneralSnapSet();
		if (generalSnapSet != null) {
			return generalSnapSet.getGeneralSupportContainer();
		}
		return null;
	}

	public Collection<? extends SupportContributor> getTriggers() {
		return triggerManager.getTriggers();
	}

	protected void setupNamedPoints() {
		addNamedPoint("TopA", new Point3f());
		addNamedPoint("TopB", new Point3f());
		addNamedPoint("BottomA", new Point3f());
		addNamedPoint("BottomB", new Point3f());
	}

	protected void calculateNamedPoints() {
		super.calculateNamedPoints();
		// Half the panel depth places the A and B points symmetrically: a depth of 2 gives offset
		// 1, TopA at (0, -1, h) and TopB at (0, 1, h). With no ILineInterface ancestor the depth
		// is 0, so A and B coincide.
		float offset = getPanelDepthForWorksurface() * .5f;
		float height = getZDimension();
		getNamedPointLocal("TopA").set(0, -offset, height);
		getNamedPointLocal("TopB").set(0, +offset, height);
		getNamedPointLocal("BottomA").set(0, -offset, 0);
		getNamedPointLocal("BottomB").set(0, +offset, 0);
	}

	@Override
	protected void calculateDimensions() {
		super.calculateDimensions();
		// Height follows the nearest sub iLine ancestor; with none, the mount keeps whatever
		// super.calculateDimensions set.
		SubILineInterface iLine = getMyParentSubILine();
		if (iLine != null) {
			setZDimension(iLine.getZDimension());
		}
	}

	@Override
	protected void calculateGeometricCenter() {
		// Centre lies on the local vertical axis at half height, e.g. a Z dimension of 30 gives
		// (0, 0, 15); the superclass version is not called.
		setGeometricCenterPointLocal(new Point3f(0, 0, getZDimension() * .5f));
	}

	/**
	 * Walks parent links upward and returns the first SubILineInterface ancestor, or null once the
	 * root is passed.
	 */
	public SubILineInterface getMyParentSubILine() {
		EntityObject parent = getParentEntity();
		while (parent != null) {
			if (parent instanceof SubILineInterface) {
				return (SubILineInterface) parent;
			}
			parent = parent.getParentEntity();
		}
		return null;
	}

	/**
	 * Same upward walk, but for the nearest ILineInterface, which can be a different ancestor from
	 * the sub iLine.
	 */
	public ILineInterface getMyParentILine() {
		EntityObject parent = getParentEntity();
		while (parent != null) {
			if (parent instanceof ILineInterface) {
				return (ILineInterface) parent;
			}
			parent = parent.getParentEntity();
		}
		return null;
	}

	/**
	 * Falls back to 0 when no iLine ancestor exists, so calculateNamedPoints still runs with a
	 * zero offset.
	 */
	private float getPanelDepthForWorksurface() {
		ILineInterface iLine = getMyParentILine();
		if (iLine != null) {
			return iLine.getPanelDepthForWorksurfaces();
		} else {
			return 0;
		}
	}
}
