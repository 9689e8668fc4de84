/*
 * A grid item that names a finish image, taken from the current option or, when the finish name is
 * "Custom", from a user-chosen file held in customBackground. Choosing a custom file in the editor
 * persists it through PersistentFileManager, stores it as an attached resource, writes its file
 * name and folder into the finish attributes, and marks the parent entity's modification aspect.
 * syncCustomImage fills customBackground from those attributes only while it is still empty. Only
 * attached resources are written to XML under "customImage", which loadFilesFromXML reads back.
 * The custom-file attribute is hidden from the attribute explorer unless the finish is custom.
 */
package com.dalmedex.icebox.icecore.gridtool;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;
import net.lanmerex.icelib.undo.iceobjects.FileWithUndo;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icebox.utilities.Node;

import org.apache.log4j.Logger;

public class GridFinish extends GridToolNutsAndBoltsItem
{
    // The custom background selected by the user
    protected FileWithUndo customBackground = new FileWithUndo();

    private static Logger logger = Logger.getLogger(GridFinish.class);

    public GridFinish(String id, TypeObject type, OptionObject option)
    {
        super(id, type, option);
    }

    /**
     * For a custom layer the clone gets the image through its own setCustomImage, so it goes
     * through the persist step and attribute updates instead of sharing this resource object.
     */
    public GridFinish buildClone(GridFinish thisClone)
    {
        super.buildClone(thisClone);
        if (isCustomLayer())
        {
            // Ensures customBackground has a value first; otherwise getValue() could still be null
            // on a custom layer that has not been solved yet.
            syncCustomImage();
            thisClone.setCustomImage(customBackground.getValue().getFile());
        }

        return thisClone;
    }

    @Override
    public Object clone()
    {
        return buildClone(new GridFinish(getId(), currentType, currentOption));
    }

    @Override
    public EntityObject frameClone(EntityObject inPaint)
    {
        // Unlike clone, the frame-clone path copies no custom image, as buildFrameClone only
        // delegates to the superclass.
        return buildFrameClone(new GridFinish(getId(), currentType, currentOption), inPaint);
    }

    public EntityObject buildFrameClone(GridFinish thisClone, EntityObject inPaint)
    {
        return super.buildFrameClone(thisClone, inPaint);
    }

    @Override
    public void solve()
    {
        if (isModified())
        {
            modifyCurrentOption();

            // After the option refresh, a custom layer gets customBackground rebuilt from its
            // attributes if it is still empty.
            if (isCustomLayer())
            {
                syncCustomImage();
            }
        }
        super.solve();
    }

    public boolean isCustomLayer()
    {
        // Exact, case-sensitive match; a null finish name gives false.
        return "Custom".equals(getFinishName());
    }

    protected void syncCustomImage()
    {
        // An existing value wins, so a file already chosen or loaded is never replaced by the
        // attribute path; a resource rebuilt here is marked Location.ice, so writeFilesToXML does
        // not save it.
        if (customBackground.getValue() == null)
        {
            // With a null path, File(String, String) yields just the file name as a relative file.
            File imageFile = new File(getFinishPath(), getFinishFile());
            customBackground.setValue(new IceResource(imageFile, imageFile.getName(), IceResource.Location.ice));
        }
    }

    public String getFinishFile()
    {
        // Custom layers read the image from the entity's own attributes, other layers from the
        // current option; getFinishPath below follows the same rule.
        if (isCustomLayer())
            return getAttributeValueAsString(GridToolConstants.GRID_FINISH_FILE);
        return getCurrentOption().getAttributeValueAsString(GridToolConstants.GRID_FINISH_FILE);
    }

    public String getFinishPath()
    {
        if (isCustomLayer())
            return getAttributeValueAsString(GridToolConstants.GRID_FINISH_PATH);
        return getCurrentOption().getAttributeValueAsString(GridToolConstants.GRID_FINISH_PATH);
    }

    @Override
    public void applyChangesFromEditor(String key, PossibleValue value, Collection<PossibleValue> infoItems, Collection<String> ignore, String promptForOverwriteMessage,
            InheritanceTypes.INHERITANCE inheritanceSource)
    {
        // The edited key is compared indirectly: the attribute stored under
        // CUSTOM_GRID_IMAGE_PATH_KEY holds the name of the attribute being edited, and
        // FINISH_NAME_KEY works the same way for the finish name.
        if (key.equals(getCustomFinishKey()))
        {

            // The editor value is taken as a file path string.
            File file = new File(value.getValue());
            setCustomImage(file);

        }
        if (key.equals(getCustomFinishKey()) || key.equals(getFinishNameKey()))
        {
            // A new custom file or a new finish name marks the parent as modified before the
            // superclass applies the edit.
            IceModificationProvisoryAspect modAspect = NodeAspectUtilities.getParent(this).getAspect(IceModificationProvisoryAspect.class);
            modAspect.setModified(true);
        }
        super.applyChangesFromEditor(key, value, infoItems, ignore, promptForOverwriteMessage, inheritanceSource);
    }

    protected void setCustomImage(File file)
    {
        try
        {
            // GRID_FINISH_FILE and GRID_FINISH_PATH take the name and folder of the resource's
            // file, while the custom-finish attribute gets the chosen file's own name.
            File persistedFile = PersistentFileManager.getInstance().persistFile(file);
            customBackground.setValue(new IceResource(persistedFile, file.getName(), IceResource.Location.attached));

            // update the finish image attributes
            applyChangesForAttribute(GridToolConstants.GRID_FINISH_FILE, customBackground.getValue().getFile().getName());
            applyChangesForAttribute(GridToolConstants.GRID_FINISH_PATH, customBackground.getValue().getFile().getParent());
            applyChangesForAttribute(getCustomFinish(), file.getName());

        }
        catch (IOException ioException)
        {
            // If persisting fails, customBackground is left unchanged, the error is logged, and
            // nothing is rethrown to the caller.
            logger.error("An error occured setting the custom grid image.\n\n" + file.getAbsoluteFile());
        }

    }

    @Override
    public void loadFilesFromXML(Node node, PersistentFileManager.FileReader fileReader) throws IOException
    {
        super.loadFilesFromXML(node, fileReader);

        IceResource iceResource = fileReader.getResource("customImage", node, false);

        // A missing resource leaves customBackground as it was, so syncCustomImage can still fill
        // it later.
        if (iceResource != null)
        {
            customBackground.setValue(iceResource);
        }
    }

    @Override
    public void writeFilesToXML(XMLWriter xmlWriter, boolean saveAs, PersistentFileManager.FileWriter fileWriter) throws IOException
    {
        super.writeFilesToXML(xmlWriter, saveAs, fileWriter);

        IceResource iceResource = customBackground.getValue();
        // Only attached resources, those from a user-chosen file or loaded from XML, are saved; a
        // null value or one rebuilt from attributes is skipped.
        if (iceResource != null && iceResource.getLocation() == IceResource.Location.attached)
        {
            fileWriter.addIceResource(xmlWriter, "customImage", iceResource);
        }
    }

    private String getFinishNameKey()
    {
        // Returns the name of the attribute that holds the finish name, not the finish name
        // itself.
        return getAttributeValueAsString(GridToolConstants.FINISH_NAME_KEY);
    }

    public String getFinishName()
    {
        return getAttributeValueAsString(getFinishNameKey());
    }

    private String getCustomFinishKey()
    {
        return getAttributeValueAsString(GridToolConstants.CUSTOM_GRID_IMAGE_PATH_KEY);
    }

    public String getCustomFinish()
    {
        return getAttributeValueAsString(getCustomFinishKey());
    }

    @Override
    public Collection<Attribute> getAttributesForAttributeExplorer(AttributeExplorerMode.AE_MODES inEditorType)
    {
        Collection<Attribute> attributes = super.getAttributesForAttributeExplorer(inEditorType);
        Collection<Attribute> visibleAttributes = new ArrayList<Attribute>();

        for (Attribute attribute : attributes)
        {
            // Keeps every attribute except the custom-file one on a non-custom layer.
            if (hideAttributeFromPropertyEditor(attribute.getKey()) == false)
            {
                visibleAttributes.add(attribute);
            }
        }
        return visibleAttributes;
    }

    private boolean hideAttributeFromPropertyEditor(String inKey)
    {
        boolean shouldBeHidden = false;
        // Hidden only when the key is the custom-finish attribute and the finish name is not
        // "Custom"; every other key stays visible.
        if (inKey.equals(getCustomFinishKey()))
        {
            if (isCustomLayer() == false)
            {
                shouldBeHidden = true;
            }
        }
        return shouldBeHidden;
    }
}
