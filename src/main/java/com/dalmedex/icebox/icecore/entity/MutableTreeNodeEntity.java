/*
 * A Swing tree node that also holds aspects, with its parent and children stored in undo-aware
 * containers instead of the superclass fields. Aspects come from a subclass's createAspects
 * override or putAspect. findAspect can also build them lazily from factories registered per
 * class, and caches those whose lifetime is SAME_AS_HOST. Requests for the node or editable-node
 * aspect are answered by one inner NodeAspectImplementation. It drives the Swing tree operations
 * and keeps a child's SolutionOccupantAspect in step with its parent's solution. Parent reads and
 * writes pass through SolveAspectUtilities ancestry-access calls.
 */
package com.dalmedex.icebox.icecore.entity;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectFactory;
import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;
import com.dalmedex.icebox.icecore.aspects.IceAspectsHolder;
import com.dalmedex.icebox.icecore.aspects.IceEditableNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.SolutionOccupantAspect;
import com.dalmedex.icebox.icecore.aspects.factories.CleanCloneProvisoryAspectFactory;
import com.dalmedex.icebox.icecore.aspects.factories.CleanSerializerProvisoryAspectFactory;
import com.dalmedex.icebox.icecore.aspects.factories.SolutionOccupantAspectFactory;
import com.dalmedex.icebox.icecore.aspects.utilities.ClassAspectFactories;
import com.dalmedex.icebox.icecore.aspects.utilities.ImmutableIteratorWrapper;
import com.dalmedex.icebox.icecore.concurrent.SolveAspectUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.iceobjects.ReferenceWithUndo;
import net.lanmerex.icelib.undo.iceobjects.VectorChildrenWithUndo;

public class MutableTreeNodeEntity extends DefaultMutableTreeNode implements IceEntity, IceAspectsHolder {

    private static final long serialVersionUID = 1L;

    /**
     * Shared read-only empty map that getAspects returns while nothing is stored, so a node
     * without aspects never allocates its own map.
     */
    static private final Map<Class<? extends IceAspect>, IceAspect> blankAspects = Collections.unmodifiableMap(new HashMap<Class<? extends IceAspect>, IceAspect>());
    /**
     * Stays null until putAspect or a cached factory aspect needs it; each writer creates it on
     * demand.
     */
    private Map<Class<? extends IceAspect>, IceAspect> aspects = null;
    /**
     * Created on the first node-aspect request and reused, so IceNodeAspect and
     * IceEditableNodeAspect lookups return the same object.
     */
    private NodeAspectImplementation nodeAspectImplementation = null;
    /**
     * Backs the overridden setParent and getParent, so the parent link lives in this
     * ReferenceWithUndo rather than in DefaultMutableTreeNode's own field.
     */
    private ReferenceWithUndo<DefaultMutableTreeNode> parent = new ReferenceWithUndo<DefaultMutableTreeNode>();

    /**
     * Used through getInitialCapacity and getCapacityIncrement, which subclasses can override to
     * size the children vector differently.
     */
    public static final int DEFAULT_INITIAL_CAPACITY = 2;
    public static final int DEFAULT_INCREMENT = 4;

    static {
        // Runs once at class load, before any instance exists, so factories are registered before
        // the first findAspect call.
        registerAspectFactories();
    }

    /**
     * The order matters: aspects must exist before hosts are assigned, and every host must be
     * assigned before any initialize runs. createAspects runs before a subclass's field
     * initializers, so an override cannot rely on those fields.
     */
    public MutableTreeNodeEntity() {
        createAspects();
        houseAspects();
        initializeAspects();
        setChildrenVector();
    }

    private void setChildrenVector() {
        // Replaces the children field inherited from DefaultMutableTreeNode, so the superclass's
        // add, remove and children() work on this vector. It runs after aspect initialization, so
        // initialize code still sees the superclass's field.
        children = new VectorChildrenWithUndo(getInitialCapacity(), getCapacityIncrement());
        ((VectorChildrenWithUndo) children).setParentEntity(this);
        if (UndoManager.enableDetailDebug)
            ((VectorChildrenWithUndo) children).setDebugName("C: " + hashCode() + ", IceEntityID");
    }

    protected int getInitialCapacity() {
        return DEFAULT_INITIAL_CAPACITY;
    }

    protected int getCapacityIncrement() {
        return DEFAULT_INCREMENT;
    }

    /**
     * Subclass hook for storing aspects with putAspect before hosts are assigned; this class
     * stores none here.
     */
    protected void createAspects() { }

    private void houseAspects() {
        // Only aspects already stored at construction get their host here; aspects built by
        // factories get theirs inside findAspect.
        for(IceAspect cur : getAspects().values()) {
            if(cur instanceof IceAspectInitialization) {
                ((IceAspectInitialization)cur).assignHost(this);
            }
        }
    }

    private void initializeAspects() {
        for(IceAspect cur : getAspects().values()) {
            if(cur instanceof IceAspectInitialization) {
                ((IceAspectInitialization)cur).initialize();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends IceAspect> E findAspect(Class<E> expectedClass) {

        // Both node interfaces are served by the inner implementation, so anything stored under
        // these keys through putAspect is never returned.
        if(expectedClass == IceNodeAspect.class || expectedClass == IceEditableNodeAspect.class) {
            if(nodeAspectImplementation == null) nodeAspectImplementation = new NodeAspectImplementation();
            return (E)nodeAspectImplementation;
        }

        // A stored aspect takes precedence over any registered factory.
        IceAspect candidate = (this.aspects == null ? null : this.aspects.get(expectedClass));

        // Did not find a candidate.
        if(candidate == null) {
            // Look for an aspect factory on this class.
            IceAspectFactory factory = ClassAspectFactories.find(this.getClass(), expectedClass);
            // With no factory registered for this class and interface, the result stays null and
            // getAspect turns that into an exception.
            if(factory != null) {
                // Any lifetime other than SAME_AS_HOST is not cached, so each such lookup builds,
                // hosts and initializes a fresh aspect. Unlike construction, assignHost and
                // initialize run back to back for just this one aspect.
                candidate = factory.build();
                // Based on the expected lifetime, cache the resulting aspect.
                switch(factory.getExpectedLifetime()) {
                    case SAME_AS_HOST:
                        if(this.aspects == null) this.aspects = new HashMap<Class<? extends IceAspect>, IceAspect>();
                        this.aspects.put(expectedClass, candidate);
                        break;
                }
                // Initialize the aspect if it needs it.
                if(candidate instanceof IceAspectInitialization) {
                    ((IceAspectInitialization) candidate).assignHost(this);
                    ((IceAspectInitialization) candidate).initialize();
                }
            }
        }

        // The cast is unchecked; putAspect's isInstance check ensures stored aspects match their
        // key.
        return (E)candidate;

    }

    /**
     * Declared final, so a subclass that overrides findAspect still gets this null check and the
     * exception for an unsupported aspect.
     */
    @Override
    final public <E extends IceAspect> E getAspect(Class<E> expectedClass) {
        if(expectedClass == null) {
            throw new IllegalArgumentException(this.getClass().getName() + "::getAspect was given a null interface for the expected aspect.");
        }

        E candidate = this.findAspect(expectedClass);

        if(candidate == null) {
            throw new IllegalArgumentException(String.format(this.getClass().getName() + "::getAspect was given an unsupported aspect \"%s\".", expectedClass.getName()));
        }

        return candidate;
    }

    public final Map<Class<? extends IceAspect>,IceAspect> getAspects() {
        // Once the map exists, callers get the live map and see later putAspect changes; before
        // that they get the unmodifiable blank map.
        if(aspects == null) return blankAspects;
        return aspects;
    }

    @Override
    final public Iterable<Map.Entry<Class<? extends IceAspect>,IceAspect>> getAspectsMapIterable() {
        return getAspects().entrySet();
    }

    @Override
    final public Set<IceAspect> getAspectsSet() {
        // Copies the values, so an aspect stored under two interfaces appears once, and later
        // changes to the node do not reach the returned set.
        return new HashSet<IceAspect>(getAspects().values());
    }

    @Override
    final public void putAspect(Class<? extends IceAspect> aspectInterface, IceAspect aspect) {
        // The map is created even for a removal, so a first call with a null aspect leaves an
        // empty map rather than the blank one.
        if(this.aspects == null) this.aspects = new HashMap<Class<? extends IceAspect>, IceAspect>();
        // The aspect must implement aspectInterface. A null aspectInterface with a non-null aspect
        // throws NullPointerException.
        if(aspect != null && aspectInterface.isInstance(aspect) == false) throw new IllegalArgumentException("MutableTreeNodeEntity::putAspect was given an aspect that did not implement the aspect interface that it is expected to support." +
                " Ensure that the aspect implements the expected interface.");
        if(aspect == null) {
            this.aspects.remove(aspectInterface);
        } else {
            this.aspects.put(aspectInterface, aspect);
        }
    }

    @Override
    public void setParent(MutableTreeNode newParent) {
        // DefaultMutableTreeNode's add, insert and remove call setParent on the child, so every
        // Swing tree change passes through this ancestry check before the link is stored.
        SolveAspectUtilities.verifyAndReleaseAncestryAccess(this);
        // newParent must be a DefaultMutableTreeNode or null; any other MutableTreeNode fails the
        // cast with ClassCastException.
        this.parent.setValue((DefaultMutableTreeNode)newParent);
    }

    @Override
    public boolean isNodeAncestor(TreeNode anotherNode) {
        // The superclass climbs the ancestors through getParent, so the whole walk is bracketed by
        // a root-ancestor access request and its release.
        SolveAspectUtilities.requestConcurrentRootAncestorAccess();
        boolean value =  super.isNodeAncestor(anotherNode);
        SolveAspectUtilities.releaseAncestorAccess();
        return value;
    }

    @Override
    public TreeNode getParent() {
        // Subclasses can return false from checkConcurrentParentAccess to read the parent without
        // the ancestry check.
        if(checkConcurrentParentAccess()) SolveAspectUtilities.verifyAndReleaseAncestryAccess(this);
        return this.parent.getValue();
    }

    protected boolean checkConcurrentParentAccess() {
        return true;
    }

    /**
     * Registers the aspect factories available to this entity class.
     */
    private static void registerAspectFactories() {

        // The anonymous subclass is declared inside this class, so get returns
        // MutableTreeNodeEntity.class from its enclosing class.
        Class<? extends IceEntity> entityClass = new ThisEntityClass() { }.get();

        // Provisory aspect for cleaning up serialization.
        ClassAspectFactories.add(entityClass, new CleanSerializerProvisoryAspectFactory());
        // Provisory aspect for cleaning up clones.
        ClassAspectFactories.add(entityClass, new CleanCloneProvisoryAspectFactory());

        // The entity needs a way to participate with a host solution.
        ClassAspectFactories.add(entityClass, new SolutionOccupantAspectFactory());

    }

    /**
     * Node and editable node aspect backed by this tree node.
     */
    public class NodeAspectImplementation implements IceAspect, IceNodeAspect, IceEditableNodeAspect {
        /**
         * One wrapper per aspect object; each iterator call reads the live children vector.
         */
        private IceEntityIterableWrapper iterableWrapper = new IceEntityIterableWrapper();

        @Override
        public void addChild(IceEntity newChild) {
            if(newChild instanceof MutableTreeNode == false) throw new IllegalArgumentException("MutableTreeNodeEntity::addChild can only take MutableTreeNodes as children." +
                    " If you are running into this, then we have the need to create a new base class that also allows other IceEntity implementations.");
            // Swing's add first removes the child from any old parent and then sets this node as
            // its parent; it throws IllegalArgumentException if the child is an ancestor of this
            // node.
            MutableTreeNodeEntity.this.add((MutableTreeNode)newChild);
            SolutionOccupantAspect solutionAspect = MutableTreeNodeEntity.this.findAspect(SolutionOccupantAspect.class);
            SolutionOccupantAspect childAspect = newChild.findAspect(SolutionOccupantAspect.class);
            // The child joins this node's solution only when both nodes supply a
            // SolutionOccupantAspect; otherwise the tree changes without solution bookkeeping.
            if(solutionAspect != null && childAspect != null) {
                childAspect.joinSolution(solutionAspect.getSolution(), MutableTreeNodeEntity.this);
            }
        }

        @Override
        public void removeChild(IceEntity existingChild) {
            if(existingChild instanceof MutableTreeNode == false) throw new IllegalArgumentException("MutableTreeNodeEntity::removeChild only expects MutableTreeNodes as children.");
            // Swing's remove throws IllegalArgumentException when the argument is not a child of
            // this node, before any solution step runs.
            MutableTreeNodeEntity.this.remove((MutableTreeNode)existingChild);
            SolutionOccupantAspect solutionAspect = MutableTreeNodeEntity.this.findAspect(SolutionOccupantAspect.class);
            SolutionOccupantAspect childAspect = existingChild.findAspect(SolutionOccupantAspect.class);
            if(solutionAspect != null && childAspect != null) {
                childAspect.exitSolution();
            }
        }

        @Override
        public void setParent(IceEntity newParent) {
            if(newParent instanceof MutableTreeNode == false && newParent != null) throw new IllegalArgumentException("MutableTreeNodeEntity::setParent can only take MutableTreeNodes as a parent." +
                    " If you are running into this, then we have the need to create a new base class that also allows other IceEntity implementations.");
            // Goes straight to Swing's add or removeFromParent, so unlike addChild and removeChild
            // no SolutionOccupantAspect join or exit happens.
            if(newParent == null) MutableTreeNodeEntity.this.removeFromParent();
            else ((DefaultMutableTreeNode)newParent).add(MutableTreeNodeEntity.this);
        }

        /**
         * The reflexive methods do nothing here because Swing's add and remove already update both
         * the parent and the child.
         */
        @Override
        public void setParentReflexive(IceEntity newParent) { }

        @Override
        public void addChildReflexive(IceEntity newChild) { }

        @Override
        public void removeChildReflexive(IceEntity existingChild) { }

        @Override
        public <E extends IceAspect> E findParentAspect(Class<E> expectedClass) {
            // The outer getParent runs its own ancestry check when checkConcurrentParentAccess
            // allows it.
            TreeNode rawParent = MutableTreeNodeEntity.this.getParent();
            if(rawParent instanceof IceEntity) {
                SolveAspectUtilities.verifyAndReleaseAncestryAccess(MutableTreeNodeEntity.this);
                return ((IceEntity)rawParent).findAspect(expectedClass);
            }
            // No parent gives null here, while getParentAspect throws for the same case.
            if(rawParent == null) return null;
            throw new IllegalStateException("MutableTreeNodeEntity::findParentAspect expected its parent to support the IceEntity interface, but it did not." +
                    " Determine how a non-IceEntity found its way into this tree.");
        }

        @Override
        public <E extends IceAspect> E getParentAspect(Class<E> expectedClass) {
            TreeNode rawParent = MutableTreeNodeEntity.this.getParent();
            if(rawParent instanceof IceEntity) {
                SolveAspectUtilities.verifyAndReleaseAncestryAccess(MutableTreeNodeEntity.this);
                return ((IceEntity)rawParent).getAspect(expectedClass);
            }
            // Unlike findParentAspect, a missing parent is an error here.
            if(rawParent == null) throw new IllegalStateException("MutableTreeNodeEntity::getParentAspect does not have a parent.");
            throw new IllegalStateException("MutableTreeNodeEntity::getParentAspect expected its parent to support the IceEntity interface, but it did not." +
                    " Determine how a non-IceEntity found its way into this tree.");
        }

        @Override
        public Iterable<IceEntity> getChildren() {
            return iterableWrapper;
        }

        @Override
        public <E extends IceAspect> Iterable<E> getChildAspects(Class<E> expectedClass) {
            ArrayList<E> retval = new ArrayList<>();
            Enumeration<? extends TreeNode> children = MutableTreeNodeEntity.this.children();
            while(children.hasMoreElements()) {
                TreeNode cur = children.nextElement();
                if(cur instanceof IceEntity == false)
                    throw new IllegalStateException("MutableTreeNodeEntity::getChildAspects expected its children to support the IceEntity interface, but one did not." +
                            " Determine how a non-IceEntity found its way into this tree.");
                // getAspect throws on the first child without the aspect, so one such child fails
                // the whole call rather than being skipped.
                retval.add(expectedClass.cast(((IceEntity)cur).getAspect(expectedClass)));
            }
            return retval;
        }

        @Override
        public IceEntity getParent() {
            TreeNode rawParent = MutableTreeNodeEntity.this.getParent();
            if(rawParent instanceof IceEntity == true) return (IceEntity)rawParent;
            if(rawParent == null) return null;
            throw new IllegalStateException("MutableTreeNodeEntity::getParent expected its parent to support the IceEntity interface, but it did not." +
                    " Determine how a non-IceEntity found its way into this tree.");
        }

        @Override
        public IceEntity getChildAt(int index) {
            // A null result is possible only if the children vector holds a null entry.
            Object candidate = MutableTreeNodeEntity.this.children.get(index);
            if(candidate instanceof IceEntity) return (IceEntity)candidate;
            if(candidate == null) return null;
            throw new IllegalStateException("MutableTreeNodeEntity::getChildAt expected its child to support the IceEntity interface, but it did not." +
                    " Determine how a non-IceEntity found its way into this tree.");
        }

        public class IceEntityIterableWrapper implements Iterable<IceEntity> {
            @SuppressWarnings({ "rawtypes", "unchecked" })
            @Override
            public Iterator<IceEntity> iterator() {
                // Each call wraps a new iterator over the live children vector; the raw types
                // bridge its TreeNode elements to the IceEntity iterator type.
                return new ImmutableIteratorWrapper(MutableTreeNodeEntity.this.children.iterator());
            }
        }

    }

}
