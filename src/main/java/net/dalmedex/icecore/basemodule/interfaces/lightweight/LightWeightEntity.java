package net.dalmedex.icecore.basemodule.interfaces.lightweight;

import java.util.Collection;

import net.lanmerex.icelib.main.attributes.Attribute;

/**
 * a simple interface defining the base of an ICEDGE subEntity.<br>
 */
public interface LightWeightEntity extends Paintable {

	/**
	 * call when we are entirely done with this component.
	 */
	void destroy();

	/**
	 * get the attributes for the AttributeExplorer.
	 * 
	 * @param attrCollection
	 *            to return them in.
	 */
	void validateAttributesForAttributeExplorer(Collection<Attribute> attrCollection);

	/**
	 * implementation of base attribute modification from AttributeExplorer
	 * list.
	 * 
	 * @param attributeName
	 * @param attributeValue
	 */
	void applyAttributeChange(String attributeName, String attributeValue);

	/**
	 * top level handling for the AttributeExplorer stuff.<br>
	 */
	void modifyCurrentOption();

}
