/*
 * Walks a tree of types and options with a TypeTreeTraversal and, for each visited option, checks
 * that the files named by its attributes exist on disk, collecting an (option, message) pair for
 * each problem. execute picks the one root set by the constructor, resets the result list and lets
 * the traversal call back into visitOptionObject, while execute(Collection) visits given options
 * directly instead. The boolean flags choose which attribute pairs are checked and how quote icons
 * are reported, so they must be set before execute runs. getMissingAssets hands out the list
 * filled by the runs so far.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import java.io.File;
import java.util.Collection;
import java.util.Stack;
import java.util.Vector;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeTreeTraversal;
import net.lanmerex.icelib.main.TypeTreeVisitorAdapter;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.Pair;

public class AssetVerifier extends TypeTreeVisitorAdapter 
{
	/**
	 * Each entry pairs the option with a text naming the missing file. execute replaces this list
	 * with a new one, while execute(Collection) only appends to it.
	 */
	protected Vector<Pair<OptionObject,String>> missingAssets = new Vector<Pair<OptionObject,String>>();

	// Where the source came from and where to start
	protected TypeObject typeRoot;
	/**
	 * Only one of the three roots is non-null, set by the constructor used, and execute tests them
	 * in the order type, option, light-weight type.
	 */
	protected OptionObject optionRoot;
	protected LightWeightTypeObject lwtRoot;
	/**
	 * Passed on to the TypeTreeTraversal; how it affects the walk is decided there.
	 */
	protected CoreDataGroup algorithmIgnores;
	
	// What we check for
	protected boolean cadChecked;
	protected boolean aseChecked;
	protected boolean svgChecked;
	protected boolean smallIconChecked;
	protected boolean largeIconChecked;
	
	/**
	 * These flags apply only to the quote check. quoteChecked turns it on, and fileAloneChecked
	 * retries a missing icon by its bare file name. hideMissingPathsChecked keeps the first,
	 * path-joined miss out of the results.
	 */
	protected boolean quoteChecked;
	protected boolean fileAloneChecked;
	protected boolean hideMissingPathsChecked;
	
	public AssetVerifier(TypeObject to, CoreDataGroup o_algorithmIgnores)
	{
		algorithmIgnores = o_algorithmIgnores;
		
		typeRoot = to;
		optionRoot = null;
		lwtRoot = null;
		
		// Default is to check everything
		cadChecked = true;
		aseChecked = true;
		svgChecked = true;
		smallIconChecked = true;
		largeIconChecked = true;
		
		quoteChecked = true;
		fileAloneChecked = true;
		hideMissingPathsChecked = true;
		
	}
	
	public AssetVerifier(OptionObject oo, CoreDataGroup o_algorithmIgnores)
	{
		algorithmIgnores = o_algorithmIgnores;
		
		typeRoot = null;
		optionRoot = oo;
		lwtRoot = null;

		// Default is to check everything
		cadChecked = true;
		aseChecked = true;
		svgChecked = true;
		smallIconChecked = true;
		largeIconChecked = true;
		
		quoteChecked = true;
		fileAloneChecked = true;
		hideMissingPathsChecked = true;
		
	}

	public AssetVerifier(LightWeightTypeObject lwt, CoreDataGroup o_algorithmIgnores)
	{
		algorithmIgnores = o_algorithmIgnores;
		
		typeRoot = null;
		optionRoot = null;
		lwtRoot = lwt;

		// Default is to check everything
		cadChecked = true;
		aseChecked = true;
		svgChecked = true;
		smallIconChecked = true;
		largeIconChecked = true;
		
		quoteChecked = true;
		fileAloneChecked = true;
		hideMissingPathsChecked = true;
		
	}
	
	public boolean isAseChecked()
	{
		return aseChecked;
	}

	public void setAseChecked(boolean assessChecked) 
	{
		this.aseChecked = assessChecked;
	}

	public boolean isCadChecked() 
	{
		return cadChecked;
	}

	public void setCadChecked(boolean cadChecked) 
	{
		this.cadChecked = cadChecked;
	}

	public boolean isLargeIconChecked() 
	{
		return largeIconChecked;
	}

	public void setLargeIconChecked(boolean largeIconChecked) 
	{
		this.largeIconChecked = largeIconChecked;
	}
	
	public boolean isSmallIconChecked() 
	{
		return smallIconChecked;
	}

	public void setSmallIconChecked(boolean smallIconChecked) 
	{
		this.smallIconChecked = smallIconChecked;
	}
	
	public boolean isSvgChecked() 
	{
		return svgChecked;
	}

	public void setSvgChecked(boolean svgChecked) 
	{
		this.svgChecked = svgChecked;
	}
	
	public boolean isQuoteChecked() 
	{
		return quoteChecked;
	}

	public void setQuoteChecked(boolean quoteChecked) 
	{
		this.quoteChecked = quoteChecked;
	}

	public boolean isFileAloneChecked() 
	{
		return fileAloneChecked;
	}

	public void setFileAloneChecked(boolean fileAloneChecked) 
	{
		this.fileAloneChecked = fileAloneChecked;
	}

	public boolean isHideMissingPathsChecked() 
	{
		return hideMissingPathsChecked;
	}

	public void setHideMissingPathsChecked(boolean hideMissingPathsChecked) 
	{
		this.hideMissingPathsChecked = hideMissingPathsChecked;
	}
	
	/**
	 * A fresh list is made on each run, so results of an earlier run are not mixed in. If all
	 * three roots are null, nothing is visited and the list stays empty.
	 */
	public void execute()
	{
		// Initialize the result vector
		missingAssets = new Vector<Pair<OptionObject,String>>();
		
		// Build and run the iterator 
		TypeTreeTraversal ttt = new TypeTreeTraversal(this, false, algorithmIgnores);
		if (typeRoot != null)
		{
			ttt.preOrderTraversal(typeRoot);
		}
		else if (optionRoot != null)
		{
			ttt.preOrderTraversal(optionRoot);
		}
		else if (lwtRoot != null)
		{
			ttt.preOrderTraversal(lwtRoot);
		}
	}
	
	/**
	 * Checks each given option on its own with depth 0. It does not walk below the option and does
	 * not clear the list, so results of the last execute or of earlier calls stay in it.
	 */
	public void execute(Collection<OptionObject> collection)
	{
		for (OptionObject option : collection)
		{
			visitOptionObject(option, 0);
		}
	}
	
	/**
	 * A list fetched before a later execute keeps the old results, because execute swaps in a new
	 * list.
	 */
	public Vector<Pair<OptionObject,String>> getMissingAssets()
	{
		return missingAssets;
	}
	
	/**
	 * Each enabled check needs both the path and the file attribute on the option; if either is
	 * absent, that check is skipped without a result. Every failed check here is reported, since
	 * reportIt is passed as true. Both icon checks share Option_Icon_Path as their folder.
	 */
	@Override
	public void visitOptionObject(OptionObject option, int depth)
	{
		if (cadChecked)
		{
			Attribute pathAttr = 
				option.getAttributeObject("CAD_Path");
			
			Attribute fileAttr = 
				option.getAttributeObject("CAD_File");
			
			if (pathAttr != null && fileAttr != null)
			{
				testExistance(option, pathAttr, fileAttr, true);
			}
		}
		
		
		if (aseChecked)
		{
			Attribute pathAttr = 
				option.getAttributeObject("ASE_Path");
			
			Attribute fileAttr = 
				option.getAttributeObject("ASE_File");
			
			if (pathAttr != null && fileAttr != null)
			{
				testExistance(option, pathAttr, fileAttr, true);
			}
		}

		if (svgChecked)
		{
			Attribute pathAttr = 
				option.getAttributeObject("SVG_Path");
			
			Attribute fileAttr = 
				option.getAttributeObject("SVG_File");
			
			if (pathAttr != null && fileAttr != null)
			{
				testExistance(option, pathAttr, fileAttr, true);
			}
		}
		
		if (smallIconChecked)
		{
			Attribute pathAttr = 
				option.getAttributeObject("Option_Icon_Path");
			
			Attribute fileAttr = 
				option.getAttributeObject("Option_Small_Icon_File");
			
			if (pathAttr != null && fileAttr != null)
			{
				testExistance(option, pathAttr, fileAttr, true);
			}
		}

		if (largeIconChecked)
		{
			Attribute pathAttr = 
				option.getAttributeObject("Option_Icon_Path");
			
			Attribute fileAttr = 
				option.getAttributeObject("Option_Large_Icon_File");
			
			if (pathAttr != null && fileAttr != null)
			{
				testExistance(option, pathAttr, fileAttr, true);
			}
		}
		
		if (quoteChecked)
		{
			testQuoteExistance(option);
		}
	}

	
	/**
	 * Only options with a Cost attribute are checked. Warnings arise only when a file is missing
	 * both with its path and by name alone, and if any arise they are all recorded, even if
	 * another icon was found. The "No quote icons" entry is added only when there are no warnings
	 * and nothing was found. For example, this happens when no icon attributes exist, or when
	 * fileAloneChecked is off and every lookup failed.
	 */
	protected void testQuoteExistance(OptionObject option) 
	{
		Attribute costAttr = option.getAttributeObject("Cost");
		if (costAttr != null)
		{
			// Collects warnings for icon files that could not be found without their path
			Vector<String> warnings = new Vector<String>();
			
			// Use this to assure that we don't generate a warning if any icons exist
			boolean atLeastOneQuoteIconFound = false;
			
			// The option icon path is used for all icon lookups.
			Attribute iconPathAttr = getQuoteAttribute(option, "Option_Icon_Path");
			
			// First check for quote image value
			Attribute quoteAttr = option.getAttributeObject("quote-image");
			// Unlike the two icon files, quote-image is read only from the option itself, never
			// from options below it.
			if (quoteAttr != null && testAttrExistance(option, quoteAttr, iconPathAttr, warnings))
			{
				atLeastOneQuoteIconFound = true;
			}
			
			// Check for Option_Large_Icon_File
			Attribute largeIconAttr = getQuoteAttribute(option, "Option_Large_Icon_File");
			if (largeIconAttr != null && testAttrExistance(option, largeIconAttr, iconPathAttr, warnings))
			{
				atLeastOneQuoteIconFound = true;
			}
			
			// Check for Option_Small_Icon_File
			Attribute smallIconAttr = getQuoteAttribute(option, "Option_Small_Icon_File");
			if (smallIconAttr != null && testAttrExistance(option, smallIconAttr, iconPathAttr, warnings))
			{
				atLeastOneQuoteIconFound = true;
			}
			
			if ( !warnings.isEmpty())
			{
				for (String errorRecord : warnings)
				{
					// Record the problems for the given option
					missingAssets.add(new Pair<OptionObject,String>
						(option, errorRecord + " [" + option.getDescription() + "]"));
				}
			}
			else if ( !atLeastOneQuoteIconFound)
			{
				// Record the problems for the given option
				missingAssets.add(new Pair<OptionObject,String>
					(option, "No quote icons exist for [" + option.getDescription() + "]"));
			}
		}
	}

	/**
	 * Depth-first search with an explicit stack: it looks at the option itself first, then at the
	 * possible options of each required child type. Only options of a type whose entity class is
	 * MaterialEntity or a subclass can supply the attribute. Every possible option, material or
	 * not, is still pushed, so deeper levels are searched too. The first match is returned, or
	 * null if none is found.
	 */
	protected Attribute getQuoteAttribute(OptionObject option, String attrId) 
	{
		Attribute found = option.getAttributeObject(attrId);
		if (found != null)
		{
			return found;
		}
		
		// Search the possible options of the child types, taking the
		// attribute only from options of material types.
		Stack<OptionObject> optionsToCheck = new Stack<OptionObject>();
		optionsToCheck.push(option);
		
		while ( !optionsToCheck.isEmpty())
		{
			OptionObject curOption = optionsToCheck.pop();
			
			for (RequiredChildTypeContainer requiredChildType : curOption.getTypeKeyList())
			{
				TypeObject childType = requiredChildType.getType();
				
				// A child container without a type adds nothing to the search.
				if (childType == null)
				{
					// Nothing to search here...
				}
				else
				{
					for (OptionObject possibleChild : childType.getPossibleOptionVector())
					{
						// Check to see if we should only be checking actual material
						if (childType.getEntityClass() != null
								&& MaterialEntity.class.isAssignableFrom(childType.getEntityClass()))
						{
							// Check for the quote attribute on the child
							Attribute childQuoteAttr = possibleChild.getAttributeObject(attrId);
							if (childQuoteAttr != null)
							{
								return childQuoteAttr;
							}
						}
						
						// Continue the search below this child option.
						optionsToCheck.push(possibleChild);
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Tries the file joined with the icon path first, and that miss is reported directly only when
	 * hideMissingPathsChecked is off. If the file is still missing and fileAloneChecked is on, it
	 * retries the bare file name without reporting, and a second miss adds a warning for the
	 * caller. Returns whether either lookup found the file.
	 */
	protected boolean testAttrExistance(OptionObject option,
			Attribute specifiedFileAttr, Attribute specifiedPathAttr,
			Vector<String> warnings) 
	{
		boolean found = testExistance(option, specifiedPathAttr, specifiedFileAttr, !hideMissingPathsChecked);
		if ( !found && specifiedFileAttr != null && fileAloneChecked)
		{
			found = testExistance(option, null, specifiedFileAttr, false);
			if ( !found)
			{
				warnings.add("File name w/o path for " + specifiedFileAttr.getKey() 
						+ ": " + specifiedFileAttr.getValueAsString());
			}
		}
		
		return found;
	}

	/**
	 * Builds the name from path and file, then asks File.exists, which resolves a relative name
	 * against the working directory. Path "icons" with file "a.png" gives "icons/a.png". Path
	 * "icons/" gives the same name, as no second separator is added. An empty or absent path uses
	 * the file name alone. Returns false on a miss and adds a result only if reportIt is true.
	 */
	protected boolean testExistance(OptionObject option, Attribute specifiedPathAttr, 
			Attribute specifiedFileAttr, boolean reportIt)
	{
		String fullFileName = "";
		String path = "";
		if (specifiedPathAttr != null)
		{
			path = specifiedPathAttr.getValueAsString();
		}
		
		String filename = "";
		if (specifiedFileAttr != null)
		{
			filename = specifiedFileAttr.getValueAsString();
		}
		
		if (path.length() > 0)
		{
			String pathAttrValue = path;
			if (pathAttrValue.endsWith("/") || pathAttrValue.endsWith("\\"))
			{
				fullFileName = specifiedPathAttr.getValueAsString() + filename;
			}
			else
			{
				fullFileName = specifiedPathAttr.getValueAsString() + "/" + specifiedFileAttr.getValueAsString();
			}
		}
		else
		{
			fullFileName = specifiedFileAttr.getValueAsString();
		}
		
		// Check for file existence for this attribute/option.
		File checkFile = new File(fullFileName);
		if ( !checkFile.exists())
		{
			// The message puts the path directly before the quoted file name. For example, path
			// "icons", file "a.png" and description "Desk" give icons'a.png'  [Desk].
			if (reportIt)
			{
				// Record the problems for the given option
				missingAssets.add(new Pair<OptionObject,String>(option, 
						(path.length() > 0 ? path : "") + "'" + filename + "'  [" + option.getDescription() + "]"));
			}
			
			return false;
		}
		
		// Success
		return true;
	}

}
