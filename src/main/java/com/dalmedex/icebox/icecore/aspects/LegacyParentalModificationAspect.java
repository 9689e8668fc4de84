/*
 * Marks as modified the parent that NodeAspectUtilities.getParent selects for the type filter, by
 * setting that parent's modification aspect directly. When no parent matches, nothing happens.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.utilities.TypeFilter;

/**
 * Marks the nearest parent matching the filter as modified.
 */
public class LegacyParentalModificationAspect<T extends IceEntity> extends AbstractLegacyModifyOthersModificationAspect{
    /**
     * Fixed at construction; subclasses read it through getParentalFilter.
     */
    private TypeFilter<T> parentalFilter;

    public LegacyParentalModificationAspect(TypeFilter<T> parentalFilter) {
        this.parentalFilter = parentalFilter;
    }

    @Override
    protected void modifyOthers() {
        IceEntity parent = NodeAspectUtilities.getParent(getHostEntity(), parentalFilter);
        // No matching parent is a normal case and is skipped without error.
        if (parent!=null) {
            parent.getAspect(IceModificationProvisoryAspect.class).setModified(true);
        }
    }

    protected TypeFilter<T> getParentalFilter() {
        return parentalFilter;
    }
}
