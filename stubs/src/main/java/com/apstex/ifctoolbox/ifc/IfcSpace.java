// Stand-in for the apstex IFC toolbox (com.apstex.ifctoolbox.ifc): the IFC entity IfcSpace.
package com.apstex.ifctoolbox.ifc;

import com.apstex.step.core.ClassInterface;

public interface IfcSpace extends ClassInterface
{
}
