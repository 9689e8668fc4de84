package net.lanmerex.icelib.warnings;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icehelp.IceHelpFrame;
import net.lanmerex.icelib.warnings.underwood.WarningMetaDataManager;
import net.lanmerex.utilities.VectorUtilities;

import org.apache.log4j.Logger;

@Deprecated
public abstract class WarningReason  {

	protected static Logger logger = Logger.getLogger(WarningReason.class);
	
	public static WarningLevel UNCONFIRMED_DEFAULT_ATTRIBUTE = new WarningLevel("05_UnconfirmedDefault", "STOP_WARN", WarningType.RED);
	public static WarningLevel UNDEFINED = new WarningLevel("06_Undefined", "STOP_WARN", WarningType.RED);
	public static WarningLevel CONFLICTED_CUTOUT = new WarningLevel("10_ConflictingCutout", "STOP_WARN", WarningType.RED);
	public static WarningLevel CANT_EXIST = new WarningLevel("05_Cant Exist", "STOP_WARN", WarningType.RED);
	public static WarningLevel SOFTWARN = new WarningLevel("15_Softwarn", "Soft_warn", WarningType.YELLOW);
	public static WarningLevel INFOWARN = new WarningLevel("50_InfoWarn", "Info_warn", WarningType.YELLOW);
	/**
	 * Created hidden, so isLevelVisible and isVisible are false for manufacturing warnings.
	 */
	public static WarningLevel MANUFACTURING = new WarningLevel("03_Manufacturing", "HIVE_INTERVENE", WarningType.NONE, false);

	/**
	 * getWarningLevel(String) resolves level strings back to these shared instances.
	 */
	public static Collection<WarningLevel> warningLevels = new ArrayList<WarningLevel>();
	static {
		warningLevels.add(UNCONFIRMED_DEFAULT_ATTRIBUTE);
		warningLevels.add(UNDEFINED);
		warningLevels.add(CONFLICTED_CUTOUT);
		warningLevels.add(CANT_EXIST);
		warningLevels.add(SOFTWARN);
		warningLevels.add(INFOWARN);
		warningLevels.add(MANUFACTURING);
	}
		
	private String longDesc;
	protected String shortDesc;
	private String toString;
	private WarningVisualClueFactory clues;
	private boolean isOwnedByChild = false;
	private boolean isQuoteVisible = true;
	
	public static final int AUTO_FIX_NOT_AVAILABLE = -1;
	public static final int AUTO_FIX_SUCCESS = 1;
	public static final int AUTO_FIX_FAILURE = 2;
	
	private Vector<AutoFixableWarning> fixes;

	protected IceEntity host;
	protected Collection<IceEntity> nominalHosts = new ArrayList<IceEntity>();


	/** The plugin this warning belongs to. Warnings with different plugins are not equal. */
	protected String plugin = "";

	public static WarningLevel getWarningLevel(String levelString)
	{
		// Any unmatched or null level string falls back to UNDEFINED.
		if(CANT_EXIST.getLevelString().equals(levelString))
			return CANT_EXIST;
		if(SOFTWARN.getLevelString().equals(levelString))
			return SOFTWARN;
		if(INFOWARN.getLevelString().equals(levelString))
			return INFOWARN;
		if(MANUFACTURING.getLevelString().equals(levelString))
			return MANUFACTURING;
		if(UNCONFIRMED_DEFAULT_ATTRIBUTE.getLevelString().equals(levelString))
			return UNCONFIRMED_DEFAULT_ATTRIBUTE;
		if(CONFLICTED_CUTOUT.getLevelString().equals(levelString))
			return CONFLICTED_CUTOUT;
		return UNDEFINED;
	}
	
	public WarningReason()
	{
		this("DEFAULT_LONG_DESC","DEFAULT_SHORT_DESC");
	}

	public WarningReason(String longDesc, String shortDesc) {
		setLegacyDescriptions(longDesc, shortDesc);
	}

	public void setLegacyDescriptions(String longDesc, String shortDesc) {
		this.longDesc = longDesc;
		this.shortDesc = shortDesc;
		// This calls the subclass's getWarningLevel from the superclass constructor, before
		// subclass fields are set, so overrides must not depend on them. If it returns null,
		// toString stays null.
		if(getWarningLevel()!=null) {
			this.toString = getWarningLevel().toString()+" "+this.longDesc;
		}
		this.clues = WarningVisualClueFactory.getInstance();
	}

	@Override
	public String toString()
	{
		return toString;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		boolean ret = false;
		if (obj instanceof WarningReason)
		{
			WarningReason warningReason = (WarningReason)obj;
			
			// Equality uses number, long description and plugin only; level and short description
			// are ignored. longDesc must be non-null.
			ret = (getWarningNumber() == warningReason.getWarningNumber() &&
					   this.longDesc.equals(warningReason.longDesc) &&
					   getPlugin().equals(warningReason.getPlugin()));					
		}
		
		return ret;
	}
	
	public abstract WarningLevel getWarningLevel();

	public String getReason()
	{
		return longDesc;
	}

	public String getShortDescription()
	{
		// For example, number 32 with short text "x" gives "Notification 32:\n\tx".
		return "Notification " + this.getWarningNumber() + ":\n\t" + shortDesc;
	}

	/**
	 * destroys this object by releasing its host.
	 */
	public void destroy()
	{
		// Only the host is released; nominal hosts and fixes are kept.
		this.host = null;
	}
	
    public abstract int getWarningNumber();

    /**
     * gets the unique identifier for this warning reason.
     */
    public final String getWarningDisplayName() {
        String warnLevel = getWarningLevel().getLevelReportString();
        // For example, warning 39 yields "39-STOP_WARN - Electrical box close to tile top edge.".
        return getWarningNumber() + "-" + warnLevel + " - " + getWarningName();
    }
    
    /**
     * Gets the id for this warning for display on legacy quotes
     * @return displayable id
     */
    public final String getWarningDisplayNameForQuote() {
    	return getWarningNumber() + "-" + getWarningName();
    }
    
    /**
     * Gets the unique identification for this warning reason.
     */
    protected abstract String getWarningName();
    
    /**
     * get the title of the warning. This is the string that is displayed in the
     * titlebar for the dialog.
     */
    public String getTitle() {
        return getWarningName();
    }
    
    /**
     * gets the fix for this warning. If there is no fix, null is returned.
     */
    public Vector<AutoFixableWarning> getFixes() {
        // Null until the first addFix or createFixes call; hasFixes handles both null and empty.
        return fixes;
    }

    /**
     * Creates a new, empty fixes vector.
     * @return the new fixes vector
     */
    public Vector<AutoFixableWarning> createFixes() {
        // Replaces any fixes already added. Initial capacity 2, growing by one.
        fixes = new Vector<AutoFixableWarning>(2, 1);
        return fixes;
    }

    /** 
     * adds a fix to this warning.
     * @param fix
     */
    public void addFix(AutoFixableWarning fix) {
        if (fixes == null) {
            createFixes();
        }
        fixes.add(fix);
    }

    public void showVisualClue() {
		clues.addWarningVisualClue(this);
    }
    
    public void destroyVisualClue() {
		clues.removeWarningVisualClue(this);
    }
    
    public boolean hasFixes() {
        return ((getFixes() != null) && (getFixes().size() > 0));
    }
    
	public boolean isOwnedByChild()
	{
		return isOwnedByChild;
	}	
	
	public void setOwnedByChild(boolean isOwnedByChild)
	{
		this.isOwnedByChild = isOwnedByChild;		
	}

	/**
	 * @return The help topic for this warning, -1 if there is none.
	 */
	public int getTopicNumber() {
		return -1;
	}
	
	/**
	 * Opens the topic in the help system.
	 * @param topic The topic to open.
	 */
	public void getHelpTopic(int topic) {
		IceHelpFrame.showTopic(topic);
	}
	
	/**
	 * @param level The level threshold
	 * @return True if this level is above the passed level. "null" always return true
	 */
	public boolean isLevelAbove(String level) {
		if (level == null) return true;
		// Compares level strings lexically, so the numeric prefix sets the order:
		// "03_Manufacturing" is above "15_Softwarn". An equal level is not above.
		if (getWarningLevel().getLevelString().compareTo(level) < 0) {
			return true;
		}else {
			return false;
		}
	}

	public boolean isQuoteVisible() {
		return isQuoteVisible;
	}

	public void setQuoteVisible(boolean isQuoteVisible) {
		this.isQuoteVisible = isQuoteVisible;
	}

	/**
	 * A method to determine if a warning should be applied to the host's parent.
	 * This allows us to avoid propagating these warnings to parents
	 */
	public boolean allowApplyWarningOnParentTransformable()
	{
		return true;
	}
	
	/*
	 * Gets the path to the icon image corresponding to this warning.
	 */
	public String getIconPath()
	{
		return getWarningLevel().getIconPathForQuote();
	}

	/**
	 * A method to check if the provided warning is a part of the vector 
	 * @param warnings a Vector of warnings to check against
	 * @return true if this warning is a part of the vector
	 */
	public boolean isReasonInVector(Vector<WarningReason> warnings) {
		boolean ret = false;
		
		// Checks the vector first, then falls back to comparing long descriptions.
		if (VectorUtilities.vectorContains(warnings, this)) { // If its in the vector don't bother
			ret = true;
		} else {
			for (WarningReason warning : warnings) {
				if (getReason().equals(warning.getReason())) {
					ret = true;
				}
			}
		}

		return ret;
	}
	
	/**
	 * Empty hooks that subclasses call around their checks.
	 */
	protected static void stopTimer(int warningId)
	{
	}

	protected static void startTimer(int warningId)
	{
	}	
	
	public String getWarningColorString() {
		WarningLevel level = getWarningLevel();
    	// MANUFACTURING gets its own label instead of its type's colour string.
    	if (MANUFACTURING.equals(level)) return "Manufacturing";
    	return level.getWarningType().colorString();
	}
	
	public boolean isPersistent() {
		return false;
	}
	
	/**
	 * Alternate implementation of equals() which is used specifically for warning bucketing.
	 * @param warningReason2
	 * @return true if the warning numbers, warning level and plugins are equal
	 */
	public boolean equalsForBucketing(WarningReason warningReason2) {
		return((warningReason2 != null) &&
				(getWarningNumber() == warningReason2.getWarningNumber()) &&
				(getWarningLevel() == warningReason2.getWarningLevel()) &&
				getPlugin().equals(warningReason2.getPlugin()));
	}
	
	/**
	 * Return the plugin field for the warning. Warning that have a different plugin value are not the same warning.
	 * @return the plugin field
	 */
	public String getPlugin() {
		return plugin;
	}
	
	public void setPlugin(String plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * @return true if both the warning level and the warning metadata are visible
	 */
	public boolean isVisible() {
		// Both the level and the metadata manager must allow the warning to be shown.
		return (isLevelVisible() && WarningMetaDataManager.instance().isWarningVisible(this));
	}
	
	public IceEntity getHost()
	{
		return host;
	}

	public void setHost(IceEntity host)
	{
		this.host = host;
	}
	
	public Collection<IceEntity> getNominalHosts()
	{
		return this.nominalHosts;
	}

	public void addNominalHosts(IceEntity host)
	{
		// Duplicates are not filtered; the same host can be added more than once.
		this.nominalHosts.add(host);
	}

	public boolean isLevelVisible()
	{
		return getWarningLevel().isVisible();
	}
}
