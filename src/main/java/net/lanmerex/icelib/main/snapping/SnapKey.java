package net.lanmerex.icelib.main.snapping;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A dotted key such as "W.N.SE.2" split into tokens, whose last token must be an integer instance
 * index.
 */
public class SnapKey implements Cloneable {
    private Logger logger			= Logger.getLogger(SnapKey.class);
    private Vector keyVector 		= new Vector();
    /**
     * Used as a StringTokenizer delimiter set, so repeated dots yield no empty tokens: "A..B.1"
     * gives [A, B, 1].
     */
    public static final String RULE_DELIMITER = ".";
    
    // The Entity Object owned by this snap object
    private Object owner = null;
    private int index = -1;
    private long signature;
    
    /**
     * An empty rule or one whose last token is not an integer throws during createIndex.
     */
    public SnapKey(String rule) {
        super();
        
        // Get the vector for this snap key
        keyVector = parseSnapKey(rule);
        
        // Create the instance index
        createIndex();
        
        // Make the signature
        signature = createSignature(keyVector);
    }
    
    public SnapKey(Vector keyVector){
        super();
        
        // The vector is kept, not copied; changing it later leaves index and signature stale.
        this.keyVector = keyVector;
        
        // Create the instance index
        createIndex();
        
        // Make the signature
        signature = createSignature(this.keyVector);
    }
    
    // Create a signature for this key vector, to be used to
    // find matches quickly.
    private static long createSignature(Vector keyVector){
    	// Tokens are joined without the delimiter, so "A.BC.1" and "AB.C.1" share a signature; the
    	// index is included, so "W.N.SE.2" and "W.N.SE.5" differ.
    	String keyString = "";
    	
    	// Build the string to use to calculate the hash code
    	for(Object str : keyVector){
    		keyString = keyString + (String) str;
    	}
    	
    	return keyString.hashCode();
    }
    
    /**
     * match - does a fast match with this SnapKey, will only match with vectors
     * of identical type and key order (but with no wildcards yet)
     * @param key - the key to match
     * @return true if a match is found
     */
    public boolean match(SnapKey key){
    	// Simple compare first
    	return (signature == key.signature);
    }
    
    private Vector parseSnapKey(String rule){
        Vector parsedString = new Vector();
        StringTokenizer tokens = new StringTokenizer(rule, RULE_DELIMITER);
        
        while (tokens.hasMoreTokens()) {
            parsedString.add( tokens.nextElement() );
        }
        
        return parsedString;
    }
    
    /**
     * createIndex - create an instance index from the last field.
     */
    private void createIndex(){
    	index = Integer.parseInt( (String) keyVector.get(keyVector.size()-1) );
    }
    
    public Object clone(){
        // The clone shares this keyVector and starts with no owner.
        return new SnapKey(keyVector);
    }
    
    public Vector getKeyVector(){
        return keyVector;
    }
    
    public String toString(){
        return "SnapKey: " + keyVector;
    }

	public Object getOwner() {
		return owner;
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}

	public int getIndex() {
		return index;
	}
	
	public static void main(String[] args) {
		// Make the snap keys
		new SnapKey("W.N.SE.2");
		new SnapKey("W.N.SE.5");
	}


}
