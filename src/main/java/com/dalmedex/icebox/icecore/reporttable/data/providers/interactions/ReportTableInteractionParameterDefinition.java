/*
 * Describes one input that an interaction needs: its name, the kind of input offered, and the Java
 * type expected for its value. Subclasses such as the single-choice definition add the set of
 * allowed values.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers.interactions;

public class ReportTableInteractionParameterDefinition {

    private final String parameterName;
    private final ReportTableInteractionParameterKind parameterKind;
    private final Class<?> parameterType;

    /**
     * Values are stored as given; nothing checks that the kind fits the type, and nothing rejects
     * null.
     */
    public ReportTableInteractionParameterDefinition(String parameterName,
                                                     ReportTableInteractionParameterKind parameterKind,
                                                     Class<?> parameterType) {
        this.parameterName = parameterName;
        this.parameterKind = parameterKind;
        this.parameterType = parameterType;
    }

    public String getParameterName() {
        return parameterName;
    }

    public ReportTableInteractionParameterKind getParameterKind() {
        return parameterKind;
    }

    public Class<?> getParameterType() {
        return parameterType;
    }
}
