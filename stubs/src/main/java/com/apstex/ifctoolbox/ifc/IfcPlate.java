// Stand-in for the apstex IFC toolbox (com.apstex.ifctoolbox.ifc): the IFC entity IfcPlate.
package com.apstex.ifctoolbox.ifc;

import com.apstex.step.core.ClassInterface;

public interface IfcPlate extends ClassInterface
{
}
