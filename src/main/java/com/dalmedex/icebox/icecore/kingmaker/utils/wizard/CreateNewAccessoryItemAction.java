/*
 * Runs a wizard that turns an ASE model file into a new accessory option, its type and a placed
 * entity in the current solution. boxActionPerformed schedules a Command whose doAction first
 * collects general details from a dialog. collectUV3Names then lists the model's "_UV3" shapes,
 * and a second dialog lets the user set up finishes for them. From these, doAction writes option
 * attributes, finish options and finish types through the editor API. It then reloads the model to
 * measure its bounding cube, stores dimensions and a geometric center point, creates the entity,
 * adds it to the solution and solves. The folder last chosen in a dialog is kept in an instance
 * field, passed to each dialog and read back afterwards, so it carries over between dialogs and
 * between runs.
 */
package com.dalmedex.icebox.icecore.kingmaker.utils.wizard;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.kingmaker.entity.RobustAccessoryEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecomponents.box.IceBoxAction;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.utilities.Utility3D;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

public class CreateNewAccessoryItemAction extends IceBoxAction {

    /**
     * Suffix appended to a name to form a type name, e.g. asset "Chair" gives type "Chair_Type"
     * and finish type "Chair_Seat_Type".
     */
    public static final String TYPE = "_Type";

    /**
     * Stored as the option's ASE_Transform; the bounding cube matrix in doAction is built from the
     * same 90-degree rotations about Y and Z.
     */
    private static final String DEFAULT_ASE_TRANSFORM_VALUE =
            "OBJ_POS,0,0,0,OBJ_ROT,0,90,90,OBJ_SCL,1,1,1";
    /**
     * Used for both SVG_Transform and CAD_Transform, so those drawings get no rotation.
     */
    private static final String DEFAULT_SVG_TRANSFORM_VALUE =
            "OBJ_POS,0,0,0,OBJ_ROT,0,0,0,OBJ_SCL,1,1,1";

    /**
     * Entity class name given to every finish type created in doAction, passed as a string rather
     * than a class reference.
     */
    private static final String MATERIAL_ENTITY_CLASS =
            "com.dalmedex.icebox.icecore.kingmaker.entity.RobustAccessoryMaterialEntity";

    /**
     * Used both as the proxy attribute value and as the option name suffix of the custom image
     * choice; CUSTOM_COLOR_FINISH_NAME plays the same role for the custom color choice.
     */
    private static final String CUSTOM_FINISH_NAME = "Custom";
    private static final String CUSTOM_COLOR_FINISH_NAME = "CustomColor";

    /**
     * Class name handed to AttributeProxy.createNewFromEditor for the finish picker attribute of
     * each finish.
     */
    private static final String INDICATOR_ATTRIBUTE_CLASS_NAME =
            "net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy";

    /**
     * The icon constants give the option icon files for the custom image and custom color choices;
     * the white image further down is also used as the custom color choice's finish texture.
     */
    private static final String CUSTOM_IMAGE_ICON_PATH = "resources/ice2dicons/";
    private static final String CUSTOM_IMAGE_ICON_NAME = "CustomImageIcon.jpg";
    private static final String CUSTOM_COLOR_IMAGE_ICON_PATH = "resources/ice2dicons/";
    private static final String CUSTOM_COLOR_IMAGE_ICON_NAME = "CustomColorIcon.jpg";
    private static final String CUSTOM_COLOR_WHITE_ICON_PATH = "resources/images/";
    private static final String CUSTOM_COLOR_WHITE_ICON_NAME = "White.jpg";

    /**
     * Starts at "resources" and is overwritten after each dialog; being an instance field, it
     * keeps its value across repeated runs of this action.
     */
    private String lastChosenDirectoryPath = "resources";

    public CreateNewAccessoryItemAction() {
        super("Create new accessory item...", null);
    }

    /**
     * Does no work directly: it builds an anonymous Command on the panel's solution and calls
     * scheduleExecute, so everything below runs when that command executes.
     */
    @Override
    public void boxActionPerformed(final IceBoxMainPanel panel) {

        // The helper methods are declared inside this anonymous Command, so only doAction can call
        // them.
        new Command(panel.getSolution(), true) {

            @Override
            protected boolean doAction() throws CommandException {

                // Parent window for both dialogs and the frame passed to every
                // addAttributeFromEditor call.
                final JFrame mainFrame = IceBoxApp.getMainPanel().getMainFrame();

                GeneralAccessoryInfoCreationDialog dialog =
                        new GeneralAccessoryInfoCreationDialog(mainFrame, lastChosenDirectoryPath);

                // By the indices used below, the six entries are asset name, description, layer
                // name, property editor category, model folder and ASE file name; any null entry
                // means the user did not finish the dialog.
                String[] generalDetails = dialog.getDetails();
                lastChosenDirectoryPath = dialog.getLastChosenDirectoryPath();

                // Exit out if the user didn't complete the operation:
                if (generalDetails[0] == null || generalDetails[1] == null
                        || generalDetails[2] == null || generalDetails[3] == null
                        || generalDetails[4] == null || generalDetails[5] == null) {
                    return true;
                }

                final String assetName = generalDetails[0];
                final String description = generalDetails[1];
                final String layerName = generalDetails[2];
                final String propEditorCategory = generalDetails[3];
                String folderASEPath = generalDetails[4];
                final String fileNameASE = generalDetails[5];

                // The SVG and CAD files are expected in the same folder as the ASE file, with the
                // same base name.
                String folderSVGPath = folderASEPath;

                // Cuts at the first dot, so "chair.v2.ase" gives "chair.svg"; a file name without
                // a dot makes indexOf return -1, and substring then throws
                // StringIndexOutOfBoundsException.
                String fileNameSVG =
                        fileNameASE.substring(0, fileNameASE.indexOf("."))
                                + ".svg";

                String folderCADPath = folderASEPath;

                // Derived from the SVG name, which now has exactly one dot, so "chair.svg" gives
                // "chair.dwg".
                String fileNameCAD =
                        fileNameSVG.substring(0, fileNameSVG.indexOf("."))
                                + ".dwg";

                // Paths are normalized only after the file names are derived; e.g.
                // "C:\models\chair" becomes "C:/models/chair/", and collectUV3Names receives the
                // normalized folder.
                folderASEPath = fixPath(folderASEPath);
                folderSVGPath = fixPath(folderSVGPath);
                folderCADPath = fixPath(folderCADPath);

                List<FinishMapInfo> finishInfoList =
                        collectUV3Names(folderASEPath, fileNameASE);
                // A null list means the model failed to load, and collectUV3Names has already
                // shown the error message; an empty list still continues, but then no finish needs
                // setting up.
                if (finishInfoList == null) {
                    return true;
                }

                // The returned map is keyed by finish signature; if it is null or empty, the
                // finish section below is skipped and the option gets only its base attributes and
                // dimensions.
                AccessoryFinishCreationDialog finishDialog =
                        new AccessoryFinishCreationDialog(mainFrame, finishInfoList,
                                lastChosenDirectoryPath);
                HashMap<String, FinishMapInfo> finishInfoMap =
                        finishDialog.getFinishInfoMap();
                lastChosenDirectoryPath = finishDialog.getLastChosenDirectoryPath();

                // Create an option for this asset:
                OptionObject option = OptionObject.createNewWithQueries(assetName, null);
                // The option must exist before the type because the type is created with
                // option.getId().
                option.setDescriptionFromEditor(description);

                // Create a type associated with this option:
                TypeObject type =
                        TypeObject.createNewTypeFromEditor(assetName + TYPE, description,
                                RobustAccessoryEntity.class.getCanonicalName(),
                                option.getId(), null);

                // Add the required attributes for an Option:
                option.addAttributeFromEditor("LayerName", null, layerName, mainFrame);
                option.addAttributeFromEditor("Property_Editor_Category", null,
                        propEditorCategory, mainFrame);
                option.addAttributeFromEditor("ASE_Path", null, folderASEPath, mainFrame);
                option.addAttributeFromEditor("ASE_File", null, fileNameASE, mainFrame);
                option.addAttributeFromEditor("ASE_Transform", null,
                        DEFAULT_ASE_TRANSFORM_VALUE, mainFrame);
                option.addAttributeFromEditor("SVG_Path", null, folderSVGPath, mainFrame);
                option.addAttributeFromEditor("SVG_File", null, fileNameSVG, mainFrame);
                option.addAttributeFromEditor("SVG_Transform", null,
                        DEFAULT_SVG_TRANSFORM_VALUE, mainFrame);
                option.addAttributeFromEditor("CAD_Path", null, folderCADPath, mainFrame);
                option.addAttributeFromEditor("CAD_File", null, fileNameCAD, mainFrame);
                option.addAttributeFromEditor("CAD_Transform", null,
                        DEFAULT_SVG_TRANSFORM_VALUE, mainFrame);
                option.addAttributeFromEditor("AccessoryHeight", null, "0", mainFrame);

                if (finishInfoMap != null && !finishInfoMap.isEmpty()) {

                    // Starts at -1 and is incremented before each use, so the finish types that
                    // get attached receive indices 0, 1, 2 and so on, in iteration order.
                    int requiredTypeNumber = -1;
                    List<String> lightingShapeNameList = new ArrayList<String>();

                    for (String finishSignatureKey : finishInfoMap.keySet()) {

                        FinishMapInfo finishInfo = finishInfoMap.get(finishSignatureKey);

                        // Light shapes are collected before the finish check, so a light shape
                        // counts even when it offers no finish choices.
                        if (finishInfo.isLight()) {
                            lightingShapeNameList.add(finishInfo.getShapeName());
                        }

                        // A picker is built only when there is at least one choice: custom color,
                        // custom image or an image each add an option, so optionList is never
                        // empty when optionList.get(0) is reached below.
                        if (finishInfo.canBeCustomColor() || finishInfo.canBeCustomImage()
                                || !finishInfo.getFinishImages().isEmpty()) {

                            // Dots are removed for use in names only; e.g. "Seat.01" gives
                            // "Seat01". The Material attributes keep the original UV3 value.
                            String finishUV3 = finishInfo.getUV3().replace(".", "");
                            String propEditorFinishCategory =
                                    finishInfo.getPropEditorFinishCategory();

                            // Add the Proxy Attribute that allows finishes to be
                            // picked:
                            String proxyString = assetName + "_" + finishUV3;
                            // The proxy name, e.g. "Chair_Seat01", is also the attribute name that
                            // each finish option sets to its choice name, which ties the options
                            // to this picker.
                            AttributeProxy finishAttributeProxy =
                                    AttributeProxy.createNewFromEditor(proxyString,
                                            INDICATOR_ATTRIBUTE_CLASS_NAME, null);
                            finishAttributeProxy.setPromptFromEditor(propEditorFinishCategory);
                            finishAttributeProxy.setProxyFlagFromEditor("is_indicator", "1");
                            finishAttributeProxy.setProxyFlagFromEditor("is_image_option", "1");
                            finishAttributeProxy.setProxyFlagFromEditor("is_editable", "1");
                            finishAttributeProxy.setProxyFlagFromEditor("is_material", "1");

                            // Collects every choice for this finish in order: images first, then
                            // Custom, then CustomColor; the first entry becomes the finish type's
                            // main option.
                            List<OptionObject> optionList = new ArrayList<OptionObject>();

                            for (String imageNameKey : finishInfo.getFinishImages()
                                    .keySet()) {

                                FinishMapItem finishItem =
                                        finishInfo.getFinishImages().get(imageNameKey);
                                // Spaces are removed only from the option name; the proxy
                                // attribute keeps the original key, so "Dark Oak" gives option
                                // "Chair_Seat01_DarkOak" with value "Dark Oak".
                                String imageNameOptionNameKey = imageNameKey.replace(" ", "");

                                OptionObject finishOption =
                                        OptionObject
                                                .createNewWithQueries(assetName + "_" + finishUV3
                                                        + "_" + imageNameOptionNameKey, null);
                                finishOption.addAttributeFromEditor(proxyString, null,
                                        imageNameKey, mainFrame);
                                // The category is copied only when it is non-blank, so a null or
                                // whitespace-only value adds no attribute.
                                if (propEditorFinishCategory != null
                                        && !propEditorFinishCategory.trim().isEmpty()) {
                                    finishOption.addAttributeFromEditor(
                                            "Property_Editor_Category", null,
                                            propEditorFinishCategory, mainFrame);
                                }
                                finishOption.addAttributeFromEditor("Material", null,
                                        finishInfo.getUV3(), mainFrame);
                                finishOption.addAttributeFromEditor("Material_ID", null,
                                        finishInfo.getUV3(), mainFrame);
                                finishOption.addAttributeFromEditor("Tint_Color_R", null,
                                        "1.0", mainFrame);
                                finishOption.addAttributeFromEditor("Tint_Color_G", null,
                                        "1.0", mainFrame);
                                finishOption.addAttributeFromEditor("Tint_Color_B", null,
                                        "1.0", mainFrame);
                                finishOption.addAttributeFromEditor("Transparency", null,
                                        "0.0", mainFrame);
                                finishOption.addAttributeFromEditor("U_Scale", null, "1.0",
                                        mainFrame);
                                finishOption.addAttributeFromEditor("V_Scale", null, "1.0",
                                        mainFrame);
                                finishOption.addAttributeFromEditor("UV_Rotation", null,
                                        "0.0", mainFrame);
                                // The normalized folder serves both the texture and the icons, and
                                // the texture file itself is used as both the small and the large
                                // icon.
                                String finishPath = fixPath(finishItem.getFolderPath());
                                finishOption.addAttributeFromEditor("Finish_Texture_Path",
                                        null, finishPath, mainFrame);
                                finishOption.addAttributeFromEditor("Finish_Texture_File",
                                        null, finishItem.getFileName(), mainFrame);
                                finishOption.addAttributeFromEditor("Option_Icon_Path",
                                        null, finishPath, mainFrame);
                                finishOption.addAttributeFromEditor(
                                        "Option_Small_Icon_File", null,
                                        finishItem.getFileName(), mainFrame);
                                finishOption.addAttributeFromEditor(
                                        "Option_Large_Icon_File", null,
                                        finishItem.getFileName(), mainFrame);

                                // The FX id is stored in lower case, and the attribute is left out
                                // entirely when the item has none.
                                if (finishItem.getFXFinishID() != null) {
                                    finishOption.addAttributeFromEditor("FX_Finish_ID",
                                            null, finishItem.getFXFinishID()
                                                    .toLowerCase(), mainFrame);
                                }

                                optionList.add(finishOption);
                            }

                            if (finishInfo.canBeCustomImage()) {
                                addCustomImageOption(mainFrame, assetName, finishInfo,
                                        finishUV3, propEditorFinishCategory, proxyString,
                                        optionList);
                            }
                            if (finishInfo.canBeCustomColor()) {
                                addCustomColorOption(mainFrame, assetName, finishInfo,
                                        finishUV3, propEditorFinishCategory, proxyString,
                                        optionList);
                            }

                            // Every finish type gets a name built from the asset and UV3, e.g.
                            // "Chair_Seat01_Type", which the LightWeightTypeObject below refers to
                            // by name.
                            OptionObject optionFirst = optionList.get(0);
                            String finishTypeName =
                                    assetName + "_" + finishUV3 + TYPE;

                            TypeObject finishType =
                                    TypeObject.createNewTypeFromEditor(finishTypeName, "",
                                            MATERIAL_ENTITY_CLASS, optionFirst.getId(),
                                            null);
                            // Options after the first are added as possible options of the finish
                            // type, so every choice in optionList is offered by it.
                            if (optionList.size() > 1) {
                                for (int i = 1; i < optionList.size(); i++) {
                                    OptionObject optionObject = optionList.get(i);
                                    finishType.addPossibleOptionFromEditor(optionObject);
                                }
                            }
                            // Gives the proxy attribute priority 1 on the finish type.
                            finishType.addPriorityFromEditor(proxyString, 1);

                            // The finish type is referenced by name rather than by object; it is
                            // attached to the main option with the next index number.
                            LightWeightTypeObject finishRequiredType =
                                    LightWeightTypeObject.createNew(finishTypeName,
                                            finishTypeName, null);
                            requiredTypeNumber = requiredTypeNumber + 1;
                            option.addRequiredTypeFromEditor(finishRequiredType, 1, 1,
                                    requiredTypeNumber, null);
                        }
                    }

                    // Joins the light shape names with commas and trims the trailing one, e.g.
                    // ["Bulb", "Shade"] gives "Bulb,Shade"; the list is non-empty here, so length
                    // - 1 is never negative.
                    if (!lightingShapeNameList.isEmpty()) {
                        StringBuilder lightingShapeNames = new StringBuilder();
                        for (String lightingShapeName : lightingShapeNameList) {
                            lightingShapeNames.append(lightingShapeName + ",");
                        }
                        String lightingShapeNamesValue = lightingShapeNames.toString()
                                .substring(0, lightingShapeNames.length() - 1);

                        option.addAttributeFromEditor("IceRenderLightBrightness",
                                null, "1", mainFrame);
                        option.addAttributeFromEditor("IceRenderScreenShapes", null,
                                lightingShapeNamesValue, mainFrame);
                    }
                }

                // The model is loaded again, because collectUV3Names did not keep the Group it
                // loaded.
                final Group entityGroup =
                        Utility3D.loadASE(folderASEPath, fileNameASE);

                // Bounding Cube Calculation:
                Matrix4f matase = new Matrix4f();
                // matase ends up as identity × rotY(90°) × rotZ(90°); with column vectors, the Z
                // rotation acts first. Traced on unit axes, model X maps to Y, model Y maps to Z,
                // and model Z maps to X. Each setIdentity before rotY or rotZ is followed by an
                // overwrite, so only the rotations matter.
                matase.setIdentity();
                Matrix4f y = new Matrix4f();
                y.setIdentity();
                y.rotY((float) Math.toRadians(90));
                Matrix4f x = new Matrix4f();
                x.setIdentity();
                x.rotZ((float) Math.toRadians(90));
                matase.mul(y);
                matase.mul(x);

                BoundingCube bbcube =
                        Utility3D.calculateBoundingCube(entityGroup, true, false, matase);
                // Each span is stored twice: as the static X, Y and Z dimension, and as scalable
                // width (X), depth (Y) and height (Z).
                Float boundingCubeXSpan = bbcube.getXSpan();
                Float boundingCubeYSpan = bbcube.getYSpan();
                Float boundingCubeZSpan = bbcube.getZSpan();

                option.addAttributeFromEditor("XDimension_Static", null,
                        boundingCubeXSpan.toString(), mainFrame);
                option.addAttributeFromEditor("YDimension_Static", null,
                        boundingCubeYSpan.toString(), mainFrame);
                option.addAttributeFromEditor("ZDimension_Static", null,
                        boundingCubeZSpan.toString(), mainFrame);

                option.addAttributeFromEditor("Scalable_Width", null,
                        boundingCubeXSpan.toString(), mainFrame);
                option.addAttributeFromEditor("Scalable_Depth", null,
                        boundingCubeYSpan.toString(), mainFrame);
                option.addAttributeFromEditor("Scalable_Height", null,
                        boundingCubeZSpan.toString(), mainFrame);

                // add the geometric center point:
                final Point3f geometricCenterPoint =
                        new Point3f(bbcube.getCenterX(), bbcube.getCenterY(),
                                bbcube.getCenterZ());

                // Clears any earlier point of this name before adding it, so the option holds a
                // single geometricCenterPoint.
                option.deleteNamedPointFromEditor("geometricCenterPoint");
                // The coordinates are passed as strings by concatenating each float with "".
                option.addNamedPointFromEditor("geometricCenterPoint",
                        geometricCenterPoint.x + "", geometricCenterPoint.y + "",
                        geometricCenterPoint.z + "",
                        "Geometric Center (set from 3d model)");

                // Instantiate the Entity:
                Solution solution = getSolution();
                // The cast relies on the type having been created with RobustAccessoryEntity as
                // its entity class.
                RobustAccessoryEntity accessoryEntity =
                        (RobustAccessoryEntity) EntityObject.createNewEntity(description,
                                type, option);
                // The entity gets the same center point as the option, here as a Point3f instead
                // of strings.
                accessoryEntity.addNamedPoint("geometricCenterPoint", geometricCenterPoint);
                // The steps run in order: add the entity to the tree, place it at the origin, mark
                // it modified, then solve and fire model events so listeners see the solved state.
                solution.addToTree(accessoryEntity);
                accessoryEntity.setBasePoint(new Point3f());
                accessoryEntity.getAspect(IceModificationProvisoryAspect.class).setModified(
                        true);
                solution.solve();
                solution.fireModelEvents();

                // Opens the query logger's master console once the command finishes.
                QueryLogger.getInstance().showMasterConsole(true);

                return true;
            }

            // Appends an "<asset>_<uv3>_CustomColor" option whose proxy value is "CustomColor". It
            // sets white color 255,255,255, UseCustomColor "true" and the white image as texture,
            // and has no tint attributes. Its FX id comes from the FinishMapInfo and is
            // lower-cased when present.
            public void addCustomColorOption(JFrame mainFrame, String assetName,
                    FinishMapInfo finishInfo, String finishUV3,
                    String propEditorFinishCategory, String proxyString,
                    List<OptionObject> optionList) {
                OptionObject colorOption =
                        OptionObject.createNewWithQueries(assetName + "_" + finishUV3 + "_"
                                + CUSTOM_COLOR_FINISH_NAME, null);
                colorOption.addAttributeFromEditor(proxyString, null,
                        CUSTOM_COLOR_FINISH_NAME, mainFrame);
                if (propEditorFinishCategory != null
                        && !propEditorFinishCategory.trim().isEmpty()) {
                    colorOption.addAttributeFromEditor("Property_Editor_Category",
                            null, propEditorFinishCategory, mainFrame);
                }
                colorOption.setDescriptionFromEditor("Custom Color");
                colorOption.addAttributeFromEditor("Material", null,
                        finishInfo.getUV3(), mainFrame);
                colorOption.addAttributeFromEditor("Material_ID", null,
                        finishInfo.getUV3(), mainFrame);
                colorOption.addAttributeFromEditor("Transparency", null, "0.0",
                        mainFrame);
                colorOption.addAttributeFromEditor("U_Scale", null, "1.0",
                        mainFrame);
                colorOption.addAttributeFromEditor("V_Scale", null, "1.0",
                        mainFrame);
                colorOption.addAttributeFromEditor("UV_Rotation", null,
                        "0.0", mainFrame);
                colorOption.addAttributeFromEditor("Color", null,
                        "255,255,255", mainFrame);
                colorOption.addAttributeFromEditor("UseCustomColor", null,
                        "true", mainFrame);
                colorOption.addAttributeFromEditor("Finish_Texture_Path",
                        null, CUSTOM_COLOR_WHITE_ICON_PATH, mainFrame);
                colorOption.addAttributeFromEditor("Finish_Texture_File",
                        null, CUSTOM_COLOR_WHITE_ICON_NAME, mainFrame);
                colorOption.addAttributeFromEditor("Option_Icon_Path", null,
                        CUSTOM_COLOR_IMAGE_ICON_PATH, mainFrame);
                colorOption.addAttributeFromEditor("Option_Small_Icon_File",
                        null, CUSTOM_COLOR_IMAGE_ICON_NAME, mainFrame);
                colorOption.addAttributeFromEditor("Option_Large_Icon_File",
                        null, CUSTOM_COLOR_IMAGE_ICON_NAME, mainFrame);
                if (finishInfo.getCustomColorFXFinish() != null) {
                    colorOption.addAttributeFromEditor("FX_Finish_ID", null,
                            finishInfo.getCustomColorFXFinish().toLowerCase(),
                            mainFrame);
                }
                optionList.add(colorOption);
            }

            // Appends an "<asset>_<uv3>_Custom" option whose proxy value is "Custom". It sets
            // neutral tint and UV values and an empty RobustAccessoryCustomFinishImage attribute,
            // but no Finish_Texture attributes, so the texture comes only from that image
            // attribute.
            public void addCustomImageOption(JFrame mainFrame, String assetName,
                    FinishMapInfo finishInfo, String finishUV3,
                    String propEditorFinishCategory, String proxyString,
                    List<OptionObject> optionList) {
                OptionObject customOption =
                        OptionObject.createNewWithQueries(assetName + "_" + finishUV3 + "_"
                                + CUSTOM_FINISH_NAME, null);
                customOption.addAttributeFromEditor(proxyString, null,
                        CUSTOM_FINISH_NAME, mainFrame);
                if (propEditorFinishCategory != null
                        && !propEditorFinishCategory.trim().isEmpty()) {
                    customOption.addAttributeFromEditor("Property_Editor_Category",
                            null, propEditorFinishCategory, mainFrame);
                }
                customOption.addAttributeFromEditor("Material", null,
                        finishInfo.getUV3(), mainFrame);
                customOption.addAttributeFromEditor("Material_ID", null,
                        finishInfo.getUV3(), mainFrame);
                customOption.addAttributeFromEditor("Tint_Color_R", null,
                        "1.0", mainFrame);
                customOption.addAttributeFromEditor("Tint_Color_G", null,
                        "1.0", mainFrame);
                customOption.addAttributeFromEditor("Tint_Color_B", null,
                        "1.0", mainFrame);
                customOption.addAttributeFromEditor("Transparency", null,
                        "0.0", mainFrame);
                customOption.addAttributeFromEditor("U_Scale", null, "1.0",
                        mainFrame);
                customOption.addAttributeFromEditor("V_Scale", null, "1.0",
                        mainFrame);
                customOption.addAttributeFromEditor("UV_Rotation", null,
                        "0.0", mainFrame);
                customOption.addAttributeFromEditor(
                        "RobustAccessoryCustomFinishImage", null, "", mainFrame);
                customOption.addAttributeFromEditor("Option_Icon_Path", null,
                        CUSTOM_IMAGE_ICON_PATH, mainFrame);
                customOption.addAttributeFromEditor("Option_Small_Icon_File",
                        null, CUSTOM_IMAGE_ICON_NAME, mainFrame);
                customOption.addAttributeFromEditor("Option_Large_Icon_File",
                        null, CUSTOM_IMAGE_ICON_NAME, mainFrame);
                optionList.add(customOption);
            }

            // Turns backslashes into slashes and ensures exactly one trailing slash is added if
            // missing, e.g. "a\b" gives "a/b/"; applying it twice gives the same result. A null
            // path throws NullPointerException.
            public String fixPath(String path) {
                String fixedPath = path.replace("\\", "/");
                if (!fixedPath.endsWith("/")) {
                    fixedPath = fixedPath + "/";
                }

                return fixedPath;
            }

        }.scheduleExecute();

    }

    /**
     * Loads the model and returns one FinishMapInfo for every shape whose name contains "_UV3", in
     * the order getAllShapes returns them. Shapes with the same signature key give separate
     * entries. If the model has no shapes, the result is an empty list; if loading fails, it shows
     * a message and returns null.
     */
    protected List<FinishMapInfo> collectUV3Names(String folderASEPath,
            String fileNameASE) {

        Group entityGroup = Utility3D.loadASE(folderASEPath, fileNameASE);
        if (entityGroup != null) {
            List<FinishMapInfo> finishInfoList = new ArrayList<FinishMapInfo>();
            Vector<Shape3D> entityShapes = new Vector<Shape3D>();
            // The vector returned by getAllShapes replaces the one passed in, so the result does
            // not depend on filling the argument in place.
            entityShapes = Utility3D.getAllShapes(entityGroup, entityShapes);

            if (entityShapes.isEmpty()) {
                return finishInfoList;
            }

            for (Shape3D shape : entityShapes) {
                String shapeName = shape.getName();

                if (shapeName.contains("_UV3")) {

                    String uv3FinishSignatureKey =
                            Utility3D.getUV3FinishSignatureKeyFromShapeName(shapeName);
                    finishInfoList.add(new FinishMapInfo(shapeName, uv3FinishSignatureKey));
                }

            }

            return finishInfoList;
        } else {
            JOptionPane.showMessageDialog(IceBoxApp.getMainPanel().getMainFrame(),
                    "Error loading the ASE file");

        }

        return null;

    }

    /**
     * Returns null when the entity has no 3D model. Otherwise it measures the model through the
     * entity's own ASE-and-beyond matrix, using the same calculateBoundingCube flags as doAction,
     * instead of the fixed wizard rotation.
     */
    public BoundingCube getBoundingCubeInEntitySpace(TransformableEntity activeEntity) {
        Group entityGroup = activeEntity.get3DModel();
        if (entityGroup == null) {
            return null;
        }
        Matrix4f entityXForm = new Matrix4f();
        activeEntity.getASEAndBeyondMatrix(entityXForm);

        BoundingCube bbcube =
                Utility3D.calculateBoundingCube(entityGroup, true, false, entityXForm);
        return bbcube;
    }

}
