/*
 * Models a quotable custom item that is drawn either as a box built from width, length and height
 * attributes or as a 3D model. The model comes from a legacy asset file or from an imported
 * resource held in custom3DFile. Editor changes arrive through applyChangesFromEditor, which
 * updates attributes and asset files and sets needToLoad. solve then loads the right model,
 * calculate turns the rotation, scale and height attributes into named data, a centring offset and
 * the item's dimensions, and draw3D, draw2D and drawCad rebuild their view nodes only for dirty
 * assembly indexes. A static daemon thread watches a shared stock texture file and hands the
 * newest texture, guarded by sapLock, to every item whose updateSapTexture flag is set. XML and
 * file persistence write the flags, model name and files that the load methods read back under the
 * same keys.
 */
package net.lanmerex.icelib.custom;

import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportedModelContainer;
import com.dalmedex.icebox.icecore.iceblender.importing.utils.ICE3DModelImportUtils;
import com.dalmedex.icebox.icecore.iceblender.importing.utils.Import3DFileSelectorAttributeProxy;
import com.dalmedex.icebox.icecore.icerender.aspects.GeometryShaderAspect;
import com.dalmedex.icebox.icecore.kingmaker.entity.ImportedModelContainerEntity;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerMigrationUtilities;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.Manufacturers;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.BasicBox;
import net.lanmerex.icebox.ice3dviewer.CanvasKeyBindings;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.TexturePolygon;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.DumbSolution;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.ColorAttribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.ImageSelectorAttributeProxy;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.quote.QuoteBucketCompiler;
import net.lanmerex.icelib.report.CustomReportableEntity;
import net.lanmerex.icelib.report.GenericShippableReportable;
import net.lanmerex.icelib.report.ManufacturingReportable;
import net.lanmerex.icelib.report.QuoteReportable;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.ui.ImageSelectorForMonitor;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.undo.iceobjects.FileWithUndo;
import net.lanmerex.icelib.warnings.Warning26OptionExpired;
import net.lanmerex.icelib.warnings.WarningReason0025;
import net.lanmerex.icelib.warnings.WarningReason0193;
import net.lanmerex.icelib.warnings.underwood.IceReviewAspect;
import net.lanmerex.utilities.BinaryToTextConversionBase64;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.custom.Utilities.CustomObjectUtilities;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icebox.utilities.AssetFileException;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureUnit;

// ====================================================
// CustomItem:
// This class defines custom Items.
// Custom Items includes all custom assemblies.
// ====================================================
public class CustomItem extends TransformableEntity implements GenericShippableReportable, QuoteReportable, CustomImageTexturable, CustomReportableEntity,
        ImportedModelContainerEntity
{
    private static final long serialVersionUID = 4547468316704094470L;
    private static final Logger logger = Logger.getLogger(CustomItem.class);

    /**
     * Cached copy of Custom_Height_From_Floor, refreshed by setLocalVariables; the named-point and
     * bounding-cube code reads the attribute directly instead.
     */
    float floorHeight = 0;
    
    /**
     * Cached Custom_Description text filled by setLocalVariables; getDescription builds its own
     * string and does not read this field.
     */
    String description = "Custom Item";

    /**
     * Base64 image text kept only to read old saved files; validateLegacyImage turns it into
     * imageFile during solve and then clears it.
     */
    @Deprecated
    private String encodedImageString = null;
    /**
     * Persisted texture image for box models; when set it takes priority over the
     * Texture3DPath/Texture3DFile attributes in loadBasicBoxModel.
     */
    private File imageFile;
    /**
     * Legacy 3D asset file, set only through setAsset3DFile so it is always persisted and
     * validated; it is used when no imported custom3DFile exists.
     */
    private File asset3DFile;
    /**
     * Set when setAsset3DFile accepts a file with a different path; calculateCenterOffset consumes
     * it once to reset Custom_RotateX for the new file type.
     */
    private boolean assetChanged = false;
    /**
     * Last modified time of imageFile when its texture was last reloaded; -1 forces a reload on
     * the next box build because it never matches a real timestamp.
     */
    private long imageFileModified = -1;
    /**
     * Model bounds from the last setDimensions pass for file models;
     * calculateDimensionsCenterPoint takes their midpoint as the geometric centre.
     */
    private Point3f tempUpper = null;
    private Point3f tempLower = null;
    /**
     * Custom_Quote value meaning the item belongs in every quote type; compared without regard to
     * case in isQuoteable.
     */
    private static final String QUOTE_CODE_ALL = "-All-";
    /**
     * Unique vertex count of the current model3D, refreshed by recountVertices after each model
     * load.
     */
    private int numberOfVertices = 0;
    /**
     * XY shift that moves the rotated and scaled model's bounds centre onto the reference point;
     * written by calculateCenterOffset and copied into CustomTranslate by calculateNamedPoints.
     */
    private Point2f centerOffset = new Point2f();

    /**
     * Regexes tried with String.matches, which must match the whole path, so a path must end in
     * .i3dx or .ase in any letter case; for example "C:\models\chair.ASE" passes the second
     * pattern.
     */
    public static final String[] VALID_FORMAT_EXTS =
    { ".*\\.[iI]3[dD][xX]$", ".*\\.[aA][sS][eE]" };

    public static final String CUSTOM_ITEM_MODEL_TYPE_BOX = "Box";
    public static final String CUSTOM_ITEM_MODEL_TYPE_FILE = "File";
    /**
     * True while the model has to be (re)loaded; set by file changes, type changes and destroy3D,
     * and cleared only after a successful lease in loadModel.
     */
    public boolean needToLoad = true;
    /**
     * Records whether the last load fell back to the BasicBox model.
     */
    private boolean boxLoaded = true;
    /**
     * Imported model resource wrapped for undo; when non-null it takes priority over asset3DFile
     * in loadModel and get3DModel.
     */
    private FileWithUndo custom3DFile;
    /**
     * Display name of the imported model file, shown as the Custom_3D_Asset_File value and saved
     * to XML.
     */
    private String customModelName = "";
    /**
     * Read only when draw3D builds the layer switch, so a change shows after the next dirty 3D
     * redraw.
     */
    private boolean visible = true;
    
	static {
		// Watch for changes to the stock sap texture.
		Thread sapWatcherThread = new Thread("Sap Texture Watcher") {
			// Polls the stock texture file once a second for the life of the program.
			// sapLastModified starts at 0, so an existing file is loaded on the first pass and
			// reloaded whenever its timestamp grows.
			@Override
			public void run() {
				while (true) {
					File sapFile = getSapFile();
					if (sapFile.exists()) {
						long newLastModified = sapFile.lastModified();
						if (newLastModified > sapLastModified) {
							sapLastModified = newLastModified;
							Texture2D texture = null;
							try {
								// A failed read leaves texture null and falls through to the
								// missing-texture placeholder, so sapTexture is never set to null
								// here.
								texture = ImagePool.getImagePool().getTexture(sapFile, true, false);
							} catch (IOException e) {}
							if (texture == null) {
								texture = (Texture2D) ImagePool.getImagePool().getFileNotFoundTexture(
										"Missing Texture",
										"Missing Texture");
							}
							// updateSapTexture reads sapTexture under the same lock, so shapes
							// never pick up a half-published value from this thread.
							synchronized (sapLock) {
								sapTexture = texture;
							}
							
							// If CanvasKeyBindings is loaded up with an active viewer, this update call will refresh the 
							// texture on all of the sap items currently listened on.
							ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
                                
                                @Override
                                public void executeTask() {
                                    // No 3D view means nothing is on screen to refresh; the new
                                    // texture is still kept for items drawn later.
                                    ControlView3D controlView3D = ControlView3D.getControlView3D();
                                    if (controlView3D != null) {
                                        Command command = new Command(controlView3D.getSolution(), false) {
                                            
                                            @Override
                                            protected boolean doAction() throws CommandException {
                                                // Applies the new texture to every item registered
                                                // through CanvasKeyBindings.addSapListener in solve.
                                                CanvasKeyBindings.updateSapTextures();
                                                return false;
                                            }
                                        };
                                        command.scheduleExecute(CommandModule.getIceConsole());
                                    }
                                    
                                }
                            });
							
						}
					}
					try {
						// An interrupt is ignored and polling goes on; the thread is a daemon, so
						// it does not keep the JVM alive at exit.
						Thread.sleep(1000);
					} catch (InterruptedException e) {}
				}
			}
		};
		sapWatcherThread.setDaemon(true);
		sapWatcherThread.start();
	}

    // ====================================================
    // CustomItem:
    // Constructor
    // ====================================================
    public CustomItem(String id, TypeObject type, OptionObject option)
    {
        // Starts every item as a 30 by 30 by 30 cube until the attributes are read. The named
        // entries must exist before calculate runs, and assignAssetFile(null) then tries the
        // legacy model from the Custom_3D_Asset_File or Custom_3dPath/Custom_3dFile attributes
        // when no imported model is set.
        super(id, type, option);

        setXDimension(30.0f);
        setYDimension(30.0f);
        setZDimension(30.0f);

        setupNamedStuff();

        assignAssetFile(null);
    }

    public CustomItem(String id, TypeObject type)
    {
        // Falls back to the type's default option.
        this(id, type, type.getDefaultOption());
    }

    // ====================================================
    // buildClone:
    // This method returns (and builds) the Custom Item
    // ====================================================
    public CustomItem buildClone(CustomItem customItem)
    {
        super.buildClone(customItem);

        // Copies go through the setters, so the clone's files are persisted again and the asset is
        // validated again, not shared as raw fields.
        if (imageFile != null)
        {
            customItem.setCustomImageFile(imageFile);
        }

        if (asset3DFile != null)
        {
            customItem.setAsset3DFile(asset3DFile);
        }
        // Carries over the stock-texture flag, so the clone also gets the watched texture when its
        // box is built.
        customItem.updateSapTexture = this.updateSapTexture;
        GeometryShaderAspect thisGSA = findAspect(GeometryShaderAspect.class);
        GeometryShaderAspect clickedGSA = customItem.findAspect(GeometryShaderAspect.class);
        // Shading is copied only when both items carry a GeometryShaderAspect.
        if (thisGSA != null && clickedGSA != null) {
            clickedGSA.setShaded(thisGSA.isShaded());
        }
        if (this.custom3DFile != null)
        {
            // The imported model is copied with its name and load flag, so a clone whose source is
            // already loaded does not reload the model on its own.
            customItem.setCustom3DFile(custom3DFile.getValue());
            customItem.customModelName = this.customModelName;
            customItem.needToLoad = this.needToLoad;
        }

        return customItem;
    }

    // ====================================================
    // clone:
    // Returns a clone of this CustomItem
    // ====================================================
    @Override
    public Object clone()
    {
       // Builds a new item with the same id, type and option, then copies the custom fields
       // through buildClone.
       return buildClone(new CustomItem(getId(), currentType, currentOption));
    }

    // ====================================================
    // destroy3D:
    // Releases the leased 3D asset if one is loaded,
    // then destroys the 3D components.
    // ====================================================
    @Override
    public void destroy3D()
    {
        // The cache lease is released only when a model was actually built from the legacy asset;
        // needToLoad is then set so the next draw3D leases it again.
        if (asset3DFile != null && model3D != null)
        {
            AssetCache.getAssetCache().release3DAsset(asset3DFile);
        }
        needToLoad = true;

        super.destroy3D();
    }

    // ====================================================
    // getTexturePolygon:
    // Builds a textured polygon group.
    // ====================================================
    public Group getTexturePolygon()
    {
    	// Builds a flat quad at y = -3 spanning x from -2 to 2 and z from -4 to 4, textured with a
    	// fixed electrical outlet image at 1:1 repeat.
    	float depth = 4;
    	float width = depth / 2;
    	float upperY = -3;
        Point3f upperLeft = new Point3f(width, upperY, -depth);
        Point3f upperRight = new Point3f(width, upperY, depth);
        Point3f lowerRight = new Point3f(-width, upperY, depth);
        Point3f lowerLeft = new Point3f(-width, upperY, -depth);
        TexturePolygon texturePolygon = new TexturePolygon(upperLeft, upperRight, lowerRight, lowerLeft, Path.LANMEREX_ELECTRICAL_IMAGES, "duplex_nowhite.jpg",
                1f, 1f);

        Group outlet = new Group();
        outlet.addChild(texturePolygon);

        // Returns a shared copy of the group rather than the group itself.
        return (Group) outlet.sharedCopy();
    }

    // ====================================================
    // addToQuoteBuckets:
    // Adds the CustomItem to the QuoteBuckets...
    // ====================================================
    @Override
    public boolean addToQuoteBuckets(QuoteBucketCompiler buckets, int assemblyIndex, String quoteType)
    {
        // Only quote-stopping items whose Custom_Quote matches the quote type are added; the
        // method returns true either way.
        if (isItemQuoteStopper() && isQuoteable(quoteType))
        {
            buckets.add(this);
        }

        return true;
    }

    // ====================================================
    // setLocalVariables:
    // Sets the local variables...
    // ====================================================
    @Override
    public void setLocalVariables()
    {
        // Dimensions are refreshed before the cached attribute values and before the superclass
        // runs.
        setDimensions();

        Attribute attr = getAttributeObject("Custom_Height_From_Floor");
        if (attr != null)
        {
            // The cast assumes this attribute is a FloatAttribute whenever it is present.
            floorHeight = ((FloatAttribute) attr).getCurrentValue();
        }

        attr = getAttributeObject("Custom_Description");
        if (attr != null)
        {
            description = ((StringAttribute) attr).getCurrentValue();
        }

        super.setLocalVariables();
    }

    // ====================================================
    // quoteCompare:
    // Compares the custom item's quote specifications. 
    // ====================================================
    @Override
    public boolean quoteCompare(Object compareObject, int numberOfOriginals)
    {
        // Two custom items match only if the superclass comparison, SKU and full description all
        // match; other objects keep the superclass result.
        boolean result = super.quoteCompare(compareObject, numberOfOriginals);

        if (compareObject instanceof CustomItem)
        {
            result = result && ((CustomItem) compareObject).getSKU().equals(getSKU());
            result = result && ((CustomItem) compareObject).getDescription().equals(getDescription());

        }

        return result;
    }

    // ====================================================
    // getQuoteHeading:
    // Returns the quote heading...
    // ====================================================
    @Override
    public String getQuoteHeading()
    {
        // Order of lookup: report heading from the catalog part or option, then the
        // Custom_QuoteHeading attribute, then the fixed text "Custom Item".
        if (getReportMainHeading() != null)
        {
            return getReportMainHeading();
        }

        Attribute heading = getAttributeObject("Custom_QuoteHeading");
        if (heading != null)
        {
            return ((StringAttribute) heading).getCurrentValue();
        }

        return "Custom Item";
    }

    // ====================================================
    // getQuoteSubHeading:
    // Returns the quote sub heading...
    // ====================================================
    @Override
    public String getQuoteSubHeading()
    {
        // Same lookup order as getQuoteHeading, ending at "Custom".
        if (getReportSubHeading() != null)
        {
            return getReportSubHeading();
        }

        Attribute subHeading = getAttributeObject("Custom_QuoteSubHeading");
        if (subHeading != null)
        {
            return ((StringAttribute) subHeading).getCurrentValue();
        }

        return "Custom";
    }

    // ====================================================
    // getQuoteHeadingIndex:
    // Returns the quote heading index...
    // ====================================================
    @Override
    public float getQuoteHeadingIndex()
    {
        // -1 is returned when the item has no Custom_QuoteHeadingIndex attribute.
        Attribute headingIndex = getAttributeObject("Custom_QuoteHeadingIndex");
        if (headingIndex != null)
        {
            return ((FloatAttribute) headingIndex).getCurrentValue();
        }

        return -1;
    }

    // ====================================================
    // getQuoteSubHeadingIndex:
    // Returns the quote sub heading index
    // ====================================================
    @Override
    public float getQuoteSubHeadingIndex()
    {
        // -1 is returned when the item has no Custom_QuoteSubHeadingIndex attribute.
        Attribute subHeadingIndex = getAttributeObject("Custom_QuoteSubHeadingIndex");
        if (subHeadingIndex != null)
        {
            return ((FloatAttribute) subHeadingIndex).getCurrentValue();
        }

        return -1;
    }

	// ===========================================================
	// getDescription:
	// Returns the description for this entity. 
	// ===========================================================
	@Override
	public String getDescription()
	{
		// Joins the catalog part description and the Custom_Description attribute. For example
		// "Desk" and "oak top" give "Desk. oak top"; with neither present the result is the empty
		// string.
		String description = "";

		BasicCatalogPart catalogPart = getCatalogPart();
		if (catalogPart != null)
		{
			description += catalogPart.getDescription() + ". ";
		}
		
		Attribute attr = getAttributeObject("Custom_Description");

		if (attr != null)
		{
			description += ((StringAttribute) attr).getCurrentValue();
		}

		return description;

	}
	
	@Override
	public String getQuoteDescription() {
	    return getDescription();
	}

    // ====================================================
    // getDescriptionText:
    // Returns the same text as getDescription.
    // ====================================================
    @Override
    public String getDescriptionText()
    {
        return getDescription();
    }

    // ===determine model dimensions========================================
    public void setDimensions()
    {

        // The literal matches CUSTOM_ITEM_MODEL_TYPE_BOX.
        if (getAttributeValueAsString("Custom_ModelType").equals("Box"))
        {
            // for box models, just use the provided dimensions.
            setXDimension(getAttributeValueAsFloat("Custom_Width"));
            // Length is the Y dimension and height the Z dimension in this entity's frame.
            setYDimension(getAttributeValueAsFloat("Custom_Length"));
            setZDimension(getAttributeValueAsFloat("Custom_Height"));
        }
        else
        {
            // for 3d models, get dimension by bounding box of model after rotation

            if (model3D != null)
            {
                // form a TransformGroup with the model
                // and all of the rotations applied to it,
                // and calculate the bounding box of this transformed model
                TransformGroup tempTG = new TransformGroup();
                // The matrix includes translation, scale and rotation, so the extents match the
                // model as it is finally placed.
                Matrix4f matrix = getCustomMatrix(true);

                tempTG.setTransform(new Transform3D(matrix));

                // A shared clone is measured instead of model3D so that model3D is never attached
                // to this temporary group.
                Group model3DClone = Utility3D.shareClone(model3D);
                tempTG.addChild(model3DClone);

                BoundingCube boundingCube = Utility3D.calculateBoundingCube(model3DClone, true, false);

                // Kept in the fields so calculateDimensionsCenterPoint can centre on these bounds
                // later.
                tempUpper = MathLibraryConversions.toJavaPoint3f(boundingCube.getUpper());
                tempLower = MathLibraryConversions.toJavaPoint3f(boundingCube.getLower());

                // Dimensions are the axis-aligned extents of the transformed model, so rotating a
                // long model 90 degrees about Z swaps its X and Y sizes. With no model loaded the
                // previous dimensions stay.
                setXDimension(tempUpper.x - tempLower.x);
                setYDimension(tempUpper.y - tempLower.y);
                setZDimension(tempUpper.z - tempLower.z);
            }
        }
    }

    // creates and returns a Matrix4f that contains rotations and translation
    private Matrix4f getCustomMatrix(boolean withTranslation)
    {
        // Because Matrix4f.mul multiplies on the right, the result is T * Rx * Ry * Rz * S: a
        // vertex is scaled first, then rotated about Z, Y and X in that order, then translated.
        Matrix4f matrix = new Matrix4f();
        matrix.setIdentity();

        // translate
        if (withTranslation)
        {
            Point3f translation = getNamedPointLocal("CustomTranslate");
            // Only X and Y of CustomTranslate are used; the floor height held in its Z is left out
            // of this matrix.
            matrix.setTranslation(new Vector3f(translation.x, translation.y, 0.0f));
        }

        // rotate
        Vector3f rot = getNamedRotationLocal("CustomRotate");
        Matrix4f tempMatrix = new Matrix4f();
        tempMatrix.rotZ(rot.z);
        Matrix4f temp2Matrix = new Matrix4f();
        temp2Matrix.rotY(rot.y);
        Matrix4f temp3Matrix = new Matrix4f();
        temp3Matrix.rotX(rot.x);
        matrix.mul(temp3Matrix);
        matrix.mul(temp2Matrix);
        matrix.mul(tempMatrix);

        // scale
        Vector3f scale = getNamedScaleLocal("CustomScale");

        Matrix4f scaleMatrix = new Matrix4f();
        scaleMatrix.setIdentity();
        // Scale is uniform and uses only scale.x, which calculateNamedScales sets equal on all
        // three axes.
        scaleMatrix.setScale(scale.x);
        matrix.mul(scaleMatrix);

        return matrix;
    }

    // ====================================================
    // calculate:
    // Calculates the entire Shape of the CustomItem,
    // then updates it's dimensions.
    // ====================================================
    @Override
    public void calculate()
    {
        // Local and parent-space matrices are built before the dimension pass so world-space
        // values used later are current.
        calculateLocalSpace();
        calculateEntityParentSpaceMatrix();

        calculateCustomItemDimensions();
    }

    // ====================================================
    // calculateCustomItemDimensions:
    // Figures out the dimensions of the CustomItem.
    // This is public.
    // ====================================================
    public void calculateCustomItemDimensions()
    {
        // Order matters: the centring offset is computed before the named data that copies it into
        // CustomTranslate, dimensions need the named transforms, the centre point needs the bounds
        // that setDimensions stores, and the bounding cube needs both the centre point and the
        // dimensions.
        calculateCenterOffset();
        calculateNamedData();
        calculateShape();
        setDimensions();
        calculateDimensionsCenterPoint();
        calculateBoundingRect();
        calculateBoundingCube();
        calculateAllAssetTransforms();
    }

    // ====================================================
    // calculateNamedRotations:
    // Calculates the named rotations
    // ====================================================
    @Override
    protected void calculateNamedRotations()
    {
        super.calculateNamedRotations();

        // The named rotation is changed in place through the vector returned here, which is how
        // the new angles reach getCustomMatrix.
        Vector3f rotation = getNamedRotationLocal("CustomRotate");

        if (getAttributeValueAsString("Custom_ModelType").equals("Box"))
        {
            // Box models are never rotated by these attributes.
            rotation.x = 0;
            rotation.y = 0;
            rotation.z = 0;
        }
        else
        {
            // Attributes hold degrees; for example Custom_RotateX 90 becomes about 1.5708 radians.
            rotation.x = (float) Math.toRadians(getAttributeValueAsFloat("Custom_RotateX"));
            rotation.y = (float) Math.toRadians(getAttributeValueAsFloat("Custom_RotateY"));
            rotation.z = (float) Math.toRadians(getAttributeValueAsFloat("Custom_RotateZ"));
        }
    }

    // ====================================================
    // calculateNamedPoints:
    // Calculates the named points.
    // ====================================================
    @Override
    protected void calculateNamedPoints()
    {
        super.calculateNamedPoints();
        Point3f translation = getNamedPointLocal("CustomTranslate");
        // Z always carries the floor height; X and Y are reset each pass and are set only for file
        // models that are centred.
        translation.z = getAttributeValueAsFloat("Custom_Height_From_Floor");
        translation.x = 0;
        translation.y = 0;
        if (getAttributeValueAsString("Custom_ModelType").equals(CUSTOM_ITEM_MODEL_TYPE_FILE))
        {
            // Centring is on by default when the attribute has no value.
            if (this.getAttributeValueAsBoolean("Custom_Center_Model_About_Ref_Point", true))
            {
                translation.x = centerOffset.x;
                translation.y = centerOffset.y;
            }
        }
    }
    
    public void setCenterModelAboutItsRefPoint(boolean centerModelAboutItsRefPoint) {
        // The flag is written as the text "true" or "false", and only for file models; for other
        // types the call does nothing.
        if (getAttributeValueAsString("Custom_ModelType").equals(CUSTOM_ITEM_MODEL_TYPE_FILE)) {
            setAttributeValueAsString("Custom_Center_Model_About_Ref_Point", centerModelAboutItsRefPoint + "");
        }
    }

    // ====================================================
    //
    // calculateNamedScales:
    // Calculates the named scales.
    // ====================================================
    @Override
    protected void calculateNamedScales()
    {
        super.calculateNamedScales();

        Vector3f scale = getNamedScaleLocal("CustomScale");

        if (getAttributeValueAsString("Custom_ModelType").equals("Box"))
        {
            // Box models are always at unit scale; their size comes from the width, length and
            // height attributes instead.
            scale.x = 1.0f;
            scale.y = 1.0f;
            scale.z = 1.0f;
        }
        else
        {
            // One Custom_Scale value is applied to all three axes.
            float scaleP = getAttributeValueAsFloat("Custom_Scale");
            scale.x = scaleP;
            scale.y = scaleP;
            scale.z = scaleP;
        }
    }

    // ====================================================
    // setupNamedStuff:
    // Sets up the named stuff.
    // ====================================================
    public void setupNamedStuff()
    {
        // Starts with no translation, no rotation and unit scale, which gives an identity
        // getCustomMatrix until the attributes are calculated.
        addNamedPoint("CustomTranslate", new Point3f(0.0f, 0.0f, 0.0f));
        addNamedRotation("CustomRotate", new Vector3f(0.0f, 0.0f, 0.0f));
        addNamedScale("CustomScale", new Vector3f(1.0f, 1.0f, 1.0f));
    }

    // ====================================================
    // loadModelAccordingToType:
    // Loads the model depending on the CustomType
    // ====================================================
    private void loadModelAccordingToType()
    {

        // File models load only when flagged and then recompute dimensions from the new geometry.
        String modelType = getAttributeValueAsString("Custom_ModelType");

        if (modelType.equals(CUSTOM_ITEM_MODEL_TYPE_FILE))
        {
            // if needToLoad is set to true, model should be reloaded...
            if (needToLoad)
            {
                loadModel();
            }
            calculateCustomItemDimensions();
        }

        // Any model type other than Box keeps an existing model3D; a Box type, or a file model
        // that failed to load and left model3D null, gets a fresh BasicBox instead.
        if (model3D != null && (!modelType.equals(CUSTOM_ITEM_MODEL_TYPE_BOX)))
        {
            // if using a 3D model and not a BasicBox
            boxLoaded = false;
        }
        else
        {
            boxLoaded = true;

            loadBasicBoxModel();
        }

    }

    private void calculateCenterOffset()
    {
        // The rotation reset runs once per asset change and only for legacy assets; imported
        // models reset their rotations in assignAssetFile instead.
        if (assetChanged)
        {
            if (custom3DFile == null && asset3DFile != null)
            {
                correctRotationXForModel(asset3DFile.getName());
            }
            assetChanged = false;
        }
        boolean useDefaultOffset = true;
        
        if (getAttributeValueAsString("Custom_ModelType").equals(CUSTOM_ITEM_MODEL_TYPE_FILE))
        {
            // Rotation and scale without translation, so the offset is measured about the
            // reference point.
            Matrix4f rotationMatrix = getCustomMatrix(false);

            Point3f modelMin = new Point3f();
            Point3f modelMax = new Point3f();
            // Set positive infinity and negative infinity, so that the first
            // point encountered will set both min and max.
            modelMin.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
            modelMax.set(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);

            calculateModelMinMax(model3D, rotationMatrix, modelMin, modelMax);
            // If no vertex was found, min.x is still infinite and the offset falls back to zero.
            if (!Float.isInfinite(modelMin.x))
            {
                useDefaultOffset = false;
                // The offset is the negated midpoint of the bounds. For example X bounds of 2 to
                // 10 give a midpoint of 6 and an offset of -6, which centres the model on X = 0.
                centerOffset.x = -(modelMin.x + modelMax.x) * 0.5f;
                centerOffset.y = -(modelMin.y + modelMax.y) * 0.5f;
            }
        }

        if (useDefaultOffset)
        {
            centerOffset.x = 0;
            centerOffset.y = 0;
        }


    }

    private void calculateModelMinMax(Node node, Matrix4f transform, Point3f modelMin, Point3f modelMax)
    {
        // Walks the scene graph and folds every Shape3D vertex, placed by the accumulated
        // transform, into the running min and max; nodes that are neither shapes nor groups add
        // nothing.
        if (node instanceof Shape3D)
        {
            Geometry geomtery = ((Shape3D) node).getGeometry();
            if (geomtery != null)
            {
                Point3f vertex = new Point3f();
                // The coordinate array is read as packed x, y, z triples.
                float[] vertices = geomtery.getCoordinatesData().getData();
                for (int i = 0; i < vertices.length; i += 3)
                {
                    vertex.x = vertices[i];
                    vertex.y = vertices[i + 1];
                    vertex.z = vertices[i + 2];
                    // One Point3f is reused for every vertex; transform applies the full matrix,
                    // translation included.
                    transform.transform(vertex);
                    if (modelMin.x > vertex.x)
                    {
                        modelMin.x = vertex.x;
                    }
                    if (modelMin.y > vertex.y)
                    {
                        modelMin.y = vertex.y;
                    }
                    if (modelMin.z > vertex.z)
                    {
                        modelMin.z = vertex.z;
                    }
                    if (modelMax.x < vertex.x)
                    {
                        modelMax.x = vertex.x;
                    }
                    if (modelMax.y < vertex.y)
                    {
                        modelMax.y = vertex.y;
                    }
                    if (modelMax.z < vertex.z)
                    {
                        modelMax.z = vertex.z;
                    }
                }
            }
        }
        else if (node instanceof GroupNode)
        {
            GroupNode grouper = (GroupNode) node;
            Matrix4f grouperTransform = transform;
            if (grouper instanceof org.xith3d.scenegraph.TransformGroup)
            {
                // Each TransformGroup gets a new composed matrix (parent times its own transform),
                // so the parent's matrix stays unchanged for sibling nodes.
                grouperTransform = new Matrix4f();
                grouperTransform.setIdentity();
                grouperTransform.set(transform);
                grouperTransform.mul(MathLibraryConversions.toJavaMatrix4f(((org.xith3d.scenegraph.TransformGroup) grouper).getTransform()));
            }

            int size = grouper.numChildren();
            for (int i = 0; i < size; i++)
            {
                calculateModelMinMax(grouper.getChild(i), grouperTransform, modelMin, modelMax);
            }
        }

    }

    private void loadModel()
    {
        // An imported model is leased by file, and needToLoad is cleared after that lease. A
        // legacy asset clears needToLoad only when the cache returns a group, so a failed lease is
        // tried again on the next solve.
        if (custom3DFile != null)
        {
            File file = custom3DFile.getValue().getFile();
            model3D = AssetCache.getAssetCache().leaseASE(file, this);
            needToLoad = false;
        }
        else
        {
            if (asset3DFile == null)
            {
                return;
            }
            Group group = AssetCache.getAssetCache().lease3DAsset(asset3DFile);
            if (group != null)
            {
                model3D = group;
                needToLoad = false;
            }
        }

        recountVertices();
    }

    // ===LoadBasicBoxModel=====================================================
    // This method will create a new basic box with the
    // appropriate dimensions and add that model to model3D.
    // =========================================================================
    private void loadBasicBoxModel()
    {
        // The box is sized from the width, length and height attributes, the same values
        // setDimensions uses for Box models.
        BasicBox baseBox = new BasicBox(getAttributeValueAsFloat("Custom_Width"), getAttributeValueAsFloat("Custom_Length"), getAttributeValueAsFloat("Custom_Height"),
                0.0f);

        Attribute texturePathAttribute = getAttributeObject("Texture3DPath");
        Attribute textureFileAttribute = getAttributeObject("Texture3DFile");

        if (imageFile != null)
        {
            // Comparing timestamps reloads the image into the pool only when the file changed on
            // disk since the last build, or after setCustomImageFile reset the marker to -1.
            if (imageFileModified != imageFile.lastModified())
            {
                ImagePool.getImagePool().reloadTexture(imageFile);
                imageFileModified = imageFile.lastModified();
            }

            baseBox.setTexturePath(imageFile.getParentFile().getAbsolutePath());
            baseBox.setTextureFile(imageFile.getName());
            baseBox.createAppearances();
        }
        else if (texturePathAttribute != null && textureFileAttribute != null)
        {
            baseBox.setTexturePath(texturePathAttribute.getValueAsString());
            baseBox.setTextureFile(textureFileAttribute.getValueAsString());
            baseBox.createAppearances();
        }

        model3D = baseBox;
        
        // The stock texture replaces texture unit 0 after the box's own appearances are created,
        // so it wins over any image file.
        if (updateSapTexture) {
            updateSapTexture();
        }

        recountVertices();
    }

    public void recountVertices()
    {
        // Does nothing when no model exists, leaving the previous count.
        if (this.model3D != null)
        {
            numberOfVertices = Utility3D.countUniqueVertices(this.model3D);
        }
    }

    // ===draw3D================================================================
    // Draws this item in 3D. Loads the Model if needed
    // =========================================================================
    @Override
    public void draw3D(Group assemblyTG, int assemblyIndex)
    {

        // Check the dirty
        if (isDirty(assemblyIndex))
        {
            // The whole 3D branch is rebuilt: destroy3D releases the old lease and flags a reload,
            // then a model is loaded only if none is held.
            setNotDirty(assemblyIndex);
            destroy3D();

            // Make sure model3D is initialized.
            if (model3D == null)
            {
                loadModelAccordingToType();
            }
            // The model is detached from any earlier group so it can be added under the new
            // entityMainTG.
            if (model3D.getParent() != null)
            {
                model3D.removeFromParentGroup();
            }
            entityMainTG = new TransformGroup();
            entityMainT = new Transform3D();

            // The transform is view matrix times world matrix; the debug transform keeps this
            // value before the asset correction is multiplied on.
            Matrix4f t = Xith3DViewTransform.getViewMatrix();
            Matrix4f xf_matrix = new Matrix4f();
            xf_matrix.setIdentity();
            xf_matrix.mul(t);
            xf_matrix.mul(getEntWorldSpaceMatrix());

            //
            // Debugging TransformGroup
            // ------------------------
              
            entityDebugTG = new TransformGroup();
            debugSwitch = new Switch();
            entityDebugT = new Transform3D();
            entityDebugT.set((Matrix4f) xf_matrix.clone());
            // Now, put the asset rotation on top of the world matrix... so that the
            // final entityMainT is correct.
            xf_matrix.mul(getEntityASETransformMatrix());
            entityMainT.set(xf_matrix);

            entityMainTG.setTransform(entityMainT);

            // The branch group is tied to this entity and holds the layer switch, which holds the
            // transform group and model.
            iceBranch = new IceBranchGroup(this);
            entityMainTG.addChild(model3D);

            layer3DSwitch = new Switch();
            layer3DSwitch.addChild(new Group());
            layer3DSwitch.addChild(entityMainTG);

            // Child 1 is the model, child 0 is an empty group used when hidden.
            layer3DSwitch.setWhichChild(visible ? 1 : 0);

            iceBranch.addChild(layer3DSwitch);

            // Transparency and selection state are applied again because every node in the branch
            // is new.
            assemblyTG.addChild(iceBranch);

            transparencyLevelToggle();
            syncSelections();
            reload3DTransparencySettings();
        }

        // Runs on every call, dirty or not; for this class drawChildren3D does nothing.
        drawChildren3D(assemblyTG, assemblyIndex);
    }
    
    public void set3DVisible(boolean visible) {
        // Stored only; it takes effect when draw3D next rebuilds the switch.
        this.visible = visible;
    }

	public void setColorFromAttributesOnPaintable(Ice2DShapeNode shapeNode) {
		// Orange is used when the item has no Fill2DColor attribute.
		Color fillColor = Color.ORANGE; // Default color

		Attribute colorAttr = getAttributeObject("Fill2DColor");
		if (colorAttr != null) {
			fillColor = ConversionUtilities.stringToColor(((ColorAttribute) colorAttr).getValueAsString());
		}
		shapeNode.setFillColor(fillColor);
	}

    // ===========================================================
    // Returns the paintable node for this entity
    // Also provides access to the paintable node, by returning
    // this value (needed by Ice2DContainer)
    // ===========================================================
    @Override
    public Ice2DNode getIce2DNode()
    {
        return paintableNode;
    }

    // ===========================================================
    // Ice2DShapeNode
    // ===========================================================
    private Ice2DShapeNode paintableNode;
    Rectangle2D.Float rect;
    private Ice2DTextNode debugNode;
    private Ice2DTextNode captionNode;

    // ===========================================================
    // draw2D
    // Draws the PaintableNode, a Rectangle of this entity world
    // dimension, and adds it to the container, passed in as an arg
    // ===========================================================

    @Override
    public void draw2D(int assemblyIndex, Ice2DContainer myContainer, SolutionSetting mySetting)
    {
        // Children are handled before the dirty check; for this class drawChildren2D does nothing.
        drawChildren2D(assemblyIndex, myContainer, mySetting);
        // Check if the item is dirty
        if (isDirty(assemblyIndex))
        {
            // Add an entity rectangle
            Point3f bottomLeftPoint = getGeometricCenterPointLocal();
            // The rectangle is centred on the geometric centre point. For example a centre of (15,
            // 10) with X 30 and Y 20 gives a rectangle at (0, 0) that is 30 wide and 20 high.
            rect = new Rectangle2D.Float(bottomLeftPoint.x - getXDimension() * 0.5f, bottomLeftPoint.y - getYDimension() * 0.5f, getXDimension(), getYDimension());
            // The node is created once and then updated in place, so selection and container
            // membership survive redraws.
            if (paintableNode == null)
            {
                paintableNode = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), rect);
                paintableNode.setColor(Color.GRAY);
                paintableNode.setStroke(1);
                setColorFromAttributesOnPaintable(paintableNode);

                paintableNode.setFillOpacity(0.75f);
                paintableNode.setSelectedStroke(2);
                paintableNode.setPseudoMoveable(true);
            }
            else
            {
                paintableNode.setShape(rect);
                paintableNode.setMatrix(getEntWorldSpaceMatrix());
                paintableNode.setPseudoMoveable(true);

                setColorFromAttributesOnPaintable(paintableNode);
            }

            // The node is added only if the container does not already hold it, so redraws do not
            // add it twice.
            if (!myContainer.containsNode(paintableNode))
            {
                myContainer.add(paintableNode);
            }

            if (IceBoxApp.VERBOSE_LINES)
            {
                // Add an label for the debugMessage
                debugNode = new Ice2DTextNode("Debug", this, getEntWorldSpaceMatrix(), Integer.toString(getAssemblyIndex()), Color.blue, new Point3f(
                        getXDimension() / 2.0f, getYDimension(), 0.0f));
                myContainer.add(debugNode);
            }

            // Add the boundingCubeNode (calls utility from superclass)
            drawBoundingCubeNode(myContainer);

            // Draw the named points, if we want them to show
            drawNamedPointsDebug(myContainer);

            // Add the warnings for this entity
            drawWarning(myContainer);

            // Marked clean only after all 2D nodes for this pass are in the container.
            setNotDirty(assemblyIndex);

        }
    }

    @Override
    public void drawChildren2D(int assemblyIndex, Ice2DContainer myContainer, SolutionSetting mySetting)
    {

    }

    // ===========================================================
    // getSFN
    //
    // ===========================================================
    @Override
    public float getSFN()
    {
        // 0 is returned when the item has no SFNAmount attribute.
        Attribute sfn = getAttributeObject("SFNAmount");
        if (sfn != null)
        {
            return ((FloatAttribute) sfn).getCurrentValue();
        }

        return 0;
    }

    // /////////////////////////////////////////////////////////////
    // Ice2D Stuff
    // /////////////////////////////////////////////////////////////

    @Override
    public void destroy2DAsset()
    {
        super.destroy2DAsset();
        // Dropping the references makes the next dirty draw2D create fresh nodes.
        paintableNode = null;
        debugNode = null;

    }

    @Override
    public void cutFromTree2D()
    {
        super.cutFromTree2D();
        // Each node that exists is detached from its parent; null nodes are skipped.
        if (paintableNode != null)
        {
            paintableNode.removeFromParent();
        }
        if (debugNode != null)
        {
            debugNode.removeFromParent();
        }
        if (captionNode != null)
        {
            captionNode.removeFromParent();
        }

    }

    @Override
    protected void calculateDimensionsCenterPoint()
    {
        Point3f gcp = null;

        // Box models are built from their lower-left corner, so the centre is half of each
        // dimension; for example 30 by 20 by 10 gives (15, 10, 5).
        if (getAttributeValueAsString("Custom_ModelType").equals("Box"))
        {
            // For box shaped custom items, the model is built from the lower
            // left corner (when you look at it from the entityMainTG), since
            // we use the geometric center point for the origin point, set the
            // GCP of the item as a point at halfW, halfH, and halfD, so the
            // 'local space' is shifted to the lower left corner.
            gcp = new Point3f(getXDimension() * 0.5f, getYDimension() * 0.5f, getZDimension() * 0.5f);
            
        }
        else
        {
            // for 3d models, the model center is the GCP
            gcp = new Point3f();
            // Before the first file-model dimension pass the centre stays at the origin.
            if (tempUpper != null && tempLower != null)
            {
                gcp.x = (tempUpper.x + tempLower.x) * 0.5f;
                gcp.y = (tempUpper.y + tempLower.y) * 0.5f;
                gcp.z = (tempUpper.z + tempLower.z) * 0.5f;

            }
        }

        setGeometricCenterPointLocal(gcp);
    }

    // /////////////////////////////////////////////////////////////////
    // cad stuff
    // /////////////////////////////////////////////////////////////////

    @Override
    public void drawCad(ICadTreeNode treeNode, int assemblyIndex)
    {
        if (isDirty(assemblyIndex))
        {
            setNotDirty(assemblyIndex);

            // get the layer
            ICadRootNode rootNode = (ICadRootNode) treeNode;
            // Block references always go on the first layer of the root node.
            ICadLayerTreeNode layerNode = rootNode.getLayers().get(0);

            // If this is the first go around, create a new block reference
            if (this.blockRefNode == null)
            {
                // On the first draw the block is created at the world centre with a fixed scale of
                // 30 on each axis; later draws resize it to the item's dimensions.
                blockRefNode = new ICadBlockRefNode(
                        this, get2DCadBlockFileName(), get2DCadBlockPathAndFile(),
                        getGeometricCenterPointWorld(), getRotationWorldSpace(),
                        30f, 30f, 30f);

                blockRefNode.setScheduledAction(0);
                layerNode.addChild(blockRefNode);                    
            }
            else
            {
                blockRefNode.setInsertionPoint(getGeometricCenterPointWorld());
                blockRefNode.setRotation(getRotationWorldSpace());
                blockRefNode.setXScale(getXDimension());
                blockRefNode.setYScale(getYDimension());
                blockRefNode.setZScale(getZDimension());

                blockRefNode.setScheduledAction(2);
            }

        }   // if item is dirty
    }

    // /////////////////////////////////////////////////////////////////
    // icecad.net stuff
    // /////////////////////////////////////////////////////////////////

    @Override
    public void drawIceCadDotNet(int assemblyIndex, IceCadNodeContainer container, IceCadIceApp iceCad)
    {
        // Positioning is delegated to updateIceCadBlockRefNode, which takes the values from
        // getIceCadPosition, getIceCadRotation and getIceCadScale.
        if (isDirty(assemblyIndex))
        {
            setNotDirty(assemblyIndex);

            // Always use the centerpoint of the item, instead of of the calc'd origin point
            // when using the .NET interface.
            this.updateIceCadBlockRefNode(container, iceCad);
            
        }   // if item is dirty
    }

    // Returns the gcp's in world space
    @Override
    public Point3f getIceCadPosition()
    {
        return getGeometricCenterPointWorld();
    }

    // Gets the rotation
    @Override
    protected float getIceCadRotation()
    {
        return getRotationWorldSpace();
    }

    // Returns a Point3f that describes the scale
    @Override
    protected Point3f getIceCadScale()
    {
            // A fixed scale, unlike drawCad, which scales later draws by the item's dimensions.
            return new Point3f(30.0f, 30.0f, 30.0f);

    }

    @Override
    public void destroyCad()
    {
        if (this.blockRefNode != null)
        {
            // The block is scheduled for removal and the reference cleared, so a later drawCad
            // creates a new one.
            blockRefNode.setScheduledAction(1);
            blockRefNode = null;
        }

        super.destroyCad();
    }

    // =========================================
    // Compare Stuff
    // =========================================
    @Override
    public void populateCompareNode(Class compareClass, CompareNode node)
    {
        // Manufacturing comparisons also compare the user tag, size and material finishes.
        super.populateCompareNode(compareClass, node);

        // Generate a list of finishes and part types used when creating 
        // compare nodes to check equality of custom items
        if (ManufacturingReportable.class.isAssignableFrom(compareClass))
        {
            populateCompareNodeForManufacturer(compareClass, node);
        }
    }

    @Override
    public boolean shouldCheckSKUSetting()
    {
        return false;
    }

    public void populateCompareNodeForManufacturer(Class compareClass, CompareNode node)
    {
        node.addCompareValue("usertag", getUserTagNameAttribute("TagName1"));
        node.addCompareValue("width", getWidth());
        node.addCompareValue("height", getHeight());
        node.addCompareValue("length", getLength());

        Vector<String> finishes = gatherFinishes();

        // Finishes are keyed by position, so two items compare equal only if their finishes come
        // in the same order.
        for (int i = 0; i < finishes.size(); i++)
        {
            node.addCompareValue("finish" + i, finishes.get(i));
        }
    }

    @Override
    public boolean isQuoteable(String quoteType)
    {
        // A missing value or "-All-" puts the item in every quote type; any other value must equal
        // the quote type, ignoring case.
        String xQuote = getAttributeValueAsString("Custom_Quote");
        if (xQuote != null && !xQuote.equalsIgnoreCase(QUOTE_CODE_ALL))
        {
            return xQuote.equalsIgnoreCase(quoteType);
        }
        return true;
    }

    @Override
    protected void populateCompareNodeWithExtraValues (Class cls, CompareNode cNode) {
        // Description, SKU and price are added here and checked under the same keys in
        // compareExtraValues.
        cNode.addCompareValue("description", getDescription());
        cNode.addCompareValue("sku", getSKU());
        cNode.addCompareValue("price", getOwnAmount(0, true));

        super.populateCompareNodeWithExtraValues(cls, cNode);
    }
    

    @Override
    protected boolean compareExtraValues(Class cls, CompareNode cNode) {
        boolean result = super.compareExtraValues(cls, cNode);
        // Each check runs only while all earlier ones passed.
        result = result && cNode.compareRequiredValue("description", getDescription());
        result = result && cNode.compareRequiredValue("sku", getSKU());
        result = result && cNode.compareRequiredValue("price", getOwnAmount(0, true));
        
        return result;
    }

	@Override
	public String getDefaultLayerName() {
		// The layer name is TagName if set, else TagName1, else "Custom Items".
		String usertagName = this.getAttributeValueAsString("TagName", "");
		if (usertagName.isEmpty()) {
			usertagName = this.getAttributeValueAsString("TagName1", "");
		}
		if (!usertagName.isEmpty()) {
			return usertagName;
		} else {
			return "Custom Items";
		}
	}


    // =================================================
    // XML Loading and Saving
    // =================================================
    @SuppressWarnings("deprecation")
    @Override
    protected void writeXMLFields(XMLWriter itemWriter, PersistentFileManager.FileWriter fileWriter)
            throws IOException
    {
        super.writeXMLFields(itemWriter, fileWriter);

        // Flags are written as text; setFieldInfoFromXML reads the same element names back.
        itemWriter.writeTextElement("updateSapTexture", updateSapTexture+"");
        
        itemWriter.writeTextElement("customModelName", customModelName);

        GeometryShaderAspect genericShaderAspect = findAspect(GeometryShaderAspect.class);
        if (genericShaderAspect != null) {
            Boolean isShaded = genericShaderAspect.isShaded();
            itemWriter.writeTextElement("isShaded", isShaded + "");       
        }
    }

    @Override
    protected void setFieldInfoFromXML(net.dalmedex.icebox.utilities.Node entityNode, DefaultMutableTreeNode treeNode,
            PersistentFileManager.FileReader fileReader)
    {
        super.setFieldInfoFromXML(entityNode, treeNode, fileReader);

        // Older files may still hold the inline image, which solve later turns into a file through
        // validateLegacyImage.
        encodedImageString = getStringValueFromXML("encodedImageString", entityNode, null);
        // Missing elements default to no stock texture, an empty model name and unshaded.
        updateSapTexture = XmlFileUtilities.getBooleanValueFromXML("updateSapTexture", entityNode, false);

        customModelName = getStringValueFromXML("customModelName", entityNode, "");
        GeometryShaderAspect genericShaderAspect = findAspect(GeometryShaderAspect.class);
        if (genericShaderAspect != null)
        {
            String isShaded = XmlFileUtilities.getStringValueFromXML("isShaded", entityNode, "false");
            genericShaderAspect.setShaded(Boolean.parseBoolean(isShaded));
        }

    }

    @Override
    public void loadFilesFromXML(net.dalmedex.icebox.utilities.Node node, PersistentFileManager.FileReader fileReader)
            throws IOException
    {
        super.loadFilesFromXML(node, fileReader);

        // The texture file is assigned directly, while the asset goes through setAsset3DFile so it
        // is checked and persisted.
        imageFile = fileReader.getFile("textureImage", node, false);
        setAsset3DFile(fileReader.getFile("asset3d", node, false));
        IceResource custom3DFile = fileReader.getResource("custom3DFile", node, false);
        if(custom3DFile != null)
        {
            setCustom3DFile(custom3DFile);
        }
    }

    @Override
    public void setCustomImageFile(File imageFile)
    {
        try
        {
            // Stored as the persisted copy. The -1 marker makes the next box build reload the
            // texture even if the timestamp is old.
            this.imageFile = imageFile == null ? null : PersistentFileManager.getInstance().persistFile(imageFile);
            imageFileModified = -1;
        }
        catch (IOException e)
        {
            logger.error("Failed to set custom image file " + imageFile.getAbsolutePath());
        }
    }

    @Override
    public void writeFilesToXML(XMLWriter itemWriter, boolean topLevel, PersistentFileManager.FileWriter fileWriter)
            throws IOException
    {
        super.writeFilesToXML(itemWriter, topLevel, fileWriter);

        // Each file is written under the key that loadFilesFromXML reads.
        if (imageFile != null)
        {
            fileWriter.addFile(itemWriter, "textureImage", imageFile);
        }

        if (asset3DFile != null)
        {
            fileWriter.addFile(itemWriter, "asset3d", asset3DFile);
        }
        
        if (custom3DFile != null)
        {
            fileWriter.addIceResource(itemWriter, "custom3DFile", this.custom3DFile.getValue());
        }
    }

    @Override
    public void handleSelect(boolean select, boolean trueMulti, boolean multiSelect)
    {
        super.handleSelect(select, trueMulti, multiSelect);

        // Resets the image selector panel, if one exists, after every selection change.
        ImageSelectorForMonitor isfm = ImageSelectorForMonitor.getInstance();
        if (isfm != null)
        {
            isfm.reSetImageSelector();
        }
    }
    
    // We're using Boxes, we have no children to draw.
    @Override
    public void drawChildren3D(Group assemblyTG, int assemblyIndex)
    {
        // do nothing...
    }

    // We're using Boxes, we have no children to draw.
    @Override
    public void drawChildrenCad(ICadTreeNode treeNode, int assemblyIndex)
    {
        // do nothing
    }

    public void resetCustomRotationScale()
    {
        // Only for file models with a legacy asset. X rotation goes back to the file type's
        // default (or 0 for imported models), the other rotations to 0 and scale to 1.
        if (getAttributeValueAsString("Custom_ModelType").equals(CUSTOM_ITEM_MODEL_TYPE_FILE) && asset3DFile != null)
        {
            if (custom3DFile == null)
            {
                correctRotationXForModel(asset3DFile.getName());
            }
            else
            {
        setAttributeValueAsString("Custom_RotateX", "0");
            }
            
        setAttributeValueAsString("Custom_RotateY", "0");
        setAttributeValueAsString("Custom_RotateZ", "0");
        setAttributeValueAsString("Custom_Scale", "1");
        }
    }

	@Override
	public void calculateBoundingCube() {
		// The cube is centred on the geometric centre and raised by the floor height; for example
		// a centre of (15, 15, 15), 30 on each side and floor height 10 give lower (0, 0, 10) and
		// upper (30, 30, 40).
		Point3f gcp = getGeometricCenterPointLocal();
		if (gcp == null) gcp = new Point3f();
		
		boundingCube.setLower(
				gcp.x - getXDimension() * 0.5f,
				gcp.y - getYDimension() * 0.5f,
				gcp.z - getZDimension() * 0.5f + getAttributeValueAsFloat("Custom_Height_From_Floor"));
		boundingCube.setUpper(
				gcp.x + getXDimension() * 0.5f,
				gcp.y + getYDimension() * 0.5f,
				gcp.z + getZDimension() * 0.5f + getAttributeValueAsFloat("Custom_Height_From_Floor"));
	}
	
	public BasicCatalogPart getCatalogPart() {
        // The item's catalog part is its child of that class, or null when it has none.
        EntityObject part = getChildByClass(BasicCatalogPart.class);
        if (part == null) return null;
        else return (BasicCatalogPart) part;
    }

    @Override
    protected void registerWarnings(IceReviewAspect reviewAspect) {
        // When a catalog part exists, WarningReason0193 is registered on the part's review aspect
        // instead of on this item.
        reviewAspect.register(WarningReason0025.class);
        reviewAspect.register(Warning26OptionExpired.class);
        BasicCatalogPart part =  getCatalogPart();
        if (part != null) {
            part.getAspect(IceReviewAspect.class).register(WarningReason0193.class);
        } else {
            reviewAspect.register(WarningReason0193.class);
        }
    }

    @Override
    public boolean shouldAddChildrenToReport(Report report)
    {
        return true;
    }
	
	@Override
	public String getXMLImage(boolean currency) {
		
		// The fixed custom item image unless a catalog part supplies its own.
		String imageName = Path.IMAGES + "CustomItemImage.JPG";
		BasicCatalogPart catalogPart = getCatalogPart();
		if (catalogPart != null) {
			imageName = catalogPart.getXMLImage(currency);
		}
		
		new File(imageName).exists();
		return imageName;
	}

	@Override
	public String getReportMainHeading() {
		// The catalog part's heading wins; the current option's heading is the fallback.
		BasicCatalogPart part = getCatalogPart();
		String heading = null;
		if (part != null) {
			heading = part.getReportMainHeading();
		}
		
		// If we didn't get a heading from the catalog part, then get it off our own option.
		if (heading == null) {
			heading = getCurrentOption().getReportMainHeading();
		}
		
		return heading;
	}

	@Override
	public String getReportSubHeading() {
		// Same order as getReportMainHeading: catalog part first, then the current option.
		BasicCatalogPart part = getCatalogPart();
		String heading = null;
		if (part != null) {
			heading = part.getReportSubHeading();
		}
		
		// If we didn't get a heading from the catalog part, then get it off our own option.
		if (heading == null) {
			heading = getCurrentOption().getReportSubHeading();
		}
		
		return heading;
	}

	@Override
	public String getSKU() {
    	// The SKU is the Custom_Part attribute, which applyChangesFromEditor also copies into
    	// customizable_optioncode.
    	return getAttributeValueAsString("Custom_Part");
    }

	@Override
	public float getOwnAmount(int level, boolean quote) {
    	// The price is a flat attribute; level and quote do not change it.
    	return getAttributeValueAsFloat("Custom_Item_Price");
    }

	public int getQuoteQuantity(Vector<EntityObject> items) {
		// Each item's Custom_Quantity is cut to an int before adding; for example 2.9 and 1.5 give
		// 2 + 1 = 3.
		int amount = 0;
		EntityObject item;
		for (Iterator<EntityObject> it = items.iterator(); it.hasNext(); ) {
			item = it.next();
			amount += (int) item.getAttributeValueAsFloat("Custom_Quantity");
		}

		return amount;
    }

    @Override
    public int getQuoteReportLevel()
    {
		// A catalog part sets the report level; otherwise the superclass level is used.
		BasicCatalogPart part = getCatalogPart();
		if (part != null) {
			return part.getQuoteReportLevel();
		}
        return super.getQuoteReportLevel();
    }
	
	@Override
	public int getQuoteReportLevelForGeneralQuote(String xQuote) {
    	return getQuoteReportLevel();
    }

	@Override
	public String getUserTagNameAttribute(String tagNameAttr) {
    	return getAttributeValueAsString("TagName1");
    }

	@Override
	public boolean allowCustom() {
		return false;
	}
	
	@Override
	public boolean isCustom() {
		return true;
	}

    // Remove any catalog parts.
    private void removeCatalogParts()
    {
        // Each catalog part child is destroyed, so at most the newly added part remains.
        List<BasicCatalogPart> catalogParts = getChildrenByClass(BasicCatalogPart.class, false, true); 
        for (BasicCatalogPart catalogPart: catalogParts) {
            catalogPart.destroy();
        }
    }
    
    public void addCatalogPart(BasicCatalogPart basicCatalogPart) {
        // Keeps a single catalog part under the item.
        removeCatalogParts(); // Removes any old catalog parts.
        addToTree(basicCatalogPart);
    }
    
    @Override
    public void addOnTheFlyAttribute(){
    	super.addOnTheFlyAttribute();
    	// Which on-the-fly attribute is added depends on the model type, compared without regard
    	// to case.
    	String customItemModelTypeName = getAttributeValueAsString("Custom_ModelType");
    	// Textures only show on  "Box" model types
    	if (customItemModelTypeName.equalsIgnoreCase(CUSTOM_ITEM_MODEL_TYPE_BOX)) {
	    	// The texture attribute is added only when the world proxy is an image selector; its
	    	// value joins the stored path, which already ends in a separator, and the file name.
	    	AttributeProxy proxy = Solution.getWorldAttributeProxy().get("Custom_3DTexture_File");
	        if (proxy instanceof ImageSelectorAttributeProxy) {
	            createNewAttribute("Custom_3DTexture_File", (getAttributeValueAsString("Texture3DPath") + getAttributeValueAsString("Texture3DFile")));
	        }
    	}
    	// Custom_3D_Asset_File shows only for "File" model type
    	else if(customItemModelTypeName.equalsIgnoreCase(CUSTOM_ITEM_MODEL_TYPE_FILE))
    	{
    	    // We need to add Custom_3D_Asset_File to the attribute List on-the-fly
    	    if (getAttributeObject("Custom_3D_Asset_File") == null) {
    	    	
    	    	// Added only once and only when the world proxy is a 3D file selector; imported
    	    	// models show their stored name, legacy ones show Custom_3dFile.
    	    	AttributeProxy proxy = Solution.getWorldAttributeProxy().get("Custom_3D_Asset_File");
	    	    if (proxy instanceof Import3DFileSelectorAttributeProxy) {
	    	        
	    	        if (custom3DFile != null) {
    	    	        createNewAttribute("Custom_3D_Asset_File", customModelName);
    	    	    } else {
    	                createNewAttribute("Custom_3D_Asset_File", getAttributeValueAsString("Custom_3dFile"));
    	    	        
    	    	    }
	    	    }
    	    }
    	}
    }
    @Override
    public void removeOnTheFlyAttribute() {
    	// Both on-the-fly attributes are removed whichever model type added them.
    	super.removeOnTheFlyAttribute ();
    	//removing custom image attribute from attributes list
    	removeAttribute("Custom_3DTexture_File");
    	//removing custom 3D asset model attribute from attributes list
    	removeAttribute("Custom_3D_Asset_File");
    	
    }
    @Override
    public void getOnTheFlyAttributes(Collection<Attribute> onTheFlyAttributes) {
        // Both lookups are added, including any that return null for attributes this item did not
        // create.
        super.getOnTheFlyAttributes(onTheFlyAttributes);
        // adding custom image attribute
        onTheFlyAttributes.add(getAttributeObject("Custom_3DTexture_File"));
        
        // adding custom 3D asset model attribute
        onTheFlyAttributes.add(getAttributeObject("Custom_3D_Asset_File"));

    }
    
    @Override
    public Group get3DModel() {
        // An imported model is leased again from the cache; if that lease throws
        // AssetFileException, the superclass model is returned instead.
        try {
            File file = null;
            if (custom3DFile != null) {
                file = custom3DFile.getValue().getFile();
                return AssetCache.getAssetCache().leaseASE(file, this);
            }
        } catch (AssetFileException e) {
        }
        return super.get3DModel();
    }

    public PossibleValue assignAssetFile(PossibleValue possibleValue) {
        // DWG, SketchUp and IFC files go through the import wizard; any other extension is loaded
        // as a legacy asset from the attributes.
        if (possibleValue != null) {
            String fileName = possibleValue.getValue();
            String ext = FilenameUtils.getExtension(fileName);
            if (Utility3D.isDWGExtension(ext) || Utility3D.isSketchupExtension(ext)
                    || Utility3D.isIFCExtension(ext)) {
                ICE3DModelImportUtils.launchImportModelWizard(fileName, ext, this,
                        AttributeExplorerMainFrame.getInstance(), false);
                // A set custom3DFile after the wizard counts as an imported model: rotations are
                // reset and the model reloads. If the file can be read, the editor value becomes
                // the bare file name.
                if (this.custom3DFile != null) {
                    setAttributeValueAsString("Custom_RotateX", "0");
                    setAttributeValueAsString("Custom_RotateY", "0");
                    setAttributeValueAsString("Custom_RotateZ", "0");
                    needToLoad = true;

                    File file = new File(fileName);
                    if (file.exists() && file.canRead()) {
                        this.customModelName = file.getName();
                        possibleValue.setValue(file.getName());
                    }
                }
            } else {
                loadLegacyModel();
            }
            return possibleValue;
        } else {
            // With no value the legacy attributes are loaded unless an imported model is held,
            // which is just flagged for reload.
            if (custom3DFile == null) {
                loadLegacyModel();
            } else {
                needToLoad = true;
            }
        }
        return null;
    }

    public void loadLegacyModel()
    {
        // Switching to a legacy model drops the imported resource and its name.
        if (custom3DFile != null) {
            custom3DFile = null;
            customModelName = null;
        }
        // The Custom_3D_Asset_File value wins; otherwise the path and file attributes are joined
        // with the platform separator.
        String srcDir = getAttributeValueAsString("Custom_3D_Asset_File");
        if (srcDir == null) {
            String srcPath = getAttributeValueAsString("Custom_3dPath");
            String srcFile = getAttributeValueAsString("Custom_3dFile");
            srcDir = srcPath + File.separator + srcFile;
        }
        if (srcDir != null) {
            // The X rotation is set only when the file was accepted.
            if (setAsset3DFile(new File(srcDir))) {
                correctRotationXForModel(srcDir);
            }
        }
    }
    
    public void correctRotationXForModel(String fileName)
    {

        // Sets the X rotation according to the model file type.
        if (fileName.toLowerCase().endsWith(".ase"))
        {
            setAttributeValueAsString("Custom_RotateX", "90");
        }
        else if (fileName.toLowerCase().endsWith(".i3dx"))
        {
            setAttributeValueAsString("Custom_RotateX", "0");
        }
    }

    // set changed attribute value
    @Override
    public void applyChangesFromEditor(String entityName, PossibleValue possibleValue, Collection<PossibleValue> updatedPossibleValues,
            Collection<String> allEntityNames, String childEntityName)
    {
        // Each attribute that changed may start more work after the superclass has applied the
        // edit.
        super.applyChangesFromEditor(entityName, possibleValue, updatedPossibleValues, allEntityNames, childEntityName);

        if (entityName.equals("Custom_3D_Asset_File"))
        {
            // The value passed back may have been replaced by the bare imported file name.
            possibleValue = assignAssetFile(possibleValue);
        }

        if (entityName.equals("Custom_ModelType"))
        {
            // A new model type makes the next solve load the matching model.
            needToLoad = true;
        }

        if (entityName.equals("Custom_Part"))
        {
            setAttributeValueAsString ("customizable_optioncode", getAttributeValueAsString("Custom_Part"));
        }

        if (entityName.equals("Custom_3DTexture_File"))
        {
            // The chosen image is split into a path ending in a backslash and a file name, the
            // same form addOnTheFlyAttribute joins back together.
            String imageFileName = possibleValue.getValue();
            
            File selectedImageFile = new File(imageFileName);
            setAttributeValueAsString("Texture3DPath", (selectedImageFile.getParentFile().getPath() + "\\") );
            setAttributeValueAsString("Texture3DFile", selectedImageFile.getName());
            
        }

        if (entityName.equals("Original_Part"))
        {
            // A new catalog part replaces any previously added parts
            String partName = getAttributeValueAsString("Original_Part");

            // If the value contains a catalog code in brackets, this will be greater than 0
            int codeSplit = partName.indexOf("[");
            int codeEnd = partName.indexOf("]", codeSplit + 1);
            // Expects "CODE [CATALOG]". Example: "AB12 [Main]" gives part code "AB12" and catalog
            // "Main". An index of 0 (a value starting with "[") or -1 with a non-empty value
            // changes nothing, and so does a "[" with no "]" after it.
            if (codeSplit > 0 && codeEnd > codeSplit)
            {
                String partCode = partName.substring(0, codeSplit).trim();
                String catalog = partName.substring(codeSplit + 1, codeEnd).trim();
                Catalog partsCatalog = Solution.getCatalogs().get(catalog);
                try
                {
                    // Any failure to find the catalog, build or solve the part is caught and
                    // printed, and the earlier part stays.
                    BasicCatalogPart part = DumbSolution.createPart(partsCatalog, partCode);
                    part.solve();
                    addCatalogPart(part);
                    
                    setAttributeValueAsString("Custom_Catalog_Code", catalog);
                    
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
            else if (partName.length() == 0)
            {
                removeCatalogParts();
            }
        }
    }

    public static boolean isValidCustomItemFileFormat(File selectedFile) {
        // Returns true at the first matching pattern; for example "seat.i3dx" matches the first
        // pattern, "seat.obj" matches none.
        boolean isValidfileFormat = false;
        String selFilePath = selectedFile.getAbsolutePath();
        for (int i = 0; i < VALID_FORMAT_EXTS.length; i++) {
            if (selFilePath.matches(VALID_FORMAT_EXTS[i])) {
                isValidfileFormat = true;
                break;
            }
        }
        return isValidfileFormat;
    }
    
    private boolean setAsset3DFile(File file) {
        boolean result = false;
        // A null file changes nothing and returns false.
        if (file != null) {
            if (isValidCustomItemFileFormat(file)) {
                try {
                    // The file is persisted before validation, so the stored asset is the
                    // persisted copy and not the chosen original.
                    File persistedFile = PersistentFileManager.getInstance().persistFile(file);
                    if (CustomObjectUtilities.validate3D(IceBoxApp.getAAppFrame(), persistedFile)) {
                        File previousAsset3dFile = asset3DFile;
                        // The change flag is set only for a new path, compared without regard to
                        // case, so choosing the same file again keeps the current rotation.
                        if (previousAsset3dFile == null
                                || !persistedFile.getAbsolutePath().equalsIgnoreCase(previousAsset3dFile.getAbsolutePath())) {
                            assetChanged = true;
                        }
                        asset3DFile = persistedFile;
                        // The path attribute is stored with a trailing backslash and the name
                        // separately, which loadLegacyModel can join again.
                        setAttributeValueAsString("Custom_3dPath", asset3DFile.getParentFile().getPath() + "\\");
                        setAttributeValueAsString("Custom_3dFile", asset3DFile.getName());
                        needToLoad = true;
                        result = true;
                    }
                }
                catch (IOException e) {
                    // On a read failure or a wrong format the load flag is cleared, so solve does
                    // not retry the file, and an error is shown.
                    needToLoad = false;
                    CustomObjectUtilities.showFileReadErrorMessage(IceBoxApp.getAAppFrame());
                    logger.error("Failed to load 3D asset file");
                }
            }
            else {
                needToLoad = false;
                CustomObjectUtilities.showFileReadErrorMessage(IceBoxApp.getAAppFrame());
                logger.error("Failed to load 3D asset file, wrong file format, the associated custom item should be deleted that has '" + file.getName() + "'");
            }
        }
        return result;
    }

    @Override
    public void solve()
    {
        // Read once before super.solve so the steps before and after the superclass call agree on
        // whether the item changed.
        boolean wasModified = isModified();

        if (wasModified)
        {
            // The type is set from the quote code before the option and the model are updated.
            switchTypeBasedOnQuoteType();
            modifyCurrentOption();
            validateLegacyImage();
            loadModelAccordingToType();
            // Only items in the main solution are registered for stock texture refreshes.
            if (updateSapTexture && getSolution().isMainSolution()) {
                // Add all sap items to a list, so all sap items update if 
                // the stock texture gets updated.
                CanvasKeyBindings.addSapListener(this);
            }
        }

        super.solve();

        if (wasModified)
        {
            recountVertices();
        }

        if (getMainSolution() != null)
        {
            // Runs on every solve while a main solution exists, modified or not.
            KingMakerMigrationUtilities.upgradeLegacyCustomItemToKingMakerCustomItem(getMainSolution(), this);
        }
    }

    private void validateLegacyImage() {
        // Runs at most once: the string is cleared on success and on failure. On failure the image
        // is dropped so the box uses its default appearance.
        if (encodedImageString != null) {
            try {
                // The decoded image is written to a temporary file, persisted, and the temporary
                // copy deleted.
                File encodedImageFile = new File("temp", "customImage.jpg");
                BinaryToTextConversionBase64.decodeStringToImage(encodedImageString, encodedImageFile.getAbsolutePath());
                imageFile = PersistentFileManager.getInstance().persistFile(encodedImageFile, true);
                encodedImageFile.delete();
                encodedImageString = null;
            }
            catch (IOException e) {
                logger.error("Failed to load legacy custom image from file. Using default", e);
                imageFile = null;
                encodedImageString = null;
            }
        }
    }

    @Override
    public boolean isCatalogPartPresent()
    {
        return getCatalogPart() != null;
    }

    @Override
    public String getProductForQuote()
    {
        // Empty when no catalog part exists.
        String productCode = "";
        BasicCatalogPart catalogPart = getCatalogPart();
        if (catalogPart != null)
        {
            productCode = catalogPart.getProductForQuote();
        }

        return productCode;
    }
    
    
    private void setAttributeValueAsString(String attributeName, String attributeValue) {
        // Missing attributes are logged as a warning rather than created.
        Attribute attr = getAttributeObject(attributeName);
        
        if (attr != null) {
            attr.setCurrentValueAsString(attributeValue);
        } else {
            logger.warn("Cannot set the "+ attributeName + " attribute value. The attribute is not found!");
        }
    }

    @Override
    public List<EntityObject> getChildrenForReport() {
        // The catalog part's children, when a part exists, take the place of this item's own
        // children in reports.
        Vector<EntityObject> children = this.getChildrenVector();
    
        // replace with the catalog part children.
        BasicCatalogPart catalogPart = getCatalogPart();
        if (catalogPart != null) {
            children = catalogPart.getChildrenVector();
        }
        return children;
    }

    @Override
    public boolean isUsingCustomImageFile()
    {        
        return imageFile != null;
    }

    @Override
    public boolean isDiscountable() {
        return false;
    }
    
    @Override
    public void getManufacturingInfo(TreeMap <String, String> lotInfo) {
        
        super.getManufacturingInfo(lotInfo);
        
        // Finishes become keys Option01, Option02, and so on; for example three finishes fill
        // Option01 to Option03.
        Vector<String> finishes = gatherFinishes();
        for (int i = 0; i < finishes.size(); i++)
        {
            String value = finishes.get(i);
            lotInfo.put("Option0" + (i+1), value);  
        }
        
    }
    
    private Vector<String> gatherFinishes()
    {
        Vector<String> finishes = new Vector<String>();

        // One entry is kept per material child, empty when no Material_ID is found, so positions
        // stay aligned with the children.
        List childrenList = getChildrenByClass(net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity.class, true);

        if (childrenList != null)
        {
            for (int i = 0; i < childrenList.size(); i++)
            {
                BasicMaterialEntity temp = (BasicMaterialEntity) childrenList.get(i);
                String val = "";
                // A material with children takes its ID from its first child, and only if that
                // child is a material; a material without children uses its own ID.
                if (temp.getChildCount() > 0)
                {
                    if (temp.getChildAt(0) instanceof BasicMaterialEntity)
                    {
                        BasicMaterialEntity abme = (BasicMaterialEntity) temp.getChildAt(0);
                        if (abme.getAttributeValueAsString("Material_ID") != null)
                        {
                            val = abme.getAttributeValueAsString("Material_ID");
                        }
                    }
                }
                else
                {
                    if (temp.getAttributeValueAsString("Material_ID") != null)
                    {
                        val = temp.getAttributeValueAsString("Material_ID");
                    }
                }

                finishes.add(val);
            }
        }

        return finishes;
    }
    
    
    public int getNumOfVertices()
    {
        return numberOfVertices;
    }

    @Override
    public float getUnitPrice()
    {
        // The unit price equals the flat Custom_Item_Price.
        return getOwnAmount(0, true);
    }

    private void switchTypeBasedOnQuoteType()
    {
        // The quote code selects a type name from the manufacturer map; unknown or empty codes
        // fall back to CustomItemType.
        String quoteCode = getAttributeValueAsString("Custom_Quote", "");
        String newQuoteType = Manufacturers.getCustomItemTypeMap().get(quoteCode);
        if (newQuoteType == null) {
            newQuoteType = "CustomItemType";
        }
        setCurrentType(Solution.typeObjectByName(newQuoteType));
    }
    
	public void updateSapTexture() {
		// Setting the flag makes later box builds and clones keep applying the stock texture.
		updateSapTexture = true;
		try {
			ControlView3D.getWriteLock();
			// Texture unit 0 of every shape is replaced with one using the current stock texture
			// and the old unit's texture attributes, all under the view's write lock.
			Utility3D.forEachShape(model3D, new Utility3D.ShapeCallback() {
				@Override
				public void function(Shape3D shape3D) {
					Appearance geomApp = shape3D.getAppearance();
					if (geomApp != null) {
						TextureUnit textureUnit = geomApp.getTextureUnit(0);
						synchronized (sapLock) {
							geomApp.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(sapTexture, textureUnit.getTextureAttributes()));
						}

					}
				}
			});
		} finally {
			ControlView3D.releaseWriteLock();
		}
		// A render is requested after the lock is released.
		ControlView3D.setNeedToRender();
	}
	
	/**
	 * Guards sapTexture, which the watcher thread writes and updateSapTexture reads.
	 */
	private static Object sapLock = new Object();
	private boolean updateSapTexture;
	private static Texture2D sapTexture = null;
	/**
	 * Timestamp of the last stock texture loaded; only the watcher thread reads and writes it.
	 */
	private static long sapLastModified = 0;
	
	static public File getSapFile() {
		// The stock texture file that the watcher thread polls.
		return new File(IceApp.SAP_TEXTURE_FOLDER, IceApp.SAP_TEXTURE_FILE);
	}

    public IceResource getCustom3DFile()
    {
        if (custom3DFile != null) {
            return custom3DFile.getValue();
        }
        else {
            return null;
        }
    }

    public void setCustom3DFile(IceResource iceResource)
    {
        // The first resource creates the undo wrapper; later ones replace its value, so undo
        // history builds up in one wrapper.
        if( custom3DFile == null )
        {
            this.custom3DFile = new FileWithUndo(iceResource);
        }
        else
        {
            custom3DFile.setValue(iceResource);
        }
    }

    @Override
    public ImportedModelContainer getModelContainer()
    {
        return null;
    }

    @Override
    public void setModelContainer(ImportedModelContainer modelContainer)
    {
        // Only the container's resource is kept; getModelContainer returns null.
        setCustom3DFile(modelContainer.getIceResource());
    }

    public File getCustom3DAssetFile() {
        return asset3DFile;
    }
    
    public File getCustom3DBoxImage() {
        return imageFile;
    }
    
    @Override
    public boolean isShadeable() {
        // Returns false even though buildClone and the XML methods copy a shading flag when the
        // aspect is present.
        return false;
    }
}
