/*
 * Keeps id-object pairs in an ArrayList ordered by ascending id. addPair inserts each pair with a
 * recursive binary search over indexes 0..size-1, and get finds a pair the same way, returning
 * null when the id is absent.
 */
package net.lanmerex.icecad.cadtree;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ICadSortedNodeMap {
	
	private static Logger logger = Logger.getLogger(ICadSortedNodeMap.class);

	private ArrayList<ICadIdPair> array;
	
	public ICadSortedNodeMap(){
		// A capacity of one million is reserved up front, so large loads avoid repeated regrowth
		// of the backing array.
		array = new ArrayList<ICadIdPair>(1000000);	
		
	}
	
	public void addPair(long id, Object obj){
		ICadIdPair pair = new ICadIdPair(id, obj);
		// On an empty list the range is 0..-1, so binaryAdd clamps the top to 0, its read fails
		// and is logged, and the pair is inserted at index 0.
		binaryAdd(0, array.size() -1, pair);
	}
	
	public Object get(long id){
		ICadIdPair pair = binaryGet(0, array.size() -1, id);
		// no pair is stored under this id
		if(pair == null) return null;
		return pair.getObject(); 
	}

	private ICadIdPair binaryGet(int minInd, int maxInd, long id) {
		ICadIdPair pair = null;
		
		if(maxInd < 0) maxInd = 0;
		int ind = (maxInd + minInd) / 2;
		try {
			 pair = array.get(ind);
		} catch(Exception e) {
			System.out.println("Automatically Generated Exception Log(ICadSortedNodeMap.java,41)[" + e.getClass()
					+ "]: " + e.getMessage());
		}
		
		// Here the range has narrowed to one slot or crossed, so the pair at ind either matches
		// exactly or the id is not stored.
		if( maxInd - minInd <= 0) {
			if( pair != null) {
				if( pair.getId() == id)
					return pair;
				else
					return null;
			}
			else
				return null;
		}
		else	// recursive call 
		if(pair != null &&  pair.getId() == id)
		{
			return pair;
		}
		else if(id < pair.getId()) {
			return binaryGet(minInd, ind-1, id);
		}
		else {
			return binaryGet(ind+1, maxInd, id);
		}
		
	}
	
	private void binaryAdd(int minInd, int maxInd, ICadIdPair pair){
		ICadIdPair pair2 = null;
		
		if(maxInd < 0) maxInd = 0;
		int ind = (maxInd + minInd) / 2;
		
		try {
			pair2 = array.get(ind);
		} catch(Exception e){
			System.out.println("Automatically Generated Exception Log(ICadSortedNodeMap.java,79)[" + e.getClass()
					+ "]: " + e.getMessage());
		}
		
		// Worked example: with ids [10,20,30], adding 25 tests index 1 (20), recurses on 2..2,
		// finds 30 and inserts at 2. Adding 40 takes the same path but steps to index 3 because 40
		// > 30.
		if( maxInd - minInd <= 0) {
			
			if( pair2 != null) {
			 if(pair.getId() >pair2.getId()){
				 ind=ind+1;
			 }	
			}
			
			array.add(ind,pair);
		}
		else{
			
		if( pair.getId()< pair2.getId()) {
			binaryAdd( minInd,ind-1, pair);
		}else if(pair.getId() > pair2.getId()){
			binaryAdd(ind+1, maxInd, pair);
		}
		else{
			// An equal id met while the range is still wider than one slot is only logged, so that
			// pair is not stored.
			logger.debug("[BinaryAdd] -> ids are equal ! cant sort");
		}
		}
	}
	
	
	public String toString(){
		String output ="";
		for(int i =0 ;i < array.size(); i++){
			output =output+" map element: "+i+" is "+array.get(i)+"\n";
		}
		return output;
	}
 
	/**
	 * Times one million int-keyed put calls and then one million get calls on ICadIntHashMap,
	 * printing each duration, then sleeps ten seconds before returning.
	 */
	public static void main(String[] args){
		ICadIntHashMap hashMap = new ICadIntHashMap(1000000);
		Long[] valArray =  new Long[1000000];
		
		for(int i = 0; i < 1000000; i++){
			valArray[i]= new Long(i);
		}
		
		long startNew = System.currentTimeMillis();
		for(int i = 0; i < 1000000; i++){
			hashMap.put(i,valArray[i]);
		}
		
		long endNew =  System.currentTimeMillis();
		
		System.out.println("Adding to data struct took: "+(endNew-startNew)+" ms");
	
		
		startNew = System.currentTimeMillis();
		for(int i = 0; i < 1000000; i++){
			hashMap.get(i);
		}
		endNew =  System.currentTimeMillis();
		System.out.println("Getting data took: "+(endNew-startNew)+" ms");
		
		try{Thread.sleep(10000);}catch(InterruptedException e){e.printStackTrace();}
		
	}
	
	
	
}
