package net.lanmerex.icelib.ui.dataEditor.utility;

/**
 * Deep clone configuration.
 *
 */
public class DeepCloneConfiguration {

    /**
     * These false defaults are always overwritten, because the only constructor sets both flags.
     */
    private boolean isCopyTriggerSpaces = false;
    private boolean isCopyTriggerIndicators = false;
    
    /**
     * @param isCopyTriggerIndicators
     * @param isCopyTriggerSpaces
     */
    public DeepCloneConfiguration(boolean isCopyTriggerIndicators,
            boolean isCopyTriggerSpaces) {
        super();
        // The constructor takes indicators first and spaces second, the reverse of the field
        // order. Swapping the arguments at a call site silently swaps the flags.
        this.isCopyTriggerIndicators = isCopyTriggerIndicators;
        this.isCopyTriggerSpaces = isCopyTriggerSpaces;
    }

    /**
     * @return the isCopyTriggerSpaces
     */
    public boolean isCopyTriggerSpaces() {
        return isCopyTriggerSpaces;
    }

    /**
     * @param isCopyTriggerSpaces the isCopyTriggerSpaces to set
     */
    public void setCopyTriggerSpaces(boolean isCopyTriggerSpaces) {
        this.isCopyTriggerSpaces = isCopyTriggerSpaces;
    }

    /**
     * @return the isCopyTriggerIndicators
     */
    public boolean isCopyTriggerIndicators() {
        return isCopyTriggerIndicators;
    }

    /**
     * @param isCopyTriggerIndicators the isCopyTriggerIndicators to set
     */
    public void setCopyTriggerIndicators(boolean isCopyTriggerIndicators) {
        this.isCopyTriggerIndicators = isCopyTriggerIndicators;
    }
    
    
    
}
