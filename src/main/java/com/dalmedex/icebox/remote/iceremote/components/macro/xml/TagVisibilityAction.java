/*
 * Switches how tagged geometry is rendered in the 3D window. The visibility attribute, matched
 * case-insensitively against normal, tags or none, picks a render state, and that state is then
 * sent to every scene graph transmitter avenue.
 */
package com.dalmedex.icebox.remote.iceremote.components.macro.xml;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenue;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenueManager;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.SetGeometryClassRenderStateCommandInvoker.GeometryClassRenderState;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Used to filter or unfilter the 3D window with respect to entities tagged in
 * IceBox.
 */
public class TagVisibilityAction extends AbstractAction
{
	private static final String NORMAL = "normal";
	private static final String TAGS = "tags";
	private static final String NONE = "none";

	private String visibility = NORMAL;

	@Override
	public void execute()
	{
		// Any other visibility text keeps this NORMAL default, so for example "Hidden" renders
		// like "normal", while "TAGS" selects TAGS.
		GeometryClassRenderState state = GeometryClassRenderState.NORMAL;

		if (getVisibility().equalsIgnoreCase(NORMAL))
		{
			state = GeometryClassRenderState.NORMAL;
		}
		else if (getVisibility().equalsIgnoreCase(TAGS))
		{
			state = GeometryClassRenderState.TAGS;
		}
		else if (getVisibility().equalsIgnoreCase(NONE))
		{
			state = GeometryClassRenderState.NONE;
		}

		// The same state goes to every avenue; when there are no avenues, nothing is sent.
		for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
		{
			avenue.setGeometryClassRenderState(state);
		}
	}

	@XmlAttribute(name = "visibility")
	public String getVisibility()
	{
		return visibility;
	}

	public void setVisibility(String visibility)
	{
		this.visibility = visibility;
	}
}
