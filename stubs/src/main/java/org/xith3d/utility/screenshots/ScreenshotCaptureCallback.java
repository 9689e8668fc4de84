// Stand-in for Xith3D (org.xith3d.utility.screenshots): the callback of a screenshot request (no screenshot is taken: nothing is drawn).
package org.xith3d.utility.screenshots;

public interface ScreenshotCaptureCallback
{
}
