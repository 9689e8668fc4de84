/*
 * Keeps a list of lightweight entities under one transformable entity and forwards the framework's
 * calls to them. Drawing, destruction, hit testing, attribute editing and option updates go to
 * every entity or only to the selected ones. An editor change goes to the selected entities and
 * sets the modified flag, which makes the next solve() push option changes down and validate child
 * types. A hit stores the hit entity's branch in iceBranch, and destroy() removes the controller
 * itself only once its list is empty.
 */
package net.dalmedex.icecore.basemodule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.LightWeightEntity;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;

/**
 * This class is responsible for managing the set of lightweight entities.
 */
public class LightWeightEntityController extends TransformableEntity {

    private final List<LightWeightEntity> lightweightEntities = new ArrayList<LightWeightEntity>();

    private final List<LightWeightEntity> selectedLightweightEntities = new ArrayList<LightWeightEntity>();

    private static final Logger logger = Logger.getLogger(LightWeightEntityController.class);

    public LightWeightEntityController(String id, TypeObject parentType, OptionObject parentOption) {
        super(id, parentType, parentOption);
    }

    @Override
    public Object clone() {
        // The copy gets the same id, type and option; buildClone adds nothing beyond the inherited
        // copy, so the clone's lightweight lists start empty.
        return buildClone(new LightWeightEntityController(getId(), currentType, currentOption));
    }

    public LightWeightEntityController buildClone(LightWeightEntityController clone) {
        super.buildClone(clone);
        return clone;
    }

    @Override
    public EntityObject frameClone(EntityObject realParent) {
        return buildFrameClone(new LightWeightEntityController(getId(), currentType, currentOption), realParent);
    }

    public EntityObject buildFrameClone(LightWeightEntityController clone, EntityObject realParent) {
        return super.buildFrameClone(clone, realParent);
    }

    /**
     * @see net.lanmerex.icelib.main.EntityObject#solve
     */
    @Override
    public void solve() {
        // The option update and type validation run only after a change, such as an edit through
        // applyChangesFromEditor; the inherited solve runs every time.
        if (isModified()) {
            modifyCurrentOption();
            validateChildTypes();
        }
        super.solve();
    }

    /**
     * @see net.lanmerex.icelib.main.TransformableEntity#draw3D
     */
    @Override
    public void draw3D(Group parent, int reason) {
        super.draw3D(parent, reason);
        // Each lightweight entity draws into the same scene group, after the controller's own
        // geometry.
        for (LightWeightEntity lw : lightweightEntities) {
            lw.draw3D(parent, reason);
        }
    }

    /** @see net.lanmerex.icelib.main.TransformableEntity#destroy3D():void */
    @Override
    public void destroy3D() {
        for (LightWeightEntity lw : lightweightEntities) {
            lw.destroy3D();
        }
        super.destroy3D();
    }

    /**
     * @see net.lanmerex.icelib.main.TransformableEntity#destroy
     */
    @Override
    public void destroy() {
        // Entities to remove are collected in a second list because removing from the list while
        // iterating it would throw a ConcurrentModificationException.
        List<LightWeightEntity> objectsToRemove = new ArrayList<LightWeightEntity>();
        for (LightWeightEntity lw : lightweightEntities) {
            // A selected controller destroys only its selected entities, otherwise all go; for
            // example a selected controller with three entities, one of them selected, keeps two
            // and survives.
            if (isSelected() && !lw.isSelected()) {
                continue;
            }
            lw.destroy();
            objectsToRemove.add(lw);
        }
        lightweightEntities.removeAll(objectsToRemove);

        // The controller itself only goes once no lightweight entity is left
        if (lightweightEntities.size() < 1) {
            super.destroy();
        }
    }

    public void destroyLightWeightEntities() {
        // Unlike destroy(), this ignores selection, empties the whole list and leaves the
        // controller in place.
        for (LightWeightEntity lw : lightweightEntities) {
            lw.destroy();
        }
        lightweightEntities.clear();
    }

    public void createLightWeightEntity(TypeObject currentValue, Point3f position) {
        // The new drawable gets this controller as its owner and is appended; nothing stops two
        // entities sharing a position.
        LightWeight3dDrawable lw = new LightWeight3dDrawable(currentValue, position, this);
        lightweightEntities.add(lw);
    }


    @Override
    protected Collection<Attribute> validateAttributesForAttributeExplorer(Collection<Attribute> toReturn) {
        // The passed-in collection is replaced, so the result holds only attributes from selected
        // lightweight entities, and is empty when none is selected.
        toReturn = new Vector<Attribute>();
        for (LightWeightEntity lwe : lightweightEntities) {
            if (lwe.isSelected()) {
                lwe.validateAttributesForAttributeExplorer(toReturn);
            }
        }
        return toReturn;
    }

    @Override
    public void applyChangesFromEditor(String name, PossibleValue pv, Collection<PossibleValue> windowPossibleValues, Collection<String> xmlPossibleValues, String uiElement) {
        for (LightWeightEntity lwe : lightweightEntities) {
            if (lwe.isSelected()) {
                // Each selected entity gets only the raw value of the chosen PossibleValue, before
                // the inherited handling runs.
                lwe.applyAttributeChange(name, pv.getValue());
            }
        }
        super.applyChangesFromEditor(name, pv, windowPossibleValues, xmlPossibleValues, uiElement);
        setModified(true);
    }

    @Override
    public void modifyCurrentOption() {
        for (LightWeightEntity lwr : lightweightEntities) {
            lwr.modifyCurrentOption();
        }
    }


    @Override
    public void handleSelect(boolean shiftDown, boolean ctrlDown, boolean isClick) {
        // The shift, control and click flags are ignored, and the controller itself is marked
        // selected.
        setSelected(true);
        syncSelections();
    }

    @Override
    public void draw2D(int reason, Ice2DContainer cadDrawable, SolutionSetting solutionSetting) {
        for (LightWeightEntity lw : lightweightEntities) {
            lw.draw2D(reason, cadDrawable, solutionSetting);
        }
    }

    @Override
    public void destroy2D() {
        for (LightWeightEntity lw : lightweightEntities) {
            lw.destroy2D();
        }
    }
    
    @Override
    public void destroyChildren() {
    	// Entities lose their 3D and 2D output but stay in the list, so a later draw call renders
    	// them again.
    	for (LightWeightEntity lw : lightweightEntities) {
			lw.destroy3D();
			lw.destroy2D();
		}
    	super.destroyChildren();
    }

    @Override
    public boolean cubeContains3D(Ray ray) {
        // If any of the lightweight entities get hit, this is the winner
        for (LightWeightEntity lw : lightweightEntities) {
            if (lw.cubeContains3D(ray)) {
                // The first hit in list order wins and its branch is stored; the controller's own
                // bounds are not tested, so an empty list never reports a hit.
                iceBranch = lw.getIceBranch();
                return true;
            }
        }
        return false;
    }
}
