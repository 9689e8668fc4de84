/*
 * Groups non-visible catalog items under a solution and can move its children into an existing
 * container of the same class. The static getContainerForEntity wraps a non-visible entity in a
 * new catalog item inside a new container and hides that entity. The id and description fields
 * here are read and written only by this class's own accessors.
 */
package net.lanmerex.icelib.custom;

import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MergableContainer;
import net.lanmerex.icelib.main.Solution;

public class NonVisibleCatalogItemContainer extends EntityObject implements NonVisibleItemContainer {

    private String id;
    private String description;

    public NonVisibleCatalogItemContainer(String id) {

        this(id, "Non-Visible Catalog Item Container");

    }

    public NonVisibleCatalogItemContainer(String id, String description) {

        super(id, description);


    }

    public NonVisibleCatalogItemContainer buildClone(NonVisibleCatalogItemContainer in) {

        super.buildClone(in);

        return in;

    }

    public Object clone() {


        return buildClone(new NonVisibleCatalogItemContainer(getId(), getDescription()));


    }

    public String getDescription() {

        return description;

    }

    public String getId() {

        return id;

    }

    public void setDescription(String in) {

        description = in;

    }

    public void setId(String id) {

        this.id = id;

    }

    /**
     * Finds the first NonVisibleCatalogItemContainer child of the solution and casts it to
     * MergableContainer.
     */
    public MergableContainer locateExistingMergableContainer(Solution theSolution) {

        return (MergableContainer) theSolution.getFirstChildByClass(NonVisibleCatalogItemContainer.class, false);

    }

    public void mergeToExisting(MergableContainer existingContainer) {

        // Does nothing unless the target is a NonVisibleCatalogItemContainer.
        if(existingContainer != null && existingContainer instanceof NonVisibleCatalogItemContainer) {

            NonVisibleCatalogItemContainer currentContainer = (NonVisibleCatalogItemContainer) existingContainer;

         
            // Children are copied into a snapshot first, so the loop does not depend on any change
            // addToTree makes to this container's children as they move.
            Vector<EntityObject> childSnapshot = new Vector<EntityObject>();


            Iterator childIterator = getChildren();


            while(childIterator.hasNext()) {

                childSnapshot.add((EntityObject) childIterator.next());

            }




            for(EntityObject child : childSnapshot) {

                currentContainer.addToTree(child, -1);

            }

        }

    }

    protected boolean buildDownTreeBeforeAdd() {

        return true;

    }

    /**
     * The new item gets an empty id and the NonVisibleCatalogItemType type; the entity goes under
     * the item and the item under the container, and only then is the entity hidden. The container
     * is returned without being attached to any solution.
     */
    public static NonVisibleCatalogItemContainer getContainerForEntity(NonVisibleEntity entityParam) {

        NonVisibleCatalogItemContainer container = new NonVisibleCatalogItemContainer("CatalogItemContainer", "Non-Visible Catalog Item Container");

        NonVisibleCatalogItem currentItem = new NonVisibleCatalogItem("", Solution.typeObjectByName("NonVisibleCatalogItemType"));

        currentItem.addToTree((EntityObject) entityParam);

        container.addToTree(currentItem);

        entityParam.setVisible(false);

        return container;
    }

}
