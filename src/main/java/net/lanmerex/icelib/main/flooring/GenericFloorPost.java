/*
 * Abstract floor post that exposes a hardware attachment through named point, rotation and scale
 * entries, which are registered in the constructor and recomputed by the calculate hooks.
 * setHardwareHeight takes effect on the next calculateNamedPoints. The 3D model is loaded through
 * the current option, from an ASE file when Resource finds one.
 */
package net.lanmerex.icelib.main.flooring;

import java.io.File;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.Moveable3D;
import net.dalmedex.icebox.utilities.Resource;

import org.xith3d.scenegraph.Group;

public abstract class GenericFloorPost extends TransformableEntity implements Moveable3D
{
	protected float hardwareHeight = 0;

	public GenericFloorPost(String name, TypeObject type, OptionObject option)
	{
		super(name, type, option);
		setupNamedBusiness();
	}

	public boolean draw2D()
	{
		return true;
	}

	public String getDescription()
	{
		return "Floor Post";
	}

	public String getDefaultLayerName()
	{
		return "Floor Posts";
	}

	/**
	 * Selection requests through this overload are ignored.
	 */
	public void setSelected(boolean isSelected, Solution solution)
	{
	}

	public boolean isUserDeletable()
	{
		return false;
	}

	private void setupNamedBusiness()
	{
		addNamedPoint("Hardware1_POS", new Point3f(0, 0, 0));
		addNamedRotation("Hardware1_ROT", new Vector3f(0.0f, 0.0f, 0.0f));
		addNamedScale("Hardware1_SCL", new Vector3f(1, 1, 1));
		addNamedScale("ASE_SCL", new Vector3f(1, 1, 1));
	}

	protected void calculateNamedPoints()
	{
		super.calculateNamedPoints();
		Point3f basePoint = getBasePoint3f();

		// The Z value works out to hardwareHeight - 1.7 - basePoint.z. For example, with base z 0
		// and height 5 it is 3.3, and with the default height 0 it is -1.7.
		getNamedPointLocal("Hardware1_POS").set(1.05f, -1.8f, -basePoint.z - (hardwareHeight - 1.7f) * -1.0f);
	}

	protected void calculateNamedRotations()
	{
		super.calculateNamedRotations();
		getNamedRotationLocal("Hardware1_ROT").set(89.530f, 0.006f, 0);
	}

	public void setHardwareHeight(float hardwareHeight)
	{
		this.hardwareHeight = hardwareHeight;
	}

	public Group get3DModel()
	{
		File aseFile = Resource.getASEFile(currentOption);

		Group aseNode = null;
		// Without a file, both the name and the location are passed as null to the option.
		if (aseFile == null)
		{
			aseNode = currentOption.get3dModel(null, null);
		}
		else
		{
			String aseName = aseFile.getName();
			// Every occurrence of the file name is removed from the full path, which leaves the
			// directory part as the location.
			String aseURL = aseFile.getPath().replace(aseName, "");
			aseNode = currentOption.get3dModel(aseName, aseURL);
		}

		return aseNode;
	}

	public String getAttributeExplorerCategory()
	{
		return "Floor";
	}

}
