/*
 * Takes a snapshot of the layers of a 2D canvas as child entities and hands them back for
 * restoring. The second constructor wraps each direct Ice2DLayerNode child of the root in a
 * LayerListItemEntity, in child order. getAllLayerSettings walks the children and returns their
 * stored layers in that same order, skipping any other kind of child.
 */
package net.lanmerex.icelib.main.header;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.TreeNode;

import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LayerListItemEntity;

public class UserLayerSettings extends EntityObject
{
	public UserLayerSettings(String inName)
	{
		super(inName);
	}

	public UserLayerSettings(String inName, Ice2DRootNode inRoot)
	{
		super(inName, "User Layer Settings");
		LayerListItemEntity tempLayerSettings = null;
		TreeNode layerObject = null;

		// Only direct children are scanned; nested layers and non-layer nodes are not captured.
		for(int i = 0; i < (inRoot.getChildCount()); i++)
		{
			layerObject = inRoot.getChildAt(i);
			if(layerObject instanceof Ice2DLayerNode)
			{
				tempLayerSettings = new LayerListItemEntity();
				tempLayerSettings.setCurrentLayer((Ice2DLayerNode)layerObject);
				this.addToTree(tempLayerSettings);
			}
		}
	}

	/**
	 * This method returns the stored layer of each layer setting child.
	 * It can be used to restore user layer information.
	 **/
	public Vector getAllLayerSettings()
	{
		Vector layers = new Vector();
		EntityObject tempEntityObject;
		
		Iterator itr = getChildren();
		while(itr.hasNext())
		{
			tempEntityObject = (EntityObject)itr.next();
			if(tempEntityObject instanceof LayerListItemEntity)
			{
				layers.add(((LayerListItemEntity)tempEntityObject).getCurrentLayer());
			}
		}
		return layers;
	
	}

	@Override
	public void addToTree(EntityObject inObject) {
		// A null argument is ignored, so no empty child is ever added.
		if(inObject != null) {
			add(inObject);
		}
	}
}
