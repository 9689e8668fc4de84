/*
 * Models a panel entity with one named point and a geometric center that does not depend on its
 * width or depth. Several overrides here only pass the call on to the superclass. Deleting it
 * follows the same retract rule as the top connector: while it sits under a GeneralSnapSet and is
 * unselected, it is put back into the tree instead of destroyed. Whenever it is modified, the
 * first calculation snaps it against snap-set or solution bounds.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Collection;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityBoundsIntersectSnapper;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;

public class BasicUniversalModPanel extends TransformableTriggerUser{

    
    public BasicUniversalModPanel(String id, TypeObject type, OptionObject option) {
        super(id, type, option);
        
        // The named point is registered after the superclass constructor and gets its coordinates
        // later, in calculateNamedPoints.
        setupNamedPoints();
    }
    
    public BasicUniversalModPanel buildClone(BasicUniversalModPanel clonedObject){
    
        super.buildClone(clonedObject);
        
        return(clonedObject);
    }

    public BasicUniversalModPanel buildClone2(BasicUniversalModPanel clonedObject){

        super.buildClone2(clonedObject);
            
        return(clonedObject);
    }
    
    public Object clone(){
        // The new instance runs its own constructor, so it gets its named point before the
        // superclass copies state into it.
        BasicUniversalModPanel clonedObject = new BasicUniversalModPanel(getId(), currentType, currentOption);
        
        return(buildClone(clonedObject));
    }

    public EntityObject buildFrameClone(BasicUniversalModPanel useThisEntity, EntityObject targetEntity){
    
        super.buildFrameClone(useThisEntity, targetEntity);

        return(useThisEntity);
    }    
    
    /*
    ***************************************************************
    *The below are basically hardcoded entity methods that tell the
    *program certain things about how entities act
    ****************************************************************
    */
    @Override
    protected void calculateGeometricCenter() {
        // The superclass is not called, so its center is ignored. Example: Z=30 gives (0,-1,15)
        // for any X and Y.
        Point3f geoCenter = new Point3f(0f, -1f, this.getZDimension()*.5f);
        this.setGeometricCenterPointLocal(geoCenter);
    }
    
    /*
    ***************************************************************
    *Solve
    ****************************************************************
    */
    @Override
    public void solve() {
        super.solve();
    }
    
    //**********************************************
    //Named Points
    //**************************************
    
    
    protected void setupNamedPoints() {
    
        addNamedPoint("MP_LEFT", new Point3f());      
        
    }

    @Override
    protected void calculateNamedPoints() {
        super.calculateNamedPoints();
        
        
        // The point sits half the width to the left of the origin. Example: X=24 gives (-12,0,0).
        getNamedPointLocal("MP_LEFT").set(-this.getXDimension()/2f,0f,0f);
        
    }  
    
    @Override
    public void addOnTheFlyAttribute() {
        super.addOnTheFlyAttribute();
    }

    @Override
    public void getOnTheFlyAttributes(Collection<Attribute> inputCollection) {
        super.getOnTheFlyAttributes(inputCollection);
    }

    @Override
    public void setLocalVariables(String localVariableChunk) {
        super.setLocalVariables(localVariableChunk);
    }
    
    /*
    ***************************************************************
    *Deconstruction
    ****************************************************************
    */
    
    @Override
    public void destroy() {
        
        // An unselected panel under a GeneralSnapSet is flagged modified and re-added to the tree
        // instead of destroyed. A null solution, a null selection list or a selected panel goes on
        // to the normal destroy.
        if(this.getParentEntity() instanceof GeneralSnapSet){
            Solution solution = getSolution();
            if(solution != null){
                Vector<?> sel = solution.getSelectedEntities();
                if(sel != null){
                    if(sel.contains(this)){
                        //selected
                    } else {
                        //unselected 
                        //retract
                        this.setModified(true);
                        
                        
                        solution.addToTree(this);
                        return;
                    }
                }
                
            }
        }
        
        super.destroy();

    }
    

    
    /*
    ***************************************************************
    *Calculate
    ****************************************************************
    */
    private EntityBoundsIntersectSnapper snapper = new EntityBoundsIntersectSnapper(this, 0f, GeneralSnapSet.class, Solution.class);
    
    @Override
    protected void doInitialCalculate() {
        super.doInitialCalculate();
        
        // Unlike the top connector, no worksurface ancestor check is made here, so every modified
        // panel tries to snap.
        if(this.isModified()){
            
            snapper.trySnap();
            
        
        }


    }
    
    @Override
    public void calculate() {
        super.calculate();
        
    
        
    }
    
    @Override
    public String getPropertyEditorCategoryDefault(){
        // Places this entity under a fixed category in the property editor.
        return("Accessories");
    }

    
}
