// Stand-in for the apstex IFC toolbox (com.apstex.loader3d.core): told of a loader's progress.
package com.apstex.loader3d.core;

import com.apstex.step.parser.util.ProgressEvent;

public interface StepLoaderProgressListener
{
	void progressActionPerformed(ProgressEvent event);
}
