// Stand-in for Xith3D (org.xith3d.loop): the updating thread.
package org.xith3d.loop;

public class UpdatingThread
{
}
