package net.dalmedex.icecore.basemodule.util.entitypainting;

import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.iceoutput.core.IceOutputNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

import org.xith3d.scenegraph.Group;

/**
 * This is an interface that allows objects to be "painted".
 * 
 */
public interface EntityPaintable {
	/**
	 * For a collection, container and sSetting are passed unchanged to every member.
	 */
	void draw2D(int container, Ice2DContainer containerForShape2D, SolutionSetting sSetting);
	/**
	 * @param caddNode - cad node that we add all our nodes to
	 * @param container - layer
	 */
	void drawCad(ICadTreeNode caddNode, int container);
	void drawIceCadDotNet(int container, IceCadNodeContainer caddNode, IceCadIceApp appl);
	void draw3D(Group branchGroup, int layer);
	void destroy2D();
	void destroyCad();
	/**
	 * Kept apart from destroyCad. EntityPaintableCollection.destroyAll calls destroyCad but not
	 * this.
	 */
	void finalDestroyCad();
	void destroy3D();	
	/** Sets a pseudo translate matrix on the 2D nodes */
	void setPseudoTranslateMatrixOn2DNodes(Matrix4f matrix);
	/**
	 * May return null. EntityPaintableCollection always returns null here.
	 */
	IceOutputNode getOutputNode();
}
