/*
 * Builds a modularity report tree by walking an entity hierarchy and filing reportable entities
 * into buckets under this node whose report level matches this node's level. addChildrenToReport
 * recurses through the children, uses isValidForLevel to decide whether a child is filed here, and
 * calls getBucketAndAddToIt, which is backed by getBucketForEntity reusing a matching child bucket
 * or creating a new ModularityNode under this one. The report and its level getter are reached
 * through getRoot(), so the node must belong to a root whose report reference is already set.
 */
package net.lanmerex.icelib.report.modularity;

import java.util.Iterator;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportLevelGetter;
import net.lanmerex.icelib.report.ReportNode;

@SuppressWarnings("serial")
public class ModularityNode extends ReportNode
{

	public ModularityNode() {
		super();
		
	}

	public ModularityNode(ReportNode parent, EntityObject priorbArentExample) {
		super(parent, priorbArentExample);
	}

	@Override
	public boolean addChildrenToReport(EntityObject node)
	{
    	boolean hasReportable = false;
    	
    	// Descends through children that fail the report conditions, and through reportable
    	// children whose level is -1 or not below this node's level; e.g. with this node at level
    	// 2, a level-1 child is neither filed nor descended, while a level-3 child is not filed
    	// here but its subtree is searched. Returns true if anything at any depth was filed.
    	for(Iterator childrenIt = node.getChildren(); childrenIt.hasNext(); ) {
    		EntityObject child = (EntityObject) childrenIt.next();
    		if(checkReportConditions(child)) {
    			
    			// The cast requires every entity passing checkReportConditions to implement
    			// ModularityReportable, otherwise a ClassCastException is thrown.
    			int childLevel = ((ModularityReportable)child).getReportLevel(getRoot().getReportReference().getLevelGetter());
    			if(isValidForLevel(child, this.getReportLevel())) {
    				getBucketAndAddToIt(child, true);
    				hasReportable = true;
    			}
    			
    			if(childLevel == -1 || childLevel >= this.getReportLevel()) {
    				// The recursive call is placed first so it always runs; with hasReportable
    				// first, || would short-circuit and skip the subtree once something had been
    				// found.
    				hasReportable = addChildrenToReport(child) || hasReportable;
    			}
    		} else {
    			hasReportable = addChildrenToReport(child) || hasReportable;
    		}
    	}
    	
    	return hasReportable;
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
    //Bucket Functionality
    //////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Return either an existing bucket or a new bucket
	 */
    @Override
	public ReportNode getBucketForEntity(EntityObject exampleObject) {
    	// findMatchingBucket yields null when no existing bucket fits, and only then is a new node
    	// created with this as its parent.
    	ReportNode nodeBucket = findMatchingBucket(exampleObject);
			
		if (nodeBucket == null)
		{
			//There wasn't a bucket for the objects of type exampleObject so create one.
			nodeBucket = new ModularityNode(this, exampleObject);
		}
		
		return nodeBucket;
	}
	
	
    @Override
	public boolean isValidForLevel(EntityObject at, int compareLevel)
	{
		Report report = this.getRoot().getReportReference();
		
		ReportLevelGetter levelGetter = report.getLevelGetter();
		// Both the report's own check and an exact level match are required; e.g. a level-2 entity
		// is rejected for compareLevel 3 even when the report accepts it.
		boolean returnValue = report.isNodeValidForLevel(at);
		
	   	if (((ModularityReportable)at).getReportLevel(levelGetter) != compareLevel)
	   		returnValue = false;
	   	
	   	return returnValue;
	}
	

	///////////////////////////////////////////////////////////////////////////////////////////////
    //Miscelaneous Functionality
    //////////////////////////////////////////////////////////////////////////////////////////////


	@Override
	public String toString()
	{
		return "ModularityNode:: " + super.toString();
	}

	/**
	 * Accepts every entity, whatever the argument.
	 */
	public boolean compareCompareTree(EntityObject at) {
		return true;
	}


}
