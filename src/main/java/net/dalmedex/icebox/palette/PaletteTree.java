package net.dalmedex.icebox.palette;

import com.dalmedex.icebox.icecore.vfs.IceResourceManager;
import com.dalmedex.icebox.icereality.IceRealityManager;
import com.dalmedex.vfs.file.VirtualFile;
import com.dalmedex.vfs.util.VFSUtilities;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.DrawMode;
import net.dalmedex.icebox.palette.brokers.CatalogStampBroker;
import net.dalmedex.icebox.palette.brokers.ISFStampBroker;
import net.dalmedex.icebox.palette.brokers.ITEStampBroker;
import net.dalmedex.icebox.palette.brokers.stamps.CatalogStampImple;
import net.dalmedex.icebox.palette.exceptions.InvalidStampException;
import net.dalmedex.icebox.palette.observable.CategoryObservation;
import net.dalmedex.icebox.palette.observable.GenericObservable;
import net.dalmedex.icebox.palette.observable.HiddenStampObserver;
import net.dalmedex.icebox.palette.observable.PaletteObservation;
import net.dalmedex.icebox.palette.observable.StampObservation;
import net.dalmedex.icebox.palette.observable.StampReplaceObservation;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;

import org.apache.log4j.Logger;

/**
 *
 * This class holds and manages the tree of the palette.
 *
 */
public class PaletteTree extends GenericObservable<PaletteObservation> {

    private static Logger logger = Logger.getLogger(PaletteTree.class);

    private DefaultMutableTreeNode rootNode;

    private Catalog[] catalogs;
    private String catalogPath;

    // Locations of ite stamps
    private String iceIteRoot;
    private String userIteRoot;
    private List<String> itePaths;

    // Locations of isf stamps
    private String[] iceIsfRoots;
    private final String userIsfRoot;

    private List<VirtualFile> skeletonFiles;

    private int stampCount = 0;

    public PaletteTree( String rootNodeName,
                        Catalog[] catalogs,
                        String catalogPath,
                        String iceIteRoot,
                        String userIteRoot,
                        List<String> itePaths,
                        String[] iceIsfRoots,
                        String userIsfRoot,
                        List<VirtualFile> skeletonFiles) {
        // The root is a category with an empty ancestor path. createPath and getNode drop a
        // leading root name from the paths they are given.
        rootNode = new DefaultMutableTreeNode( new Category( new LinkedList<String>(), rootNodeName, false ) );
        this.catalogs = catalogs;
        this.catalogPath = catalogPath;

        this.iceIteRoot = iceIteRoot;
        this.userIteRoot = userIteRoot;
        this.itePaths = itePaths;

        this.iceIsfRoots = iceIsfRoots;
        this.userIsfRoot = userIsfRoot;

        this.skeletonFiles = skeletonFiles;
    }

    /**
     *
     * @return The root node of the product palette
     */
    public DefaultMutableTreeNode getRootNode() {
        return rootNode;
    }


    /**
     * Fill the tree w/ data.
     */
    public void buildStampTree() throws InvalidStampException, IOException {
        // The order matters. The skeleton runs first, so categories already carry their
        // visibility, lock and style settings when stamps are placed in them. Later sources meet
        // earlier stamps at the same path through handleExistingStamps. Cleanup runs after all
        // loading, so only categories still empty are removed, and the HTML is generated from the
        // final tree.
        buildSkeleton();
        buildCatalogStamps();
        buildITEStamps();
        buildISFStamps();
        cleanupTree();

        IceRealityManager icRMan = new IceRealityManager();
        icRMan.generateProductPaletteHTML( this );
    }

    /**
     * Removes leftover empty folder nodes in the tree.
     */
    private void cleanupTree(){
        // This is a breadth-first sweep. A leaf category whose ISF type is NONE is removed; leaf
        // stamps and empty style categories stay. Every user object must be a PaletteNode.
        Queue<DefaultMutableTreeNode> nodesToTest = new LinkedList<DefaultMutableTreeNode>();
        nodesToTest.add( rootNode );
        DefaultMutableTreeNode testNode;
        DefaultMutableTreeNode parentNode;
        while(!nodesToTest.isEmpty()){
            testNode =  nodesToTest.poll();
            Enumeration nodeEnumeration = testNode.children();
            while( nodeEnumeration.hasMoreElements() ){
                DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)nodeEnumeration.nextElement();
                nodesToTest.add( childNode );
            }
            if( testNode.isLeaf() ){
                PaletteNode userObject = (PaletteNode)testNode.getUserObject();
                if( userObject.isCategory() && ((Category)userObject).getISFType()== ProductPaletteUtilities.ISF_TYPE.NONE ){
                    parentNode = (DefaultMutableTreeNode)testNode.getParent();
                    if(parentNode!=null){
                        // The parent is queued again because this removal may leave it empty.
                        nodesToTest.add( parentNode );
                    }
                    removeCategoryNodeFromTree( testNode, true );
                }
            }
        }
    }


    /**
     * Resets the default draw mode of every category and reapplies the skeleton. The new and open
     * commands call it on the command queue while the palette reloads on the event thread, so it
     * holds this tree's lock, which the palette's reload takes too.
     */
    public synchronized void refreshSkeleton() throws IOException, InvalidStampException, IllegalStateException {
        // Draw modes are cleared first, so a category keeps one only if the reapplied skeleton
        // sets it again. Visibility and lock are not reset here.
        Enumeration bfEnum = rootNode.breadthFirstEnumeration();
        while( bfEnum.hasMoreElements() ){
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)bfEnum.nextElement();
            Object userObject = treeNode.getUserObject();
            if( userObject!=null && userObject instanceof Category ){
                Category cat = (Category)userObject;
                cat.setDefaultDrawMode( DrawMode.NONE );
            }
        }
        buildSkeleton();
        cleanupTree();
    }


    private void buildSkeleton() throws IOException, InvalidStampException, IllegalStateException {
        SkeletonBuilder builder = new SkeletonBuilder();
        builder.applySkeletonStructure( this, skeletonFiles );
    }

    //This gets all the stamps from catalogs and adds them to the tree.
    private void buildCatalogStamps() throws InvalidStampException, IOException {
        CatalogStampBroker cBroker = new CatalogStampBroker();
        // With no catalogs this step adds nothing. Each catalog is read from
        // catalogPath/<manufacturer name>.
        if (catalogs != null) {
            for ( Catalog catalog : catalogs)  {
                PaletteNode[] catalogStamps = cBroker.load( catalog, new File( catalogPath + "/" + catalog.getManufacturerName() ) );
                addToTree( catalogStamps );
            }
        }
    }


    /**
     * Build tree entries for ite stamps
     * @throws InvalidStampException
     * @throws IOException
     */
    private void buildITEStamps() throws InvalidStampException, IOException{
        ITEStampBroker iteBroker = new ITEStampBroker();

        if( itePaths!=null ){
            // For each relative path, ICE stamps load before user stamps, so a user stamp meets
            // the ICE one through handleExistingStamps.
            for( String path : itePaths ){
                if( iceIteRoot!=null ){
                    // The ICE folder comes from the resource manager; when that gives nothing, the
                    // path itself is used as a file.
                    File iceIteFolder = VFSUtilities.convertVirtualDirectoryToLegacy( IceResourceManager.getDirectory( path ) );
                    if (iceIteFolder == null){
                        iceIteFolder = new File( path );
                    }
                    if (iceIteFolder.exists() ) {
                        PaletteNode[] iceStamps = iteBroker.load( new File( iceIteRoot ), iceIteFolder, true, false );
                        addToTree( iceStamps );
                    }
                }
                if( userIteRoot!=null ){
                    File userIteFolder = new File( userIteRoot, path );
                    if ( userIteFolder.exists() ) {
                        PaletteNode[] userStamps = iteBroker.load( new File( userIteRoot ), userIteFolder, true, true );
                        addToTree( userStamps );
                    }
                }
            }
        }
    }


    private void buildISFStamps() throws InvalidStampException, IOException{
        ISFStampBroker isfBroker = new ISFStampBroker();
        PaletteNode[] iceStamps;
        // iceIsfRoots must not be null. Every ICE root loads before the user root.
        for( int i = 0; i < iceIsfRoots.length; ++i ){
            iceStamps = isfBroker.load( iceIsfRoots[i], true, false );
            addToTree( iceStamps);
        }
        if( userIsfRoot!=null ){
            PaletteNode[] userStamps = isfBroker.load( userIsfRoot, false, true );
            addToTree( userStamps);
        }
    }


    /**
     * Loads the array of palette nodes into the palette in the order that they are given
     * @param nodes - The array of nodes to load
     */
    public final void addToTree( PaletteNode[] nodes ){
        // One rejected node does not stop the rest. An IllegalStateException, from a permanent
        // duplicate stamp or a stamp blocking a category name, is logged. Other exceptions
        // propagate.
        for(int i = 0; i < nodes.length; ++i){
            try{
                addToTree( nodes[i] );
            }catch( IllegalStateException ise ){
                ProductPaletteUtilities.logTypicalLoadException( nodes[i].getName(),
                        "Duplicate palette tree entry. Path: " + ProductPaletteUtilities.getPathAsString( nodes[i].getPath() ) + " Name: " + nodes[i].getName(), ise );
            }
        }
    }


    /**
     * Adds the given node to the tree in the correct location, using the path that the node holds.
     * @param paletteNode the node to add to the tree.
     */
    public final void addToTree( PaletteNode paletteNode )  {
        // Only stamps are checked against an existing node at the same path. On a false result the
        // stamp is dropped and logged as a load exception, or only at debug level when the
        // suppress setting is on.
        boolean addNode = true;
        if( paletteNode.isStamp() ){
            addNode = handleExistingStamps( (Stamp) paletteNode );
        }
        if( addNode || !paletteNode.isStamp()){ // TODO: Clean up skipping of addNOde = false for non-stamp ... e.g. make this method return booleean?
            addToTreeDirectly( paletteNode );            
        }else if( !ProductPaletteUtilities.getProductPaletteSupressDuplicateCatalogPartWarning() ){
            ProductPaletteUtilities.logTypicalLoadException( paletteNode.getName(),
                    "Duplicate palette tree entry. Path: " + ProductPaletteUtilities.getPathAsString( paletteNode.getPath() ) + " Name: " + paletteNode.getName(), null );
        }else{
            logger.debug( "Duplicate palette tree entry. Path: " + ProductPaletteUtilities.getPathAsString( paletteNode.getPath() ) + " Name: " + paletteNode.getName() );
        }
    }


    /**
     * Adds node to tree. Normally addToTree should be used, but if you need something to show up in the
     * tree - i.e. Some other processing like stamp renaming has already been performed, this method
     * can be used.
     * @param paletteNode
     */
    public void addToTreeDirectly( PaletteNode paletteNode ){
        // createPath may create and announce categories even if the insert below fails.
        DefaultMutableTreeNode addPath = createPath( paletteNode.getPath() );
        DefaultMutableTreeNode node = new DefaultMutableTreeNode( paletteNode );
        setModified( true );
        try {
            addPath.insert( node, getInsertLocation(addPath, paletteNode) );
            if( paletteNode.isStamp() ){
                // stampCount counts only stamps inserted here.
                stampCount++;
            }
            notifyObservers( paletteNode.getPaletteObservation( PaletteObservation.Crud.created ) );
        }catch (IllegalArgumentException e) {
            notifyObservers( paletteNode.getPaletteObservation( PaletteObservation.Crud.error ) );
            throw e;
        } catch ( IllegalStateException ise ){
            notifyObservers( paletteNode.getPaletteObservation( PaletteObservation.Crud.error ) );
            throw ise;
        }
    }


    /**
     * Determines the location (node index) within its category.
     * Stamps go before the first category node; ISF and ITE stamps also go before the
     * first stamp whose name is not smaller than theirs. Categories go before the last child.
     * @param addPath
     * @param paletteNode
     * @return the insert index
     */
    private final int getInsertLocation(DefaultMutableTreeNode addPath, PaletteNode paletteNode) {
        // Example: with children [stamp B, stamp D, category X], an ISF stamp C gets index 1 and a
        // catalog stamp C gets 2. Names compare with String.compareTo, so case matters. Nodes that
        // are neither stamp nor category are stepped over.
        int pos = 0;
        boolean fitsBefore, catTreeNode;
        if (paletteNode.isStamp() ) {            
            fitsBefore = (!((Stamp)paletteNode).isISF() && !((Stamp)paletteNode).isITE()); // Neither ISF nor ITE: placed after the existing stamps
            Enumeration subnodes = addPath.children();
            while (subnodes.hasMoreElements()){
                DefaultMutableTreeNode someChildNode = (DefaultMutableTreeNode)subnodes.nextElement();
                PaletteNode nextItemInTree = (PaletteNode) someChildNode.getUserObject();
                catTreeNode = nextItemInTree.isStamp();
                if (catTreeNode) {
                    if (!fitsBefore && 0 >= ((Stamp)paletteNode).getName().compareTo(((Stamp)nextItemInTree).getName()) ){
                        return pos; // Insert before the first stamp that sorts at or after this one
                    }
                } else if (nextItemInTree.isCategory()){
                    return pos; // Put it before category nodes
                }
                pos++;
            }
        } else if (paletteNode.isCategory()) {
            pos = Math.max( 0, addPath.getChildCount()-1 ); // Insert before the last child
        }
        return pos;
    }


    /**
     * Decides whether paletteStamp may be added. An existing category or catalog stamp at that
     * path wins, and false is returned. An existing stamp with a session solution is removed with
     * disk deletion and the check repeats. Otherwise, if the new stamp has a session solution, the
     * old one is only taken out of the tree and handed to a HiddenStampObserver. Otherwise a
     * deletable old stamp is removed from disk, and a permanent one makes the add fail.
     */
    private boolean handleExistingStamps( Stamp paletteStamp ){
        boolean status = true;
        DefaultMutableTreeNode localNode = getNode( paletteStamp.getPathForHandleExistingStamps( this ) );
        if( localNode!=null ){
            PaletteNode localNodeObject = (PaletteNode)localNode.getUserObject();
            if( !localNodeObject.isStamp() || localNodeObject instanceof CatalogStampImple ){
                status = false;
            }else{
                Stamp existingStamp = (Stamp)localNodeObject;
                boolean oldHasITEInfo = existingStamp.containsSessionSolution();
                boolean newHasITEInfo = paletteStamp.containsSessionSolution();
                setModified( true );
                if( oldHasITEInfo ){
                    removeFromTree( localNode, true );
                    status = handleExistingStamps( paletteStamp );
                }else if( newHasITEInfo ){
                    // Hide the existing stamp and keep it watched by an observer
                    removeFromTree( localNode, false );
                    HiddenStampObserver hso = new HiddenStampObserver( this, (Stamp)localNode.getUserObject(), paletteStamp );
                    addObserver( StampObservation.class, hso );
                }else{
                    if( !existingStamp.isDeleteable() ){
                        throw new IllegalStateException("Failed to add stamp (" + paletteStamp.getName() + ") to tree. Perminant undeletable stamp already exists with the same name.");
                    }else{
                        removeFromTree( localNode, true );
                    }
                }
            }
        }
        return status;
    }


    /**
     * Adds the given category to the tree in the correct location, using the path.
     * @param category - The category to add
     * @param treeNode
     */
    public final void addToTree(Category category, DefaultMutableTreeNode treeNode ) {
        // The category is appended as the last child of treeNode. Unlike the stamp overload, this
        // creates no path and makes no order or duplicate check.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode( category );
        setModified( true );
        try{
            treeNode.add( node );
            notifyObservers( new CategoryObservation( null, category, PaletteObservation.Crud.created ) );
        }catch (IllegalArgumentException e) {
            notifyObservers( new CategoryObservation( null, category, PaletteObservation.Crud.error ) );
            throw e;
        } catch ( IllegalStateException ise ){
            notifyObservers( new CategoryObservation( null, category, PaletteObservation.Crud.error ) );
            throw ise;
        }
    }

    /**
     * Removes the node at the end of the given path.
     * @param deletePath
     * @return
     */
    public final boolean removeFromTree(Queue<String> deletePath, boolean deleteOnHardDisk){
        return removeFromTree( deletePath, rootNode, deleteOnHardDisk );
    }


    /**
     * Removes the given node.
     * @param treeNode
     * @return
     */
    public final boolean removeFromTree(DefaultMutableTreeNode treeNode, boolean deleteOnHardDisk){
        // An empty path makes getNode return treeNode itself.
        return removeFromTree( new LinkedList<String>(), treeNode, deleteOnHardDisk );
    }


    /**
     * Removes the stamp node at the end of the given path, starting from the given node.
     * @param deletePath
     * @param treeNode
     * @param deleteOnHardDisk
     * @return the result of deleting the stamp from the hard disk, or false if it was not deleted
     */
    public final boolean removeFromTree(Queue<String> deletePath, DefaultMutableTreeNode treeNode, boolean deleteOnHardDisk) {
        boolean status = false;
        // getNode consumes deletePath.
        DefaultMutableTreeNode deleteItem = getNode( treeNode, deletePath );
        if (deleteItem != null) {
            // The parent is taken before removal because removeFromParent clears it.
            TreeNode parentNode = deleteItem.getParent();
            // Only stamp nodes may be removed this way, since the user object is cast to Stamp.
            Stamp stampObject = (Stamp)deleteItem.getUserObject();
            // A non-deletable stamp throws here, before the tree is changed.
            if (deleteOnHardDisk) {
                if (stampObject.isDeleteable()) {
                    status = stampObject.delete();
                } else {
                    throw new IllegalArgumentException("Could not delete the Stamp[" + stampObject.getName() + "] from the hard drive because it is not a deletable stamp.");
                }
            }
            deleteItem.removeFromParent();
            setModified( true );
            stampCount--;
            notifyObservers( stampObject.getPaletteObservation( PaletteObservation.Crud.deleted ) );
            // Removing the last stamp may leave empty categories above it.
            cleanUpEmptyFolders( parentNode );
        } else {
            throw new IllegalArgumentException("Delete path for palette tree does not exist - could not find path " + deletePath);
        }
        return status;
    }


    /**
     * Updates the palette node at the end of the given path.
     * @param updatePath
     * @param newPaletteNode
     */
    public final boolean updateToTree(Queue<String> updatePath, Stamp newPaletteNode) {
        return updateToTree( updatePath, newPaletteNode, rootNode );
    }


    /**
     *
     * @param updatePath
     * @param newPaletteNode
     * @param startNode
     * @return - true once the stamp has been replaced.
     */
    public final boolean updateToTree( Queue<String> updatePath, Stamp newPaletteNode, DefaultMutableTreeNode startNode ) {
        boolean replaced = false;
        // The name is captured before getNode consumes updatePath, so error messages still show
        // the full path.
        String name = updatePath.toString();
        DefaultMutableTreeNode updateItem = getNode( startNode, updatePath );
        if (updateItem != null) {
            PaletteNode toBeReplaced = (PaletteNode)updateItem.getUserObject();
            if( toBeReplaced.isStamp() ){
                Stamp toBeReplacedStamp = (Stamp)toBeReplaced;
                // The stamp is swapped inside the same tree node. Its position stays even if the
                // new name differs, and stampCount is unchanged.
                updateItem.setUserObject( newPaletteNode );
                replaced = true;
                setModified( true );
                notifyObservers( new StampReplaceObservation( toBeReplacedStamp, newPaletteNode ) );
            } else {
                throw new IllegalArgumentException("Update path for palette tree does not point to a Stamp [" + name + "]");
            }
        } else {
            throw new IllegalArgumentException("Update path for palette tree does not exist[" + name + "]");
        }
        return replaced;
    }


    /**
     * Walks upward while the node is a leaf. Empty categories of ISF type NONE are removed. An
     * empty style category stays, and its parent, no longer a leaf, ends the walk. The node must
     * hold a Category.
     */
    private void cleanUpEmptyFolders( TreeNode node ){
        TreeNode parent;
        if( node!=null && node.isLeaf() ){
            parent = node.getParent();
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)node;
            Category category = (Category)treeNode.getUserObject();
            if( category.getISFType() == ProductPaletteUtilities.ISF_TYPE.NONE ){
                treeNode.removeFromParent();
                setModified( true );
                notifyObservers( new CategoryObservation( (DefaultMutableTreeNode)parent, (Category)treeNode.getUserObject(), PaletteObservation.Crud.deleted ) );
            }
            cleanUpEmptyFolders( parent );
        }

    }


    /**
     *
     * @param node  removing node
     * @param deleteOnHardDisk delete stamps/images on disk?
     * @return the result of deleting the stamp children
     */
    public final boolean removeCategoryNodeFromTree( DefaultMutableTreeNode node, boolean deleteOnHardDisk ){
        Category category;
        boolean status = false;
        // A null node returns false, and without disk deletion this always throws. A node holding
        // a non-category returns false and stays in the tree.
        if( node!=null ){
            PaletteNode rawCategory = (PaletteNode)node.getUserObject();
            if( !deleteOnHardDisk ){
                throw new IllegalArgumentException("Category node to delete does not exist for palette tree");
            }else{
                // Delete from hard disk
                category = rawCategory.isCategory() ? (Category)rawCategory : null;
                if (category != null){
                    // A non-deletable category throws before anything is removed.
                    if (category.isDeleteable( node )) {
                        status = category.deleteStampChildren( node );
                    } else {
                        throw new IllegalArgumentException("Could not delete the Category[" + category.getName() + "] from the hard drive because it is not a deletable category.");
                    }
                    TreeNode parentNode = node.getParent();
                    node.removeFromParent();
                    setModified( true );
                    notifyObservers( new CategoryObservation( (DefaultMutableTreeNode)parentNode, (Category)rawCategory , PaletteObservation.Crud.deleted ) );
                    cleanUpEmptyFolders( parentNode );
                }

            }

        }
        return status;
    }


    /**
     * Finds the node at the given path from the root; a leading palette root name is skipped.
     * @param nodeName
     * @return the node, or null if the path does not exist
     */
    public DefaultMutableTreeNode getNode( Queue<String> nodeName ){
        // The queue is copied because the other overload consumes the one it is given.
        Queue<String> newNodeName = new LinkedList<String>( nodeName );
        if(newNodeName.peek().equals( ProductPaletteUtilities.getProductPaletteRoot() )){
            newNodeName.poll();
        }
        return getNode(rootNode, newNodeName);
    }

    /**
     * Finds the node at the given path below the given node. The path is consumed.
     * @param fromNode
     * @param nodeName
     * @return the node, or null if the path does not exist
     */
    public DefaultMutableTreeNode getNode(DefaultMutableTreeNode fromNode, Queue<String> nodeName) {
        // Descends into the first child whose name equals the head of the path, and never tries a
        // later sibling with the same name. An empty path returns fromNode.
        String headNodeName;
        DefaultMutableTreeNode subnode;
        PaletteNode subNodeObject;
        Enumeration subnodes = fromNode.children();
        while (subnodes.hasMoreElements()) {
            subnode = (DefaultMutableTreeNode)subnodes.nextElement();
            subNodeObject = (PaletteNode)subnode.getUserObject();
            headNodeName = nodeName.peek();
            if (subNodeObject.getName().equals(headNodeName)) {
                nodeName.poll();
                if (nodeName.isEmpty()) {
                    return subnode;
                } else {
                    return getNode(subnode, nodeName);
                }
            }
        }
        if( nodeName.isEmpty() ){
            return fromNode;
        }else{
            return null;
        }
    }

   /**
    * Walks the given category path from the root, creating missing categories.
    * @param pathNameUnclimbedTree
    * @return the node at the end of the path
    */
    protected final DefaultMutableTreeNode createPath( Queue<String> pathNameUnclimbedTree ) {
        LinkedList<String> pathNameStored;
        DefaultMutableTreeNode pathName;
        DefaultMutableTreeNode pathName2;
        boolean done, found;
        PaletteNode pathNameObj;
        // This is the text between the first and last '/' of catalogPath, e.g. data/catalogs/flat
        // gives catalogs. With fewer than two '/' the substring call throws.
        String flatFileCatalogSubDirectories = catalogPath.substring( catalogPath.indexOf("/") + 1, catalogPath.lastIndexOf("/"));

        // The queue must not be empty and loses a leading root name here. The rest is walked,
        // reusing existing categories.
        if (pathNameUnclimbedTree.peek().equals(rootNode.getUserObject().toString())) {
            pathNameUnclimbedTree.poll();
        }

        int popLimit = 0;
        pathName = rootNode;

        for ( String subName : pathNameUnclimbedTree ) {
            popLimit++;
            done = false;
            Enumeration subnodes = pathName.children();
            while (subnodes.hasMoreElements()) {
                pathName2 = (DefaultMutableTreeNode)subnodes.nextElement();
                pathNameObj = (PaletteNode)pathName2.getUserObject();
                if (pathNameObj.getName().equals(subName)) {
                    // A stamp with the needed name blocks the path, and the IllegalStateException
                    // goes to the caller.
                    if (pathNameObj.isStamp()) {
                        throw new IllegalStateException("Cannot add Category[" + subName + "] in " + pathNameObj.getFullPath() + " because Stamp[" + subName + "] already exists there");
                    }
                    pathName = pathName2;
                    done = true;
                    break;
                }
            }
            if (!done) {
                pathNameStored = new LinkedList<String>();
                pathNameStored.addAll(pathNameUnclimbedTree);
                // Keeps the names before subName and prepends the root's string, e.g. path [A, B,
                // C] creating B (popLimit 2) gives [root, A].
                for (int i = pathNameUnclimbedTree.size() ; i >= popLimit;i--){
                    pathNameStored.removeLast();
                }
                pathNameStored.push(rootNode.getUserObject().toString());
                Category category = new Category(pathNameStored, subName, false);
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(category);
                // Under the node named like the catalog subdirectory, new categories go in sorted
                // order; elsewhere they are appended.
                if (pathName.getUserObject().toString().equals(flatFileCatalogSubDirectories)) {
                    addNodeInSortedOrder(pathName, node);
                } else {
                    pathName.add(node);
                }
                setModified( true );
                notifyObservers( new CategoryObservation( null, category, PaletteObservation.Crud.created ) );
                pathName = node;
            }

        }
        return pathName;
    }


    private void addNodeInSortedOrder(DefaultMutableTreeNode parentNode, DefaultMutableTreeNode newChild){
        int numChildren = parentNode.getChildCount();
        if (numChildren == 0){
            parentNode.add(newChild);
            return;
        }
        boolean accounted = false;
        DefaultMutableTreeNode subnode = null;
        for (int i = 0; i < numChildren; i++){
            subnode = (DefaultMutableTreeNode)parentNode.getChildAt(i);
            // The new child goes before the first child whose string sorts after it, so equal
            // names end up after existing ones, e.g. [A, C] plus B gives [A, B, C].
            if (subnode.toString().compareTo(newChild.toString()) > 0) {
                parentNode.insert(newChild, i);
                accounted = true;
                break;
            }
        }
        if (!accounted) {
            parentNode.add(newChild); // put at end
        }
    }


    @Override
    public synchronized void setModified( boolean b ) {
        this.modified = b;
    }


    /**
     * Returns the number of stamps inserted by addToTreeDirectly minus those removed by
     * removeFromTree. It is not recounted from the tree.
     */
    public int size() {
        return stampCount;
    }
}
