/*
 * Works out the general quote report level of an entity by asking the TypeableEntity for its level
 * under the manufacturer given at construction. The IceEntity overload accepts only TypeableEntity
 * instances and sends them to the typed overload; any other entity causes an
 * IllegalStateException.
 */
package net.lanmerex.icelib.report.generalquote;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.IceReportLevelGetter;
import net.lanmerex.icelib.report.ReportLevelGetter;

/**
 * Report plugin that decides the general quote report level of an entity.
 */
public class GeneralQuoteReportLevelGetter implements ReportLevelGetter, IceReportLevelGetter {
    /**
     * Fixed when the getter is built and passed to every level lookup.
     */
    private String productManufacturer;

    public GeneralQuoteReportLevelGetter(String productManufacturer) {
        this.productManufacturer = productManufacturer;
    }

    @Override
    public int getReportLevel(IceEntity original) {
        if (original instanceof TypeableEntity) {
            // The cast picks the TypeableEntity overload, so both entry points share one lookup.
            return getReportLevel((TypeableEntity) original);
        } else {
            throw new IllegalStateException("GeneralQuoteReportLevelGetter::getReportLevel cannot currently handle IceEntities; perhaps this can be handled a different way?");
        }
    }

    @Override
    public int getReportLevel(TypeableEntity original) {
        return original.getQuoteReportLevelForGeneralQuote(productManufacturer);
    }
}
