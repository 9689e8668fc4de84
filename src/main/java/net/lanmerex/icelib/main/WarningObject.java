package net.lanmerex.icelib.main;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.icelib.warnings.WarningVisualClueFactory;

import org.apache.log4j.Logger;

/**
 * Holds a list of warning reasons, kept sorted by their level string.
 */
public class WarningObject {

	private static final Logger logger = Logger.getLogger(WarningObject.class);
    public static final float HALF_2D_WARNING_SIZE = 6.8f; //half the size of the box around the 2D warning icon
    /**
     * Read once at class load. Boolean.valueOf yields true only for "true" in any letter case, so
     * a missing property means false.
     */
    public static boolean enableConfirmDefaultAttribute =
            Boolean.valueOf(IceApp.getPropertyValue(IceApp.DEBUG_RESOURCE_BUNDLE, "debug.enableConfirmDefaultAttribute"));

    /**
     * Each reason is destroyed before the list is emptied.
     */
    public void clearWarning(){
        for(WarningReason reason : reasons){
            reason.destroy();
        }
        synchronized(reasons) {
        	reasons.clear();
        }
    }
    //------------------------------------------Begin attributes and methods for dealing with WarningReason-------------------------
    private List<WarningReason> reasons = new ArrayList<WarningReason>();

    /**
	 * @param warningNum warning number; clears the warnings with this number from the list
	 */
    public void clearWarningNum(int warningNum) {
        // Matches are collected first and removed afterwards, because removing during the for-each
        // would throw ConcurrentModificationException. Removed reasons are also destroyed.
        Vector<WarningReason> remove = new Vector<WarningReason>();

        for (WarningReason reason : reasons) {
            if(reason.getWarningNumber() == warningNum) {
                remove.add(reason);
            }
        }

        for (WarningReason reason : remove) {
            reasons.remove(reason);
            reason.destroy();
        }
    }

    /**
    * @return true if there is at least one reason
    */
    public boolean isAngry(){
        // Same result as hasWarning().
        return (reasons.size() > 0);
    }

    /**
     * @param lvl clears all the warnings with the specified WarningLevel
     */
    public void clearTypesOfWarning(WarningLevel lvl){
        Vector<WarningReason> remove = new Vector<WarningReason>();
        WarningReason reason = null;
        for (WarningReason warningReason : reasons) {
            reason = warningReason;
            if (lvl == reason.getWarningLevel()) {
                remove.add(reason);
            }
        }

        for (WarningReason warningReason : remove) {
            reason = warningReason;
            reasons.remove(reason);
        }
    }

    /**
     * <p> starts with a false value and loops through reasons to check if
     * any warning is of type unconfirmed. break when first found.</p>
     *
     * <p> unconfirmed attribute refers to yellow question all others usually
     * refer to red warnings. </p>
     *
     * @return true if a reason has the unconfirmed default attribute level.
     */
    public boolean hasUnconfirmedAttribute() {
        boolean result = false;
        WarningReason reason = null;

        for(WarningReason warningReason : reasons){
            reason = warningReason;
            // Compared by identity, so this only matches when the reason holds the shared
            // WarningReason constant itself.
            if(WarningReason.UNCONFIRMED_DEFAULT_ATTRIBUTE == reason.getWarningLevel()){
                result = true;
                break;
            }
        }

        return result;
    }

    public boolean hasUndefined(){
        boolean result = false;
        WarningReason reason = null;

        for (WarningReason warningReason : reasons) {
            reason = warningReason;
            // Identity comparison against the shared constant, as in hasUnconfirmedAttribute.
            if (WarningReason.UNDEFINED == reason.getWarningLevel()) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * @return Return true if a reason is of level "CONFLICTED_CUTOUT"
     */
    public boolean hasConflictedCutout(){
        boolean result = false;
        WarningReason reason = null;

        for (WarningReason warningReason : reasons) {
            reason = warningReason;
            if (WarningReason.CONFLICTED_CUTOUT == reason.getWarningLevel()) {
                result = true;
                break;
            }
        }

        return result;
    }
    
    /**
     * @return true if reasons is not empty
     */
    public boolean hasWarning() {
        return !reasons.isEmpty();
    }

    public boolean hasVisibleWarning() {
        boolean result = false;

        // Iterates a snapshot from getWarnings().
        for (WarningReason reason : getWarnings()) {
            if (reason.isVisible()) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * check if the reasons in this warning are manufacturing issues
     * @return true if hasWarning and one of the reasons is of level
     * WarningReason.MANUFACTURING
     */
    public boolean hasManufacturingWarning()
    {
        boolean result = false;

        if(hasWarning())
        {
            for (WarningReason warningReason : getWarnings()) {
                if (WarningReason.MANUFACTURING == warningReason.getWarningLevel()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }
    
    /**
     * Keeps reasons sorted by level string. A reason already present by equals is skipped. A new
     * reason goes after existing reasons with an equal string, so insertion order holds among
     * equals. Example: for levels A, B, B, C, a new B is placed at index 3.
     */
    public void addReason(WarningReason reason) {
    	if ( !reasons.contains(reason)) {
    		String reasonStr = reason.getWarningLevel().getLevelString();
    		int nDx = 0;
    		while ( nDx < reasons.size()) {
    			// The loop stops at the first strictly greater level string. Equal strings advance
    			// nDx.
    			if ( reasonStr.compareTo(reasons.get(nDx).getWarningLevel().getLevelString()) < 0) {
    				break;
    			} else {
    				nDx++;
    			}
    		}
    		
    		reasons.add(nDx, reason);
    	}
    }
    public String toString(){
        return "Warning - Reasons: " + reasons;
    }
    public String getReasonsString(){
        String reasonsStr = "";
        for (WarningReason reason1 : reasons) {
            reasonsStr = reasonsStr + "Warning " + reason1.getWarningNumber();
            reasonsStr = reasonsStr + " - " + reason1.getReason() + "\n";
        }
        return reasonsStr;
    }

    /**
     * Joins the quote-visible reasons into a single comma-separated line, with line breaks replaced by spaces.
     * @return the joined reasons
     */
    public String getReasonsLine() {
        // Only quote-visible reasons are joined. Example: "a\nb" and "c" give "a b, c". With none,
        // the result is "".
        StringBuffer sb = new StringBuffer();
        
        for(WarningReason reason : reasons) {
        	if(reason.isQuoteVisible()) {
        		if(sb.length() > 0) {
        			sb.append(", ");
        		}
        		sb.append(reason.getReason().replace('\n', ' '));
        	}
        }
        
        return sb.toString();
    }
    
    /**
     * <p>Method used to remove a string representation of a warning
     * from the "reasons" list within the WarningObject.</p>
     *
     * @param reason String used to match the warning existing on the list
     */
    public void removeReason(String reason){
        if(reasons != null){
            for (int i = 0; i < reasons.size(); i++) {
                if (reasons.get(i).getReason().equals(reason)) {
                    reasons.remove(i);
                    break;
                }
            }
        }
    }
    
    public Vector<String> getVisibleShortDescriptions(){
    	Vector<String> result = new Vector<String>();
    	    
    	WarningReason reason = null;
        for (WarningReason warningReason : reasons) {
            reason = warningReason;
            if (reason.isVisible()) {
                // An empty short description falls back to the full reason text.
                if (!reason.getShortDescription().equals("")) {
                    result.add(reason.getShortDescription());
                } else {
                    result.add(reason.getReason());
                }
            }
        }
    	
    	return result;
    }

    /**
     * <p>Method used to get the short description of each reason, falling
     * back to the full reason where the short description is empty.</p>
     *
     * @return the descriptions of all reasons.
     */
    public Vector<String> getShortDescriptions(){
        Vector<String> result = new Vector<String>();
        
        WarningReason reason = null;
        for (WarningReason warningReason : reasons) {
            reason = warningReason;
            if(!reason.getShortDescription().equals("")){
                result.add(reason.getShortDescription());
            }
            else{
                result.add(reason.getReason());
            }
        }
        
        return result;
    }
    
    public Vector<WarningReason> getVisibleReasons(){
        Vector<WarningReason> result = new Vector<WarningReason>();
        
        WarningReason reason = null;
        for (WarningReason warningReason : reasons) {
            reason = warningReason;
            if(reason.isVisible()) {
                result.add(reason);
            }
        }
        
        return result;
    }
    
    public Vector<String> getReasons() {
    	Vector<String> result = new Vector<String>();
    	
    	WarningReason reason = null;
        for (WarningReason warningReason : reasons) {
            reason = warningReason;
            result.add(reason.getReason());
        }
    	
    	return result;
    }
    /**
     * Copies under the list's lock so callers iterate a snapshot that later changes to reasons
     * cannot disturb.
     */
    public Vector<WarningReason> getWarnings() {
        synchronized(reasons) {
            return new Vector<WarningReason>(reasons);
        }
    }
    
    public Vector<Integer> getWarningIDs() {
    	Vector<Integer> result = new Vector<Integer>();
    	
    	WarningReason reason = null;
        for (WarningReason warningReason : reasons) {
            reason = warningReason;
            result.add(reason.getWarningNumber());
        }
        
    	return result;
    }
    
    public void printWarnings(String prefix) {
    }

    public Vector<String> getWarningNames(){
        Vector<String> result = new Vector<String>();
        
        WarningReason reason = null;
        for (WarningReason warningReason : reasons) {
            reason = warningReason;
            result.add(reason.getWarningDisplayName());
        }
        
        return result;
    }

    /**
     * Resets clues through the factory before showing one clue per reason of this object.
     */
    public void showVisualCluesForAllReasons() {
        WarningVisualClueFactory.getInstance().resetAllWarningVisualClues();
        for(WarningReason reason : reasons) {
            reason.showVisualClue();
        }
    }

    public void clearChildOwnedWarnings() {
        // Two passes, as in clearWarningNum, so the list is not changed while it is being
        // iterated.
        Vector<WarningReason> toBeRemoved = new Vector<WarningReason>();
        
        WarningReason reason = null;
        for (WarningReason warningReason : reasons) {
            reason = warningReason;
            if (reason.isOwnedByChild()) {
                toBeRemoved.add(reason);
            }
        }
        
        reason = null;
        for (WarningReason warningReason : toBeRemoved) {
            reason = warningReason;
            reasons.remove(reason);
        }
    }

    public WarningReason getFirstVisibleWarning() {
        // Returns the first visible reason in level-string order, or null when none is visible.
        for(WarningReason reason : reasons) {
            if(reason.isVisible()) {
                return reason;
            }
        }
        return null;
    }

    public List<WarningReason> getVisibleReasonObjects() {
        List<WarningReason> results = new ArrayList<WarningReason>();
        for(WarningReason reason : reasons) {
            if(reason.isVisible()) {
                results.add(reason);
            }
        }

        return results;
    }
    
    public List<WarningReason> getLevelVisibleReasons() {
    	List<WarningReason> results = new ArrayList<WarningReason>();
    	for (WarningReason reason : reasons) {
    		if (reason.isLevelVisible()) {
    			results.add(reason);
    		}
    	}
    	return results;
    }
}
