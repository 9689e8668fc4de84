package net.lanmerex.icelib.warnings;

/**
 * A fix offered for a warning; WarningReason keeps these in its fixes vector.
 */
public interface AutoFixableWarning {
	/**
	 * Returns the short description of the autofix.
	 * @return string description
	 */
    public String getShortFixDescription();
    
	/**
	 * Returns the long description of the autofix.
	 * @return string description
	 */
    public String getLongFixDescription();
    
    /**
     * method that fixes the item.
     * @return AUTO_FIX_SUCCESS or AUTO_FIX_FAILURE
     */
    public int autoFix();

	
}
