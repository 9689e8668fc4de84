/*
 * Interaction that also declares the parameters it needs, and that list may depend on the context
 * passed in.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers.interactions;

import java.util.List;

public interface ReportTableParameterizedInteraction extends ReportTableInteraction {

    List<ReportTableInteractionParameterDefinition> getParameterDefinitions(ReportTableInteractionContext context);


}
