/*
 * Runs a legacy drawing method only for entity classes that override it. contribute asks the
 * shared override detector whether the entity's runtime class overrides the method named by
 * getLegacyMethodName, declared on getLegacyExpectedDeclarationClass with getLegacyParameterTypes.
 * If it does, callLegacyMethod is run. Subclasses supply the name and the call; with the default
 * null name, nothing runs.
 */
package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.icecore.aspects.IceMethodOverrideDetector;
import com.dalmedex.icebox.icecore.aspects.MethodOverrideDetectorObtainer;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;

public class OverrideDetector2DProvisionalDrawContributor extends Base2DProvisionalDrawContributor {
    /**
     * The default parameter list is a single Ice2DContainer argument, held in one static array
     * that getLegacyParameterTypes returns as it is.
     */
    private static Class<?>[] legacyParameterTypes = new Class<?> [] { Ice2DContainer.class };

    protected void callLegacyMethod(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        // base class no-op
    }

    @Override
    public void contribute(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        if (hasLegacyOverride(drawPassEntity)) {
            callLegacyMethod(depth, drawPassEntity, parentContainer, activeSetting);
        }
    }

    protected Class<?> getLegacyExpectedDeclarationClass() {
        return TransformableEntity.class;
    }

    protected String getLegacyMethodName() {
        return null;
    }

    protected Class<?>[] getLegacyParameterTypes() {
        return legacyParameterTypes;
    }

    protected boolean hasLegacyOverride(IceEntity drawPassEntity) {
        String methodName = getLegacyMethodName();
        // Only the OVERRIDDEN status counts as a match; any other status returned by the detector
        // gives false.
        if ((methodName != null) && MethodOverrideDetectorObtainer.get().getOverrideStatus(drawPassEntity.getClass(),
                                                                                           getLegacyExpectedDeclarationClass(),
                                                                                           methodName,
                                                                                           getLegacyParameterTypes()) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN) {
            return true;
        }
        return false;
    }
}
