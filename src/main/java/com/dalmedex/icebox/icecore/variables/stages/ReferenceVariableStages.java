/*
 * Two shared stage constants that identify evaluation stages by name; POST_SOLVE is the only stage
 * DimensionVariables accepts.
 */
package com.dalmedex.icebox.icecore.variables.stages;

import com.dalmedex.icebox.icecore.variables.ReferenceVariableStage;

public class ReferenceVariableStages {
    public final static ReferenceVariableStage POST_SOLVE = new ReferenceVariableStage() {
        @Override
        public String getName() {
            return "PostEntitySolve";
        }
    };
    public final static ReferenceVariableStage PRE_SOLVE = new ReferenceVariableStage() {
        @Override
        public String getName() {
            return "PreEntitySolve";
        }
    };


}
