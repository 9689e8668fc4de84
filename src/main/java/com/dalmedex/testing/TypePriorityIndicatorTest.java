/*
 * Checks, for each type, which of its possible options option selection can never reach, and
 * compares that against a baseline file. The constructor reads the baseline and computes the live
 * data by trying every combination of the type's priority attribute values on a fresh entity. The
 * test method only compares, gathering every difference in failReasons before failing once.
 * tearDown writes those reasons to a "_fail" file, and writes the live results to a
 * "_generated_baseline" file in the format the baseline is read in.
 */
package com.dalmedex.testing;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import junit.framework.AssertionFailedError;

import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.utilities.Pair;
import net.dalmedex.test.icelib.quote.TestQuote.RecordedTestCase;

public class TypePriorityIndicatorTest extends RecordedTestCase {
	
	private File baseline;
	private String path;
	
	/**
	 * Maps a type id to the ids of options that no combination selected.
	 */
	private HashMap<String, List<String>> baselineData;
	private HashMap<String, List<String>> liveTestData;
	
	/**
	 * Type id and message pairs for types with unusual priority data.
	 */
	private List<Pair<String,String>> baselineTypeOddities;
	private List<Pair<String,String>> liveTypeOddities;
	
	/**
	 * Filled by both comparisons and written by createFailFile; an empty buffer means the test
	 * passed.
	 */
	private StringBuffer failReasons;
	
	public TypePriorityIndicatorTest(String projName){
		
		super("TypeValidation");
		
		baselineData = new HashMap<String, List<String>>();
		liveTestData = new HashMap<String, List<String>>();
		baselineTypeOddities = new ArrayList<Pair<String,String>>();
		liveTypeOddities = new ArrayList<Pair<String,String>>();
		
		failReasons = new StringBuffer();
		
		// Example: projName "abc" on Unix gives tests/Quality/TypeValidation/type_validation_abc,
		// and the output files add suffixes to this path.
		path = "tests"+File.separator+"Quality"+File.separator+"TypeValidation"+File.separator+"type_validation_"+projName;
		baseline = loadBaseline(path);
		populateBaselineData(baseline);
		populateLiveTestData();
	}
	
	public void TypeValidation() throws Exception{
		compareLiveToBaseLine();
	}
	
	private File loadBaseline(String path){
		File r = new File(path);
		// A missing baseline is created empty, so a first run reports every live finding as new.
		if(!r.exists()){
			try {
				
				if(!r.getParentFile().exists())
					r.getParentFile().mkdir();
				r.createNewFile();
			} catch (IOException e) {
				
				throw new AssertionFailedError("Baseline didnt exist and failed to make a blank one");
			}
		}
		return r;
	}
	
	private void compareLiveToBaseLine(){
		
		compareData();
		compareOddities();
		
		// Fails only after both comparisons have run, so one message lists every difference.
		if(failReasons.length() != 0){
			throw new AssertionFailedError(failReasons.toString());
		}
		
	}
	
	private void compareData(){
		
		for(String typeId : liveTestData.keySet()){
			
			List<String> baselineDataForType = baselineData.get(typeId);
			List<String> liveDataForType = liveTestData.get(typeId);
			
			if(baselineDataForType == null){
				
				failReasons.append(typeId+" has unreachable options and does not exist in baseline");
				for(String oId : liveTestData.get(typeId)){
					failReasons.append("\n"+oId);
				}
				failReasons.append(getDataSeperator());
			}
			else{
				
				// Example: baseline [O1,O2] and live [O2,O3] report O3 here as new and O1 below as
				// gone.
				List<String> compareTempLive = new ArrayList<String>();
				
				for(String oId : liveDataForType){
					if(!baselineDataForType.contains(oId)){
						compareTempLive.add(oId);
					}
				}
				if(!compareTempLive.isEmpty()){
					failReasons.append(typeId+" has unreachable options that do not exist in baseline: ");
					for(String oId : compareTempLive){
						failReasons.append("\n"+oId);
					}
					failReasons.append(getDataSeperator());
				}
				
				List<String> compareTempBase = new ArrayList<String>();
				
				for(String oId : baselineDataForType){
					if(!liveDataForType.contains(oId)){
						compareTempBase.add(oId);
					}
				}
				if(!compareTempBase.isEmpty()){
					failReasons.append(typeId+" has unreachable options in baseline but not in live data: ");
					for(String oId : compareTempBase){
						failReasons.append("\n"+oId);
					}
					failReasons.append(getDataSeperator());
				}
			}
		}
		
		// Second pass: a baseline type with no live entry either had all its options reached or
		// was not processed.
		for(String typeId : baselineData.keySet()){

			List<String> liveDataForType = liveTestData.get(typeId);
			
			if(liveDataForType == null){
				failReasons.append(typeId+" has unreachable options in baseline but not in live data");
				failReasons.append(getDataSeperator());
			}
		}
	}
	
	private void compareOddities(){
		// Matching goes through Pair.equals via List.contains.
		for(Pair<String,String> obj : liveTypeOddities){
			if(!baselineTypeOddities.contains(obj)){
				failReasons.append(obj.first+" has data oddity in live data but not in baseline\n");
				failReasons.append(obj.second);
				failReasons.append(getDataSeperator());
			}
		}
		
		for(Pair<String,String> obj : baselineTypeOddities){
			if(!liveTypeOddities.contains(obj)){
				failReasons.append(obj.first+" has data oddity in baseline but not in live data\n");
				failReasons.append(obj.second);
				failReasons.append(getDataSeperator());
			}
		}
		
	}
	
	private String getDataSeperator(){
		return "\n\n------------------------------------\n\n";
	}
	
	/**
	 * Each line is "typeId||opt1|opt2|" or "dataOddity||typeId|message". For "T1||O1|O2|" the two
	 * splits give T1 and [O1, O2], since split drops trailing empty strings. A line without "||"
	 * throws, and any exception becomes an AssertionFailedError.
	 */
	private void populateBaselineData(File file){
		 try {
			 BufferedReader buffRead = new BufferedReader(new FileReader(file));
			 String lineBuff = null;
			 String entry[] = new String[0];
			 while((lineBuff = buffRead.readLine()) != null){
				 entry = lineBuff.split("\\|\\|");
				 String typeId = entry[0];
				 entry = entry[1].split("\\|");
				 if(typeId.equals("dataOddity")){
					 baselineTypeOddities.add(new Pair<String,String>(entry[0],entry[1]));
				 }
				 else{
					 baselineData.put(typeId, Arrays.asList(entry));
				 }
			 }
			 buffRead.close();
		 }
		 catch(Exception e){
			 throw new AssertionFailedError("Error reading baseline file for "+getName());
		 }
	}
	
	private void populateLiveTestData(){
		ArrayList<OptionObject> allOptions = new ArrayList<OptionObject>(Solution.getWorldOptions().values());
		for(OptionObject ooi : allOptions){
			// Options with a Base_SKU but no catalog part are linked first, so
			// getPriorityPossibleValues can fall back to their catalog attributes.
			if(ooi.getCatalogPart() == null){
				if(ooi.getAttributeValueAsString("Base_SKU") != null){
					ooi.linkToCatalogPart(false);
				}
			}
		}
		Collection<TypeObject> typeC = Solution.getWorldTypes().values();
		Iterator<TypeObject> it = typeC.iterator();
		while(it.hasNext()){
			TypeObject toi = it.next();
			// A type with no priorities and at most one possible option is skipped.
			if(!toi.getPriorityVector().isEmpty() || toi.getPossibleOptionVector().size() > 1){
				processTypeData(toi, getPriorityPossibleValues(toi));
			}
		}
	}
	
	/**
	 * Builds the cartesian product of priority values in the TreeMap's key order: A with [x,y]
	 * then B with [1,2] yields [A=x,B=1], [A=y,B=1], [A=x,B=2], [A=y,B=2].
	 */
	private void processTypeData(TypeObject toi, TreeMap<Priority , List<String>> pValues){
		// Empty when the type has no priorities, or only End_Date_Indicator ones.
		if(pValues.isEmpty()){
			liveTypeOddities.add(new Pair<String,String>(toi.getId(),"type has multiple options and no defined priorities"));
		}
		else{
			Priority key = pValues.firstKey();
			ArrayList<ArrayList<Pair<String,String>>> compiledList = new ArrayList<ArrayList<Pair<String,String>>>();
			while(key != null){
				List<String> vector = pValues.get(key);
				// The first key with values seeds one single-pair combination per value. A leading
				// key with no values leaves the list empty, so the next key seeds it instead and
				// no oddity is recorded.
				if(compiledList.isEmpty()){
					for(String pvi : vector){
						ArrayList<Pair<String,String>> internalArray = new ArrayList<Pair<String,String>>();
						internalArray.add(new Pair<String,String>(key.getAttributeID(),pvi));
						compiledList.add(internalArray);
					}
				}
				else{
					ArrayList<ArrayList<Pair<String,String>>> temp = new ArrayList<ArrayList<Pair<String,String>>>(compiledList);
					// With no values, the combinations so far stay unchanged, since the loop below
					// adds nothing.
					if(!vector.isEmpty()){
						compiledList.clear();
					}
					else
						liveTypeOddities.add(new Pair<String,String>(toi.getId(),"type has priority '"+key.getAttributeID()+"' defined and no options in that type have a value for it"));
					for(String vIn : vector){
						for(ArrayList<Pair<String,String>> vArr : temp){
							ArrayList<Pair<String,String>> tempArr = new ArrayList<Pair<String,String>>(vArr);
							tempArr.add(new Pair<String,String>(key.getAttributeID(),vIn));
							compiledList.add(tempArr);
						}
					}
				}
				key = pValues.higherKey(key);
			}
			runTestOnData(compiledList, toi);
		}
	}
	
	/**
	 * Each combination gets its own new TypeableEntity, so attributes never carry over between
	 * combinations.
	 */
	private void runTestOnData(ArrayList<ArrayList<Pair<String,String>>> compiledList, TypeObject toi){
		List<OptionObject> foundORef = new ArrayList<OptionObject>();
		TypeableEntity te = new TypeableEntity(toi);
		OptionObject targetOption;
		for(ArrayList<Pair<String,String>> opInt : compiledList){
			for(Pair<String,String> oInt : opInt){
				te.createNewAttribute(oInt.first, oInt.second);
			}
			targetOption = te.changeOptionObject();
			// Null results and repeat selections are not counted.
			if(targetOption != null && !foundORef.contains(targetOption))
				foundORef.add(targetOption);
			te = new TypeableEntity(toi);
		}
		List<String> notReached = new ArrayList<String>();
		for(OptionObject notOptInt : toi.getPossibleOptionVector()){
			if(!foundORef.contains(notOptInt))
				notReached.add(notOptInt.getId());
		}
		// Types whose options were all reached get no entry.
		if(!notReached.isEmpty())
			liveTestData.put(toi.getId(), notReached);
	}
	
	/**
	 * Maps each priority to the distinct values of its attribute across the type's possible
	 * options. When an option lacks the attribute, its catalog part is read instead.
	 */
	private TreeMap<Priority, List<String>> getPriorityPossibleValues(TypeObject toi){
		
		TreeMap<Priority, List<String>> temp = new TreeMap<Priority, List<String>>();
		for(Priority p : toi.getPriorityVector()){
			
			String aid = p.getAttributeID();
			
			// Skipped priorities add no axis to the combinations.
			if(aid.equals("End_Date_Indicator")){
				continue;
			}
			
			List<String> pssbValues = new ArrayList<String>();
			for(OptionObject oi : toi.getPossibleOptionVector()){
				Attribute possVal = oi.getAttributeObject(aid);
				if(possVal == null){
					CatalogOptionObject catOp = oi.getCatalogPart();
					if(catOp != null){
						possVal = catOp.getAttributeObject(aid);
					}
				}
				
				if(possVal != null){
					String attributeValueString = possVal.getValueAsString();
					processIndicatorValue(pssbValues, attributeValueString);
				}
			}
			temp.put(p, pssbValues);
		}
		return temp;
	}

	private void processIndicatorValue(List<String> pssbValues, String attributeValueString) {
		// Special multi-value strings are expanded into their indicator values, and other strings
		// are kept whole. Duplicates are dropped, so list order is order of first appearance.
		boolean isMultiValueIndicator = OptionAttributeProxy.isSpecialAttributeValue(attributeValueString) && OptionAttributeProxy.isMultiValueAttribute(attributeValueString);
		if(isMultiValueIndicator){
			for(String curVal : OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(attributeValueString)){
				if(!pssbValues.contains(curVal)){
					pssbValues.add(curVal);
				}
			}
		}
		else{
			if(!pssbValues.contains(attributeValueString)){
				pssbValues.add(attributeValueString);
			}
		}
	}
	
	@Override
	protected void tearDown() throws Exception{
		
		super.tearDown();
		
		createFailFile();
		createNewBaseline();
	}
	
	private void createFailFile(){
		File f = new File(path+"_fail");
		
		// The old fail file is removed first, so a passing run leaves none behind.
		if(f.exists())
			f.delete();
		
		if(failReasons.toString().length() > 0){
			
			if(!f.getParentFile().exists())
				f.getParentFile().mkdir();
			
			try {
				BufferedWriter w = new BufferedWriter(new FileWriter(f));
				w.write(failReasons.toString());
				w.flush();w.close();
			} catch (IOException e) {
				
				e.printStackTrace();
			}

		}
	}
	
	private void createNewBaseline(){
		StringBuffer sb = new StringBuffer();
		// Uses the same format populateBaselineData reads; HashMap iteration means line order can
		// vary between runs.
		for(String typeId : liveTestData.keySet()){
			sb.append(typeId+"||");
			for(String option : liveTestData.get(typeId)){
				sb.append(option+"|");
			}
			sb.append("\n");
		}
		for(Pair<String,String> pair : liveTypeOddities){
			sb.append("dataOddity||"+pair.first+"|"+pair.second);
			sb.append("\n");
		}
		
		File f = new File(path+"_generated_baseline");
		
		// Removed first, so a run with no findings leaves no generated baseline.
		if(f.exists())
			f.delete();
		
		if(sb.toString().length() > 0){
			
			if(!f.getParentFile().exists())
				f.getParentFile().mkdir();
			
			try {
				BufferedWriter w = new BufferedWriter(new FileWriter(f));
				w.write(sb.toString());
				w.flush();w.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
