package net.lanmerex.icelib.report.quote;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.report.ReportNode;

/**
 * This defines a bucket for quote report of type: DRL
 */
public class QuoteDRL extends ReportQuoteNode
{

  /**
   * Constructor: QuoteDRL
   * 
   * @param parentNode
   * @param anEntityObject
   */
  public QuoteDRL( ReportNode parentNode, EntityObject anEntityObject )
  {
    super( parentNode, anEntityObject );
  }

  /**
   * @see net.lanmerex.icelib.report.ReportNode#getBucketForEntity(net.lanmerex.icelib.main.EntityObject)
   */
	@Override
	public ReportNode getBucketForEntity( EntityObject anEntityObject )
	{
		//QUOTE_BAD_BOY: Should we just throw this entity on the floor?
		getParent().addChildrenToReport( anEntityObject );
		// The entity has already been added to the parent's children, so the parent is returned as
		// its bucket and nothing is ever placed under a DRL.
		return getParent();
	}

  /**
   * QuoteDRL: toString
   * 
   * @return String format
   */
  public String toString()
  {
    return "DRL: " + super.toString();
  }

}
