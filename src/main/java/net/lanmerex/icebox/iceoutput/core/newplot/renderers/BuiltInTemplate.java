/*
 * Pairs a title block DXF file with its display name; toString returns that name, so template
 * lists show it directly.
 */
package net.lanmerex.icebox.iceoutput.core.newplot.renderers;

import java.io.File;

class BuiltInTemplate
{
    private File dxfFile;
    private String prompt;
    BuiltInTemplate(File dxfFile, String prompt)
    {
        this.dxfFile = dxfFile;
        this.prompt = prompt;
    }
    
    public String toString()
    {
        return prompt;
    }

    public File getDXFFile()
    {
        return dxfFile;
    }

    public String getPrompt()
    {
        return prompt;
    }
}
