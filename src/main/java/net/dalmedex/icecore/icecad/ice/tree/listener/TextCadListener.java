/*
 * Pushes a cad tree text node's state onto a text entity on each update. The text and the
 * selection are copied across directly, and the position difference is turned into a
 * MoveCommandWrapper registered with the command wrapper container. Copy and paste are not
 * supported: both hooks return null.
 */
package net.dalmedex.icecore.icecad.ice.tree.listener;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TextEntity;
import net.dalmedex.icecore.icecad.ice.commandwrapper.IceCadCommandWrapper;
import net.dalmedex.icecore.icecad.ice.commandwrapper.MoveCommandWrapper;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.icecad.ice.util.CommandWrapperContainer;

public class TextCadListener extends AbstractIceCadListener<TextEntity> {

	private final IceCadMTextNode mTextNode;

	public TextCadListener(CommandWrapperContainer commandWrapperContainer, TextEntity textEntity, 
			               IceCadMTextNode mTextNode) {
		super(commandWrapperContainer, textEntity);
		this.mTextNode = mTextNode;
	}

	@Override
	protected void processUpdate() {
		getSelectable().setText(mTextNode.getText());
		
		boolean selected = getSelected();
		getSelectable().setSelected(selected);

		Point3f cadTextPosition = mTextNode.getPosition();
		Point3f iceTextPosition = getSelectable().getBasePointWorldSpace();

		// The delta is node minus entity on each axis. For example, a node at (10,4,0) and an
		// entity at (7,4,0) give (3,0,0), which is rounded before it is wrapped.
		Point3f delta = new Point3f(cadTextPosition.x - iceTextPosition.x, cadTextPosition.y - iceTextPosition.y, 
				                    cadTextPosition.z - iceTextPosition.z);
		// A move is registered on every update, even when the delta is zero, because there is no
		// check here.
		getCommandWrapperContainer().registerCommand(new MoveCommandWrapper(round(delta)), getSelectable());		
	}

	@Override
	protected boolean getSelected() {
		return mTextNode.isSelected();
	}

	@Override
	public IceCadCommandWrapper<?> getCopyCommand(EntityObject abstractToPaste, IceCadEntity abstractToCopy) {
		return null;
	}

	@Override
	public Point3f getPasteDelta(EntityObject abstractToPaste, IceCadEntity abstractToCopy) {
		return null;
	}

}
