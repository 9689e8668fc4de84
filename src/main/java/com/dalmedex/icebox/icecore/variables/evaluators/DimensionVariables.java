/*
 * Builds reference variable evaluators that report an entity's size values from its
 * IceSizeProvisoryAspect. Each static factory returns an anonymous ReferenceVariableEvaluator that
 * pairs one name constant with one getter of the aspect. Its evaluate call goes through
 * getSizeAspect, which checks the stage and finds the aspect before the getter runs. The values
 * can only be read at the POST_SOLVE stage: any other stage throws
 * ReferenceVariableStageException, and an entity without the aspect throws
 * ReferenceVariableEvaluationException.
 */
package com.dalmedex.icebox.icecore.variables.evaluators;

import com.dalmedex.icebox.icecore.aspects.IceSizeProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.variables.ReferenceVariableEvaluator;
import com.dalmedex.icebox.icecore.variables.ReferenceVariableStage;
import com.dalmedex.icebox.icecore.variables.error.ReferenceVariableEvaluationException;
import com.dalmedex.icebox.icecore.variables.error.ReferenceVariableStageException;
import com.dalmedex.icebox.icecore.variables.stages.ReferenceVariableStages;

/**
 * Based on IceSizeProvisoryAspect
 */
public class DimensionVariables {
    /**
     * Variable names returned by getVariableName; changing one of these strings changes the name
     * every matching evaluator reports.
     */
    public final static String X_DIMENSION = "X_Dimension";
    public final static String Y_DIMENSION = "Y_Dimension";
    public final static String Z_DIMENSION = "Z_Dimension";
    public final static String DEPTH = "Depth";
    public final static String WIDTH = "Width";
    public final static String HEIGHT = "Height";


    /**
     * Shared guard for every evaluator below. The stage test runs first, so a wrong stage fails
     * even when the entity has the aspect. The stage must not be null, because equals is called on
     * it.
     */
    private final static IceSizeProvisoryAspect getSizeAspect(IceEntity entity, ReferenceVariableStage stage) throws ReferenceVariableStageException, ReferenceVariableEvaluationException {
        if(stage.equals(ReferenceVariableStages.POST_SOLVE)){
            IceSizeProvisoryAspect sizeAspect = entity.findAspect(IceSizeProvisoryAspect.class);
            // findAspect signals absence with null here, which becomes a checked evaluation error
            // rather than a null result.
            if(sizeAspect != null){
                return sizeAspect;
            } else {
                String excString = "Dimension variables error. Cannot find IceSizeProvisoryAspect on class " + entity.getClass().getName();
                throw new ReferenceVariableEvaluationException(excString);
            }
        } else {
            String excString = "Dimension variables must calculate during the Final variable stage because dimensions are dependent on option data";
            throw new ReferenceVariableStageException(excString);
        }
    }

    /**
     * The returned evaluator reads from the entity handed to evaluate, whose parameter shadows
     * this factory argument, so one evaluator instance works on whichever entity it is given.
     */
    public static ReferenceVariableEvaluator xDim(final IceEntity entity) {
        return new ReferenceVariableEvaluator(){

            @Override
            public Object evaluate(IceEntity entity, ReferenceVariableStage stage) throws ReferenceVariableStageException, ReferenceVariableEvaluationException {
                // Throws before any getter is called if the stage or aspect check fails.
                IceSizeProvisoryAspect provisoryAspect = getSizeAspect(entity,stage);
                // The getter's value is returned as Object unchanged; its runtime type is whatever
                // IceSizeProvisoryAspect declares.
                return provisoryAspect.getXDimension();
            }

            @Override
            public String getVariableName() {return X_DIMENSION;}

            // Human-readable description naming the aspect getter the value comes from.
            @Override
            public String getDesc() {return "The X Dimension of this entity, uses IceSizeProvisoryAspect.getXDimension()";}
        };
    }

    public static ReferenceVariableEvaluator yDim(final IceEntity entity) {
        return new ReferenceVariableEvaluator(){

            @Override
            public Object evaluate(IceEntity entity, ReferenceVariableStage stage) throws ReferenceVariableStageException, ReferenceVariableEvaluationException {
                IceSizeProvisoryAspect provisoryAspect = getSizeAspect(entity,stage);
                return provisoryAspect.getYDimension();
            }

            @Override
            public String getVariableName() {return Y_DIMENSION;}

            @Override
            public String getDesc() {return "The Y Dimension of this entity, uses IceSizeProvisoryAspect.getYDimension()";}
        };
    }

    public static ReferenceVariableEvaluator zDim(final IceEntity entity) {
        return new ReferenceVariableEvaluator(){

            @Override
            public Object evaluate(IceEntity entity, ReferenceVariableStage stage) throws ReferenceVariableStageException, ReferenceVariableEvaluationException {
                IceSizeProvisoryAspect provisoryAspect = getSizeAspect(entity,stage);
                return provisoryAspect.getZDimension();
            }

            @Override
            public String getVariableName() {return Z_DIMENSION;}

            @Override
            public String getDesc() {return "The Z Dimension of this entity, uses IceSizeProvisoryAspect.getZDimension()";}
        };
    }

    /**
     * Depth, height and width follow the same pattern as the axis dimensions, each forwarding to
     * its own aspect getter.
     */
    public static ReferenceVariableEvaluator depth(final IceEntity entity) {
        return new ReferenceVariableEvaluator(){

            @Override
            public Object evaluate(IceEntity entity, ReferenceVariableStage stage) throws ReferenceVariableStageException, ReferenceVariableEvaluationException {
                IceSizeProvisoryAspect provisoryAspect = getSizeAspect(entity,stage);
                return provisoryAspect.getDepth();
            }

            @Override
            public String getVariableName() {return DEPTH;}

            @Override
            public String getDesc() {return "The depth of this entity, uses IceSizeProvisoryAspect.getDepth()";}
        };
    }

    public static ReferenceVariableEvaluator height(final IceEntity entity) {
        return new ReferenceVariableEvaluator(){

            @Override
            public Object evaluate(IceEntity entity, ReferenceVariableStage stage) throws ReferenceVariableStageException, ReferenceVariableEvaluationException {
                IceSizeProvisoryAspect provisoryAspect = getSizeAspect(entity,stage);
                return provisoryAspect.getHeight();
            }

            @Override
            public String getVariableName() {return HEIGHT;}

            @Override
            public String getDesc() {return "The height of this entity, uses IceSizeProvisoryAspect.getHeight()";}
        };
    }

    public static ReferenceVariableEvaluator width(final IceEntity entity) {
        return new ReferenceVariableEvaluator(){

            @Override
            public Object evaluate(IceEntity entity, ReferenceVariableStage stage) throws ReferenceVariableStageException, ReferenceVariableEvaluationException {
                IceSizeProvisoryAspect provisoryAspect = getSizeAspect(entity,stage);
                return provisoryAspect.getWidth();
            }

            @Override
            public String getVariableName() {return WIDTH;}

            @Override
            public String getDesc() {return "The width of this entity, uses IceSizeProvisoryAspect.getWidth()";}

        };
    }
}
