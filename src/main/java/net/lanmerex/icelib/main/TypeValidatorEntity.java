/*
 * Typeable entity that, when modified, updates its current option and validates its child types
 * before the base solve runs. Cloning produces instances of this class, and selection can spread
 * down to the children. It appends required child types looked up through Solution and adds
 * material and assembly data to the manufacturing report. The manufacturer code is read through
 * the chain from current option to catalog part to catalog.
 */
package net.lanmerex.icelib.main;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import net.lanmerex.icelib.report.ManufacturingReportable;
import net.lanmerex.icelib.report.compare.CompareNode;

public class TypeValidatorEntity extends TypeableEntity
{
    public TypeValidatorEntity(String id, TypeObject type, OptionObject option)
    {
        super(id, type, option);
    }

    public void solve()
    {
        // The option update comes before child validation, and both come before the base solve; an
        // unmodified entity goes straight to the base solve.
        if(isModified())
        {
            modifyCurrentOption();
            validateChildTypes();
        }
        super.solve();
    }

    public EntityObject frameClone(EntityObject source)
    {
        return buildFrameClone(new TypeValidatorEntity(getId(), getCurrentType(), getCurrentOption()), source);
    }

    public EntityObject buildFrameClone(TypeValidatorEntity clone, EntityObject source)
    {
        super.buildFrameClone(clone, source);
        return clone;
    }

    public Object clone()
    {
        return buildClone(new TypeValidatorEntity(getId(), currentType, currentOption));
    }

    public TypeableEntity buildClone(TypeValidatorEntity clone)
    {
        super.buildClone(clone);
        return clone;
    }

    /**
     * Defaults to deep selection.
     */
    public void setSelected(boolean selected, Solution solution)
    {
        setSelected(selected, solution, true);
    }

    public void setSelected(boolean selected, Solution solution, boolean deep)
    {
        super.setSelected(selected, solution);
        if(deep)
        {
            // Children must be TypeableEntity or the cast fails. They get the two-argument call,
            // which on a TypeValidatorEntity child is deep again, so selection spreads through
            // nested validators.
            for(Iterator i = getChildren(); i.hasNext();)
            {
                TypeableEntity child = (TypeableEntity) i.next();
                child.setSelected(selected, solution);
            }
        }
    }

    /**
     * The caller's vector is never changed: when required types exist, a copy gets each one's
     * container appended, so two children plus one required type return a new vector of three;
     * otherwise the same vector comes back.
     */
    public Vector getRequiredChildren(Vector children)
    {
        List availableRequiredTypes = Solution.getRequiredTypes(getCurrentOption().getId(), getRequiredTypeLookupKey());
        if(availableRequiredTypes.size() > 0)
        {
            children = (Vector) children.clone();
            for(Iterator j = availableRequiredTypes.iterator(); j.hasNext();)
            {
                PossibleRequiredType prt = (PossibleRequiredType) j.next();
                children.add(prt.getRequiredChildTypeContainer());
            }
        }
        return children;
    }

    /**
     * Runs the catalog part handling, then reports whether the current option now has a catalog
     * part.
     */
    public boolean handleNonVisible()
    {
        handleCatalogPart();
        if(currentOption.getCatalogPart() != null)
            return true;
        return false;
    }

    public TypeableEntity getNonVisible()
    {
        return this;
    }

    public void populateCompareNode(Class entityClass, CompareNode node) {
        super.populateCompareNode(entityClass, node);
        // The manufacturing hook runs only for classes assignable to ManufacturingReportable, and
        // it is empty here.
        if (ManufacturingReportable.class.isAssignableFrom(entityClass)) {
            populateCompareNodeForManufacturing(entityClass, node);
        }
    }

    public void populateCompareNodeForManufacturing(Class entityClass, CompareNode node) {
    }

    public void getManufacturingInfo(TreeMap<String, String> map) {
        super.getManufacturingInfo(map);
        handleManufacturingReportMaterials(map);
        getAssemblyManufacturingInfo(map);
    }

    public void getAssemblyManufacturingInfo(TreeMap<String, String> map) {
        // Adds Assembled=yes only when the attribute text is exactly "true"; any other value, or
        // no attribute, adds nothing.
        if (containsAttributeKey("isAssembled")) {
            boolean isAssemble = "true".equals(getAttributeValueAsString("isAssembled"));
            if (isAssemble) {
                map.put("Assembled", "yes");
            }
        }
    }

    /**
     * Returns null when the option, catalog part, catalog or code is missing.
     */
    public String  getManufacturerCode(){
        String   manCode = null;
        OptionObject   opt = getCurrentOption();
        if(opt != null){
            CatalogOptionObject catopt = opt.getCatalogPart();
            if(catopt != null){
                Catalog  catalog = catopt.getCatalog();
                if(catalog != null){
                    String  mancode = catalog.getManufacturerCode();
                    if(mancode != null){
                        manCode = mancode;
                    }
                }
            }
        }
        return(manCode);
    }
}
