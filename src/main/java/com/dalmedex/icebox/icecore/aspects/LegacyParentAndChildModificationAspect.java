/*
 * Extends parental modification so that, after the parent accepted by the filter is marked
 * modified, the host's children are marked modified too.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.utilities.TypeFilter;

/**
 * Marks the filtered parent and all children as modified.
 */
public class LegacyParentAndChildModificationAspect <T extends IceEntity> extends LegacyParentalModificationAspect<T> {
    public LegacyParentAndChildModificationAspect(TypeFilter<T> parentalFilter) {
        super(parentalFilter);
    }

    @Override
    protected void modifyOthers() {
        super.modifyOthers();
        // Runs after the parent is marked, so the parent is flagged before any child.
        setChildrenModified(true);
    }

}
