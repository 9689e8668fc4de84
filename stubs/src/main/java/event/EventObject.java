// Stand-in for event.EventObject, the event object that the PIM link sends over its socket
// (net.dalmedex.icebox.socket.server). A data holder: the entity it flags, the drawing file, the
// colour to show, whether to blink and the message to show, as read by its receivers.
package event;

import java.awt.Color;
import java.io.File;
import java.io.Serializable;

public class EventObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long entityId;
	private File file;
	private Color color;
	private boolean blink;
	private String msg;

	public long getEntityId()
	{
		return entityId;
	}

	public File getFile()
	{
		return file;
	}

	public Color getColor()
	{
		return color;
	}

	public boolean isBlink()
	{
		return blink;
	}

	public String getMsg()
	{
		return msg;
	}

	public void setBlink(boolean blink)
	{
		this.blink = blink;
	}
}
