/*
 * Fixes the point type to Point3f: points are stored as copies, and each one is written to and
 * read from a message through CadValueUtils under the key it is given.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import java.util.List;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.icecad.ice.util.CadValueUtils;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public abstract class AbstractIceCadMultiPoint3dNode extends AbstractIceCadMultiPointNode<Point3f> {

	public AbstractIceCadMultiPoint3dNode(IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord symbolTableRecord, List<Point3f> points) {
		this(nodeContainer,symbolTableRecord,false,points);
	}
	/**
	 * Uses no symbol table record and is not a copy.
	 */
	public AbstractIceCadMultiPoint3dNode(IceCadNodeContainer nodeContainer, List<Point3f> points) {
		this(nodeContainer,null,points);
	}
	protected AbstractIceCadMultiPoint3dNode(IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord symbolTableRecord,boolean copy,List<Point3f> points) {
		super(nodeContainer,symbolTableRecord,copy,points);
	}
	
	
	@Override
	protected void addPointImpl(Point3f point) {
		Point3f transientPt = new Point3f(point.x, point.y, point.z); //Store a copy, not the caller's instance
		// getPoints returns the live backing list, so the copy lands directly in the entity's
		// points.
		getPoints().add(transientPt);
	}

	
	@Override
	protected void appendPoint(MessageData messageData,Point3f point,String key) {
		CadValueUtils.addPoint(messageData, point,key);
	}
	@Override
	protected Point3f parsePoint(MessageData messageData,String key) {
		return CadValueUtils.extractPoint(messageData,key);
	}
}
