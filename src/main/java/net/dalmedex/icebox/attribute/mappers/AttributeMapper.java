/*
 * Contract for building an Attribute from an AttributeMap, either for a typeable entity or for an
 * option object. Implementations here return null for an overload or map type they do not handle.
 */
package net.dalmedex.icebox.attribute.mappers;

import net.lanmerex.icelib.main.AttributeMap;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;

/**
 *
 * Interface used by IceBox to retrieve and assign custom mapped attributes
 *
 */
public interface AttributeMapper {

    public Attribute createMappedAttribute(Catalog catalog, TypeableEntity option, AttributeMap map);
    public Attribute createMappedAttribute(Catalog catalog, OptionObject option,
            AttributeMap map);

}
