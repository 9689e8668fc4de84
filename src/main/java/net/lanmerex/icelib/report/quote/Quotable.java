package net.lanmerex.icelib.report.quote;

public interface Quotable
{
  /**
   * Fields in an interface are implicitly public, static and final, so this is one constant false
   * shared by every implementer.
   */
  public boolean	populateJustSKU	=	false;

  /**
   * 
   * @return Returns true if this is quotable and should not be aggregated into the regular reports.  No additional price information should be associated, but an SKU should exist.
   */
	public boolean isQuotable();
	
	/**
	 * Compares two quotable objects to both closely match function and SKU
	 * @param quotable the Quotable object -- usually an EntityObject object
	 * @return Returns true if this quotable object matches that of the parameter.
	 */
	public boolean compareForQuote( Quotable quotable );
	
	/**
	 * A signature is used to ensure this disparate entity object has some characteristic that remains constant for strict matching at the highest level
	 * @return Returns a long based on characteristics of this object
	 */
	public long getQuoteSignature();

}
