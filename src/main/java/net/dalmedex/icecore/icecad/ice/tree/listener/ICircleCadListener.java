/*
 * Keeps a circle entity in step with its cad tree circle node. The inherited line-paintable update
 * gets its start point, end point and selection from the node, and the node's selection flag is
 * then copied onto the circle. Copy and paste are not supported: both paste hooks return null.
 */
package net.dalmedex.icecore.icecad.ice.tree.listener;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.CircleEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icecore.icecad.ice.commandwrapper.IceCadCommandWrapper;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCircleNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;
import net.dalmedex.icecore.icecad.ice.util.CommandWrapperContainer;

public class ICircleCadListener extends AbstractILinePaintableCadListener {
	private final IceCadCircleNode circleNode;
	private final CircleEntity circle;
	
	public ICircleCadListener(CommandWrapperContainer commandWCont, CircleEntity circle, IceCadCircleNode circleNode) {
		super(commandWCont, circle);
		this.circleNode = circleNode;
		this.circle = circle;
	}

	@Override
	protected void processUpdate() {
		// The inherited update runs first, and only then is the circle's own selection set from
		// the node.
		super.processUpdate();
		circle.setSelected(getSelected());
	}
	
	@Override
	protected Point3f getNewCadStartPoint() {
		return circleNode.getStartPoint();
	}

	@Override
	protected Point3f getNewCadEndPoint() {
		return circleNode.getEndPoint();
	}

	@Override
	protected boolean getSelected() {
		return circleNode.isSelected();
	}

	@Override
	public IceCadCommandWrapper<?> getCopyCommand(EntityObject abstractToPaste, IceCadEntity abstractToCopy) {
		// Null tells the caller that no copy command is needed for a circle.
		return null;
	}

	@Override
	public Point3f getPasteDelta(EntityObject abstractToPaste, IceCadEntity abstractToCopy) {
		return null;
	}

}
