package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DEntityProxyNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightEntityProxySelectionNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightSelectionNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.icelib.warnings.WarningReason0159;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.CadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.listener.BlockRefCadListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.CadSelectionListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.CopyListener;
import net.dalmedex.industry.furniture.KeyAlikeGroup;
import net.dalmedex.industry.furniture.KeyAlikeManager;
import net.dalmedex.xith.TransformGroup;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Switch;

public class EntityProxy extends TransformableEntity{

	/**
	 * getProxyParent prefers this over the ancestor lookup; it is set by the copy constructor,
	 * clone, addToCutSolution and setOriginalCopy, and cleared by solve once an ancestor parent
	 * exists or joinProxyParent succeeds.
	 */
	private EntityProxyParent originalCopy; //when we do not have a proxy parent, we will temporarily have one here.
	/**
	 * Built on the first draw2D and reused afterwards; destroy2DAsset drops it so the next draw2D
	 * builds a new one.
	 */
	private Ice2DEntityProxyNode paintableNode;
	private IceCadCompositeBlock iceBlockNode;
	private IceCadBlockRefNode iceBlockRef;
	protected ICadBlockNode blockNode;
	private Ice2DLightEntityProxySelectionNode selectionBox;
	/**
	 * Maps each group to how many times addKeyAlike was called for it; removeLocks calls
	 * removeLock that many times per group and then empties the map.
	 */
	private Map<KeyAlikeGroup, Integer> keyAliked = new HashMap<KeyAlikeGroup, Integer>();
	/**
	 * Parent base point seen on the previous calculateLocalSpace, used to work out how far the
	 * parent moved since then.
	 */
	private Point3fWithUndo lastProxyParentBP;
	private String hashCodeAndTimeStampOfEntity;
	/**
	 * Cached by handleKeyAlike; cutFromTree, handlePreDelete and preCutCommand use it to
	 * unregister this proxy.
	 */
	private KeyAlikeManager keyManager = null;

	public EntityProxy()
	{
		this("", Solution.typeObjectByName("EntityProxyType"), Solution.optionObjectByName("EntityProxy"));
	}

	public EntityProxy(String name, TypeObject type, OptionObject option)
	{
		super(name,type,option);
	}

	/**
	 * Starts detached with a pending parent, so a solve while modified tries joinProxyParent.
	 */
	public EntityProxy(EntityProxyParent orig)
	{
		this("", Solution.typeObjectByName("EntityProxyType"), Solution.optionObjectByName("EntityProxy"));
		originalCopy = orig;
	}

	/**
	 * Copies the selected flag in addition to whatever the superclass clone copies.
	 */
	public EntityProxy buildClone(EntityProxy newObj)
	{
		super.buildClone(newObj);
		newObj.selected = this.selected;
		return newObj;
	}
	public EntityProxy buildClone2(EntityProxy newObj)
	{
		super.buildClone2(newObj);
		return newObj;
	}

	/**
	 * The copy gets the current parent as its pending originalCopy, so it has no ancestor parent
	 * yet and tries to rejoin that parent on its own solve.
	 */
	public Object clone() {
		return buildClone(new EntityProxy(getProxyParent()));
	}


	public EntityObject buildFrameClone(EntityProxy newObj, EntityObject parent)
	{
		super.buildFrameClone(newObj,parent);
		return newObj;
	}

	/**
	 * Parent reconciliation runs only while modified, and it runs before super.solve so the
	 * superclass work sees the settled parent.
	 */
	public void solve()
	{
		if (isModified())
		{
			// An ancestor parent takes priority and any pending originalCopy is discarded.
			if ((EntityProxyParent)getParent(new EntityProxyParentFilter()) != null)
			{
				originalCopy = null;
			}
			else if (originalCopy != null)
			{
				joinProxyParent();
			}
		}

		super.solve();

		// A proxy still waiting to rejoin its parent is not registered with the key-alike manager.
		if (originalCopy == null)
			handleKeyAlike();

	}

	//This should also try to make this proxy attach to the same solution as the old orig
	//Check if they're in the same solution, then transfer in local space.
	private void joinProxyParent()
	{
		// Only joins when the pending parent's solution equals this one; otherwise originalCopy is
		// kept and the next modified solve tries again.
		Solution s = originalCopy.getSolution();
		Solution thisSolution = getSolution(); //this could be wrong when undoing
		if (s != null && s.equals(thisSolution))
		{
			originalCopy.addToTree(this);
			// The world-space base point is converted into the parent's local space and stored as
			// the base point.
			setBasePoint(originalCopy.convertPointToLocal(getBasePointWorldSpace()));
			setModified(true);
			originalCopy.setModified(true);
			originalCopy = null;
		}
	}
	public void addToCutSolution(Vector netList, Vector drawings, Solution newSolution, boolean backup)
	{
		//Remember the proxy parent so the proxy can rejoin it later.
		originalCopy = getProxyParent();
		super.addToCutSolution(netList, drawings, newSolution, backup);
	}
	/**
	 * Returns the pending originalCopy if set, else the nearest ancestor matching
	 * EntityProxyParentFilter, else null.
	 */
	public EntityProxyParent getProxyParent()
	{
		return (originalCopy != null) ? originalCopy : ((EntityProxyParent)getParent(new EntityProxyParentFilter()));
	}
	/**
	 * With a parent in the main solution, the base point is shifted by (last parent point −
	 * current parent point). Example: last (100,0,0), current (150,0,0), base (10,10,0) gives pt
	 * (−50,0,0) and base (−40,10,0).
	 */
	public void calculateLocalSpace()
	{
		EntityProxyParent par = getProxyParent();
		if (par != null && getSolution().isMainSolution())
		{
			Point3f proxyBP = par.getBasePoint3f();
			// An infinite parent point is ignored entirely, leaving lastProxyParentBP unchanged.
			if (!MathUtilities.isInfinitePoint(proxyBP))
			{
				if (lastProxyParentBP != null) //Means had a change position before.
				{
					// The shift happens only when this proxy's x and y sizes match the parent's
					// within 0.01 and it is not selected; the stored parent point is updated
					// either way.
					float xdif = par.getXDimension() - getXDimension();
					float ydif = par.getYDimension() - getYDimension();
					if (MathUtilities.isSameFloat (xdif, 0 , .01f) && MathUtilities.isSameFloat(ydif, 0, .01f)) //Need this so we don't do it when we shouldn't
						if (!isSelected()) //Need this so that it doesn't get moved out of drag n drop
						{
							Point3f pt = new Point3f(lastProxyParentBP.getCopyPoint());
							MathUtilities.point3fSubtract(pt, proxyBP);
							setBasePoint(MathUtilities.point3fAdd(pt, getBasePoint3f()));
						}
					lastProxyParentBP.set(proxyBP.x, proxyBP.y, proxyBP.z);
				}
				else
					lastProxyParentBP = new Point3fWithUndo(proxyBP);
			}
		}
		else
			super.calculateLocalSpace(); //Otherwise, assume that this thing was put where it is wanted to be.
	}
	/**
	 * Uses the ancestor parent only, not a pending originalCopy, so a detached proxy keeps the
	 * superclass dimensions; when attached, z is forced to 1.
	 */
	protected void calculateDimensions()
	{
		super.calculateDimensions();
		EntityProxyParent onto = getParent(new EntityProxyParentFilter());
		if (onto != null)
		{
			setXDimension(onto.getXDimension());
			setYDimension(onto.getYDimension());
			setZDimension(1);
		}
	}
	/**
	 * In a snappable solution nothing is drawn and the dirty flag is not cleared.
	 */
	public void draw2D(int modifyCount, Ice2DContainer container, SolutionSetting setting)
	{

		if (isDirty(modifyCount))
		{
			if (!getSolution().isSnappableSolution())
			{
				EntityProxyParent onto = getProxyParent();
				if (onto != null)
				{
					Matrix4f thisMatrix = getEntWorldSpaceMatrix();
					// On reuse, the matrix, children and source entity are reset so the parent
					// redraws into an empty node.
					if (paintableNode == null)
					{
						paintableNode = new Ice2DEntityProxyNode(getLayerName(), this, onto, thisMatrix);
						paintableNode.setSelectable(false);
					}
					else
					{
						paintableNode.setMatrix(thisMatrix);
						paintableNode.clearChildNodes();
						paintableNode.setOriginalEntity(onto);
					}
					if (!container.containsNode(paintableNode))
						container.add(paintableNode);
					onto.draw2DForProxyEntity(Integer.MAX_VALUE, paintableNode, setting);
					paintableNode.refreshLayerPositions();
				}


				//Need to draw selection box

				drawMySelectionBox(modifyCount, container, setting);
				drawWarning(container);

				setNotDirty(modifyCount);
			}
		}
	}
	public String getDefaultLayerName()
	{
		return "Referenced Copies";
	}
	public Ice2DLightSelectionNode getSelectionBox()
	{
		return selectionBox;
	}
	/**
	 * Builds the selection rectangle at the origin, sized by the parent's x and y when a parent
	 * exists, else by this proxy's own dimensions.
	 */
	protected void drawMySelectionBox(int theCount, Ice2DContainer ice2dContainer, SolutionSetting theSolSetting)
	{
		Point3f centerPoint;
		if(getGeometricCenterPointLocal()!=null)
		{
			centerPoint = new Point3f();
		}
		else
		{
			centerPoint = new Point3f();
		}

		float dx = getXDimension();
		float dy = getYDimension();
		EntityProxyParent onto = getProxyParent();
		if (onto != null)
		{
			dx = onto.getXDimension();
			dy = onto.getYDimension();
		}

		Rectangle2D.Float thisRect;
		thisRect = new Rectangle2D.Float(0,0, dx, dy);
		// The box is created once as red and selectable; later calls only replace its shape.
		if (selectionBox == null)
		{
			selectionBox = new Ice2DLightEntityProxySelectionNode(getLayerName(), this, thisRect);
			selectionBox.setSelectable(true);
			selectionBox.setColor(Color.RED);
		}
		else
		{
			selectionBox.setShape(thisRect);
		}

		// Pseudo transforms are reset on every redraw so a move or rotate preview starts from the
		// drawn position.
		selectionBox.resetPseudoMatrices();

		if(!ice2dContainer.containsNode(selectionBox))
			ice2dContainer.add(selectionBox);
	}

	/**
	 * The matrix-based pseudo transforms do nothing here; only the vector-based ones move the
	 * selection box.
	 */
	@Override
	public void setPseudoTranslateMatrixOn2DNodes(Matrix4f translationMatrix) {
	}
	@Override
	public void setPseudoTranslateVectorOn2DNodes(Vector3f cursorPointMove)
	{
		// Expects draw2D to have created selectionBox before a preview move starts.
		selectionBox.pseudoTranslate(cursorPointMove);
	}
	@Override
	public void setPseudoRotateMatrixOn2DNodes(Matrix4f rotationMatrix) {}
	@Override
	public void setPseudoRotateVectorOn2DNodes(Vector3f rotationAngles)
	{
		selectionBox.pseudoRotate(rotationAngles);

	}
	public Ice2DNode getIce2DNode() {return paintableNode;}
	/**
	 * Detaches both 2D nodes but keeps the references, so a later draw2D can add them back;
	 * destroy2DAsset is what drops them.
	 */
	public void cutFromTree2D()
	{
		super.cutFromTree2D();
		if(paintableNode!=null)
			paintableNode.removeFromParent();
		if(selectionBox!=null)
			selectionBox.removeFromParent();
	}
	public void cutFromTree()
	{
		// Unregistered before the superclass cut runs.
		if (keyManager != null) //Just gotta make sure it's never in there.
			keyManager.removeProxy(this);

		super.cutFromTree();
	}
	public void destroy2DAsset()
	{
		super.destroy2DAsset();
		paintableNode = null;
		selectionBox = null;
	}

	/**
	 * A dirty proxy with a parent has its whole 3D branch rebuilt, so destroy3D runs first to drop
	 * the previous one.
	 */
	public void draw3D(Group myBranch, int modifyCount)
	{
		EntityProxyParent onto = getProxyParent();
		if(isDirty(modifyCount) && onto != null)
		{
			destroy3D();

			entityMainTG = new TransformGroup();

			entityMainT = new Transform3D();

			Point3f locationInSol3d = getBasePointWorldSpace();
			float thisAngle = getRotationWorldSpace();

			entityMainT.rotY(thisAngle);
			// Maps solution axes to 3D axes as (x, z, −y); a base point (10,20,5) becomes the
			// translation (10,5,−20), with the rotation applied about the Y axis.
			entityMainT.setTranslation(new Vector3f(locationInSol3d.x, locationInSol3d.z, -locationInSol3d.y));
			entityDebugT = new Transform3D(entityMainT);
			entityMainTG.setTransform(entityMainT);

			iceBranch = new IceBranchGroup(this);
			layer3DSwitch = new Switch();

			// The parent fills the switch with its level-of-detail children; child 0 is shown
			// until applyLODs picks another.
			onto.draw3DForProxyEntity(layer3DSwitch, modifyCount);

			layer3DSwitch.setWhichChild(0);
			entityMainTG.addChild(layer3DSwitch);

			iceBranch.addChild(entityMainTG);

			myBranch.addChild(iceBranch);

			setNotDirty(modifyCount);
		}
	}

	public void drawCad(ICadTreeNode ctn, int modifyCount) {

		EntityProxyParent onto = getProxyParent();
		if(isDirty(modifyCount) && onto != null)
		{
			// The dirty flag is cleared before drawing here, unlike in draw3D.
			setNotDirty(modifyCount);

			// Both the block and its reference go on the layer at index 2 of the root's layer
			// list.
			ICadLayerTreeNode currentLayerNode = ((ICadRootNode) ctn).getLayers().get(2);

			if (blockNode == null) {
				blockNode = new ICadBlockNode(this);
				currentLayerNode.addChild(blockNode);
				blockNode.setScheduledAction(0);
			}
			// A reference is created with action code 0 at the local base point, or moved and
			// marked with action code 2 on later draws; rotation is reapplied each time.
			if (blockRefNode == null)
			{
				blockRefNode = new ICadBlockRefNode(this, blockNode.getBlockName(), blockNode.getBlockName(), getBasePoint3f(), 0, 1, 1, 1);
				blockNode.addChild(blockRefNode);
				blockRefNode.setScheduledAction(0);
			}
			else
			{
				blockRefNode.setInsertionPoint(getBasePoint3f());
				blockRefNode.setScheduledAction(2);
			}
			blockRefNode.setRotation(getRotation());
			blockRefNode.setUpdateBRef(true);

			onto.drawCadForProxyEntity(this, blockNode, Integer.MAX_VALUE, getSolution().getSolutionSetting());
		}
	}

	/**
	 * The composite block is reused and emptied on redraws; the reference is created once with
	 * command, selection and copy listeners bound to the app, then only repositioned using
	 * world-space values.
	 */
	public void drawIceCadDotNet(int dirtyCount, IceCadNodeContainer container, IceCadIceApp app) {

		EntityProxyParent onto = getProxyParent();
		if(isDirty(dirtyCount) && onto != null)
		{
			setNotDirty(dirtyCount);


			if (iceBlockNode == null)
				iceBlockNode = new IceCadCompositeBlock(container);
			else
				iceBlockNode.clearBlock();

			Point3f pos = getBasePointWorldSpace();
			float rotation = getRotationWorldSpace();
			if (iceBlockRef == null)
			{
				iceBlockRef = new IceCadBlockRefNode(container, CadLayer.LAYER_2.getLayer(), iceBlockNode, pos, rotation, 1.0f, 1.0f, 1.0f);
				iceBlockRef.setCadListener(new BlockRefCadListener(app.getCommandWrapperContainer(), this, iceBlockRef));
				iceBlockRef.setSelectListener(new CadSelectionListener(app.getSelectionContainer(), this, iceBlockRef));
				iceBlockRef.setCopyListener(new CopyListener(iceBlockRef, this, app));
			}
			else
			{
				iceBlockRef.setPosition(pos);
				iceBlockRef.setRotation(rotation);
			}

			onto.drawCADForProxyEntity(container, iceBlockNode);
		}

	}

	/**
	 * Marks the tree nodes with action code 1 and drops them so drawCad recreates them;
	 * iceBlockRef is only erased here and is released later in finalDestroyCad.
	 */
	public void destroyCad() {

		if (blockNode != null)
		{
			blockNode.setScheduledAction(1);
			blockNode = null;
		}

		if (blockRefNode != null)
		{
			blockRefNode.setScheduledAction(1);
			blockRefNode = null;
		}

		if (iceBlockRef != null)
			iceBlockRef.erase();

		super.destroyCad();
	}

	/**
	 * Destroys and releases both .NET CAD objects, so the next drawIceCadDotNet builds fresh ones.
	 */
	public void finalDestroyCad() {
		if (iceBlockNode != null)
		{
			iceBlockNode.destroy();
			iceBlockNode = null;
		}
		if (iceBlockRef != null)
		{
			iceBlockRef.destroy();
			iceBlockRef = null;
		}
		super.finalDestroyCad();
	}

	public void printDebugInfo()
	{
		super.printDebugInfo();
		System.out.println("\tProxy Parent: " + getProxyParent());
	}


	public boolean isValid()
	{
		//In the main solution, the proxy parent must exist and be in the same solution.
		Solution s = getSolution();
		if (s != null)
		{
			if (s.isMainSolution())
			{
				EntityProxyParent ep = getProxyParent();
				// Solutions are compared by reference; a missing parent makes the proxy invalid.
				return (ep != null && ep.getSolution() == getSolution());
			}
			else //If we're not in the main solution, who cares?
				return true;
		}
		else
			return true;
	}
	public void handleWarnings()
	{
		super.handleWarnings();
		WarningReason0159.addRequiredWarning(this);

	}
	public String getDescription()
	{
		return "Reference Copy Child";
	}

	/**
	 * Picks the switch child by camera distance to the world base point, with thresholds at 1500
	 * and 6000: a distance of 1000 shows child 0, 3000 shows child 1 and 7000 shows child 2.
	 */
	public void applyLODs(Point3f camPosition)
	{
		if (layer3DSwitch != null)
		{
			float dist = camPosition.distance(getBasePointWorldSpace());
			float blockDist = 6000.0F;
			if (dist < blockDist/4) //Don't change this without testing. Go through all the various layers in all solutions
				layer3DSwitch.setWhichChild(0);
			else if (dist < blockDist)
				layer3DSwitch.setWhichChild(1);
			else
				layer3DSwitch.setWhichChild(2);
		}
	}
	/**
	 * The box's visibility follows the selected flag.
	 */
	public void setSelected(boolean selected)
	{
		super.setSelected(selected);

		//The selection box lives in the parent.
		Ice2DLightEntityProxySelectionNode selBox = ((EntityProxyParent) getParent()).getSelectionBox();
		if (selBox != null)
			selBox.setVisible(selected);
	}

	@Override
	protected void syncSelections()
	{
		 // Selection must be handled on the entities in the solutions that  proxy to them.
	}


	public String getHashCodeAndTimeStampOfEntity() {
		return hashCodeAndTimeStampOfEntity;
	}


	protected void setFieldInfoFromXML(Node node, DefaultMutableTreeNode eTN, PersistentFileManager.FileReader cgmRF)
	{
		super.setFieldInfoFromXML(node, eTN, cgmRF);
		hashCodeAndTimeStampOfEntity = getStringValueFromXML("hashCodeAndTimeStampOfEntity", node, null);
	}
	private int getKeyAlikeQuantity(KeyAlikeGroup grp)
	{
		//If not initialized, it'll be null -> 0
		return keyAliked.containsKey(grp) ? keyAliked.get(grp) : 0;
	}
	/**
	 * The first call for a group stores 0 and then increments it to 1; calling it twice for the
	 * same group leaves a count of 2.
	 */
	public void addKeyAlike(KeyAlikeGroup grp)
	{
		if (keyAliked.get(grp) == null)
			keyAliked.put(grp, 0);

		keyAliked.put(grp, keyAliked.get(grp) + 1);
	}
	public void handlePreDelete()
	{
		/*Make sure it's not used anymore.*/
		if (keyManager != null)
			keyManager.removeProxy(this);
	}
	public void preCutCommand()
	{
		if (keyManager != null)
			keyManager.removeProxy(this);
	}
	/**
	 * A group with count 2 gets removeLock called twice.
	 */
	public void removeLocks()
	{
		for(KeyAlikeGroup grp : keyAliked.keySet())
			for(int i = 0; i < getKeyAlikeQuantity(grp); i++)
			{
				grp.removeLock();
			}
		keyAliked.clear();
	}
	/**
	 * Refreshes the cached manager on every call and hands the proxy and its parent to it only
	 * when both exist.
	 */
	public void handleKeyAlike()
	{
		keyManager = getKeyAlikeManager();
		EntityProxyParent onto = getProxyParent();
		if (keyManager != null && onto != null)
			keyManager.processProxy(this, onto);
	}
	/**
	 * Takes the first KeyAlikeManager child of the solution, or null when there is no solution or
	 * no such child.
	 */
	private KeyAlikeManager getKeyAlikeManager()
	{
		Solution s = getSolution();
		if (s == null)
			return null;

		List list = s.getChildrenByClass(KeyAlikeManager.class, false, true);
		return list.size() == 0 ? null: (KeyAlikeManager)list.get(0);
	}
	public boolean canBeProxied()
	{
		return false;
	}

	/**
	 * The pending parent is reconciled on the next solve while modified.
	 */
	public void setOriginalCopy(EntityProxyParent epp) {
		originalCopy = epp;
	}




}
