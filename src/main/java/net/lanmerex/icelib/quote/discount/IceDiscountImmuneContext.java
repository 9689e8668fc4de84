package net.lanmerex.icelib.quote.discount;

import java.util.Map;

import net.lanmerex.icelib.main.TypeableEntity;

/**
 * Represents the "context" of discount immunity.
 * This is where a storage object is maintained to flag
 * an entity has having been discount immune at a given
 * price. 
 * It's stored in an object (would be in a ThreadLocal normally)
 * and then things can be discount immune, and the context can 
 * be used to check to see if any child of the thing is discount 
 * immune and then process that logic accordingly.
 *
 */
public interface IceDiscountImmuneContext 
{
	/**
	 * Adds an entity as a discount immune entity
	 * at a granted price (normally before discount is applied)
	 * @param immuneEntity
	 * @param averagePrice
	 */
	public void addImmuneEntity(TypeableEntity immuneEntity, Double averagePrice);
	
	/**
	 * Returns all the immune entities
	 * in mapper together as a list
	 * of Map.Entries
	 * @return
	 */
	public Iterable<Map.Entry<TypeableEntity, Double>> getImmuneEntities();
	
	
	/**
	 * Returns whether an entity that is contained
	 * by another, of the immune type, is contained
	 * by it.
	 * For example, if A contains B
	 * and A contains C
	 * A is discount immune
	 * We're checking to see if B or C is
	 * contained by a discount immune child
	 * A.containsDiscountImmuneChild(B) will return false
	 * A.containsDiscountImmuneChild(C) will return false
	 * a new method(A.isDiscountImmune?) must be called to determine
	 * if a child can be checking The root can't be checked
	 * @param child
	 * @return
	 */
	public boolean isParentImmune(TypeableEntity child);
	
	/**
	 * Returns whether we should be using discount immunity
	 * This exists to turn off discount immunity
	 * during summary generation mode.
	 * Otherwise discount creator code might 
	 * default to updating entities
	 * instead of returning the result.
	 * @return
	 */
	public boolean getDiscountImmunitySetting();
	
	/**
	 * Sets whether we should be using discount immunity
	 * This exists to turn off discount immunity
	 * during summary generation mode.
	 * Otherwise discount creator code might 
	 * default to updating entities
	 * instead of returning the result.
	 * @param doIt
	 */
	public void setDiscountImmunitySetting(boolean doIt);


}
