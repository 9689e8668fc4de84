/*
 * Lists the kinds of parameter input; single choice selection is the only one.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers.interactions;

public enum ReportTableInteractionParameterKind {

    //CHECKSTYLE.OFF: JavadocVariableCheck
    SINGLE_CHOISE_SELECTION
    //CHECKSTYLE.ON: JavadocVariableCheck
}
