/*
 * Exports the output model as DXF by delegating to the model given at construction; it keeps no
 * other state.
 */
package net.lanmerex.icebox.iceoutput.core.newplot.renderers;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;

public class DXFRenderer
{
    private IceOutputModel model;
    
    public DXFRenderer(IceOutputModel aModel)
    {
        model = aModel;
    }
    
    public void exportDXF()
    {
        model.writeDXF();
    }
    
}
