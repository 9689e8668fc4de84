/*
 * Paints a text label for a transformable entity on three outputs: a 2D canvas text node, a CAD
 * tree text node and an IceCad MText node, while the 3D path draws nothing. Each draw method
 * builds its node on the first call and then updates that same node in place, so each output keeps
 * one node. The stored location is in entity space; the CAD paths convert it to world space on
 * every draw, and the 2D node gets the entity's world matrix only when it is built. destroyCad
 * erases the CAD nodes, finalDestroyCad then destroys the IceCad node, and destroy2D detaches the
 * 2D node.
 */
package net.dalmedex.icecore.basemodule.util.entitypainting;

import java.awt.Color;
import java.awt.Font;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.iceoutput.core.IceOutputNode;
import net.lanmerex.icecad.cadtree.ICadTextNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.CADUtilities;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

import org.xith3d.scenegraph.Group;

public class IceText implements EntityPaintable {
	private TransformableEntity entity;
	private String layerName;
	private Point3f location;
	private String text;
	private Color color;
	private IceCadMTextNode iceNodeCad;
	
	public IceText(TransformableEntity theEntity, String theLayerName, Point3f theLocation, String theText, Color theColor){
		entity= theEntity;
		layerName = theLayerName;
		location = theLocation;
		text = theText;
		color = theColor;
		
	}
	
	
	/**
	 * Built by the first draw2D and reset to null by destroy2D, so the next draw2D builds a new
	 * one.
	 */
	private Ice2DTextNode node2D = null;
	@Override
	public void draw2D(int ent_ID, Ice2DContainer parent, SolutionSetting renderOptionsSetting) {
		// The entity's world matrix is passed only here; later calls refresh text, insert point,
		// colour and font but not the matrix.
		if (node2D == null){
		node2D = new Ice2DTextNode(layerName,entity, entity.getEntWorldSpaceMatrix(), text);

		node2D.setInsertPoint(location);
		node2D.setColor(color);
		node2D.setFont(new Font("Tahoma",Font.PLAIN,2));
		
		}else{
			node2D.setText(text);
			node2D.setInsertPoint(location);
			node2D.setColor(color);
			node2D.setFont(new Font("Tahoma",Font.PLAIN,2));
		}
		
		// The check stops repeated draw2D calls on the same parent from adding the node twice.
		if (!parent.containsNode(node2D)){
			parent.add(node2D);
		}
	}

	@Override
	public void draw3D(Group entityGroup, int ent_ID) {
		// Nothing to do!
		
	}
	
	private ICadTextNode nodeCad = null;
	@Override
	public void drawCad(ICadTreeNode parent, int ent_ID) {
		// Converted on every call, so a moved entity places its text at the new world position.
		Point3f locationInWorld = entity.convertPointToWorldSpace(location);

		if (nodeCad == null){
			nodeCad = new ICadTextNode(entity,text, locationInWorld,1f,0f,CADUtilities.getCADColor(color));
			// 0 schedules drawing, 2 a change and 1 an erase
			nodeCad.setScheduledAction(0);
			
			entity.getMyCadLayerNode(parent).addChild(nodeCad);

		}else{
			// On update only the point and text change; the colour given at creation stays.
			nodeCad.setInsertionPoint(locationInWorld);
			nodeCad.setText(text);
			nodeCad.setScheduledAction(2);
	
		}
		
		
	}

	@Override
	public void drawIceCadDotNet(int ent_ID, IceCadNodeContainer nodeContainer, IceCadIceApp appForTransaction) {
		Point3f locationInWorld = entity.convertPointToWorldSpace(location);

		if (iceNodeCad == null) {
			// The node goes on the container's "ICE Text" layer, and the colour field is not
			// passed to it.
			iceNodeCad = new IceCadMTextNode(nodeContainer, nodeContainer.getLayer("ICE Text"), text, 1f, 0f, locationInWorld, 0f);
		} else {
			iceNodeCad.setPosition(locationInWorld);
			iceNodeCad.setText(text);
		}
	}

	@Override
	public void destroy3D() {
		// Nothing to do, if this ever needs to be pickable, we should keep a
		// reference and remove it from the entity group.
		
	}

	@Override
	public void destroyCad() {
		if (nodeCad!=null){
			nodeCad.setScheduledAction(1);
			// Clearing the reference makes the next drawCad build a new node and attach it again.
			nodeCad = null;
		}

		if (iceNodeCad != null) {
			// The reference is kept after erasing so finalDestroyCad can still destroy the node.
			iceNodeCad.erase();
		}
	}

	@Override
	public void finalDestroyCad() {
		if (iceNodeCad != null) {
			iceNodeCad.destroy();
			iceNodeCad = null;
		}
	}

	@Override
	public void destroy2D() {
		if (node2D != null) {
			node2D.removeFromParent();
			node2D = null;
		}
	}

	@Override
	public IceOutputNode getOutputNode() {
		return null;
	}

	@Override
	public void setPseudoTranslateMatrixOn2DNodes(Matrix4f theMatrix) {
		// Before the first draw2D, or after destroy2D, the matrix is dropped.
		if (node2D != null){
			node2D.setPseudoTranslateMatrix(theMatrix);	
		}

		
	}

}
