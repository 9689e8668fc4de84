package net.lanmerex.icelib.report.quote;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.report.ReportNode;

/**
 * This defines a bucket for quote report of type: SRL
 */
public class QuoteSRL extends ReportQuoteNode
{

	/**
	 * Constructor: QuoteSRL
	 * @param parentNode
	 * @param anEntityObject
	 */
	public QuoteSRL( ReportNode parentNode, EntityObject anEntityObject )
	{
		super( parentNode, anEntityObject );
	}

	/**
	 * @see net.lanmerex.icelib.report.ReportNode#getBucketForEntity(net.lanmerex.icelib.main.EntityObject)
	 */
	@Override
	public ReportNode getBucketForEntity( EntityObject anEntityObject )
	{
		ReportNode newBucket = null;
		
		// Only level 3 entities get a DRL under this SRL, reusing a matching one if it exists. All
		// other levels are passed to the parent to be placed.
		if( anEntityObject.getQuoteLevel() == 3 )
		{
			newBucket = (QuoteDRL)this.findMatchingBucket( anEntityObject );
			if( newBucket == null )
			{
				newBucket = new QuoteDRL( this, anEntityObject );
			}
		}
		else 
		{
			newBucket = getParent().getBucketForEntity(anEntityObject);
		}

		return newBucket;
	}

	/**
	 * QuoteSRL: toString
	 * @return String format
	 */
	public String toString()
	{
		return "SRL: " + super.toString();
	}

}
