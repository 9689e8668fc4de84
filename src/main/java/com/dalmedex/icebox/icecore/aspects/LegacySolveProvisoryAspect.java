/*
 * Runs a solve pass for an EntityObject host unless a host override takes the call. It counts the
 * solve, clears the host's cache if the host was modified, and lets the child solver process the
 * children. It then turns the modified flag into dirty and was-modified, reconciles auto-inherited
 * attributes against the parent, and destroys the host if it fails self-validation. assignHost
 * must be called first.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.concurrent.SolveAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.List;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.Pair;

public class LegacySolveProvisoryAspect implements IceSolveProvisoryAspect, IceAspectInitialization {
    private EntityObject entityObject;
    /**
     * An empty parameter list identifies the no-argument solve() when querying the override
     * detector.
     */
    private static Class<?>[] solveParameters = new Class<?>[]{};

    @Override
    public void assignHost(IceEntity host) {
        if (!(host instanceof EntityObject))
            throw new IllegalArgumentException("The legacy solve aspect can only be applied to EntityObjects");
        this.entityObject = (EntityObject) host;
    }

    protected IceEntity getHostEntity() {
        return entityObject;
    }

    @Override
    public void solve() {
        {
            // A pending host call is acknowledged and the aspect's own solve runs, rather than the
            // call being handed back to the host.
            if (HostEntityCallOnThread.isHostAwaitingAcknowledgement()) {
                HostEntityCallOnThread.acknowledgeHostCall();
            } else {
                // A host that overrides solve relative to getExpectedClassForSolve runs its own
                // solve, and none of the steps below run.
                if (getOverrideStatus(getExpectedClassForSolve(), "solve",
                        LegacySolveProvisoryAspect.solveParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN) {
                    ((EntityObject) getHostEntity()).solve();
                    return;
                }
            }
        }
        Solution.incrementSolveCalledCount();
        // The flag is read once on entry, so the two wasModified branches act on the state before
        // the children are processed.
        boolean wasModified = entityObject.isModified();
        if (wasModified) {
            // The finally block releases ancestor access even if clearCache throws.
            try {
                SolveAspectUtilities.requestConcurrentRootAncestorAccess();
                entityObject.clearCache();
            } finally {
                SolveAspectUtilities.releaseAncestorAccess();
            }
        }
        entityObject.setHasModifiedChildren(false);
        entityObject.getChildSolver().processChildren();
        // Only a host that was modified on entry is marked dirty and was-modified and has its flag
        // cleared; an unmodified host keeps its flags.
        if (wasModified) {

            entityObject.setDirty();

            entityObject.setWasModified(true);
            entityObject.setModified(false);
        }
        validateAutoInheritedAttributes();
        // Runs last, after attributes are reconciled; a host that fails validation is destroyed at
        // the end of its own solve.
        if (!entityObject.validateSelf()) {
            entityObject.destroy();
        }
    }

    @Override
    public void initialize() {

    }

    /**
     * Subclasses can return another class so the override check for solve is made against a
     * different base.
     */
    protected Class<?> getExpectedClassForSolve() {
        return EntityObject.class;
    }

    protected IceMethodOverrideDetector.OverrideStatus getOverrideStatus(Class<?> expectedClass, String methodName,
                                                                         Class<?>[] arguments) {
        return MethodOverrideDetectorObtainer.get().getOverrideStatus(getHostEntity(), expectedClass,
                methodName, arguments);
    }

    /**
     * For each declared attribute flagged is_auto_inherited: if the parent holds the same key with
     * an equal string value, a NULL-marked clone owned by the host replaces it. With no parent,
     * the attribute is set non-NULL. Example: parent finish oak and child finish oak gives a NULL
     * clone, while child finish ash is left as a value.
     */
    private void validateAutoInheritedAttributes() {
        IceAttributesProvisoryAspect attributesAspect = entityObject.getAspect(IceAttributesProvisoryAspect.class);
        if (attributesAspect.hasAutoInheritedAttributes()) {
            EntityObject parent = entityObject.getParentEntity();
            List<Pair<String, Attribute>> changedAttributesList = null;
            for (String key : attributesAspect.getDeclaredAttributeIDs()) {
                Attribute attribute = attributesAspect.getAttributeMap().get(key);
                if (attribute.getAttributeProxy().isFlagSet("is_auto_inherited")) {
                    if (parent != null) {
                        Attribute parentAttribute = parent.getAttributeObject(key);
                        if (parentAttribute != null && parentAttribute.getValueAsString().equals(attribute.getValueAsString())) {
                            Attribute temp = (Attribute) attribute.clone();
                            temp.setNULL(true);
                            temp.setOwner(entityObject);
                            // The list is created only on the first replacement, and replacements
                            // are put only after the loop over declared IDs has finished.
                            if (changedAttributesList == null) changedAttributesList = new ArrayList<>();
                            changedAttributesList.add(new Pair<>(key, temp));
                        } else {
                            if (!attribute.isNULL()) attribute.setNULL(false);
                        }
                    } else {
                        attribute.setNULL(false);
                    }
                }
            }
            if (changedAttributesList != null) {
                for (Pair<String, Attribute> pair : changedAttributesList) {
                    attributesAspect.putAttribute(pair.first, pair.second);
                }
            }
        }
    }
}
