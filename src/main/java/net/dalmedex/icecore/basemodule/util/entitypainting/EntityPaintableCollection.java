/*
 * Lets a group of paintables be painted or destroyed as one: it is itself a Vector of members and
 * an EntityPaintable. Each draw, destroy and matrix call walks the members in list order and
 * forwards the same arguments. An empty collection does nothing on these calls.
 */
package net.dalmedex.icecore.basemodule.util.entitypainting;

import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.iceoutput.core.IceOutputNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

import org.xith3d.scenegraph.Group;

/**
 * A list of paintables that passes every paint call on to each of its members.
 * 
 */
public class EntityPaintableCollection<E extends EntityPaintable> extends Vector<E> implements EntityPaintable
{
	public EntityPaintableCollection()
	{
		super();
	}
	
	

	public void destroy3D()
	{
		// Uses Vector's fail-fast iterator, so adding or removing members during a call makes the
		// next step throw ConcurrentModificationException.
		Iterator<E> iter = this.iterator();
		while (iter.hasNext())
		{
			(iter.next()).destroy3D();
		}
	}

	public void destroyCad()
	{
		Iterator<E> iter = this.iterator();
		while (iter.hasNext())
		{
			(iter.next()).destroyCad();
		}
	}
	
	public void finalDestroyCad()
	{
		Iterator<E> iter = this.iterator();
		while (iter.hasNext())
		{
			(iter.next()).finalDestroyCad();
		}
	}

	public void destroy2D()
	{
		Iterator<E> iter = this.iterator();
		while (iter.hasNext())
		{
			(iter.next()).destroy2D();
		}
	}

	public void draw2D(int container, Ice2DContainer containerForShape2D, SolutionSetting sSetting)
	{
		Iterator<E> iter = this.iterator();
		while (iter.hasNext())
		{
			(iter.next()).draw2D(container, containerForShape2D, sSetting);
		}
	}

	/**
	 * All members draw into the same group with the same layer.
	 */
	public void draw3D(Group branchGroup, int layer)
	{
		Iterator<E> iter = this.iterator();
		while (iter.hasNext())
		{
			(iter.next()).draw3D(branchGroup, layer);
		}
	}

	public void drawCad(ICadTreeNode caddNode, int container)
	{
		Iterator<E> iter = this.iterator();
		while (iter.hasNext())
		{
			(iter.next()).drawCad(caddNode, container);
		}
	}
	
	public void drawIceCadDotNet(int container, IceCadNodeContainer caddNode, IceCadIceApp appl)
	{
		Iterator<E> iter = this.iterator();
		while (iter.hasNext())
		{
			(iter.next()).drawIceCadDotNet(container, caddNode, appl);
		}
	}
	
	/** Sets a pseudo translate matrix on the 2D nodes of every member */
	public void setPseudoTranslateMatrixOn2DNodes(Matrix4f matrix)
	{
		Iterator<E> iter = this.iterator();
		while (iter.hasNext())
		{
			(iter.next()).setPseudoTranslateMatrixOn2DNodes(matrix);
		}
	}
	
	/**
	 * Members' output nodes are not combined; the collection reports none.
	 */
	public IceOutputNode getOutputNode()
	{
		return null;
	}

	/**
	 * Runs 2D, 3D and CAD teardown in that order for each member before moving to the next one;
	 * finalDestroyCad is not called here.
	 */
	public void destroyAll()
	{
		Iterator<E> iter = this.iterator();
		while (iter.hasNext())
		{
			E paintable = iter.next();
			paintable.destroy2D();
			paintable.destroy3D();
			paintable.destroyCad();
		}
	}
}
