/*
 * Builds the built-in title block template list once, during construction, from the
 * semicolon-separated output.titleBlockFiles setting, and looks templates up by absolute path.
 * Each non-blank entry becomes a template whose prompt is its file name without extension.
 */
package net.lanmerex.icebox.iceoutput.core.newplot.renderers;

import com.dalmedex.icebox.icecore.environment.EnvironmentUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lanmerex.IceEnvironment;
import net.dalmedex.icebox.utilities.FileUtilities;

public class BuiltInTemplateListLoader
{
    private File templateFile = null;
    private List<BuiltInTemplate> templates;
	
    private static final String NULL_PROPERTY_VALUE = "!output.titleBlockFiles!";
	
	public BuiltInTemplateListLoader()
	{
		populateTemplateList();
	}
	
	 /**Returns the list of built in templates.
     * If there is no templates, it will return an empty list.
     * @return templates*/
    public List<BuiltInTemplate> getBuiltInTemplateList ()
	{
        return templates;
    }
	
	private void populateTemplateList() 
	{
		templates = new ArrayList < BuiltInTemplate > ();		
		String templateFiles = EnvironmentUtilities.appendStringValues(
		        IceEnvironment.findSettings("output.titleBlockFiles", String.class), ";");
		
		// A value equal to this placeholder leaves the list empty.
		if (templateFiles.equals(NULL_PROPERTY_VALUE))
		{
			return;
		}
		
		String[] files = templateFiles.split(";");
		
		for (String file : files) 
		{
			// Blank entries, such as the middle one in "a.dxf;;b.dxf", are skipped and produce no
			// template.
			if (file.trim().isEmpty())
			{
				continue;
			}
			
			createTemplateElement(templates, file);
		}
	}
	
	/**
	 * Returns the first template whose file's absolute path equals path exactly, or null when none
	 * matches; the loop stops at that first match.
	 */
	public BuiltInTemplate findLastBuiltInTemplate(String path)
	{
	    BuiltInTemplate t = null;
	    for (BuiltInTemplate tmp : templates)
	    {
	        if (path.equals(tmp.getDXFFile().getAbsolutePath()))
	        {
	            t = tmp;
	            break;
	        }
	    }
	    return t;
	}
	
	private void createTemplateElement(List<BuiltInTemplate> templateList, String fileName)
	{
		// The field is overwritten on every call, so after loading it holds the last entry's file.
		templateFile = new File(fileName);
		String templateName = FileUtilities.removeExtension(templateFile.getName());
		templateList.add(new BuiltInTemplate(templateFile, templateName));
	}
	
	
	
}
