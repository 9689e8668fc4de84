package net.lanmerex.icelib.ui;

import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

/**
 * Frame interface. 
 */
public interface FrameInterface {
    /**
     * Mark frame as equal spaced horizontal.
     * 
     * @param equalSpacedHorizontal
     *            true or false
     */
    public void setEqualSpacedHorizontal(boolean equalSpacedHorizontal);

    /**
     * 
     * Mark frame as equal spaced vertical.
     * 
     * @param equalSpacedVertical
     *            true or false
     */
    public void setEqualSpacedVertical(boolean equalSpacedVertical);

    /**
     * Check whether frame is equal spaced horizontal.
     * 
     * @return true or false
     */
    public boolean isEqualSpacedHorizontal();

    /**
     * Check whether frame is equal spaced vertical.
     * 
     * @return true or false
     */
    public boolean isEqualSpacedVertical();

    /**
     * Check whether the frame can hold children.
     * 
     * @return true or false
     */
    public boolean isFrame();

    /**
     * Check whether the frame can be marked horizontal equal spaced.
     * 
     * @return true or false
     */
    public boolean ableEQHorizontal();

    /**
     * Check whether the frame can be marked vertical equal spaced.
     * 
     * @return true or false
     */
    public boolean ableEQVertical();

    /**
     * Mark frame as resized.
     * 
     * @param resized
     *            true or false
     */
    public void setResized(boolean resized);

    /**
     * Mark whether frame is modified.
     * 
     * @param modified
     *            true or false
     */
    public void setModified(boolean modified);

    /**
     * Get parent entity object of frame.
     * 
     * @return parent entity object
     */
    public EntityObject getParentEntity();

    /**
     * Mark frame as integrated.
     * 
     * @param integrated
     *            true or false
     */
    public void setIntegrated(boolean integrated);

    /**
     * Get y dimension of frame.
     * 
     * @return y dimension of frame
     */
    public float getYDimension();

    /**
     * Check whether frame is integrated.
     * 
     * @return true if frame is integrated otherwise false
     */
    public boolean isIntegrated();

    /**
     * Transfer attributes from frame to another entity object.
     * 
     * @param entity
     *            entity object to receive attributes
     */
    public void transferAttributes(EntityObject entity);

    /**
     * Transfer selection states of children to another entity object.
     * 
     * @param entity
     *            entity object
     * @param highlightedChildren
     *            highlighted children
     * @return collection of selected children
     */
    public Vector transferSelection(
        EntityObject entity,
        Vector highlightedChildren);

    /**
     * Recalculate space including children.
     */
    public void calculateSpaceIncludeChildren();

    /**
     * Get finish control of frame.
     * 
     * @return finish control
     */
    public int getFinishControl();

    /**
     * Set finish control of frame.
     * 
     * @param finishControl
     *            finish control
     */
    public void setFinishControl(int finishControl);

    /**
     * Reset reflective defaults of frame.
     */
    public void resetReflectiveDefaults();

    /**
     * Get reminder type of frame.
     * 
     * @return reminder type of frame
     */
    public String getReminderType();

    /**
     * Reset whether attributes were edited by user.
     * 
     * @param edited
     *            true or false
     */
    public void resetAttributesEditedByUser(boolean edited);

    /**
     * Mark frame as edited by user.
     * 
     * @param edited
     *            true or false
     */
    public void setEditedByUser(boolean edited);

    /**
     * Get id of frame.
     * 
     * @return id of frame
     */
    public String getId();

    /**
     * Sets id of frame.
     */
    public void setId(String id);

    /**
     * Get current type object of frame.
     * 
     * @return type object
     */
    public TypeObject getCurrentType();

    /**
     * Get current option object of frame.
     * 
     * @return option object
     */
    public OptionObject getCurrentOption();

    /**
     * Check whether frame is stampable.
     * 
     * @return true if stampable otherwise false
     */
    public boolean isStampable();
}
