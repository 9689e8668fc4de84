/*
 * Lets a remote peer retexture tagged entities with slide images, and lets local code ask peers to
 * change slides. An incoming "Send PowerPoint Slide" message becomes a
 * SendCurrentSlideImageCommandInvokeable, which decodes the image and calls
 * updateCurrentSlideTexture. That method queues a Command which writes the image to a temp PNG,
 * retextures every entity whose tag matches, and then solves the solution once. nextSlide and
 * previousSlide fetch their broadcasters from the service; these are the same types that
 * registerInvokers hands out. The component keeps no state of its own.
 */
package com.dalmedex.icebox.remote.iceremote.components.powerpoint;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.IceEntityFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.primitive.SimpleIcePrimitiveObject;
import com.dalmedex.icebox.remote.iceremote.components.AbstractICERemoteComponent;
import com.dalmedex.icebox.remote.iceremote.components.powerpoint.messaging.invokeable.SendCurrentSlideImageCommandInvokeable;
import com.dalmedex.icebox.remote.iceremote.components.powerpoint.messaging.invoker.NextPowerPointSlideCommandInvoker;
import com.dalmedex.icebox.remote.iceremote.components.powerpoint.messaging.invoker.PreviousPowerPointSlideCommandInvoker;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icecore.namedpipe.messaging.MessageCreateable;
import net.dalmedex.icecore.namedpipe.messaging.command.broadcast.BroadcastCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;

public class PowerPointDisplayComponent extends AbstractICERemoteComponent {

	@Override
	public void update(Solution solution) {
		// Nothing to do
	}

	/**
	 * Returns a new invokeable bound to this component only for the slide-image type; any other
	 * type, including null, yields null.
	 */
	@Override
	public MessageCreateable createInvokeableFor(String type) {
		MessageCreateable invokeable = null;
		
		if ( SendCurrentSlideImageCommandInvokeable.TYPE.equals(type) )
			invokeable = new SendCurrentSlideImageCommandInvokeable(this);
		
		return invokeable;
	}

	/**
	 * Each call builds fresh invoker instances, and this next/previous pair is what nextSlide and
	 * previousSlide later fetch from the service.
	 */
	@Override
	public List<BroadcastCommandInvoker> registerInvokers() {
		List<BroadcastCommandInvoker> invokers = new ArrayList<BroadcastCommandInvoker>();
		
		invokers.add(new NextPowerPointSlideCommandInvoker());
		invokers.add(new PreviousPowerPointSlideCommandInvoker());
		
		return invokers;
	}

	/**
	 * Broadcasts a next-slide request carrying id. A CommandInvokeException from the lookup or the
	 * send is printed and swallowed, so the caller gets no sign of failure.
	 */
	public void nextSlide(String id) {
		NextPowerPointSlideCommandInvoker nextSlide;
		try {
			nextSlide = getService().getCommand(NextPowerPointSlideCommandInvoker.class);
			nextSlide.nextSlide(id);
		} catch (CommandInvokeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirror of nextSlide for the previous-slide broadcast, with the same print-and-continue
	 * handling.
	 */
	public void previousSlide(String id) {
		PreviousPowerPointSlideCommandInvoker prevSlide;
		try {
			prevSlide = getService().getCommand(PreviousPowerPointSlideCommandInvoker.class);
			prevSlide.previousSlide(id);
		} catch (CommandInvokeException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Returns at once, because the work runs later on the ICE event queue. There a Command is
	 * built against whichever solution is current at that moment and scheduled on the console.
	 */
	public void updateCurrentSlideTexture(final String tag, final BufferedImage image) {
		ICEEventQueue.scheduleEvent(new IceQueueExecutable(){
			@Override
			public void executeTask() {
				new Command(IceBoxApp.getCurrentSolution(), true) {
					
					@Override
					protected boolean doAction() throws CommandException {
						// The PNG is written inside the command, so every update produces its own
						// temp file and path.
						final String imagePath = writeImageToTemp(tag, image);
						
						// TagFilter checks two tag attributes, so an entity tagged with this value
						// in either slot is updated.
						for ( IceEntity object : NodeAspectUtilities.getFilteredChildren(IceBoxApp.getCurrentSolution(), new TagFilter(tag), Integer.MAX_VALUE) ) {
							applyChangesForEntity(imagePath, object);
						}
						
						// Solving and firing model events once after the loop gives all the entity
						// changes a single recompute and a single notification.
						getSolution().solve();
						getSolution().fireModelEvents();
						return true;
					}
					
				}.scheduleExecute(CommandModule.getIceConsole());
			}			
		});
	}
	
	/**
	 * The tag becomes the temp-file prefix. It is padded so that it has the three characters that
	 * File.createTempFile requires.
	 */
	private String writeImageToTemp(final String prefix, final BufferedImage image) {
		try {
			// Example: tag "Screen" gives a name such as Screen___<random>.png in the system temp
			// directory, and tag "A" becomes the prefix "A___".
			File tempImage = File.createTempFile(prefix + "___", ".png");
			// Files are kept until the JVM exits, so repeated slide updates build up temp files
			// over the session.
			tempImage.deleteOnExit();
			
			ImageIO.write(image, "PNG", tempImage);
			
			return tempImage.getAbsolutePath();
		} catch (IOException e) {
			// On failure the trace is printed and an empty String is returned instead of throwing,
			// so the command goes on to apply that path.
			e.printStackTrace();
			return new String();
		}
	}
	
	/**
	 * Entities without the attributes aspect are left untouched. A SimpleIcePrimitiveObject also
	 * gets the PNG loaded as an IceResource and set as its custom front image, on top of the
	 * front-finish attribute change that every matching entity gets.
	 */
	private void applyChangesForEntity(final String imagePath, final IceEntity object) {
		IceAttributesProvisoryAspect attrsAspect = object.findAspect(IceAttributesProvisoryAspect.class);
		if ( attrsAspect != null ) {
			//Apply texture
			Attribute finishFront = attrsAspect.getAttributeObject("SimpleIcePrimitive_3DBoxFinishFront");
			if ( object instanceof SimpleIcePrimitiveObject ) {
				IceResource imageRes = Utility3D.processResource(imagePath, "PowerPoint Not Connected");
				((SimpleIcePrimitiveObject) object).setCustom3DFrontImage(imageRes);
			}
			attrsAspect.applyChangesForAttribute("SimpleIcePrimitive_3DBoxFinishFront", imagePath, true, true, true);
			
			//Flag change
			final IceModificationProvisoryAspect modAspect = object.findAspect(IceModificationProvisoryAspect.class);
			// Modified flags are set only when a modification aspect exists, and the materials
			// flag only when the front-finish attribute is a material.
			if ( modAspect != null ) {
				modAspect.setModified(true);
				if ( finishFront.isMaterial() )
					modAspect.setMaterialsModified(true);
			}
		}
	}
	
	/**
	 * Search filter that passes an entity when its TagName or TagName1 string equals the tag
	 * exactly (case-sensitive); entities with no attributes aspect fail.
	 */
	private class TagFilter implements IceEntityFilter<IceEntity> {
		private String tag;
		
		public TagFilter(final String tag) {
			this.tag = tag;
		}
		
		@Override
		public boolean passes(IceEntity object) {
			IceAttributesProvisoryAspect attrsAspect = null;
			
			if ( (attrsAspect = object.findAspect(IceAttributesProvisoryAspect.class)) != null ) {
				return attrsAspect.stringValue("TagName", "").equals(tag) 
					|| attrsAspect.stringValue("TagName1", "").equals(tag);
			} else {
				return false;
			}	
		}
	}

}
