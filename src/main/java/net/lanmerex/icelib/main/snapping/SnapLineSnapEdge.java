package net.lanmerex.icelib.main.snapping;

import java.util.HashSet;

import javax.vecmath.Point3f;

/*
 * A snapping edge representing a line, which is always free.
 */
public class SnapLineSnapEdge extends SnappingEdge {
	
	public SnapLineSnapEdge(SnapPoint startPoint, SnapPoint endPoint, SnapKey key) {
		super(startPoint, endPoint, key);
	}

	public SnapLineSnapEdge(SnapPoint startPoint, SnapPoint endPoint, String key) {
		super(startPoint, endPoint, key);
	}
	
	public SnapLineSnapEdge(SnapPoint startPoint, SnapPoint endPoint, SnapKey key, String edgeId){
		this(startPoint, endPoint, key);
		this.edgeId = edgeId;
	}
	
	public SnapLineSnapEdge(SnapPoint startPoint, SnapPoint endPoint, String key, String edgeId){
		this(startPoint, endPoint, key);
		this.edgeId = edgeId;
	}
	
	/**
	 * Always reports free whatever setFree was given, so rules keep pairing with it after it has
	 * been used.
	 */
	public boolean isFree() {
		return true;
	}

	public Object clone() {
		SnapLineSnapEdge snapLineSnapEdge = new SnapLineSnapEdge((SnapPoint) getStartPoint().clone(), (SnapPoint) getEndPoint().clone(), (SnapKey) snapInfo.clone());
		super.buildClone(snapLineSnapEdge);
		snapLineSnapEdge.snapInfo.setOwner(snapLineSnapEdge);
		snapLineSnapEdge.length = length;
		snapLineSnapEdge.worldMidPoint3f = new Point3f(worldMidPoint3f);
		snapLineSnapEdge.edgeId = edgeId;
		return snapLineSnapEdge;
	}

	/**
	 * getSnappingTargetsVector - get the SnappingEntities that this edge
	 * has been paired up against, detaching this edge from any line snap
	 * points among them and freeing this edge.
	 * @return the snapping targets.
	 */
	public HashSet<SnappingEntity> getSnappingTargetsVector(){
		
		  // Remove this edge from the targets of the line snap points
	      for(SnappingEntity entity : snapTargets){
	    	  // The returned set is this edge's own snapTargets, not emptied here; only the line
	    	  // snap points' sets lose this edge.
	    	  if(entity instanceof ILineSnapPoint){
	    		  ((ILineSnapPoint) entity).getSnappingTargetsVector().remove(this);
	    	  }
	      }
		
		// Free all targets
		setFree(true);
		
		return snapTargets;
	}
}
