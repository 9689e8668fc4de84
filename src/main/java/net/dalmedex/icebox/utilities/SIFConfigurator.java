package net.dalmedex.icebox.utilities;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.DumbSolution;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

/**
 * This class takes text in SIF format and attempts to configure a part to those specs.
 */

public class SIFConfigurator
{
    /**
     * Returns the configured entity only when the text holds exactly one PN line and every ON line
     * answered the option tree in order. Otherwise it returns null, including when there is no PN
     * line at all.
     */
    public TypeableEntity createConfiguration(String sif)
    {
    	Collection<PN> pns = load(sif);
    	if(pns.size()!=1){System.err.println("ERROR more than one pn!!!!!");return null;}
    	PN pn = pns.iterator().next();
    	if(pn.isValid())
    	{
    		return pn.catalogEntity;
    	}
    	else
    	{
    		return null;
    	}
    }

 // Load the sif text.
    private Collection<PN> load(String sif)
    {
    	//We are making the assumption that there is only one PN per input first, and that this PN is the base part, that all options lead down.  If this is not the case, this will fail.
    	//does not check to make sure everything has a value.
    	
    	Collection<PN> pns = new Vector();
        // Lines are not trimmed before the prefix checks, so a line with leading blanks is not
        // seen as PN= or ON=. Only the values are trimmed.
        String[] sifLines = sif.split("\n");
        PN parentPN = null;
        for(int i=0;i<sifLines.length;i++)
        {
        	String line = sifLines[i];
        	if(line.startsWith("PN="))
        	{
            	parentPN = new PN();
            	parentPN.key = "PN";
            	// replaceAll takes a regex and removes every "PN=" in the line, not only the
            	// prefix.
            	parentPN.value = line.replaceAll("PN=", "").trim();
            	pns.add(parentPN);
        	}
        	else if(parentPN!=null)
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
    			// A blank line or one without '=' after a PN has no key, so it is skipped.
    			if(line.indexOf('=')<0)
    			{
    				continue;
    			}
    			sifTag.key = line.substring(0, line.indexOf('='));
    			// The key is used as a regex and every "key=" is stripped. For example, "MG=KNO "
    			// gives key "MG" and value "KNO".
    			sifTag.value = line.replaceAll(sifTag.key + "=", "").trim();
    			parentPN.tags.add(sifTag);
        	}
        	else
        	{
        		// Lines before the first PN have no owner, so they are reported and dropped.
        		System.err.println("ERROR: SIF file does not start with PN tag!");
        	}
        }
    	return pns;
    }

    /**
     * One "KEY=value" line of SIF text.
     */
    class SIFTag
    {
    	String key;
    	String value;
    	
    	float getFloatValue()
    	{
    		// Throws NumberFormatException when the value is not numeric.
    		return Float.parseFloat(value);
    	}
    }

    /**
     * An option line. catalogOption is set only once it has been matched against the catalog.
     */
    class ON extends SIFTag
    {
    	BasicCatalogOption catalogOption;
    	
    	/**
    	 * Uses the O1 attribute of the matched option. It is 0 when the line was never matched or
    	 * O1 is absent.
    	 */
    	float getUpcharge()
    	{
    		if(catalogOption!=null)
    		{
    			String upcharge = catalogOption.getAttributeValueAsString("O1");
    			if(upcharge!=null)
    			{
    				return Float.parseFloat(upcharge);
    			}
    		}
    		return 0f;
    	}
    }

    class PN extends SIFTag
    {
    	TypeableEntity catalogEntity;
    	Vector<SIFTag> tags = new Vector<SIFTag>();
    	
    	/**
    	 * The catalog entity is loaded once and kept. Options are configured again on each call.
    	 */
    	boolean isValid()
    	{
    		if(catalogEntity==null)
    		{
    			catalogEntity = loadCatalogEntity();
    		}
    		if(catalogEntity!=null)
    		{
    			if(configureIceOption(catalogEntity)==false)
    			{
    				return false;
    			}

    			return true;
    		}
    		else
    		{
    			return false;
    		}
    	}
    	
    	/**
    	 * Solve runs first so every question has a default answer, then the ON lines override
    	 * those answers in order. The result is true only if the tree was fully answered and no ON
    	 * is left over. For example, three ON lines against a tree taking two gives false.
    	 */
    	boolean configureIceOption(TypeableEntity dp)
    	{
    		Iterator<ON> oniterator = getONs().iterator();
    		
    		//make sure all questions are answered at least once, some may throw out answers later on.
    		dp.solve();
    		//now perform all of the other answers (this will throw out some answers.)
    		boolean isFullyConfigured = configureIceOptionChildren(oniterator, dp);
    		boolean allAnswersChecked = !oniterator.hasNext();

    		if(isFullyConfigured && !allAnswersChecked)
    		{
    			System.err.println("Returning false because there are more answers than questions. Remaining answers: ");
    			while(oniterator.hasNext())
    			{
    				System.err.println("ON: " + oniterator.next().value);
    			}
    		}
    		
    		return isFullyConfigured && allAnswersChecked;
    	}
    	
    	// Loop through the iceOptions until we can't find anymore.
		boolean configureIceOptionChildren(Iterator<ON> sifOptions, TypeableEntity iceParent)
		{
			// Child options are answered depth first in the order returned here. The ON lines must
			// follow that same order.
			Collection iceOptions = iceParent.getChildrenByClass(BasicCatalogOption.class, false, true);
			Iterator iterator = iceOptions.iterator();
			while(iterator.hasNext())
			{
				BasicCatalogOption bco = (BasicCatalogOption)iterator.next();
				if(configureIceOption(sifOptions, bco)==false)
				{
					return false;
				}
			}
			return true;
		}
    	
    	/**
    	 * Consumes exactly one ON line for this option and matches it to an Option_Indicator by
    	 * exact, case-sensitive comparison. The option's own children are handled before returning
    	 * to its siblings.
    	 */
    	boolean configureIceOption(Iterator<ON> sifOptions, BasicCatalogOption iceOption)
    	{
    		if(sifOptions.hasNext())
    		{
    			ON sifOption = sifOptions.next();

    			Vector<OptionObject> possibleOptions = iceOption.getCurrentType().getPossibleOptionVector();
    			Iterator<OptionObject> possibleOptionsIterator = possibleOptions.iterator();
    			while(possibleOptionsIterator.hasNext())
    			{
    				OptionObject optionObject = possibleOptionsIterator.next();
    				String optionName = optionObject.getAttributeValueAsString("Option_Indicator");
    				if(sifOption.value.equals(optionName))
    				{
    					sifOption.catalogOption = iceOption;
    					iceOption.applyChangesForAttribute(iceOption.getDynamicAttribute(), optionName);
    					iceOption.setModified(true);
    					iceOption.solve();	//choosing an option might change other options
    					
    					//now do it for my children!
    					return configureIceOptionChildren(sifOptions, iceOption);
    				}
    			}
    			
    			//none of the options present for this iceOption matches the Option Name listed for this Option in the SIF file.
    			System.err.println("Return false because couldn't find an Ice Option under type: " + iceOption.getId() + " to match: " + sifOption.value);
    		}
    		else
    		{
    			//we ran out of sif options without handling all of the iceOptions!
    			System.err.println("Returning false because we ran out of answers for type: " + iceOption.getId());
    		}
			return false;

    	}
    	
    	
    	/**
    	 * The catalog is looked up as MG + "_" + MC. For example, MG=KNO with MC=A looks up
    	 * "KNL_A". Both tags are required.
    	 */
    	TypeableEntity loadCatalogEntity()
    	{
    		//Load material grade
    		SIFTag mg = getFirstTag("MG");
    		
    		//Load tag code
    		SIFTag mc = getFirstTag("MC");
    	
    		if(mg!=null && mc!=null)
    		{
    			//some of the fabric names are different in the two files.
    			if("KNO".equals(mg.value))
    			{
    				// This changes the tag itself, so any later read of MG sees KNL.
    				mg.value = "KNL";
    			}

    			Catalog catalog = Solution.getCatalogs().get(mg.value + "_" + mc.value);
    			if(catalog!=null)
    			{
    				try 
    				{
    					//check to see if part is in catalog (if not, we'll get a null pointer later.)
						if(catalog.getBroker().isAvailable(value))
						{
							BasicCatalogPart cp = DumbSolution.createPart(catalog, value);
	    					// A part that is not a TypeableEntity yields null.
	    					if(cp instanceof TypeableEntity)
	    					{
	    						return (TypeableEntity)cp;
	    					}
						}
					} 
    				catch (IOException e) 
					{
						e.printStackTrace();
					}
					catch (Exception e) 
    				{
    					System.out.println("Automatically Generated Exception Log(SIFConfigurator.java,225)["+e.getClass()+"]: " + e.getMessage());
						e.printStackTrace();
					}
    			}
    		}
    		else
    		{
    			System.err.println("ERROR: cannot load part: " + value + " because MG or MC is missing.");
    		}
    		return null;
    	}
    
    	/**
    	 * catalogEntity must already be loaded. The price is P1 plus each ON upcharge: P1=100 with
    	 * upcharges 5 and 2.5 gives 107.5. A non-numeric P1 throws.
    	 */
    	float getRolledUpPrice()
    	{
    		float f = 0f;
    		
    		String basePrice = catalogEntity.getAttributeValueAsString("P1");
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
    			// Keys are matched exactly and case-sensitively.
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
