/*
 * Builds and places a custom entity for an imported 3D model. The caller first sets the file
 * (promptForUserFile or setUserFile) and the loaded container (setGeometry), and optionally the
 * layer and the scene-graph group, then runs the command. doAction sets the entity's
 * representation attributes from the file and the container. It inserts the entity into a new
 * Solution in stamp mode against the main panel's 2D renderer, then shifts that solution so the
 * group's plan centre sits at the origin.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.generic;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.iceblender.importing.utils.ICE3DModelImportUtils;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomItem;

import java.io.File;

import javax.swing.JDialog;
import javax.vecmath.Point3f;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.palette.insertion.InserterFactory;
import net.dalmedex.icebox.utilities.IceResource;

import org.apache.commons.io.FilenameUtils;
import org.xith3d.scenegraph.Group;

public class ImportModelEntityCommand extends Command
{
    /**
     * Selects which file chooser promptForUserFile opens.
     */
    private ImportModelType      modelType;
    private File                 userFile;
    private KingMakerCustomItem      newEntity;
    private Group                modelGroup;

    public ImportModelEntityCommand(CommandInterator interator, IceBoxMainPanel mainPanel, ImportModelType modelType, TypeObject typeObj)
    {
        super(interator, false);
        this.modelType = modelType;

        // The entity gets a fixed name and the type object's default option.
        this.newEntity = new KingMakerCustomItem("Imported Entity", typeObj, typeObj.getDefaultOption());
    }

    @Override
    
    protected boolean doAction() throws CommandException
    {
        if (newEntity != null)
        {
            // The 2D representation is generated automatically, while the 3D one comes from the
            // imported file.
            newEntity.applyChangesForAttribute("KingMaker_2DRepresentation", "Auto");

            newEntity.applyChangesForAttribute("KingMaker_3DRepresentation", "File");

            IceResource modelIceResource = newEntity.getModelContainer().getIceResource();

            // The user file must be set before the command runs.
            String extension = FilenameUtils.getExtension(getUserFile().getAbsolutePath());
            if (Utility3D.isI3DXExtension(extension))
            {
                // Files with the I3DX extension are flagged as non-centred geometry.
                newEntity.applyChangesForAttribute("KingMaker_NonCenteredGeometry", "true");
            }

            // The stored file name comes from the container's resource, so setGeometry must be
            // called first.
            String importedModelName = fixImportedHTMLName(modelIceResource.getOriginalName());
            newEntity.applyChangesForAttribute("KingMaker_3DFile", importedModelName);

            IceModificationProvisoryAspect modProAspect = newEntity.getAspect(IceModificationProvisoryAspect.class);
            modProAspect.setModified(true);

            Solution solution = new Solution();
            solution.addToTree(newEntity);
            InserterFactory.getInserter(solution, DrawMode.STAMP)
                    .insert(solution, IceBoxApp.getMainPanel().getRender2D());

            // Insertion happens first, and then the whole solution is moved by the centring
            // offset.
            Point3f adjustOffset = getAdjustOffsetFromXithGroup();
            IEExpertUtilities.moveSolution(solution, adjustOffset);
            return true;
        }
        return false;
    }

    /**
     * Pulls a readable file name out of an HTML-style name. For example, "a&fn=My%20Model.skp" is
     * split on "&fn=", which keeps "My%20Model.skp" and gives "My Model.skp". Only the piece right
     * after the first "&fn=" is kept, and names without "&fn=" are returned unchanged.
     */
    public String fixImportedHTMLName(String importedModelName)
    {
        if (importedModelName.contains("&fn="))
        {
            // keep the part after &fn= and switch any %20 to spaces
            String[] titlePieces = importedModelName.split("&fn=");
            importedModelName = titlePieces[1];
            if (importedModelName.contains("%20"))
            {
                importedModelName = importedModelName.replaceAll("%20", " ");
            }
        }
        return importedModelName;
    }

    private Point3f getAdjustOffsetFromXithGroup()
    {
        // The offset is zero when no group was supplied, so the inserted solution stays where it
        // is.
        Point3f offset = new Point3f(0f, 0f, 0f);
        if (modelGroup != null) 
        {
            // Negates the X and Y of the bounds centre and keeps Z at zero. A centre at (4, -3)
            // gives (-4, 3, 0), so only the plan position moves.
            offset = new Point3f(-modelGroup.getBounds().getCenterX(), -modelGroup.getBounds().getCenterY(), 0f);
        }
        return offset;
    }

    public File getUserFile()
    {
        return userFile;
    }

    public void setUserFile(File userFile)
    {
        this.userFile = userFile;
    }

    public File promptForUserFile(JDialog dialog)
    {
        // IFC, SKP and DWG_3D each open their own chooser, while i3DX and any other type fall
        // through to the I3DX one. The choice replaces the stored file and is also returned.
        if (ImportModelType.IFC == modelType)
        {
            this.userFile = ICE3DModelImportUtils.showIFCImportModelFileCHooser(dialog);
        }
        else if (ImportModelType.SKP == modelType)
        {
            this.userFile = ICE3DModelImportUtils.showSKPImportModelFileCHooser(dialog);
        }
        else if (ImportModelType.DWG_3D == modelType) 
        {
            this.userFile = ICE3DModelImportUtils.showDWGImportModelFileCHooser(dialog);
        }
        else
        {
            this.userFile = ICE3DModelImportUtils.showI3DXImportModelFileCHooser(dialog);
        }
        return this.userFile;
    }

    public void setGeometry(ImportedModelContainer geometry)
    {
        newEntity.setModelContainer(geometry);
    }

    public void setLayerName(String layerName)
    {
        newEntity.setLayerName(layerName);
    }

    public KingMakerCustomItem getNewEntity()
    {
        return newEntity;
    }

    public Group getModel()
    {
        return modelGroup;
    }

    public void setModel(Group model)
    {
        this.modelGroup = model;
    }

}
