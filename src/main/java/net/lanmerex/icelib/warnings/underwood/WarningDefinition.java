package net.lanmerex.icelib.warnings.underwood;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;

/**
 * The base class for each warning that ICE checks.
 */
public abstract class WarningDefinition extends WarningReason implements Comparable<WarningDefinition>
{
	/** Constructor */
	public WarningDefinition()
	{
	}

	/** Constructor */
	public WarningDefinition(String name, String description)
	{
		super(name, description);
	}

	@Override
	public int hashCode()
	{
		// All instances of one subclass share a hash code. That hash is also the tiebreak in
		// compareTo.
		return this.getClass().getName().hashCode();
	}

	@Override
	public WarningLevel getWarningLevel()
	{
		// shouldCheck() dereferences this value, so any subclass that gets checked must return a
		// level.
		return null;
	}

	@Override
	public int getWarningNumber()
	{
		return 0;
	}

	@Override
	protected String getWarningName()
	{
		return null;
	}

	/**
	 * Check to see if any conditions made the warning true. This method should only be used internally and not be
	 * visible outside of this class package.
	 * 
	 * @param host The ICE entity the warning was applied to.
	 * @return The WarningNotification representing the occurrence of this warning. If the warning has not occurred
	 *         return null.
	 */
	protected final WarningNotification check(IceEntity host)
	{
		// When shouldCheck() is false, the criteria are not evaluated and null is returned, the
		// same as no occurrence.
		if (shouldCheck())
			return checkCriteria(host);
		else
			return null;
	}

	/**
	 * Indicates if this warning definition should be checked. The default implementation is to return true for any
	 * warning definition that is defined as visible to an end user or is defined for manufacturing. Other warnings
	 * should be handled in a custom fashion.
	 * 
	 * @return True indicates the criteria should be checked. False indicates it should not be.
	 */
	protected boolean shouldCheck()
	{
		// Checked when the level is visible, or when it equals MANUFACTURING.
		return getWarningLevel().isVisible() || MANUFACTURING.equals(getWarningLevel());
	}

	/**
	 * It checks the criteria that cause the warnings to be true.
	 * 
	 * @param host The ICE entity used to check the criteria.
	 * @return The WarningNotification representing the occurrence of this warning. If the warning has not occurred
	 *         return null.
	 */
	protected abstract WarningNotification checkCriteria(IceEntity host);

	/** {@inheritDoc} */
	@Override
	public int compareTo(WarningDefinition o)
	{
		// Orders by warning number, so 12 against 30 gives -18. Equal numbers fall back to the
		// class-name hash, so two instances of one class compare as 0.
		int compare = getWarningNumber() - o.getWarningNumber();
		if (compare == 0)
			compare = Integer.compare(this.hashCode(), o.hashCode());
		return compare;
	}
}
