package net.dalmedex.icecore.icecad.ice.tree;

import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.util.CadValueUtils;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/** 
 * Representation of a AutoCAD MTEXT entity.
 */
public class IceCadMTextNode extends AbstractIceCadEntity  {
    /**
     * Type name this entity reports through getType.
     */
    public static final String TYPE = "MTEXT";
    
    /**
     * Message keys shared by addToData, which writes each field, and processReceivedEntityData,
     * which reads it back. Both sides must use the same key for a value to round-trip.
     */
    private static final String TEXT = "TXT";
    private static final String TEXT_HEIGHT = "TXT_H";
    private static final String ROTATION = "ROT";
    private static final String POSITION = "P";
    private static final String ALIGNMENT = "ALIGN";
    private static final String WIDTH = "W";
    private static String NORMAL = "NORM";
    private static String TRANSFORM = "TRANS";
    /**
     * Written by addToData only when rgbColor is non-null.
     */
    public static final String RGB_COLOR = "RGB";
    private static String DIM_SEPERATOR = ",";
    
    private String text;
    private float textHeight;
    private float rotation;
    /**
     * Final and updated in place by setPosition. getPosition hands out this same instance, so a
     * caller who changes the returned point changes the entity without setModified being called.
     */
    private final Point3f position = new Point3f();
    private CadTextAlignment alignment;
    private float width;
    /**
     * setNormal and setTransform replace these objects with fresh copies. A reference taken
     * earlier stops following the entity after the next set.
     */
    public Vector3f normal = new Vector3f();
    public Matrix4d transform = new Matrix4d();
    /**
     * While null, the RGB key is left out of the message entirely.
     */
    public String rgbColor = null;
    /**
     * Shared default, pointing along +Z. setNormal copies it, so no entity ever holds this
     * instance.
     */
    private static final Vector3f DEFAULT_NORMAL = new Vector3f (0.0f, 0.0f, 1.0f);
    /**
     * Identity matrix. setTransform copies it into a new Matrix4d, so this shared instance is
     * never modified through an entity.
     */
    private static final Matrix4f DEFAULT_TRANSFORM = new Matrix4f (1.0f, 0.0f, 0.0f, 0.0f, 
                                                                    0.0f, 1.0f, 0.0f, 0.0f, 
                                                                    0.0f, 0.0f, 1.0f, 0.0f, 
                                                                    0.0f, 0.0f, 0.0f, 1.0f);    

    /**
     * Create a MTEXT entity.  The text entity is created in the drawing associated with the
     * IceCadNodeContainer provided.  Additionally, it will be added to the provided IceCadSymbolTableRecord.
     * 
     * @param container the non-null IceCadNodeContainer for the drawing the entity will be created in
     * @param record the non-null IceCadSymbolTableRecord to add the entity to
     * @param text the non-null String text to display
     * @param textHeight the height of the text
     * @param rotation the rotation of the text
     * @param position the Point3f selection point of the text
     * @param width the width of the text
     * @param alignment text alignment (BOTTOM_LEFT, etc)
     * @param normal the Vector3f normal direction
     * @param transform the 4x4 transform
     */
    public IceCadMTextNode(IceCadNodeContainer container, IceCadSymbolTableRecord record, String text, float textHeight,
                           float rotation, Point3f position, float width, CadTextAlignment alignment, Vector3f normal, Matrix4f transform) {
        // Public constructors all pass detached=false. Only the private constructor takes the
        // flag.
        this(container, record, false, text, textHeight, rotation, position, width, alignment, normal, transform);
    }

    /**
     * Create a MTEXT entity.  The text entity is created in the drawing associated with the
     * IceCadNodeContainer provided.  Additionally, it will be added to the provided IceCadSymbolTableRecord
     * using default values for Normal and Transform
     * 
     * @param container the non-null IceCadNodeContainer for the drawing the entity will be created in
     * @param record the non-null IceCadSymbolTableRecord to add the entity to
     * @param text the non-null String text to display
     * @param textHeight the height of the text
     * @param rotation the rotation of the text
     * @param position the Point3f selection point of the text
     * @param width the width of the text
     * @param alignment text alignment (BOTTOM_LEFT, etc)
     */
    public IceCadMTextNode(IceCadNodeContainer container, IceCadSymbolTableRecord record, String text, float textHeight,
                           float rotation, Point3f position, float width, CadTextAlignment alignment) {
        this(container, record, false, text, textHeight, rotation, position, width, alignment, DEFAULT_NORMAL, DEFAULT_TRANSFORM);
    }

    /**
     * Create a MTEXT entity.  The text entity is created in the drawing associated with the
     * IceCadNodeContainer provided.  Additionally, it will be added to the provided IceCadSymbolTableRecord
     * using the default value for alignment
     * 
     * @param container the non-null IceCadNodeContainer for the drawing the entity will be created in
     * @param record the non-null IceCadSymbolTableRecord to add the entity to
     * @param text the non-null String text to display
     * @param textHeight the height of the text
     * @param rotation the rotation of the text
     * @param position the Point3f selection point of the text
     * @param normal the Vector3f normal direction
     * @param transform the 4x4 transform
     */
    public IceCadMTextNode(IceCadNodeContainer container, IceCadSymbolTableRecord record, String text, float textHeight,
                           float rotation, Point3f position, float width, Vector3f normal, Matrix4f transform) {
        this(container, record, false, text, textHeight, rotation, position, width, CadTextAlignment.BOTTOM_LEFT,
             normal, transform);
    }

    /**
     * Create a MTEXT entity.  The text entity is created in the drawing associated with the
     * IceCadNodeContainer provided.  Additionally, it will be added to the provided IceCadSymbolTableRecord
     * using default values for alignment, normal and transform
     * 
     * @param container the non-null IceCadNodeContainer for the drawing the entity will be created in
     * @param record the non-null IceCadSymbolTableRecord to add the entity to
     * @param text the non-null String text to display
     * @param textHeight the height of the text
     * @param rotation the rotation of the text
     * @param position the Point3f selection point of the text
     */
    public IceCadMTextNode(IceCadNodeContainer container, IceCadSymbolTableRecord record, String text, float textHeight,
                           float rotation, Point3f position, float width) {
        this(container, record, false, text, textHeight, rotation, position, width, CadTextAlignment.BOTTOM_LEFT,
             DEFAULT_NORMAL, DEFAULT_TRANSFORM);
    }
    
    /**
     * Create a MTEXT entity.  The text entity is created in the drawing associated with the
     * IceCadNodeContainer provided.  The MTEXT entity will be orphaned.
     * 
     * @param container the non-null IceCadNodeContainer for the drawing the entity will be created in
     * @param text the non-null String text to display
     * @param textHeight the height of the text
     * @param rotation the rotation of the text
     * @param position the Point3f selection point of the text
     * @param width the width of the text
     * @param alignment text alignment (BOTTOM_LEFT, etc)
     * @param normal the Vector3f normal direction
     * @param transform the 4x4 transform
     */
    public IceCadMTextNode(IceCadNodeContainer container, String text, float textHeight,
                           float rotation, Point3f position, float width, CadTextAlignment alignment, Vector3f normal, Matrix4f transform) {
        // A null record leaves the entity orphaned.
        this(container, null, false, text, textHeight, rotation, position, width, alignment, normal, transform);
    }

    /**
     * Create a MTEXT entity.  The text entity is created in the drawing associated with the
     * IceCadNodeContainer provided.  The MTEXT entity will be orphaned.
     * 
     * @param container the non-null IceCadNodeContainer for the drawing the entity will be created in
     * @param text the non-null String text to display
     * @param textHeight the height of the text
     * @param rotation the rotation of the text
     * @param position the Point3f selection point of the text
     * @param width the width of the text
     * @param alignment text alignment (BOTTOM_LEFT, etc)
     */
    public IceCadMTextNode(IceCadNodeContainer container, String text, float textHeight,
                           float rotation, Point3f position, float width, CadTextAlignment alignment) {
        this(container, null, false, text, textHeight, rotation, position, width, alignment, DEFAULT_NORMAL, DEFAULT_TRANSFORM);
    }
    
    /**
     * Create a MTEXT entity.  The text entity is created in the drawing associated with the
     * IceCadNodeContainer provided.  The MTEXT entity will be orphaned.
     * 
     * @param container the non-null IceCadNodeContainer for the drawing the entity will be created in
     * @param text the non-null String text to display
     * @param textHeight the height of the text
     * @param rotation the rotation of the text
     * @param position the Point3f selection point of the text
     * @param width the width of the text
     * @param normal the Vector3f normal direction
     * @param transform the 4x4 transform
     */
    public IceCadMTextNode(IceCadNodeContainer container, String text, float textHeight,
                           float rotation, Point3f position, float width, Vector3f normal, Matrix4f transform) {
        this(container, null, false, text, textHeight, rotation, position, width, CadTextAlignment.BOTTOM_LEFT,
             normal, transform);
    }

    /**
     * Create a MTEXT entity.  The text entity is created in the drawing associated with the
     * IceCadNodeContainer provided.  The MTEXT entity will be orphaned.
     * 
     * @param container the non-null IceCadNodeContainer for the drawing the entity will be created in
     * @param text the non-null String text to display
     * @param textHeight the height of the text
     * @param rotation the rotation of the text
     * @param position the Point3f selection point of the text
     */
    public IceCadMTextNode(IceCadNodeContainer container, String text, float textHeight,
                           float rotation, Point3f position, float width) {
        this(container, null, false, text, textHeight, rotation, position, width, CadTextAlignment.BOTTOM_LEFT,
             DEFAULT_NORMAL, DEFAULT_TRANSFORM);
    }
    
    /**
     * Private default construction.  A IceCadMTextNode should only be created using one of the provided
     * public constructors.
     * 
     * @param container the non-null IceCadNodeContainer for the drawing the entity will be created in
     * @param record the possibly null IceCadSymbolTableRecord to add the entity to (if null, entity will be orphaned)
     * @param detached if true entity will be detached
     * @param text the non-null String text to display
     * @param textHeight the height of the text
     * @param rotation the rotation of the text
     * @param position the Point3f selection point of the text
     * @param width the width of the text
     * @param alignment text alignment (BOTTOM_LEFT, etc)
     * @param normal the Vector3f normal direction
     * @param transform the 4x4 transform
     */
    private IceCadMTextNode(IceCadNodeContainer container, IceCadSymbolTableRecord record, boolean detached, String text,
                            float textHeight, float rotation, Point3f position, float width, CadTextAlignment alignment, Vector3f normal,
                            Matrix4f transform) {
        // Every setter below calls setModified, so a new node starts out modified. setTextHeight
        // can throw IllegalArgumentException after the superclass constructor has already run.
        super(container, record, detached);
        setText(text);
        setTextHeight(textHeight);
        setRotation(rotation);
        setPosition(position);
        setAlignment(alignment);
        setWidth(width);
        // normal and transform must be non-null, because the copy constructors in setNormal and
        // setTransform read their components.
        setNormal(normal);
        setTransform(transform);            
    }

    /**
     * @inheritDoc
     */
    @Override    
    protected void addToData(MessageData data) {
        // Superclass fields go first, then the MTEXT-specific keys.
        super.addToData(data);
        
        data.putString(TEXT, text);
        // Only the height goes through ConversionUtilities.getCADFloat. Rotation and width are
        // widened to double unchanged.
        data.putDouble(TEXT_HEIGHT, ConversionUtilities.getCADFloat(textHeight));
        data.putDouble(ROTATION, rotation);
        CadValueUtils.addPoint(data, getPosition(), POSITION);
        // alignment must be non-null when this runs. setAlignment accepts null, but getCadValue is
        // called on it here.
        data.putInt(ALIGNMENT, alignment.getCadValue());
        data.putDouble(WIDTH, width);
        // The normal is sent as a three-element array in x, y, z order.
        data.putDoubleArray(NORMAL,new double[]{normal.x,normal.y,normal.z});
        // Element order of the flattened matrix is decided by
        // MathUtilities.convertMatrix4dToDoubleArray.
        data.putDoubleArray(TRANSFORM,MathUtilities.convertMatrix4dToDoubleArray(transform));
        if (rgbColor != null) {
            data.putString(RGB_COLOR,rgbColor);
        }
    }

    /**
     * @inheritDoc
     */
    @Override    
    public void processReceivedEntityData(MessageData data) {
        // Only text, height, rotation, position and width are read back. Alignment, normal,
        // transform and color keep their local values.
        setText(data.getString(TEXT));
        // The received height goes through the same validation, so a non-positive value in the
        // message throws IllegalArgumentException.
        setTextHeight((float)data.getDouble(TEXT_HEIGHT));
        // The received rotation is normalized again by setRotation.
        setRotation((float)data.getDouble(ROTATION));
        setPosition(CadValueUtils.extractPoint(data, POSITION));
        setWidth((float)data.getDouble(WIDTH));
    }

    /**
     * @inheritDoc
     */
    @Override    
    protected IceCadEntity createCopy(MessageData data) {
        throw new IllegalStateException("NOT YET IMPLEMENTED");
    }
    
    /**
     * @return the String text associated with the MTEXT entity
     */
    public String getText() {
        return text;
    }
    
    /**
     * Sets the text associated with the MTEXT entity
     * 
     * @param text the String text associated with the MTEXT entity
     */
    public void setText(String text) {
        this.text = text;
        setModified();
    }
    
    /**
     * @return the float text height
     */
    public float getTextHeight() {
        return textHeight;
    }
    
    /**
     * Sets the text height
     * 
     * @param textHeight the height of the text
     */
    public void setTextHeight(float textHeight) {
        // The check runs before assignment, so a rejected height leaves the previous value and the
        // modified flag untouched.
        if (!IceCadMTextNode.isValidTextHeight(textHeight)) {
            throw new IllegalArgumentException("IceCadMTextNode text height must be greater than zero ("+textHeight+")");
        }
        
        this.textHeight = textHeight;
        setModified();
    }

    /**
     * Verifies if the text height is acceptable
     * 
     * @param textHeight possible text height
     */
    public static boolean isValidTextHeight(float textHeight) {
        // signum returns 0 for +0 and -0 and NaN for NaN, and both fail "> 0". Examples: 0.5f
        // gives 1, accepted; -2f gives -1, rejected; 0f is rejected.
        return Math.signum(textHeight) > 0.0f;
    }
    
    /**
     * @return the float text rotation
     */
    public float getRotation() {
        return rotation;
    }
    
    /**
     * Normalizes and sets the rotation value
     * @param rotation float value of text rotation
     */
    public void setRotation(float rotation) {
        // The stored value is the normalized one, so getRotation may differ from the argument
        // passed in.
        this.rotation = MathUtilities.normalizeRotation(rotation);
        setModified();
    }

    /**
     * @return the Point3f position of the text base point
     */
    public Point3f getPosition() {
        // Returns the live field, not a copy.
        return position;
    }
    
    /**
     * Set the text position
     * 
     * @param point the Point3f position of the text base point
     */
    public void setPosition(Point3f point) {
        // Copies the components so the caller's point is not aliased. A null point throws
        // NullPointerException.
        position.set(point.x,point.y,point.z);
        setModified();        
    }
    
    /**
     * @return the CadTextAlignment associated with the text
     */
    public CadTextAlignment getAlignment() {
        return alignment;
    }
    
    /**
     * Set the CadTextAlignment associated with the text
     * 
     * @param alignment the CadTextAlignment associated with the text
     */
    public void setAlignment(CadTextAlignment alignment) {
        this.alignment = alignment;
        setModified();
    }
    
    /**
     * @return the float width of the text
     */
    public float getWidth() {
        return width;
    }
    
    /**
     * Set the width of the text
     * 
     * @param width the float width of the text
     */
    public void setWidth(float width) {
        // Width is not validated. Any float, including zero or negative, is stored.
        this.width = width;
        setModified();
    }
    
    public Vector3f getNormal() {
        return normal;
    }
    
    public void setNormal(Vector3f vector) {
        // Stores a copy, so later changes to the caller's vector do not reach the entity.
        normal  = new Vector3f(vector);
        setModified();
    }
    
    public void setTransform(Matrix4f matrix) {
        // Widens the float matrix to double precision in a new instance.
        transform = new Matrix4d(matrix);
        setModified();
    }
    
    public String getType() {
        return IceCadMTextNode.TYPE;
    }
    
    public void setRGBColorString(String color){
        // Passing null drops the RGB key from later addToData output.
        rgbColor = color;
    }
}
