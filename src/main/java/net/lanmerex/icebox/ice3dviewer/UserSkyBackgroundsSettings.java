/*
 * Saves the sky background settings, which live in static fields of BackgroundsDialog, to XML and
 * restores them, so the instance itself holds no state. On save, writeXMLFields writes the paint
 * type, three colours as "(r,g,b)" text, the image choice, the mapping type, the tile and angle
 * floats and two file strings, and writeFilesToXML adds the user's chosen image as a resource. On
 * load, setFieldInfoFromXML sets each static from its element, passing a default for each one, and
 * loadFilesFromXML reloads the image and rewrites both file strings, so whichever of the two runs
 * last sets them. applySettings then pushes the restored statics to the renderer and to any open
 * dialog.
 */
package net.lanmerex.icebox.ice3dviewer;

import java.awt.Color;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Color3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.Ice3dBaseClass;
import net.dalmedex.ui.backgrounds.BackgroundsDialog;

import org.openmali.vecmath2.Colorf;

public class UserSkyBackgroundsSettings extends EntityObject {
    public UserSkyBackgroundsSettings(String xmlFileNodeName) {
        super(xmlFileNodeName);
    }

    @Override
    protected void writeXMLFields(XMLWriter xmlWriter,
                                  PersistentFileManager.FileWriter fileWriter) throws IOException {

        //--------------------------------------------------------------------------------------
        //-- BACKGROUND PREFS
        //--------------------------------------------------------------------------------------

        xmlWriter.writeTextElement("paintType", BackgroundsDialog.BACKGROUND_PAINT_TYPE.toString());

        // Each colour goes through writeColor; setFieldInfoFromXML reads it back under the same
        // tag name.
        writeColor(xmlWriter, "solidColor", BackgroundsDialog.SOLID_COLOR);

        writeColor(xmlWriter, "gradientColor1", BackgroundsDialog.GRADIENT_COLOR_1);
        writeColor(xmlWriter, "gradientColor2", BackgroundsDialog.GRADIENT_COLOR_2);

        xmlWriter.writeTextElement("imageChoice", BackgroundsDialog.IMAGE_CHOICE.toString());

        xmlWriter.writeTextElement("mappingType", BackgroundsDialog.BACKGROUND_MAPPING_TYPE.toString());

        // Floats are turned into text by string concatenation, so a tile count of 1 is written as
        // "1.0", which getFloatValueFromXML reads back.
        xmlWriter.writeTextElement("horzTile", "" + BackgroundsDialog.HORZ_TILE);
        xmlWriter.writeTextElement("vertTile", "" + BackgroundsDialog.VERT_TILE);
        // The gradient angle is stored under the tag "rectAngle", and the reader must use that
        // same tag.
        xmlWriter.writeTextElement("rectAngle", "" + BackgroundsDialog.GRADIENT_ANGLE);

        xmlWriter.writeTextElement("userChoiceFileString", BackgroundsDialog.USER_IMAGE_FILE_STRING);
        xmlWriter.writeTextElement("userChoiceFileStringUiOnly", BackgroundsDialog.USER_IMAGE_FILE_STRING_UI_ONLY);

    }

    /**
     * Turns the float colour into a java.awt.Color and writes its 0–255 integer parts, so pure
     * white is written as "(255,255,255)".
     */
    private void writeColor(XMLWriter xmlWriter, String tagName, Color3f color3f) throws IOException {
        Color color = color3f.get();
        int red = color.getRed();
        int green = color.getGreen();
        int blue = color.getBlue();
        xmlWriter.writeTextElement(tagName, "(" + red + "," + green + "," + blue + ")");
    }

    @Override
    public void writeFilesToXML(XMLWriter xmlWriter, final boolean includeFilesInXML, PersistentFileManager.FileWriter fileWriter) throws IOException {
        // The base entity files are written first; the "userChoiceFile" resource is added only
        // when a user image exists, and when it is absent loadFilesFromXML finds no resource and
        // clears the image.
        super.writeFilesToXML(xmlWriter, includeFilesInXML, fileWriter);
        if (ControlView3D.getBackgroundUserChoiceFile() != null) {
            fileWriter.addIceResource(xmlWriter, "userChoiceFile", ControlView3D.getBackgroundUserChoiceFile());
        }
    }

    @Override
    protected void setFieldInfoFromXML(Node parentXMLNode, DefaultMutableTreeNode node, PersistentFileManager.FileReader fileReader) {

        // The trimmed text must exactly match an enum constant name, because valueOf throws
        // IllegalArgumentException for any other text; the default constant's name is passed as
        // the fallback.
        BackgroundsDialog.BACKGROUND_PAINT_TYPE =
                BackgroundsDialog.BackgroundPaintType.valueOf(
                        getStringValueFromXML(
                                "paintType", parentXMLNode,
                                BackgroundsDialog.DEFAULT_BACKGROUND_PAINT_TYPE.toString()).trim()
                );
        // The colour is read as a Colorf and then copied part by part into a new Color3f, the type
        // that writeColor and the dialog statics use.
        Colorf solidColor = getColor3fValueFromXML("solidColor", parentXMLNode, new Colorf(BackgroundsDialog.DEFAULT_SOLID_COLOR));
        BackgroundsDialog.SOLID_COLOR = new Color3f(solidColor.getRed(), solidColor.getGreen(), solidColor.getBlue());

        Colorf gradientColor1 = getColor3fValueFromXML("gradientColor1", parentXMLNode, new Colorf(BackgroundsDialog.DEFAULT_GRADIENT_COLOR_1));
        BackgroundsDialog.GRADIENT_COLOR_1 = new Color3f(gradientColor1.getRed(), gradientColor1.getGreen(), gradientColor1.getBlue());

        Colorf gradientColor2 = getColor3fValueFromXML("gradientColor2", parentXMLNode, new Colorf(BackgroundsDialog.DEFAULT_GRADIENT_COLOR_2));
        BackgroundsDialog.GRADIENT_COLOR_2 = new Color3f(gradientColor2.getRed(), gradientColor2.getGreen(), gradientColor2.getBlue());

        BackgroundsDialog.IMAGE_CHOICE =
                BackgroundsDialog.ImageChoice.valueOf(
                        getStringValueFromXML(
                                "imageChoice", parentXMLNode,
                                BackgroundsDialog.DEFAULT_IMAGE_CHOICE.toString()).trim()
                );

        BackgroundsDialog.BACKGROUND_MAPPING_TYPE =
                BackgroundsDialog.BackgroundMappingType.valueOf(
                        getStringValueFromXML(
                                "mappingType", parentXMLNode,
                                BackgroundsDialog.DEFAULT_BACKGROUND_MAPPING_TYPE.toString()).trim()
                );

        // Tiling falls back to 1 in each direction and the gradient angle falls back to 0.
        BackgroundsDialog.HORZ_TILE = getFloatValueFromXML("horzTile", parentXMLNode, 1f);
        BackgroundsDialog.VERT_TILE = getFloatValueFromXML("vertTile", parentXMLNode, 1f);
        BackgroundsDialog.GRADIENT_ANGLE = getFloatValueFromXML("rectAngle", parentXMLNode, 0f);

        // The file strings are trimmed and fall back to an empty string; loadFilesFromXML may
        // replace them afterwards.
        BackgroundsDialog.USER_IMAGE_FILE_STRING = getStringValueFromXML("userChoiceFileString",
                parentXMLNode, "").trim();
        BackgroundsDialog.USER_IMAGE_FILE_STRING_UI_ONLY = getStringValueFromXML("userChoiceFileStringUiOnly",
                parentXMLNode, "").trim();

    }

    @Override
    public void loadFilesFromXML(Node parentXMLNode, PersistentFileManager.FileReader fileReader) throws IOException {
        super.loadFilesFromXML(parentXMLNode, fileReader);
        // Looks up the resource that writeFilesToXML stored under "userChoiceFile".
        IceResource resource = fileReader.getResource("userChoiceFile", parentXMLNode, false);
        if (resource != null) {
            ControlView3D.getOrLoadUserChoiceBackgroundImage(resource, resource.getFile(),false);
            // The stored string becomes the absolute path of the resource's file, and the UI
            // string becomes the resource's original name.
            BackgroundsDialog.USER_IMAGE_FILE_STRING = resource.getFile().getAbsolutePath();
            BackgroundsDialog.USER_IMAGE_FILE_STRING_UI_ONLY = resource.getOriginalName();
        } else {
            // With no resource, the load call gets nulls and both strings are cleared, so an image
            // from an earlier session does not carry over.
            ControlView3D.getOrLoadUserChoiceBackgroundImage(null, null,false);
            BackgroundsDialog.USER_IMAGE_FILE_STRING = "";
            BackgroundsDialog.USER_IMAGE_FILE_STRING_UI_ONLY = "";
        }
    }


    /**
     * The order matters: the gradient image is rebuilt before the renderer reloads the gradient
     * texture, and the grid colour is checked before the background is updated. The dialog is
     * refreshed only when one exists.
     */
    public void applySettings(){
        BackgroundsDialog.createGradientImage();
        Ice3d.ice3dClient.rendererUpdateBackgroundGradientTexture();
        Ice3d.ice3dClient.rendererUpdateBackgroundUserChoiceTexture();
        Ice3dBaseClass.checkColorForGrid();
        Ice3d.ice3dClient.rendererUpdateBackgroundAccordingToOptions();
        if (BackgroundsDialog.getDialog() != null) {
            BackgroundsDialog.getDialog().updateDialogItemsAccordingToOptions();
        }
    }
}
