/*
 * An elevation entity that accepts as parent only instances of a configurable class and never
 * draws itself to either CAD output or plots. The class filter is copied by buildClone and written
 * to XML by canonical name. On load, that name goes through the plugin class instantiator; a
 * missing or unloadable name falls back to Object, which makes isAValidParent accept any non-null
 * entity. Until a filter is set, every prospective parent is rejected.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.plugin.PluginManager;

/**
 * A custom elevation entity whose valid parents are limited by a class filter.
 */
public class CustomElevationEntity extends ElevationEntity
{
	private static final long serialVersionUID = 3344147475149535490L;
	private Class<?> parentEntityClassFilter;
	private Point3f sideRefPoint;

	/**
	 * Delegates to the three-argument constructor, then sets the marker flag and the safe-harbor
	 * parent.
	 */
	public CustomElevationEntity(String id, TypeObject typeObject,
			IceEntity safeHarborParentEntity, boolean drawElevationMarker)
	{
		this(id, typeObject, typeObject.getDefaultOption());
		drawMarker = drawElevationMarker;
		setSafeHarborParentEntity(safeHarborParentEntity);
	}

	public CustomElevationEntity(String id, TypeObject typeObject, OptionObject option)
	{
		super(id, typeObject, option);
		setupNamedPoints();
		setChildrenPainted(false);
		// Takes the current Render2D.elevationCount at construction; buildClone then overwrites it
		// with the source's count.
		elevationCount = Render2D.elevationCount;
	}

	public CustomElevationEntity buildClone(CustomElevationEntity clone)
	{
		super.buildClone(clone);

		// Copies side, marker flag, count and filter onto the clone; the filter Class object is
		// shared.
		clone.setSide(getSide());
		clone.drawMarker = drawMarker;
		clone.elevationCount = elevationCount;
		clone.setParentEntityClassFilter(this.parentEntityClassFilter);
		return clone;
	}

	@Override
	public Object clone()
	{
		return buildClone(new CustomElevationEntity(getId(), currentType, currentOption));
	}
	
	public void setParentEntityClassFilter(Class<?> parentEntityClassFilterIn)
	{
		this.parentEntityClassFilter = parentEntityClassFilterIn;
	}

	@Override
	protected boolean isAValidParent(IceEntity prospectiveParent)
	{
		if (parentEntityClassFilter == null)
		{
			return false;
		}
		return parentEntityClassFilter.isInstance(prospectiveParent);
	}
	
	public void setSideRefPoint(Point3f sideRefPointIn)
	{
		this.sideRefPoint = sideRefPointIn;
	}

	public Point3f getSideRefPoint()
	{
		return sideRefPoint;
	}
	
	@Override
	public void drawCad(ICadTreeNode parentNode, int layerIndex)
	{
		if (shouldDrawCAD())
		{
			super.drawCad(parentNode, layerIndex);
		}
	}

	@Override
	public void drawIceCadDotNet(int homeLayerIndex, IceCadNodeContainer parent, IceCadIceApp app)
	{
		if (shouldDrawCAD())
		{
			super.drawIceCadDotNet(homeLayerIndex, parent, app);
		}
	}

	@Override
	protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter output)
			throws IOException
	{
		super.writeXMLFields(writer, output);
		if (this.parentEntityClassFilter != null)
		{
			// The element name must match the one read in setFieldInfoFromXML. No element is
			// written when the filter is null.
			writer.writeTextElement("ParentEntityClassFiler", this.parentEntityClassFilter.getCanonicalName()
					+ "");
		}
	}
	
	@Override
	protected void setFieldInfoFromXML(Node xmlNode, DefaultMutableTreeNode derivedNode, PersistentFileManager.FileReader input)
	{
		super.setFieldInfoFromXML(xmlNode, derivedNode, input);
		String className = this.getStringValueFromXML("ParentEntityClassFiler", xmlNode, null);
		if (className != null)
		{
			try
			{
				Class<?> classFilter = 
					PluginManager.getIceClassInstantiator().forName(className);
				this.setParentEntityClassFilter(classFilter);
			}
			catch (ClassNotFoundException exception)
			{
				// An unloadable class name falls back to Object, so any non-null parent becomes
				// valid, and the error is printed.
				setParentEntityClassFilter(new Object().getClass());
				System.err.println("Can't load parentEntityClassFilter for Custom Elevation Entity");
				exception.printStackTrace();
			}
		}
		else{
			// Files without the element get the same Object fallback.
			setParentEntityClassFilter(new Object().getClass());
		}
	}
	
	/**
	 * Custom elevations are not drawn in CAD.
	 */
	public boolean shouldDrawCAD()
	{
		// Always false, so drawCad and drawIceCadDotNet never reach the superclass drawing.
		return false;
	}
	
	public boolean isPlottable()
	{
		return false;

	}
	
	@Override
	public boolean wantExcludedFromPlot()
	{
		// Always true, because isPlottable always returns false.
		return !isPlottable();
	}
}
