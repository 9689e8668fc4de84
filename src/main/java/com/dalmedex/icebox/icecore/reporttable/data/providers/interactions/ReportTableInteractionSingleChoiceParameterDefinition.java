/*
 * Parameter definition whose value is picked from a fixed set that subclasses supply.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers.interactions;

import java.util.Map;

public abstract class ReportTableInteractionSingleChoiceParameterDefinition extends ReportTableInteractionParameterDefinition {

    public ReportTableInteractionSingleChoiceParameterDefinition(String parameterName,
                                                                 ReportTableInteractionParameterKind parameterKind,
                                                                 Class<?> parameterType) {

        // The kind is passed on as given rather than being fixed to the single choice kind.
        super(parameterName, parameterKind, parameterType);
    }

    /**
     * The keys are the selectable values, and each one maps to a String; subclasses decide the
     * contents.
     */
    public abstract Map<Object, String> getPossibleValues();
}
