/*
 * Base for every category mapping. It holds the Revit category name, the IFC class, the IFC type
 * and the attribute values, and serves them through the interface getters. Subclasses fill in the
 * IFC values in getIfcEntityMappingByClass, which this constructor runs first.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

import java.util.LinkedList;
import java.util.List;

public abstract class IceIFCRevitExportDefault implements IceIFCRevitExportable {

    String revitCategory;
    String ifcClassName;
    String ifcType;
    List<String> attDefinedEntity = new LinkedList<>();
    String attDefinedType = null;

    /**
     * This runs before the subclass constructor body, so revitCategory is still null during the
     * mapping call. attDefinedEntity already exists at that point because field initializers run
     * first.
     */
    public IceIFCRevitExportDefault() {
        getIfcEntityMappingByClass();
    }

    @Override
    public String getRevitCategoryName() {
        return revitCategory;
    }

    @Override
    public String getIfcClassName() {
        return ifcClassName;
    }

    @Override
    public String getIfcType() {
        return ifcType;
    }

    @Override
    public List<String> getAttributeDefineEntity() {
        return attDefinedEntity;
    }

    @Override
    public String getAttributeDefineType() {
        return attDefinedType;
    }

    protected abstract void getIfcEntityMappingByClass();
}
