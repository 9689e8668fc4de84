package net.dalmedex.icebox.utilities;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import net.lanmerex.icelib.filehandling.exceptions.MissingTypeException;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.dataimport.sif.CatalogBroker;
import net.dalmedex.icebox.dataimport.sif.Option;
import net.dalmedex.icebox.dataimport.sif.Part;
import net.dalmedex.icebox.dataimport.sif.PartType;
import net.dalmedex.icebox.dataimport.sif.Type;

import org.apache.log4j.Logger;

/**
 * Validates a SIF output file against the SIF catalog: the options and the price of each part.
 */

public class SIFOutputValidation
{	
	private static Logger logger = Logger.getLogger(SIFOutputValidation.class);
	
	/**
	 * The file is read and parsed once. isValid() then works on the parsed PN lines.
	 */
	public SIFOutputValidation ( File sifOutput )
	{
		this.pns = loadFile ( sifOutput );
	}	

	/**
	 * Unlike the text parser, lines are trimmed and blank lines are skipped, so indentation and a
	 * trailing '\r' are tolerated. Lines before the first PN are only logged.
	 */
	private Collection<PN> loadFile( File sifText )
    {
		//We are making the assumption that there is only one PN per input first, and that this PN is the base part, that all options lead down.  If this is not the case, this will fail.
    	//does not check to make sure everything has a value.
    	
    	Collection<PN> pns = new Vector<PN>();
        String fileContent = IceFileUtilities.getFileContent ( sifText );
        String[] sifLines = fileContent.split("\n");
        PN parentPN = null;
        for(int i=0;i<sifLines.length;i++)
        {
        	String line = sifLines[i].trim();
        	if(line.startsWith("PN="))
        	{
            	parentPN = new PN();
            	parentPN.key = "PN";
            	parentPN.value = line.replaceAll("PN=", "").trim();
            	pns.add(parentPN);
        	}
        	else if(parentPN!=null)
        	{
        		if (line.indexOf('=') >= 0)
        		{
	            	SIFTag sifTag;
	            	
	        		if(line.startsWith("ON="))
	        		{
	        			sifTag = new ON();
	        		}
	        		else
	        		{
	        			sifTag = new SIFTag();
	        		}
	    			// Blank lines and lines without '=' have no key and were skipped above.
	    			sifTag.key = line.substring(0, line.indexOf('='));
	    			sifTag.value = line.replaceAll(sifTag.key + "=", "").trim();
	    			parentPN.tags.add(sifTag);
        		}
        	}
        	else
        	{
        		logger.debug("SIF is corrupt.  Expected PN tag was not found");
        	}
        }
    	return pns;
    }
		
	
	private Collection<PN> pns;
	
	/**
	 * Collects one message per failing PN. It is empty when all pass. A PN that fails without
	 * setting a message adds a generic one. Each call runs the validation again.
	 */
	public List<String> isValid()
	{		
		List<String> errors = new LinkedList<String>();
		
		for ( PN pn : pns )
		{
			if ( !pn.isValid() )
			{
				if ( pn.getErrorMessage() != null )
				{
					errors.add ( pn.getErrorMessage() );
				}
				else
				{
					errors.add ( pn.value + " failed SIF validation." );
				}
				
			}
		}
		return errors;
	}

    class SIFTag
    {
    	String key;
    	String value;
    	
    	float getFloatValue()
    	{
    		return Float.parseFloat(value);
    	}
    }

    class ON extends SIFTag
    {
    	Option catalogOption;
    	
    	float getUpcharge()
    	{
    		float upcharge = 0f;
    		if(catalogOption!=null)
    		{
    			// An absent O1 (null) or a non-numeric O1 counts as 0 upcharge instead of failing.
    			String upchargeStr = catalogOption.getAttributeValue("O1", null);
    			if(upchargeStr!=null)
    			{
    				try
    				{
    					upcharge = Float.parseFloat(upchargeStr);
    				}
    				catch ( NumberFormatException nfe )
					{
    					logger.debug ( "NumberFormatException caught while retriving the upcharge for an ON tag", nfe);
					}
    			}
    		}
    		return upcharge;
    	}
    }

    class PN extends SIFTag
    {
    	String errorMessage;
    	Catalog catalog;
    	Part catalogPart;
    	Vector<SIFTag> tags = new Vector<SIFTag>();
    	
    	/**
    	 * True only when the part loads, the options match line for line, and a PL tag exists
    	 * whose value matches the rolled-up price within 0.1. Without a PL tag the result is false
    	 * and no message is set.
    	 */
    	boolean isValid()
    	{
    		boolean isValid = false;
    		
    		if ( catalogPart == null )
    		{
    			catalogPart = loadCatalogEntity();
    		}
    		if ( catalogPart != null )
    		{
    			if ( configureIceOption () == false )
    			{
    				return false;
    			}

    			//Now check the price of the part.
    			SIFTag line = getFirstTag("PL");
    			if ( line != null )
    			{
    				// A non-numeric PL throws NumberFormatException, which is not caught here.
    				float sifAmount = line.getFloatValue();
    				isValid = MathUtilities.isSameFloat( sifAmount, getRolledUpPrice(), 0.1f);
    				if ( !isValid )
					{
    					errorMessage = catalogPart.getPartName() + " Price is incorrect. Expected: $" + getRolledUpPrice() + " Actual: $" + sifAmount;
    					logger.debug( catalogPart.getPartName() + " Price is incorrect. Expected: $" + getRolledUpPrice() + " Actual: $" + sifAmount);
					}
    			}
    		}
    		return isValid;
    	}    	
    	
    	public String getErrorMessage ()
		{
			return errorMessage;
		}

    	/**
    	 * Configures this parts options in the same manner as the sif part.  Checks to make sure the part options exactly equil the sif options.
    	 * @return true if the part and the sif options are the same
    	 */
    	boolean configureIceOption ()
    	{
    		Iterator<ON> oniterator = getONs().iterator();
    		
    		boolean isFullyConfigured = false;
    		try
    		{
				isFullyConfigured = configureIceOptionChildren(oniterator);
			}
    		catch (IOException e)
			{
    			logger.debug ("IOException caught while performing SIF Validation", e);
    			errorMessage = catalogPart.getPartName() + " Quote Validation Failed due to an Internal Error. Quotes Accuracy can not be Garrenteed." ;
			}
    		boolean allAnswersChecked = !oniterator.hasNext();

    		if(isFullyConfigured && !allAnswersChecked)
    		{
    			errorMessage = catalogPart.getPartName() + " There are more lines in the SIF output than there are lines in the SIF input.";
    			logger.debug( "Validation Fails. There are more lines in the SIF output than there are lines in the SIF input for Part[" + catalogPart.getPartName() + "]. \n SIF Output lines not accounted for: ");
    			
    			while(oniterator.hasNext())
    			{
    				logger.debug( "ON: " + oniterator.next().value );
    			}
    		}
    		
    		return isFullyConfigured && allAnswersChecked;
    	}
    	
    	// Loop through the iceOptions until we can't find anymore.
		boolean configureIceOptionChildren ( Iterator<ON> sifOptions ) throws IOException
		{
			// Stops at the first type whose options do not match. A MissingTypeException sets the
			// message, but the loop goes on with the next type.
			boolean allChildrenConfigured = true;
			for ( PartType type : catalogPart.getOptions() )
			{
				//short-circuit the validation if we fail
				try
				{
					if (configureChildIceOption(sifOptions, catalog.getBroker().getType(type.getTypeName())) == false)
					{
						allChildrenConfigured = false;
						break;
					}
				} catch (MissingTypeException e)
				{
					errorMessage = catalogPart.getPartName() + " There are fewer lines in the SIF output than there are lines in the SIF input.";
					logger.debug ("Validation Fails. MissingTypeException for Part[" + catalogPart.getPartName() + "]");
					logger.fatal ( e.getMessage(), e );
				}
			}
			return allChildrenConfigured;
		}
    	
    	/**
    	 * Consumes one ON line for this type, matching option names case-insensitively. If the
    	 * chosen option requires a type, the next ON line must answer that type.
    	 */
    	boolean configureChildIceOption(Iterator<ON> sifOptions, Type type ) throws IOException
    	{
    		if(sifOptions.hasNext())
    		{
    			ON sifOption = sifOptions.next();

    			try
    			{
    				for ( Option option : type.getOptions() )
    				{
    					String optionName = option.getOptionName();    		
    					if(sifOption.value.equalsIgnoreCase(optionName))
    					{
    						sifOption.catalogOption = option;
    						CatalogBroker broker = catalog.getBroker();
    						
   							// For example, ON=A, whose option requires type T, must be followed by
   							// an ON naming an option of T. Otherwise validation fails.
   							return (!option.hasRequiredType() ? true: configureChildIceOption(sifOptions, broker.getType(option.getRequiredType()))); 							
    					}
    				}
    				//there's a dissconnect
    				errorMessage = catalogPart.getPartName() + " SIF Output line[ON="+sifOption.value+"] Could not be found for Type[PO=" + type.getTypeName() +"]";
    				logger.debug ( "Validation Failed. SIF Output line[ON="+sifOption.value+"] Could not be found for Type[PO=" + type.getTypeName() +"]");
    			}
    			catch ( MissingTypeException e )
				{
    				errorMessage = catalogPart.getPartName() + " SIF Output line[ON="+sifOption.value+"] Could not be found for Type[PO=" + type.getTypeName() +"]";
    				logger.debug ( "Validation Fails. MissingTypeException for Part[" + catalogPart.getPartName() +"]. SIF Output line[ON="+sifOption.value+"] Could not be found for Type[PO=" + type.getTypeName() +"]");
    				logger.fatal( e.getMessage(), e );
				}
    		}
    		else
    		{
    			//we ran out of sif options without handling all of the iceOptions!
    			errorMessage = catalogPart.getPartName() + " There are fewer lines in the SIF output than there are lines in the SIF input.";
    			logger.debug ( "Validation Failed. There are fewer lines in the SIF output than there are lines in the SIF input for Part[" + catalogPart.getPartName() +"]. \n SIF Input lines not accounted for:" + type.getTypeName() );
    			while(sifOptions.hasNext())
    			{
    				for ( Option option : type.getOptions() )
    				{
    					logger.debug ( "ON: " + option.getOptionName());
    				}
    			}
    		}
			return false;

    	}
    	
    	/**
    	 * Logs every option name of the type, and recursively those of each required type.
    	 */
    	void logRemainingONs ( Type type ) throws IOException
    	{
			for ( Option option : type.getOptions() )
			{
				logger.debug ( "ON: " + option.getOptionName());
				if ( option.hasRequiredType() )
				{
					try
					{
						logRemainingONs (catalog.getBroker().getType(option.getRequiredType()));
					}
					catch ( MissingTypeException e )
					{
						errorMessage = catalogPart.getPartName() + " SIF Output could not validate [ON="+option.getOptionName()+"] for Type[PO=" + type.getTypeName() + "] because Child Type[PO=" + option.getRequiredType() + "] is missing.";
						logger.debug ( "Validation Fails. MissingTypeException for Part[" + catalogPart.getPartName() + "]. SIF Output could not validate [ON="+option.getOptionName()+"] for Type[PO=" + type.getTypeName() + "] because Child Type[PO=" + option.getRequiredType() + "] is missing.");

						logger.fatal ( e.getMessage(), e );
					}
				}
			}
    	}
    	
    	/**
    	 * MG is rewritten before MC is checked. The catalog field is kept even when the part
    	 * cannot be loaded.
    	 */
    	Part loadCatalogEntity()
    	{
    		//Load material grade
    		SIFTag mg = getFirstTag("MG");

    		//some of the fabric names are different in the two files.
    		if(mg!=null && "KNO".equals(mg.value))
    		{
    			mg.value = "KNL";
    		}
    		
    		//Load tag code
    		SIFTag mc = getFirstTag("MC");
    	
    		if(mg!=null && mc!=null)
    		{
    			catalog = Solution.getCatalogs().get(mg.value + "_" + mc.value);
    			if(catalog!=null)
    			{
    				try 
    				{
    					//check to see if part is in catalog (if not, we'll get a null pointer later.)
    					CatalogBroker cb = catalog.getBroker();
						if(cb.isAvailable(value))
						{
							// When the catalog or part is not found, null is returned with no
							// message, and isValid() reports a generic one for this PN.
							return cb.getPart(value);
						}
					} 
    				catch (IOException e) 
					{
						errorMessage = value + " Could not be loaded from SIF catalog";
						logger.debug ( "IOException caught while retrieving Catalog Part for SIF Validation.", e );
					}
					catch (Exception e) 
    				{
    					System.out.println("Automatically Generated Exception Log(SIFOutputValidation.java,292)["+e.getClass()+"]: " + e.getMessage());
    					errorMessage = value + " Could not be loaded from SIF catalog";
   						logger.debug ( "Generic Exception caught while retrieving Catalog Part for SIF Validation.", e );
					}
    			}
    		}
    		else
    		{
    			errorMessage = value + " Could not be loaded from SIF catalog.  MG or MC tag in SIF output is missing.";
    			logger.debug("ERROR: cannot load part: " + value + " because MG or MC is missing.");
    		}
    		return null;
    	}
    
    	/**
    	 * catalogPart must be loaded. The price is P1 plus the summed ON upcharges, the same rule
    	 * as the configurator. A non-numeric P1 throws.
    	 */
    	float getRolledUpPrice()
    	{
    		float f = 0f;
    		
    		String basePrice = catalogPart.getAttributeValue("P1", null);
    		if(basePrice!=null)
    		{
    			f+=Float.parseFloat(basePrice);
    		}
    		
    		Iterator<ON> options = getONs().iterator();
    		while(options.hasNext())
    		{
    			ON on = options.next();
    			f += on.getUpcharge();
    		}
    		return f;
    	}
    	
    	// Load the first tag matching the given key.
    	SIFTag getFirstTag(String key)
    	{
    		Iterator<SIFTag> i = tags.iterator();
    		while(i.hasNext())
    		{
    			SIFTag tag = i.next();
    			if(tag.key.equals(key))
    			{
    				return tag;
    			}
    		}
    		return null;
    	}
    	
    	// Returns all the ONs in order.
    	Collection<ON> getONs()
    	{
    		Collection<ON> ons = new Vector<ON>();
    		Iterator<SIFTag> i = tags.iterator();
    		while(i.hasNext())
    		{
    			SIFTag tag = i.next();
    			if(tag instanceof ON)
    			{
    				ons.add((ON)tag);
    			}
    		}
    		return ons;
    	}
    	
    	// Returns all tags containing the specified key.
    	Collection<SIFTag> getSIFTags(String key)
    	{
    		Collection<SIFTag> sifTags = new Vector<SIFTag>();
    		Iterator<SIFTag> i = tags.iterator();
    		while(i.hasNext())
    		{
    			SIFTag tag = i.next();
    			if(tag.key.equals(key))
    			{
    				sifTags.add(tag);
    			}
    		}
    		return sifTags;
    	}
    }
}
