// Stand-in for Xith3D (org.xith3d.scenegraph): privileged scene-graph access.
package org.xith3d.scenegraph;

public class _SG_PrivilegedAccess
{
}
