/*
 * Mirrors edits to an aligned dimension node in the cad tree onto the dimension held by a
 * persistent dimension host. Each update compares the node's style name, dimension line point and
 * two extension line points with the snapshot that update() takes. It then builds either a
 * style-change or a move DimensionCadUpdateInfo, passes it to the host and registers a
 * ModifyAlignedDimensionCommandWrapper. A DELETE event sends a deletion info by the same route.
 * The constructor takes the first snapshot, and processUpdate itself never refreshes it; only
 * update() does.
 */
package net.dalmedex.icecore.icecad.ice.tree.listener;

import com.dalmedex.icebox.icecore.dimensions.DimensionCadUpdateInfo;
import com.dalmedex.icebox.icecore.dimensions.PersistentDimensionHost;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.icecad.ice.commandwrapper.IceCadCommandWrapper;
import net.dalmedex.icecore.icecad.ice.commandwrapper.ModifyAlignedDimensionCommandWrapper;
import net.dalmedex.icecore.icecad.ice.tree.IceCadAlignedDimensionNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;
import net.dalmedex.icecore.icecad.ice.util.CommandWrapperContainer;
import net.dalmedex.icecore.namedpipe.messaging.message.Operation;

public class IceAlignedDimensionCadListener extends AbstractIceCadListener<Selectable> {
	private IceCadAlignedDimensionNode dimNode;
	/**
	 * These old values are the baseline against which processUpdate measures movement. oldDimStyle
	 * starts null but is filled at once by the constructor's call to update().
	 */
	private Point3f oldDimPointWorld = new Point3f();
	private Point3f oldLinePoint1 = new Point3f();
	private Point3f oldLinePoint2 = new Point3f();
	private String oldDimStyle = null;
	private IceDimension iceDim;
	private PersistentDimensionHost dimHost;

	public IceAlignedDimensionCadListener(CommandWrapperContainer cmdWC, PersistentDimensionHost dimHost, IceCadAlignedDimensionNode dimNode, IceDimension iceDim) {
		super(cmdWC, dimHost);
		this.dimHost = dimHost;
		this.dimNode = dimNode;
		this.iceDim = iceDim;
		
		update();
	}

	@Override
	protected void processUpdate() {
		DimensionCadUpdateInfo modAD = null;
		String currentDimStyle = dimNode.getDimStyleName();

		// A style change takes priority. When the name differs from the snapshot, only the style
		// info is sent and positions are not compared during this update.
		if(!currentDimStyle.equals(oldDimStyle)) {
			modAD = buildWrapperForDimStyleChange(currentDimStyle);
		} else {
			modAD = buildWrapperForDimMove();
		}


		if(modAD != null) {
			dimHost.addDimensionCadUpdateInfo(modAD);
			getCommandWrapperContainer().registerCommand(new ModifyAlignedDimensionCommandWrapper(iceDim), getSelectable());
		}
	}

	public DimensionCadUpdateInfo buildWrapperForDimMove() {
		int dimTMove = dimNode.getDimTMove();

		Point3f newDimLinePointWorld = new Point3f(dimNode.getDimLinePoint());
		Point3f newLinePoint1 = new Point3f(dimNode.getXLine1Point());
		Point3f newLinePoint2 = new Point3f(dimNode.getXLine2Point());
		// Only x and y movement counts. For example, an old point (10,5,2) and a new point
		// (12,5,7) give a dimDelta of (2,0,0).
		Point3f dimDelta = new Point3f(newDimLinePointWorld.x - oldDimPointWorld.x, newDimLinePointWorld.y
				- oldDimPointWorld.y, 0f);
		Point3f lineDelta1 = new Point3f(newLinePoint1.x - oldLinePoint1.x, newLinePoint1.y - oldLinePoint1.y, 0f);
		Point3f lineDelta2 = new Point3f(newLinePoint2.x - oldLinePoint2.x, newLinePoint2.y - oldLinePoint2.y, 0f);

        Point3f newTextLocation = new Point3f(dimNode.getTextLocation());
        Boolean useDefaultTextPosition = dimNode.isUseDefaultTextPosition();

		DimensionCadUpdateInfo modAD;
		// Only when neither extension line point moved are the dimension line and text positions passed on.
		if(MathUtilities.isSamePoint(lineDelta1, new Point3f(), 0.01f)
				&& MathUtilities.isSamePoint(lineDelta2, new Point3f(), 0.01f)) {
			modAD = new DimensionCadUpdateInfo(newTextLocation, dimDelta, newDimLinePointWorld, iceDim, dimTMove, useDefaultTextPosition);
		} else {
			modAD = new DimensionCadUpdateInfo(null, null, null, iceDim, dimTMove, useDefaultTextPosition);
		}
		return modAD;
	}

	public DimensionCadUpdateInfo buildWrapperForDimStyleChange(String currentDimStyle) {
		return new DimensionCadUpdateInfo(currentDimStyle, iceDim);
	}

	public DimensionCadUpdateInfo buildWrapperForDeletion() {
		// The true flag marks this info as a deletion; notifyCadEvent is its caller.
		return new DimensionCadUpdateInfo(true, iceDim);
	}

	@Override
	public IceCadCommandWrapper<?> getCopyCommand(EntityObject abstractToPaste, IceCadEntity abstractToCopy) {
		return null;
	}

	@Override
	public Point3f getPasteDelta(EntityObject abstractToPaste, IceCadEntity abstractToCopy) {
		return null;
	}

	@Override
	protected boolean getSelected() {
		return dimNode.isSelected();
	}

	@Override
	public void notifyCadEvent(Operation operation) {
		// DELETE is handled here and never reaches the superclass. Every other operation is passed
		// on to the superclass unchanged.
		if(Operation.DELETE.equals(operation)) {
			DimensionCadUpdateInfo modAD = buildWrapperForDeletion();
			dimHost.addDimensionCadUpdateInfo(modAD);
			ModifyAlignedDimensionCommandWrapper altCmdWrapper = new ModifyAlignedDimensionCommandWrapper(iceDim);
			getCommandWrapperContainer().registerCommand(altCmdWrapper, dimHost);
		} else {
			super.notifyCadEvent(operation);
		}
	}
	
	public void update() {
		// Copies are stored, so later changes to the node's point objects cannot shift the
		// baseline.
		oldDimPointWorld = new Point3f(dimNode.getDimLinePoint());
		oldLinePoint1 = new Point3f(dimNode.getXLine1Point());
		oldLinePoint2 = new Point3f(dimNode.getXLine2Point());
		oldDimStyle = dimNode.getDimStyleName();
	}

}
