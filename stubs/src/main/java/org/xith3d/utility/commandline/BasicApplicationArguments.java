// Stand-in for Xith3D (org.xith3d.utility.commandline): parsed command-line arguments.
package org.xith3d.utility.commandline;

public class BasicApplicationArguments
{
}
