/*
 * Represents one end of a cable: two ends point at each other through the connection field, and
 * the Cable is looked up among the children of either end. Three static maps pair ends during
 * batch work: cloneMap while cloning, saveMap while writing XML and loadMap while reading it. In
 * each, the first end met registers a placeholder and the second end completes the link. solve()
 * clears all three maps. Selection, copy, cut, destroy and trigger cutting also reach the partner
 * end or the cable.
 */
package net.dalmedex.catalogs.cableSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Preview;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.attribute.explorer.tree.entity.AttributeExplorerEntityObjectWrapper;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.utilities.Moveable3D;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.floor.location.LocationTagable;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.AssetFlattener;

public class CableConnection  extends TransformableEntity
	implements Moveable3D, LocationTagable {

	/**
	 * Partner end of the same cable; buildClone and setFieldInfoFromXML set it on both ends, while
	 * setConnetion sets it only on this end.
	 */
	private CableConnection connection;

	/**
	 * Maps an original end's partner to the new clone of this end until that partner is cloned
	 * too; shared by every instance and reset by clearTempMaps.
	 */
	private static Map<CableConnection, CableConnection> cloneMap;

	/**
	 * The null key holds the next free id; every other key is an end whose partner has already
	 * written the id it must reuse.
	 */
	private static Map<CableConnection, Integer> saveMap;

	/**
	 * Maps connectionID text to the first end read with that id, waiting for its partner.
	 */
	private static Map<String, CableConnection> loadMap;
	
	private Ice2DShapeNode shapeNode;

    private Point3f preSnapLocation;
	
	public CableConnection(String iId, TypeObject iType, OptionObject iOption)
	{
		super(iId, iType, iOption);
	}

	@Override
	public Object clone()
	{
		return buildClone(new CableConnection(getId(), currentType,
			currentOption));
	}

	@Override
	public EntityObject frameClone(EntityObject parent)
	{
		return buildFrameClone(new CableConnection(getId(),
			getCurrentType(),
			getCurrentOption()), parent);
	}

	public void setConnetion(CableConnection iConnection)
	{
		connection = iConnection;
	}

	public CableConnection getConnection()
	{
		return connection;
	}

	/**
	 * Returns the first Cable child under this end, or else the first under the partner, or else
	 * null; each loop returns on its first element, so at most one cable is looked at per end.
	 */
	public Cable getCable()
	{
		Cable cable;

		for (Iterator<Cable> current = getChildrenByClass(Cable.class,
			false, true).iterator(); current.hasNext();)
		{
			cable = current.next();
			return cable;
		}

		if (connection != null)
		{
			for (Iterator<Cable> current =
				connection.getChildrenByClass(Cable.class, false, true)
					.iterator(); current.hasNext();)
			{
				cable = current.next();
				return cable;
			}
		}
		return null;
	}

	@Override
	protected void addAdditionalAttributes(
		HashMap<Long, EntityObject> wrappers,
		Collection<AttributeExplorerEntityObjectWrapper> iChildren,
		AttributeExplorerMode.AE_MODES iMode)
	{
		super.addAdditionalAttributes(wrappers, iChildren, iMode);
		Cable cable = getCable();
		// The cable's attributes are added here only when its nearest CableConnection ancestor is
		// not this end, for example when it hangs under the partner.
		if(cable != null && cable.getParent(CableConnection.class) != this)
		{
			iChildren.addAll(cable.contributeToAttributeExplorer(wrappers, iMode));
		}
	}

	public TransformableEntity buildClone(CableConnection newConnection)
	{
		super.buildClone(newConnection);
		if (cloneMap == null)
		{
			cloneMap = new HashMap<CableConnection, CableConnection>();
		}
		// Trace with linked ends A and B: cloning A finds nothing for A and stores B→A'; cloning B
		// then removes A' and links A' and B' both ways. If only A is cloned, B→A' stays in the
		// map and this step gives A' no partner.
		CableConnection previousEndOfCable = cloneMap.remove(this);
		if (previousEndOfCable == null)
		{
			cloneMap.put(connection, newConnection);
		} else
		{
			previousEndOfCable.connection = newConnection;
			newConnection.connection = previousEndOfCable;
		}
		return newConnection;
	}

	public void collectPreviews(ArrayList<Preview> previews, Render2D r2d,
		Render3D r3d)
	{
		// A clone that got no partner looks up the original end mapped to it, removes that entry
		// and previews the cable between that original and itself. With only A cloned, A' finds B
		// and previews a cable from A' to B.
		if (connection == null && cloneMap != null)
		{
			CableConnection mComponent = null, aCable;

			Set<CableConnection> cableSet = cloneMap.keySet();

			for (Iterator<CableConnection> current = cableSet.iterator(); current
				.hasNext();)
			{
				aCable = current.next();
				if (cloneMap.get(aCable) == this)
				{
					cloneMap.remove(aCable);
					mComponent = aCable;
					break;
				}
			}
			if (mComponent != null)
			{
				Cable paintedCable = mComponent.getCable();
				if (paintedCable != null)
				{
					CableConnection aEnd;
					CableConnection bEnd;

					// The end under which the cable is parented becomes aEnd; when the cable sits
					// under the other original instead, this clone takes aEnd.
					if (paintedCable.getParent(CableConnection.class) == mComponent)
					{
						aEnd = mComponent;
						bEnd = this;
					} else
					{
						aEnd = this;
						bEnd = mComponent;
					}
					previews.add(paintedCable.buildPreviewer(aEnd,
						bEnd,
						r2d,
						r3d));
				}
			}
		}
		super.collectPreviews(previews, r2d, r3d);
	}

	@Override
	protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter fileWriter)
		throws IOException
	{
		super.writeXMLFields(writer, fileWriter);

		if (connection != null)
		{
			// Created on first use with null→0, so the first pair written gets id 0.
			if (saveMap == null)
			{
				saveMap = new HashMap<CableConnection, Integer>();
				saveMap.put(null, new Integer(0));
			}

			// Trace: writing A then B, A finds no entry, takes 0, raises the next id to 1 and
			// stores B→0; B then removes its 0 and writes it, so both ends share id 0.
			Integer counter = saveMap.remove(this);
			if (counter == null)
			{
				counter = saveMap.get(null);
				saveMap.put(null, new Integer(counter.intValue() + 1));
				saveMap.put(connection, counter);
				// this is the first encounter with this cable
			}
			writer.writeTextElement("connectionID", counter + "");
		}
	}

	@Override
	protected void setFieldInfoFromXML(Node propertiesNode,
		DefaultMutableTreeNode tree,
		PersistentFileManager.FileReader fileReader)
	{
		super.setFieldInfoFromXML(propertiesNode, tree, fileReader);

		// Only an end that has no partner yet reads connectionID.
		if (connection == null)
		{
			String cableID = getStringValueFromXML("connectionID",
				propertiesNode,
				null);

			if (cableID != null)
			{
				if (loadMap == null)
				{
					loadMap = new HashMap<String, CableConnection>();
				}
				// The first end with an id parks itself; the second removes it and links both
				// ways. A third end with the same id would park itself again.
				connection = loadMap.remove(cableID);
				if (connection == null)
				{
					loadMap.put(cableID, this);
					// this is the first encounter
				} else
				{
					// complete the circuit by establishing the
					// reference
					connection.connection = this;
				}
			}
		}
	}

	@Override
	public void solve()
	{
		// The maps are static, so any solve discards half-finished pairings; a clone, save or load
		// batch has to finish before the next solve.
		clearTempMaps();
		if (isModified())
		{
			modifyCurrentOption();
			validateChildTypes();
		}
		super.solve();
	}

	private static void clearTempMaps()
	{
		cloneMap = null;
		loadMap = null;
		saveMap = null;
	}

	@Override
	protected void calculateGeometricCenter()
	{
		// Centre sits halfway along X at local y=z=0; an X dimension of 4 gives (2,0,0).
		setGeometricCenterPointLocal(new Point3f(getXDimension() / 2.0f, 0f, 0f));
	}

	@Override
	public void preCopyCommand()
	{
		super.preCopyCommand();
		preCutCopyCreateTypicalCommand();
	}

	@Override
	public void preCutCommand()
	{
		super.preCutCommand();
		preCutCopyCreateTypicalCommand();
	}

	@Override
	public void preCreateTypicalCommand()
	{
		super.preCreateTypicalCommand();
		preCutCopyCreateTypicalCommand();
	}

	private void preCutCopyCreateTypicalCommand()
	{
		// Does nothing if the partner or any of its ancestors is already selected. Otherwise it
		// selects the partner so the operation takes both ends. It then recurses into the
		// partner's CableConnection descendants so that their partners are pulled in too.
		if (connection != null && !isInSelectionHierarchy(connection))
		{
			connection.setSelected(true);
			// add the potential child connections
			for (Iterator<CableConnection> connections = connection.getChildrenByClass(
				CableConnection.class, true, true).iterator(); connections.hasNext();)
			{
				CableConnection mConnection = connections.next();
				mConnection.preCutCopyCreateTypicalCommand();
			}
		}
	}

	/**
	 * Walks up from the object itself and returns true at the first selected entity.
	 */
	private static boolean isInSelectionHierarchy(EntityObject object)
	{
		EntityObject parent = object;
		while (parent != null)
		{
			if (parent.isSelected())
			{
				return true;
			} else
			{
				parent = parent.getParentEntity();
			}
		}
		return false;
	}
	
	@Override
	public void setModified(boolean isModified) {
		super.setModified(isModified);
	}

	@Override
	public void destroy() {
		super.destroy();
		// The partner is destroyed too, but only while it still has a parent.
		if (connection != null && connection.getParent() != null)
			connection.destroy();
	}

	@Override
	public void draw2D(int mode, Ice2DContainer container,
					   SolutionSetting settings) {
		if (isDirty(mode)) {
		}
		super.draw2D(mode, container, settings);
	}

	private boolean isConnected() {
		// An end counts as connected whenever its parent is anything other than the solution
		// itself.
		return getParent() != getSolution();
	}

	
	@Override
	public void cutFromTree2D() {
		if (shapeNode != null) {
			// The 2D shape node is detached before the superclass cut.
			shapeNode.removeFromParent();
		}
		super.cutFromTree2D();
	}

	@Override
	public void destroy2DAsset() {
		shapeNode = null;
		super.destroy2DAsset();
	}

	@Override
	public Ice2DNode getIce2DNode() {
		return super.getIce2DNode();
	}

	protected void calculateNamedRotations() {
		super.calculateNamedRotations();

		// Rotate 2D Point for ASE Units
		addNamedRotation("ASE_ROT", new Vector3f(0, (float)
				Math.toRadians(90), (float) Math.toRadians(90)));
	}

	@Override
	public void modifyCurrentOption() {
		// IsConnected is refreshed before the superclass applies the option, so the option
		// reflects the current parent.
		validateIndicators();
		super.modifyCurrentOption();
	}

	protected void validateIndicators() {
		applyChangesForAttribute("IsConnected", isConnected() + "");
	}

	public Point3f getPreSnapLocation() {
		return preSnapLocation;
	}

    public void setPreSnapLocation(Point3f preSnapLocation) {
        this.preSnapLocation = preSnapLocation;
    }
	
    @Override
    public void preSnap() {
        // ensure that we calculate so we get world coordinates
        calculate();
        if (preSnapLocation == null)
            preSnapLocation = getWorldConnectionPoint();
        super.preSnap();
    }

    public Point3f getWorldConnectionPoint() {
    	Point3f mPoint = getCurrentOption().getNamedPoint("ConnectionPoint");
    	// A missing ConnectionPoint falls back to the local origin.
    	if (null == mPoint)
    		mPoint = new Point3f();
        return convertPointToWorldSpace(mPoint);
    }

    public Point3f getWorldOffsetPoint(float offset) {
    	Point3f mPoint = getCurrentOption().getNamedPoint("ConnectionPoint");
    	if (null == mPoint)
    		mPoint = new Point3f();
        // The offset is applied along local X before the world conversion; a point (1,0,0) with
        // offset 0.5 becomes local (1.5,0,0).
        return convertPointToWorldSpace(new Point3f(mPoint.x + offset, mPoint.y,
            mPoint.z));
    }

	private AssetFlattener assetFlattener = new AssetFlattener(this);

	@Override
	public float getCadWorldRotation() {
		return assetFlattener.getWorldRotation();
	}

	@Override
	public void calculateEntityWorldSpaceMatrix() {
		super.calculateEntityWorldSpaceMatrix();
		// The flattener's GVT matrix is recalculated right after the entity world matrix, so that
		// getCadWorldRotation and getWorldMatrixForGVTPlan follow it.
		assetFlattener.calculateWorldGVTMatrix();
	}
	
	@Override
	public Matrix4f getWorldMatrixForGVTPlan() {
		return assetFlattener.getWorldMatrixForGVTPlan();
	}

	public void setSelected(boolean iSelected, Solution solution) {
		// Records whether the selection state really changes; the cable is only touched when it
		// does.
		boolean tempSelected =  (iSelected != isSelected());
		super.setSelected(iSelected, solution);
		if (tempSelected) {
			Cable myCable = getCable();
			if (myCable != null) {
				CableConnection myConnection = getConnection();
				if (myConnection != null) {
					// Selecting this end selects the cable only if the partner is already
					// selected. Deselecting it deselects the cable only while the partner is still
					// selected.
					if ((iSelected && (myConnection.isSelected() == iSelected ))||
							(!iSelected && (myConnection.isSelected() != iSelected))) {
						if (myCable.isSelected() != iSelected)
							myCable.normalSetSelected(iSelected, solution);	
					}
				}
				// The cable is told of every real change, even when there is no partner.
				myCable.connectionSelectionChanged();
			}

		}

	}
	
	@Override
	public boolean isAuto3DShadow() {
		return IceBoxApp.CABLE_SYSTEM_AUTO_SHADOW;
	}
	
	public String getPropertyEditorCategoryDefault() {
		return "Cable Connection Properties";
	}

	public String getLocationTag() {
		String id = getEntityFloorLocationID(this);
		// A missing floor location becomes an empty string.
		return id == null ? "" : id;
	}

	  public boolean validateConnectionEndParent()
	  {
	    return true;
	  }
	
	@Override
	public Point3f getReferenceForLabeling() {
		return getWorldConnectionPoint();
	}

	@Override
	public boolean isLocationAware() {
		return true;
	}

	@Override
	public String getLocationDelegate() {
		return null;
	}
	
	@Override
	public void cutTriggers() {
		Cable cable = getCable();
		// The cable's triggers are cut only when this end is not the cable's direct parent.
		if (cable != null && cable.getParent() != this)
			cable.cutTriggers();
		super.cutTriggers();
	}
}
