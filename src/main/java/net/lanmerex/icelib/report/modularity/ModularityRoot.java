package net.lanmerex.icelib.report.modularity;

import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.ReportRootInterface;
import net.lanmerex.icelib.report.compare.CompareNode;

@SuppressWarnings("serial")
public class ModularityRoot extends ModularityNode implements ReportRootInterface
{
	private Report reportReference = null;
	private boolean changed = false;
	
	private long uidPool = 0;	//Used to generate UID's

	public ModularityRoot() {
		super();
	}

	/**
	 * Both arguments are ignored and no parent is set. Only this constructor creates a fresh
	 * compare tree.
	 */
	public ModularityRoot(ReportNode parent, EntityObject priorbArentExample) {
		super();
		setCompareTree(new CompareNode());
	}

	@Override
	public int getReportLevel() {
		// The root is fixed at level 1, so isValidForLevel with the root's level accepts only
		// level-1 reportables.
		return 1;
	}
	
	@Override
	public String toString() {
		return "ModularityRoot:: " + super.toString();
	}
	
	/**
	 * Note: UID should never be 0
	 * 
	 * @return a unique UID
	 */
	public long getNextAvailableUID() {
		// The pool starts at 0 and is incremented before returning, so the first UID is 1 and 0 is
		// not handed out.
		uidPool += 1;
		
		return uidPool;
	}
	
	public void registerUID(long uid) {

		// The pool only rises. After registering 5 and then 3, the next UID is 6, which avoids
		// collisions with loaded ids.
		if(uid > uidPool) {
			uidPool = uid;
		}

	}

	/**
	 * @return the reportReference
	 */
	public Report getReportReference()
	{
		return reportReference;
	}

	/**
	 * Returns true if the object has changed
	 */
	public boolean hasChanged() {
		return changed;
	}

	/**
	 * Used to set whether or not the object has changed
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	/**
	 * @param reportReference the reportReference to set
	 */
	public void setReportReference(Report reportReference)
	{
		this.reportReference = reportReference;
	}


	@Override
	public ReportRootInterface getRoot() {
		return this;
	}
	
	
	/**
	 * We return a list of buckets of the specified class that have more than 0 reportables under them.
	 */
	public Vector<ModularityNode> getBuckets(Class c){
		Vector<ModularityNode> nodes = new Vector<ModularityNode>();
		
		ModularityNode bucket = null;
		
		for(int i = 0; i < this.getChildCount(); i++){
			bucket = (ModularityNode) this.getChildAt(i);
			// Every child is assumed to be a ModularityNode. Buckets with no items are skipped.
			if(bucket.getItems().size() > 0 && c.isInstance(bucket.getAEntity())){
				nodes.add(bucket);
			}
		}
		
		return nodes;
	}
}
