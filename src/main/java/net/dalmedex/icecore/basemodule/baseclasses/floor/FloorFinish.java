/*
 * Holds a floor finish entity whose texture can come from a custom image when the top or bottom
 * tile finish is named "F-Custom". The customBackground resource is the single source for that
 * image: syncCustomImage builds it from the layer texture attributes if it is missing, while
 * setCustomImage persists a chosen file and points those attributes at the copy. solve, cloning
 * and the on-the-fly attribute calls all run the sync first, so customBackground is non-null
 * before they read it. XML loading restores the "customImage" resource, and writing saves it only
 * for attached resources.
 */
package net.dalmedex.icecore.basemodule.baseclasses.floor;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.undo.iceobjects.FileWithUndo;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.TypeFilter;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icebox.utilities.Node;

import org.apache.log4j.Logger;

public class FloorFinish extends TypeableEntity
{
	/**
	 * Custom texture resource; its value stays null until syncCustomImage, setCustomImage or
	 * loadFilesFromXML sets it.
	 */
	private FileWithUndo customBackground = new FileWithUndo ();
	private static Logger logger = Logger.getLogger (FloorFinish.class);

	public FloorFinish (String id, TypeObject eo, OptionObject oo)
	{
		super (id, eo, oo);
	}

	public FloorFinish buildClone (FloorFinish ee)
	{
		// Copies the base state first; then, for custom layers, the clone receives this image
		// through setCustomImage, which persists the file again and rewrites the clone's layer
		// texture attributes.
		super.buildClone (ee);

		if (isCustomLayer ())
		{
			syncCustomImage ();
			ee.setCustomImage (customBackground.getValue ().getFile ());
		}

		return ee;
	}

	public Object clone ()
	{
		// The clone is built with the same id, type and option as this finish.
		return buildClone (new FloorFinish (getId (), currentType, currentOption));
	}


	@Override
	public EntityObject frameClone (EntityObject parent)
	{
		return buildFrameClone (new FloorFinish (getId (), currentType, currentOption), parent);
	}


	public EntityObject buildFrameClone (FloorFinish ee, EntityObject parent)
	{
		return super.buildFrameClone (ee, parent);
	}

	@Override
	public void solve ()
	{
		// ----------------------------------------------------------------
		// if its custom we need to make sure we have an internal copy and
		// sync the layer texture file and path values
		// ----------------------------------------------------------------
		if (isModified ())
		{
			// Runs only when the entity is modified; super.solve below runs in every case.
			modifyCurrentOption ();

			if (isCustomLayer ())
				syncCustomImage ();
		}

		super.solve ();
	}

	@Override
	public Collection<Attribute> getAttributesForAttributeExplorer (AttributeExplorerMode.AE_MODES mode)
	{
		Collection<Attribute> attribs = super.getAttributesForAttributeExplorer (mode);

		// Looks up a BasicFloor3DPainter through the filter class below; a finish with none gets
		// the unchanged attribute list.
		BasicFloor3DPainter bfp3d = getParent (new BasicFloorPainterTypeFilter ());

		if (bfp3d == null)
			return attribs;

		// The list from super is emptied in place, so the explorer shows no finish attributes
		// while the painter has components selected.
		if (bfp3d.anyComponentsSelected ())
			attribs.clear ();

		return attribs;
	}

	public boolean isCustomLayer ()
	{
		String top = getAttributeValueAsString ("Basic_Floor_Top_Tile_Finish_Name");
		String bot = getAttributeValueAsString ("Basic_Floor_Bottom_Tile_Finish_Name");

		// Calling equals on the constant means a missing (null) attribute value simply counts as
		// not custom. Either face being custom is enough.
		String crit = "F-Custom";
		boolean tCus = crit.equals (top);
		boolean bCus = crit.equals (bot);

		return tCus || bCus;
	}

	public void addOnTheFlyAttribute ()
	{
		super.addOnTheFlyAttribute ();

		if (isCustomLayer ())
		{
			// Syncing first guarantees customBackground has a value before its toString is stored
			// as the attribute value.
			syncCustomImage ();

			createNewAttribute ("BasicFloorCustomTextureFile", customBackground.getValue ().toString ());
		}
	}

	private void syncCustomImage ()
	{
		// if there is no custom floor image yet, build one from the current
		// layer texture attributes
		if (customBackground.getValue () == null)
		{
			File tmp = new File (getLayerTexturePath (), getLayerTextureFile ());
			customBackground.setValue (new IceResource (tmp, tmp.getName(), IceResource.Location.ice));
		}

		// Writes the resource's file name and parent folder back into the layer texture
		// attributes, keeping them equal to the resource.
		applyChangesForAttribute ("BasicFloorLayerTextureFile", customBackground.getValue ().getFile ().getName ());
		applyChangesForAttribute ("BasicFloorLayerTexturePath", customBackground.getValue ().getFile ().getParent ());
	}

	public String getLayerTextureFile ()
	{
		return getAttributeValueAsString ("BasicFloorLayerTextureFile");
	}

	public String getLayerTexturePath ()
	{
		return getAttributeValueAsString ("BasicFloorLayerTexturePath");
	}


	public void setLocalVariables (String s)
	{
		super.setLocalVariables (s);

		Attribute aeo = getAttributeObject (s);

		// A change to the custom texture attribute is treated as a file path and persisted as the
		// new custom image.
		if (s.equals ("BasicFloorCustomTextureFile"))
		{
			setCustomImage (new File (aeo.getValueAsString ()));
		}
	}

	public void getOnTheFlyAttributes (Collection<Attribute> existing)
	{
		super.getOnTheFlyAttributes (existing);

		// Adds the custom texture attribute object whether or not the layer is currently custom.
		existing.add (getAttributeObject ("BasicFloorCustomTextureFile"));
	}

	public void removeOnTheFlyAttribute ()
	{
		super.removeOnTheFlyAttribute ();

		removeAttribute ("BasicFloorCustomTextureFile");
	}


	protected void setCustomImage (File im)
	{
		File persistedFile;
		try {
			// The persisted copy becomes the resource file, while the original file name is kept
			// as the resource name and the location is attached. On IOException an error with the
			// absolute path is shown and the resource and attributes keep their previous values.
			persistedFile = PersistentFileManager.getInstance().persistFile(im);
			customBackground.setValue (new IceResource(persistedFile, im.getName(), IceResource.Location.attached));
			applyChangesForAttribute ("BasicFloorLayerTextureFile", persistedFile.getName());
			applyChangesForAttribute ("BasicFloorLayerTexturePath", persistedFile.getParent());
		} catch (IOException e) {
			IceBoxApp.showLogError("An error occured setting the custom floor." + "\n\n" + im.getAbsoluteFile());
		}
	}
	
	@Override
	public void loadFilesFromXML(Node n, PersistentFileManager.FileReader reader) throws IOException {
		super.loadFilesFromXML(n, reader);
		// A null resource leaves any existing custom image in place.
		IceResource resource = reader.getResource("customImage", n, false);
		if (resource != null) {
			customBackground.setValue(resource);
		}
}

	@Override
	public	void writeFilesToXML(XMLWriter writer, boolean prevent_overwrite, PersistentFileManager.FileWriter fwriter) throws IOException {
		super.writeFilesToXML(writer, prevent_overwrite, fwriter);
		IceResource resource = customBackground.getValue();
		if (resource != null) {
			// Only attached resources, those made by setCustomImage or loaded from XML, are
			// written under "customImage".
			if (resource.getLocation() == IceResource.Location.attached) {
				fwriter.addIceResource(writer, "customImage", resource);
				
			}
		}
	}

	

	/**
	 * Lets getParent pick out a BasicFloor3DPainter: matches tests the type and get casts without
	 * a further check.
	 */
	private class BasicFloorPainterTypeFilter implements TypeFilter<BasicFloor3DPainter>
	{
		public BasicFloor3DPainter get (Object raw)
		{
			return (BasicFloor3DPainter) raw;
		}

		public boolean matches (Object raw)
		{
			return (raw instanceof BasicFloor3DPainter);
		}
	}
}
