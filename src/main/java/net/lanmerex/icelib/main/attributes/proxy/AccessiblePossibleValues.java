package net.lanmerex.icelib.main.attributes.proxy;

import java.io.File;
import java.util.Vector;

import net.lanmerex.icelib.ui.OptionProxyValue;

/**
 * An interface used to access the possible values of an attribute.
 */
public interface AccessiblePossibleValues { 

	  /**
	   * This method returns a <code>Vector</code> of possible values
	   * in the form of <code>OptionProxyValue</code> objects.
	   *
	   * @return the possible values
	   */
	  public Vector<OptionProxyValue> getPossibleValues();

	  /**
	   * This method adds the given <code>OptionProxyValue</code> to the
	   * <code>Vector</code> of possible values.
	   *
	   * @param possibleValue a possible value
	   * @return true if the given value was added
	   */
	  public boolean addPossibleValue(OptionProxyValue possibleValue);

	  /**
	   * The interface does not fix what is returned for a key that has no image, so callers depend
	   * on the implementation.
	   */
	  public File getImage(String key);

	  /**
	   * Returns this object's key as a plain string.
	   */
	  public String getKey();
	}
