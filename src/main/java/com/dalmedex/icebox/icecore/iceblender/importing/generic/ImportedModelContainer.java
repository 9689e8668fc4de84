/*
 * Holds an imported 3D model's data for its owning entity: the model resource in an undo-aware
 * holder, the raw line data for the 2D form, the exploded flag and the model-space offset. The
 * resource is saved and loaded under "asset3D" by writeFilesToXML and loadFilesFromXML. The other
 * fields are saved and loaded by writeXMLFields and setFieldInfoFromXML, and each pair reads back
 * the format the other writes. Setting the resource marks the owning entity modified when one is
 * set. cloneContainer copies all of this state into another container.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.generic;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.iceblender.importing.utils.ICE3DModelImportUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3d;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.undo.iceobjects.FileWithUndo;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icebox.utilities.Node;

import org.xith3d.scenegraph.Group;

public class ImportedModelContainer
{
    /**
     * The owning entity may be null, and then changing the resource marks nothing as modified.
     */
    private TransformableEntity                   entity                = null;
    private List<LineData>                        rawLineData           = null;
    private FileWithUndo                          modelResource         = new FileWithUndo();
    private boolean                               isExploded            = false;
    private Point3d                               originalModelOffset   = new Point3d();

    public ImportedModelContainer()
    {
    }

    public void setEntity(TransformableEntity entity)
    {
        this.entity = entity;
    }

    public ImportedModelContainer(TransformableEntity entity)
    {
        this.entity = entity;
    }

    public void setRawLineData(List<LineData> rawLineData)
    {
        this.rawLineData = rawLineData;
    }

    public IceResource getIceResource()
    {
        return modelResource.getValue();
    }

    public Group getLoadedModel() 
    {
        IceResource iceResource = getIceResource();
        if (iceResource != null) 
        {
            File modelFile = iceResource.getFile();     
            
            // The model group is leased from the shared asset cache by file rather than loaded
            // here. The method returns null when no resource is set.
            Group group = AssetCache.getAssetCache().leaseASE(modelFile, null);
            return group;
        }
        return null;
    }

    public void setModel3D(IceResource iceResource)
    {
        modelResource.setValue(iceResource);
        
        if (entity != null) 
        {
            IceModificationProvisoryAspect modAspect = entity.getAspect(IceModificationProvisoryAspect.class);
            modAspect.setModified(true);
        }
    }

    public List<LineData> getRawLineDataFor2D()
    {
        return rawLineData;
    }

    // WRITE SAVE/LOAD METHODS
    public void writeFilesToXML(XMLWriter docWriter, boolean byReference, PersistentFileManager.FileWriter mgr) throws IOException
    {
        if (getIceResource() != null)
        {
            mgr.addIceResource(docWriter, "asset3D", getIceResource());
        }
    }

    public void loadFilesFromXML(Node data, PersistentFileManager.FileReader mgr) throws IOException
    {
        // This goes through setModel3D, so loading also marks the owning entity modified.
        IceResource iceResource = mgr.getResource("asset3D", data, false);
        setModel3D(iceResource);
    }
    
    public void cloneContainer(ImportedModelContainer other)
    {
        // The resource is shared, not copied, and the target's entity, if any, is marked modified.
        other.setModel3D(getIceResource());
        other.setExploded(isExploded());
        other.setOriginalModelOffset(new Point3d(this.originalModelOffset));

        List<LineData> otherRawLineData = this.getRawLineDataFor2D();
        // When this container has no line data, the target's list is left as it was. Otherwise the
        // target gets a new list holding the same LineData objects.
        if (otherRawLineData != null)
        {
            List<LineData> rawLineData = new ArrayList<LineData>();
            other.setRawLineData(rawLineData);

            for(LineData lineData : otherRawLineData)
            {
                rawLineData.add(lineData);
            }
        }
    }

    public TransformableEntity getEntity()
    {
        return entity;
    }

    public boolean isExploded()
    {
        return isExploded;
    }

    public void setExploded(boolean isExploded)
    {
        this.isExploded = isExploded;
    }
    

    public Point3d getOriginalModelOffset()
    {
        // Returns the stored instance itself, so changing it changes this container's offset. The
        // setter, by contrast, copies its argument.
        return originalModelOffset;
    }

    public void setOriginalModelOffset(Point3d originalModelOffset)
    {
    	this.originalModelOffset = new Point3d(originalModelOffset);
    }
    
    public void writeXMLFields(XMLWriter docWriter, boolean ignoreIDManager, PersistentFileManager.FileWriter mgr) throws IOException
    {
        ICE3DModelImportUtils.writeLineDataToXML(docWriter, this);
        
        //2D MODEL IS STATIC OR NOT?
        docWriter.writeTextElement("static2D", !isExploded()+"");
        
        //MODEL SPACE OFFSET
        StringBuffer outstr = new StringBuffer();
        // The offset is written as "x,y,z", so (1.5, -2.0, 0.0) becomes "1.5,-2.0,0.0", which
        // setFieldInfoFromXML splits back on the commas.
        outstr.append(this.originalModelOffset.x);
        outstr.append(",");
        outstr.append(this.originalModelOffset.y);
        outstr.append(",");
        outstr.append(this.originalModelOffset.z);
        
        docWriter.writeTextElement("modelOffset", outstr.toString());
        
    }

    public void setFieldInfoFromXML(Node node, DefaultMutableTreeNode treeNode, PersistentFileManager.FileReader manager)
    {
        List<LineData> rawLineData =  ICE3DModelImportUtils.loadLineDataFromXML(node, treeNode, manager);
        setRawLineData(rawLineData);
        
        // A missing "static2D" element defaults to "true", so data without it loads as not
        // exploded.
        boolean static2D = Boolean.parseBoolean(XmlFileUtilities.getStringValueFromXML("static2D", node, "true"));
        this.setExploded(!static2D);        
        
        //MODEL SPACE OFFSET
        String offsetStr = XmlFileUtilities.getStringValueFromXML("modelOffset", node, null);
        // Without a "modelOffset" element the current offset is kept. Otherwise the offset is
        // overwritten in place, with each part parsed as a float.
        if(offsetStr != null)
        {
            String[] offsets = offsetStr.split(",");
            this.originalModelOffset.x = Float.parseFloat(offsets[0]);
            this.originalModelOffset.y = Float.parseFloat(offsets[1]);
            this.originalModelOffset.z = Float.parseFloat(offsets[2]);        
        }
        
    }
    
    /**
     * Clears the resource and the line data and resets the flag and the offset, but keeps the link
     * to the owning entity.
     */
    public void destroy()
    {
        this.rawLineData = null;
        this.modelResource.setValue(null);
        this.isExploded = false;
        this.originalModelOffset = new Point3d();

    }
}
