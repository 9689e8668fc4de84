package net.lanmerex.icelib.report.quote;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.ReportRootInterface;

/**
 * This class file represents a hierarchy component that adds the ability for a report node to perform services related to the entire report, in this case it provides an ID Pool to a Report.
 * 
 */
public class QuoteRoot extends ReportQuoteNode implements ReportRootInterface {
	/**
	 * uidPool : long : current available ID in the pool
	 */
	private long		uidPool				= 0;

	/**
	 * reportReference
	 */
	private Report	reportReference = null;

	/**
	 * changed
	 */
	private boolean	changed				= false;

	/**
	 * Constructor: QuoteRoot
	 * 
	 * @param parentNode
	 * @param anObject
	 */
	public QuoteRoot(ReportNode parentNode, EntityObject anObject) {
		super();
	}

	/**
	 * @see net.lanmerex.icelib.report.ReportNode#addItem(net.lanmerex.icelib.main.EntityObject)
	 */
	@Override
	public void addItem(EntityObject anEntityObject) {
		// Only quote level -1 items are kept at the root. Any other level that reaches here is
		// logged and dropped.
		if (anEntityObject.getQuoteLevel() == -1) {
			super.addItem(anEntityObject);
		} else {
			System.out.println("WARNING [QuoteRoot:addItem] Item " + anEntityObject.getOptionId() + " with quote level of " + anEntityObject.getQuoteLevel() + " floated up here.");
		}
	}

	/**
	 * @see net.lanmerex.icelib.report.ReportNode#getBucketForEntity(net.lanmerex.icelib.main.EntityObject)
	 */
  @Override
  public ReportNode getBucketForEntity( EntityObject anEntityObject )
  {
    ReportNode betterNode = null;
    
    // A level 1 entity reuses a matching MRL if one exists, or gets a new MRL whose parent is this
    // root. Every other level, -1 included, stays at the root.
    if( anEntityObject.getQuoteLevel() == 1 )
    {
      betterNode = (QuoteMRL)this.findMatchingBucket( anEntityObject );
      if( betterNode == null )
      {
        betterNode = new QuoteMRL( this, anEntityObject );
      }
    }
    else if (anEntityObject.getQuoteLevel() == -1)
    {
    	betterNode = this;
    }
    else
    {
    	betterNode = this;
    }
    
    return betterNode;
  }

	/**
	 * @see net.lanmerex.icelib.report.ReportRootInterface#getReportReference()
	 */
	@Override
	public Report getReportReference() {
		return reportReference;
	}

	/**
	 * @see net.lanmerex.icelib.report.ReportRootInterface#setReportReference(net.lanmerex.icelib.report.Report)
	 */
	@Override
	public void setReportReference(Report aReportReference) {
		reportReference = aReportReference;
	}

	/**
	 * @see net.lanmerex.icelib.report.ReportRootInterface#getNextAvailableUID()
	 */
	@Override
	public long getNextAvailableUID() {
		// The pool is incremented before it is returned, so starting from 0 the first ID given out
		// is 1.
		uidPool++;
		return uidPool;
	}

	/**
	 * @see net.lanmerex.icelib.report.ReportRootInterface#registerUID(long)
	 */
	@Override
	public void registerUID(long anUID) {
		// Raising the pool to the highest registered ID stops getNextAvailableUID from handing it
		// out again. For example, registering 7 on an empty pool makes the next ID 8. Registering
		// a lower ID changes nothing.
		if (anUID > uidPool)
			uidPool = anUID;
	}

	/**
	 * @see net.lanmerex.icelib.report.ReportRootInterface#hasChanged()
	 */
	@Override
	public boolean hasChanged() {
		return changed;
	}

	/**
	 * @see net.lanmerex.icelib.report.ReportRootInterface#setChanged(boolean)
	 */
	@Override
	public void setChanged(boolean aVal) {
		changed = aVal;
	}

}
