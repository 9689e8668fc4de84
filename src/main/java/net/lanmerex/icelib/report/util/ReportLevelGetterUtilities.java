/*
 * Resolves an entity's report level by checking the getter's type. An IceReportLevelGetter accepts
 * any IceEntity, while any other getter needs a TypeableEntity.
 */
package net.lanmerex.icelib.report.util;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.IceReportLevelGetter;
import net.lanmerex.icelib.report.ReportLevelGetter;

public class ReportLevelGetterUtilities {

    public static int getReportLevel(ReportLevelGetter levelGetter, IceEntity entity){
        // Every branch below either assigns this or throws, so -1 is never actually returned.
        int reportLevel = -1;
        
        if(levelGetter instanceof IceReportLevelGetter){
            reportLevel = ((IceReportLevelGetter)levelGetter).getReportLevel(entity);
        } else if(entity instanceof TypeableEntity){
            reportLevel = levelGetter.getReportLevel((TypeableEntity)entity);
        } else {
            // Reached only when the getter is not an IceReportLevelGetter and the entity is not a
            // TypeableEntity, so no level can be produced.
            throw new IllegalArgumentException("ReportLevelGetterUtilities::getReportLevel had to default to an older style of call, but this call only accepts TypeableEntities, not IceEntities.");
        }
        
        return reportLevel;
    }
}
