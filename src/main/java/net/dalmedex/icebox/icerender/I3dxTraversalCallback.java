/*
 * Traversal callback for i3dx export that adds only outermost IceBranchGroups to the caller's
 * list: a group with any IceBranchGroup ancestor is skipped. allowHandleShape returns false for
 * shapes.
 */
package net.dalmedex.icebox.icerender;

import java.util.ArrayList;

import net.lanmerex.icelib.ext3d.IceBranchGroup;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Node;

public class I3dxTraversalCallback extends SceneGraphTraversalCallback {
	
	ArrayList<Group> list = null;

	public I3dxTraversalCallback(ArrayList<Group> list) {
		super();
		this.list = list;
	}

	@Override
	public String getTransferName() {
		return "i3dx Export";
	}
	
	@Override
	public void handleIceBranchGroup(IceBranchGroup ibg) {
		// Walks the whole parent chain, not just the direct parent.
		Node node = ibg;
		while (node != null) {
			node = node.getParent();
			if (node != null && node instanceof IceBranchGroup) {
				return;
			}
		}
		list.add(ibg);
	}

	@Override
	public boolean allowHandleShape() {
		return false;
	}

}
