/*
 * Keeps an ordered list of points for an entity and serializes it as numbered keys plus a count,
 * leaving it to subclasses to store, write and parse a single point. For example, three points go
 * out as PTS0, PTS1 and PTS2 with PC set to 3. Incoming entity data is parsed the same way and
 * replaces the whole list.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import java.util.ArrayList;
import java.util.List;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public abstract class AbstractIceCadMultiPointNode<T> extends AbstractIceCadEntity {
	private static final String POINTS="PTS";
	private static final String POINT_COUNT="PC";
	private final List<T> points=new ArrayList<T>();
	
	
	public AbstractIceCadMultiPointNode(IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord symbolTableRecord, List<T> points) {
		this(nodeContainer,symbolTableRecord,false,points);
	}
	public AbstractIceCadMultiPointNode(IceCadNodeContainer nodeContainer, List<T> points) {
		this(nodeContainer,null,false,points);
	}
	protected AbstractIceCadMultiPointNode(IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord symbolTableRecord,boolean copy,List<T> points) {
		super(nodeContainer,symbolTableRecord,copy);
		setPoints(points);
	}
	@Override
	protected void addToData(MessageData messageData) {
		super.addToData(messageData);
		int cnt=0;
		for(T point:points) {
			appendPoint(messageData,point,POINTS+cnt);
			cnt++;
		}
		messageData.putInt(POINT_COUNT,cnt);
	}
	@Override
	protected void processReceivedEntityData(MessageData messageData) {
		// Replacing the points with data from CAD does not mark the entity modified, so the
		// received state is not sent back.
		clearPoints();
		points.addAll(parsePoints(messageData));
	}
	protected List<T> parsePoints(MessageData messageData) {
		List<T> newPoints=new ArrayList<T>();
		int ptCount = messageData.getInt(POINT_COUNT);
		for(int j=0;j<ptCount;j++) {
			T point = parsePoint(messageData,POINTS+j);
			newPoints.add(point);
		}
		return newPoints;
	}

	//Point manipulation methods
	public void setPoints(List<T> pts) {
		clearPoints();
		for(T point:pts) {
			addPointImpl(point);
			setModified();
		}
		// Called once more after the loop, so even an empty list marks the entity modified.
		setModified();
	}
	public void clearPoints() {
		points.clear();
	}
	/**
	 * Returns the live list, and edits made through it are not marked as modified.
	 */
	public List<T> getPoints() {
		return points;
	}
	protected abstract void addPointImpl(T point);
	protected abstract void appendPoint(MessageData messageData,T point,String key);
	protected abstract T parsePoint(MessageData messageData,String key);

}
