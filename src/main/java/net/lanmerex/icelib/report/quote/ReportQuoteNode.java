/*
 * Base bucket for the quote report tree, extended by QuoteRoot, QuoteMRL, QuoteSRL and QuoteDRL.
 * It lets only Quotable entities match a bucket, and it compares entities with compareForQuote.
 */
package net.lanmerex.icelib.report.quote;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.report.ReportNode;

/**
 * ReportQuoteNode 
 */
public class ReportQuoteNode extends ReportNode
{
  /**
   * ReportQuoteNode : Constructor
   */
  public ReportQuoteNode()
  {
    super();
  }
 
  /**
   * ReportQuoteNode : Constructor
   * @param root
   * @param object
   */
  public ReportQuoteNode( ReportNode root, EntityObject object )
  {
    super( root, object );
  }
  
  /**
   * @see net.lanmerex.icelib.report.ReportNode#doesEntityFit( net.lanmerex.icelib.main.EntityObject )
   */ 
  public boolean doesEntityFit( EntityObject entityObject )
  {
    boolean bFits = false;
    
    // An entity that is not Quotable never fits, whichever compare mode is set.
    if( entityObject instanceof Quotable )
    {
      // The global flag selects ReportNode's own fit test; otherwise the entity is matched against
      // this node's compare tree for Quotable.
      if( IceApp.COMPARENODE_UNIFIED_COMPARE )
      {
        bFits = super.doesEntityFit( entityObject );
      }
      else
      {
        bFits = entityObject.compareToCompareTree( Quotable.class, getCompareTree() );
      }
    }
    
    return bFits;
  }

  
  /**
   * @see net.lanmerex.icelib.report.ReportNode#compare(net.lanmerex.icelib.main.EntityObject, net.lanmerex.icelib.main.EntityObject)
   */
  public boolean compare( EntityObject entityObject, EntityObject entityObject2 )
  {
    // Both arguments are cast to Quotable, so a non-Quotable entity here throws
    // ClassCastException.
    return ((Quotable)entityObject).compareForQuote( (Quotable)entityObject2 );
  }
}
