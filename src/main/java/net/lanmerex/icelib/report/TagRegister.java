/*
 * Hands out sequential tags by keeping, for each prefix, the last number issued.
 * registerTag(prefix) advances that counter and builds the tag. registerTag(pair) records an
 * existing tag so later tags skip past it. parseTag splits a tag into its prefix and trailing
 * number. The map is saved with writeTagRegisterToXML and restored with readTagRegisterFromXML.
 * The instance methods that change the map are synchronized.
 */
package net.lanmerex.icelib.report;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.editabletags.TagValidationResult;

import org.apache.log4j.Logger;

/**
 * Class that holds all the tag stuff
 */
public class TagRegister {

	private static Logger logger = Logger.getLogger(TagRegister.class);

	private HashMap<String, Integer> tagRegister = new HashMap<String, Integer>();

	/** Gets next available tag ID. */
	public synchronized String registerTag(String prefix) {
		// An empty prefix becomes MFT and shares that counter.
		if (prefix.length() == 0 || prefix.equalsIgnoreCase("")) {
			prefix = "MFT";
		}

		// The first call for a prefix yields 1, so M gives M1 and then M2.
		int x = registerTagAndIncrement(prefix);

		String tag = "" + x;
		if (prefix != null)
			tag = prefix + tag;
		return tag;
	}

	private int registerTagAndIncrement(String prefix) {
		// An absent key starts at 1. Otherwise the result is the stored value plus 1, and that
		// result is written back.
		Integer integer = tagRegister.get(prefix);
		int x = 1;
		if (integer != null)
			x = integer.intValue() + 1;
		tagRegister.put(prefix, new Integer(x));
		return x;
	}

	/** Allows us to use Tile tags*/
	public synchronized String registerTileTag(String specifier){
		// The counter is kept under Tile followed by the specifier, and the number is then encoded
		// with radix26.
		int x=registerTagAndIncrement("Tile"+specifier);
		String tag=MathUtilities.radix26(x);
		tagRegister.put("Tile"+tag, x);//so we do not have encode it again later
		return tag;
	}

	/** Registers an existing tag so new tag # wont conflict. */
	public synchronized void registerTag(Pair<String, Integer> tagPair) {
		Integer integer = tagRegister.get(tagPair.first);
		// Only raises the counter. If M5 has been issued, registering M3 keeps 5, while
		// registering M7 sets 7 so the next tag is M8.
		if (integer == null || integer.intValue() < tagPair.second.intValue()) {
			tagRegister.put(tagPair.first, tagPair.second);
		}
	}

	/** Extract out the number for a tag. */
	public static Pair<String, Integer> parseTag(String tag) {
		// Example: AB12 gives a split at 2, so the prefix is AB and the number is 12.
		final int nonDigit = getSplitIndex(tag);
		final String digitString = tag.substring(nonDigit);
		final String prefix = tag.substring(0, nonDigit);
		// Rejects M05 and M0. Digit strings too large for an int fail in parseInt, which also
		// throws NumberFormatException.
		if (digitString.charAt(0) == '0') {
			throw new NumberFormatException("Tag cannot have leading 0's");
		}
		return new Pair<String, Integer>(prefix.toString(), Integer.valueOf(Integer.parseInt(digitString.toString())));
	}

	private static int getSplitIndex(final String tag) {
		// Scans from the end for the last non-digit. M throws because it has no trailing digits.
		// 123, and a zero-length tag, fall through and throw because there is no prefix.
		for (int split = tag.length() - 1; split >= 0; split--) {
			if (!Character.isDigit(tag.charAt(split))) {
				if (split == tag.length() - 1) {
					throw new NumberFormatException("Tag is missing post numbers");
				} else {
					return split + 1;
				}
			}
		}
		throw new NumberFormatException("Tag is missing prefix");
	}

	/**
	 * Only calls setValid(true) when the tag parses and its prefix equals startLetter exactly,
	 * which is case-sensitive.
	 */
	public TagValidationResult validateTagFormat(String proposedTag, String startLetter) {
		TagValidationResult tvr = new TagValidationResult();
		try {
			String prefix = TagRegister.parseTag(proposedTag).first;
			if (!prefix.equals(startLetter)) {
				tvr.setReason("Must use same prefix letter as old tag");
				return tvr;
			}
		} catch (final NumberFormatException ee) {
			tvr.setReason("Consider these valid formats: 'M4','M23'");
			return tvr;
		}
		tvr.setValid(true);
		return tvr;
	}

	/**
	 * create an xml tag file for the tags used in this icelib
	 * @param xmlw
	 */
	public void writeTagRegisterToXML(XMLWriter xmlw) throws IOException {
		String key=null;
		Integer value=null;
		int counter=0;
		// Each entry is written as a numbered child with key and value elements, in HashMap
		// iteration order, so the order can change between saves.
		xmlw.writeElement("tagRigisterMap");
				
		for (Iterator iter= tagRegister.keySet().iterator(); iter.hasNext();){
			key=(String) iter.next();
			value=tagRegister.get(key);
			xmlw.writeElement("tagRigister_"+counter);
			xmlw.writeTextElement("key", key);
			xmlw.writeTextElement("value", value+"");
			xmlw.closeElement("tagRigister_"+counter);
			counter++;
		}
		
		xmlw.closeElement("tagRigisterMap");
	}

	/**
	 * Sums every counter, so M at 3 and E at 2 give 5.
	 */
	public int getNumberOfTags() {
		int retval = 0;
		final Iterator iter = tagRegister.values().iterator();
		while (iter.hasNext()) {
			final Integer integer = (Integer) iter.next();
			retval += integer.intValue();
		}
		return retval;
	}
	
	/**
	 * reads the tag map in from xml
	 * @param nt
	 */

	public synchronized void readTagRegisterFromXML(Node nt){
		// Clears first, so loading replaces the register rather than merging. If there is no
		// container, the register is left empty.
		resetRegister();
		readTagRegisterFromXML(nt, tagRegister);
	}
	
	public synchronized void mergeTagRegister(HashMap<String, Integer> hashMap) {
		Iterator<String> it = hashMap.keySet().iterator();
		String next;
		while(it.hasNext()){
			next= it.next();
			// Existing prefixes keep their own counter, and only absent prefixes are copied in.
			if(!tagRegister.containsKey(next))
				tagRegister.put(next, hashMap.get(next));
		}
	}

	public static void readTagRegisterFromXML(Node nt, HashMap<String, Integer> tagRegister){
		//first get the container
		Node ntContainer = XmlFileUtilities.findChildNodeByName("tagRigisterMap", nt);
		// Returns with the map unchanged when there is no tagRigisterMap child.
		if(ntContainer==null) return;//no hash map
		
		NodeList children = ntContainer.getChildNodes();
		Node child;
		String key=null;
		String svalue=null;//for the Integer value
		Integer value=null;
		for(int i=0; i<children.getLength(); i++){
			child= children.item(i);
			key=XmlFileUtilities.getStringValueFromXML("key", child, null);
			svalue=XmlFileUtilities.getStringValueFromXML("value", child, "");
			// An entry whose value does not parse as an integer is logged and skipped, and the
			// remaining entries still load.
			try{
				value=Integer.valueOf(svalue);
				tagRegister.put(key, value);
			}catch(Exception e){
				System.out.println("Automatically Generated Exception Log(TagRegister.java,107)[" + e.getClass()
						+ "]: " + e.getMessage());
				logger.error("ShippableNode.newCompareValue(), cannot create one value: " + e, e);
			}
		}
	}

	public synchronized void resetRegister() {
		// After clearing, the next tag for any prefix starts again at 1.
		tagRegister.clear();
	}
}
