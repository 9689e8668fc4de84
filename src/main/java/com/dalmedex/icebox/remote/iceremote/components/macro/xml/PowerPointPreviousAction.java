/*
 * Steps back one slide, as the counterpart of PowerPointNextAction: it looks up the remote control
 * service, takes its PowerPoint display component and calls previousSlide with the presentationId
 * attribute.
 */
package com.dalmedex.icebox.remote.iceremote.components.macro.xml;

import com.dalmedex.icebox.remote.RemoteServices;
import com.dalmedex.icebox.remote.iceremote.ICERemoteService;
import com.dalmedex.icebox.remote.iceremote.components.powerpoint.PowerPointDisplayComponent;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Flips to the previous slide in the IceRemote powerpoint control.
 */
@XmlType(name = "PowerPointPreviousAction")
public class PowerPointPreviousAction extends AbstractAction {
	private String presentationId;

	public void execute() {
		// The component is fetched on each execute rather than cached, so every run uses whatever
		// component the service holds at that moment.
		PowerPointDisplayComponent component = RemoteServices
				.getRemoteService(ICERemoteService.Name.REMOTE_CONTROL)
				.getComponent(PowerPointDisplayComponent.class);
		component.previousSlide(presentationId);
	}

	@XmlAttribute(name = "presentationId")
	public String getPresentationId() {
		return presentationId;
	}

	public void setPresentationId(String presentationId) {
		this.presentationId = presentationId;
	}
}
