package net.lanmerex.icelib.quote;

/**
 * This class is for compiling the XML quote for a manufacturing label 
 * report.
 */
public class ManufactureLabelQuote extends Quote
{
	private static ManufactureLabelQuote instance = null;
	
	private ManufactureLabelQuote()
	{
	}

	/**
	 * The single shared instance is created on the first call, and later calls return the same
	 * object.
	 */
	public static ManufactureLabelQuote getLabelInstance()
	{
		if (instance == null)
			instance = new ManufactureLabelQuote();
		return instance;
	}

	/**
	 * Compiles raw object information into quote XML.
	 * 
	 * @return	if compile was successful
	 */
	@Override
	public boolean quoteCompile(boolean fullQuote)
	{
		// This always returns true. An uninitialised quote only prints an error and compiles
		// nothing.
		if (checkFieldsInit())
			compileBuckets();
		else
			System.out.println("ERROR [Quote:quoteCompile] Quote not initialized. Have to call ALL init methods.");
		return true;
	}//end quoteCompile()

	
	public boolean compileBuckets()
	{
		performCompile();	//input information into buckets
		
		return true;
	}//end compileBuckets()
	
	public void saveCompiledXML() {
		
	}
}//end class ManufactureLabelQuote
