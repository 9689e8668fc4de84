// Stand-in for Xith3D (org.xith3d.utility.screenshots): the callback of a screenshot.
package org.xith3d.utility.screenshots;

public interface ScreenshotCaptureCallback
{
}
