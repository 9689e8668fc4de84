/*
 * Shows text sent by a remote property editor service as a 64 by 48 textured panel in the scene,
 * plus a filled footprint rectangle in 2D. Construction opens a client message service on the
 * default connection string. solve() re-reads the connection string attribute when the entity is
 * modified and swaps the connection only if the string changed. Incoming update commands and
 * service lifecycle events all go through updateUI. updateUI renders the text in the offscreen
 * Swing frame on the event thread, builds a texture from it, and attaches that texture to the
 * latest 3D panel if one exists. destroy disposes the frame and closes the connection.
 */
package com.dalmedex.icebox.icereality.remoteclients.propertyeditor;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.ClientMessageService;
import net.dalmedex.icecore.namedpipe.messaging.ClientMessageServiceContext;
import net.dalmedex.icecore.namedpipe.messaging.CreateListener;
import net.dalmedex.icecore.namedpipe.messaging.MessageCreateable;
import net.dalmedex.icecore.namedpipe.messaging.MessageService;
import net.dalmedex.icecore.namedpipe.messaging.MessageServiceEventListener;
import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.jagatoo.opengl.enums.TextureFormat;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureImage2D;
import org.xith3d.scenegraph.TransformGroup;

public class VirtualPropertyEditor extends TransformableEntity {

	private static final long serialVersionUID = 1L;
	private static final int PIXELS_PER_INCH = 12;
	private VirtualPropertyEditorUI ui = new VirtualPropertyEditorUI();
	private VirtualPropertyEditorConnection connection;
	/**
	 * Default value that validateConnection compares against; a valid value must split into
	 * exactly three colon-separated parts.
	 */
	private String currentConnectionString = "socket:127.0.0.1:23684";
	private Ice2DLightShapeNode node2d;
	private Texture panelTexture;
	private VirtualPanelRectangle panelRectangle;

	public VirtualPropertyEditor(String id, TypeObject typeObject, OptionObject optionObject) {
		super(id, typeObject, optionObject);
		// If the service cannot be created, the error is only printed and messageService stays
		// null, so close() later does nothing.
		connection = new VirtualPropertyEditorConnection(currentConnectionString);
	}

	@Override
	public Object clone() {
		// The copy keeps id, type and option but opens its own connection with the default string.
		return buildClone(new VirtualPropertyEditor(getId(), currentType, currentOption));
	}

	public VirtualPropertyEditor buildClone(VirtualPropertyEditor entity) {
		super.buildClone(entity);
		return entity;
	}

	@Override
	public void solve() {
		// The connection is only rechecked after a modification, not on every solve.
		if (getAspect(IceModificationProvisoryAspect.class).isModified()) {
			validateConnection();
		}
		super.solve();
	}

	private void validateConnection() {
		try {
			String connectionString = getAttributeValueAsString("VirtualPropertyEditor_ConnectionString");
			if (connectionString == null || connectionString.isEmpty() || connectionString.split(":").length != 3) {
				throw new InvalidConnectionStringException("Connection string '" + connectionString + "' is invalid.");
			}
			// The comparison ignores case, so a change in letter case alone keeps the existing
			// connection. The old service is closed before the new one is created, so two never
			// run at once.
			if (!connectionString.equalsIgnoreCase(currentConnectionString)) {
				connection.close();
				currentConnectionString = connectionString;
				connection = new VirtualPropertyEditorConnection(currentConnectionString);
			}
		} catch (InvalidConnectionStringException e) {
			// On an invalid string the current connection stays in place and only an error dialog
			// is shown.
			IceOptionPane.showMessageDialog(null, e.getMessage(), "Property Editor Connection Error",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	@Override
	protected void calculateDimensions() {
		// X and Z become the panel width and height in get3DModel; Y is the 2D footprint depth.
		setXDimension(64.0f);
		setYDimension(1.0f);
		setZDimension(48.0f);
	}

	@Override
	protected void calculateDimensionsCenterPoint() {
		calculateDimensions();
		Point3f newPoint = null;
		// The panel rises from z=0 to z=height, so the center sits at half height, 24 for a height
		// of 48.
		this.setGeometricCenterPointLocal(new Point3f(0.0f, 0.0f, getZDimension() * .5f));
	}

	@Override
	public void draw2D(final int dirtyKey, Ice2DContainer container, SolutionSetting solutionSettings) {
		if (isDirty(dirtyKey)) {
			Point3f pt = null;
			Matrix4f matrix = new Matrix4f();
			matrix.setIdentity();
			// The rectangle is centred on the origin: with 64 by 1 it spans x -32 to 32 and y -0.5
			// to 0.5.
			Rectangle2D.Float shape = new Rectangle2D.Float(-getXDimension() / 2, -getYDimension() / 2, getXDimension(), getYDimension());
			// The node is built once and reused; later redraws only replace its shape. After
			// destroy2DAsset clears it, a new one is built.
			if (node2d == null) {
				node2d = new Ice2DLightShapeNode(getLayerName(), this, shape, Color.BLACK);
				node2d.setFillOpacity(.75f);
				node2d.setPseudoMoveable(true);
				node2d.setFill(true);
			} else {
				node2d.setShape(shape);
			}
			node2d.setManipulationMatrix(matrix);
			// Guards against adding the same node twice when it is redrawn.
			if (!container.containsNode(node2d)) {
				container.add(node2d);
			}
			setNotDirty(dirtyKey);
		}
		super.draw2D(dirtyKey, container, solutionSettings);
	}

	@Override
	public Ice2DNode getIce2DNode() {
		return node2d;
	}

	@Override
	public void destroy2DAsset() {
		super.destroy2DAsset();
		node2d = null;
	}

	@Override
	public void cutFromTree2D() {
		super.cutFromTree2D();
		if (node2d != null) {
			node2d.removeFromParent();
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		// ui must be disposed here as well, since it is a separate Swing frame.
		ui.dispose();
		connection.close();
	}

	private void updateUI(final String xmlData) {
		// Runs on the Swing event thread because ui.update touches Swing components. The UI
		// constructor queues buildUI on the same thread earlier, so textArea exists by the time
		// this runs.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				BufferedImage image = ui.update(xmlData);
				// A new texture sized to the rendered image is made on every update.
				panelTexture = Texture2D.createDrawTexture(TextureFormat.RGB, image.getWidth(), image.getHeight(), true,
						false);
				TextureImage2D textureImage = (TextureImage2D) panelTexture.getImage(0);
				textureImage.setImageData(image);
				// If no 3D model has been built yet, the texture is only kept; get3DModel applies
				// it later.
				if (panelRectangle != null) {
					panelRectangle.setTexture(panelTexture);
				}
			}
		});
	}

	@Override
	public Group get3DModel() {
		TransformGroup transformGroup = new TransformGroup();
		// Each call replaces panelRectangle, so only the most recently built model receives later
		// texture updates.
		panelRectangle = new VirtualPanelRectangle(getXDimension(), getZDimension());
		if (panelTexture != null) {
			panelRectangle.setTexture(panelTexture);
		}
		transformGroup.addChild(panelRectangle);
		return transformGroup;
	}

	private class VirtualPanelRectangle extends Shape3D {

		private float width, height;
		private QuadArray geomArray = new QuadArray(4);

		public VirtualPanelRectangle(float width, float height) {
			Appearance appearance = new Appearance();
			appearance.setColor(1.0f, 1.0f, 1.0f);
			// CULL_NONE keeps the panel visible from both sides.
			appearance.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(
					PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_NONE, 0.0f));
			super.setAppearance(appearance);
			super.setGeometry(geomArray);
			setSize(width, height);
		}

		public void setSize(float width, float height) {
			this.width = width;
			this.height = height;

			// The quad lies in the XZ plane at y=0. With 64 by 48 it spans x -32 to 32 and z 0 to
			// 48.
			javax.vecmath.Point3f[] quadPoints = new javax.vecmath.Point3f[] {
					new javax.vecmath.Point3f(-width / 2, 0.0f, 0.0f), new javax.vecmath.Point3f(width / 2, 0.0f, 0.0f),
					new javax.vecmath.Point3f(width / 2, 0.0f, height),
					new javax.vecmath.Point3f(-width / 2, 0.0f, height) };
			javax.vecmath.Vector3f[] normals = new javax.vecmath.Vector3f[] {
					new javax.vecmath.Vector3f(0.0f, 1.0f, 0.0f), new javax.vecmath.Vector3f(0.0f, 1.0f, 0.0f),
					new javax.vecmath.Vector3f(0.0f, 1.0f, 0.0f), new javax.vecmath.Vector3f(0.0f, 1.0f, 0.0f) };
			geomArray.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(quadPoints));
			geomArray.setNormals(0, MathLibraryConversions.toXithArrayVector3f(normals));
			// The t coordinate runs opposite to z: the z=0 edge gets t=1 and the z=height edge
			// gets t=0.
			geomArray.setTextureCoordinate(0, 0, new float[] { 0, 1 });
			geomArray.setTextureCoordinate(0, 1, new float[] { 1, 1 });
			geomArray.setTextureCoordinate(0, 2, new float[] { 1, 0 });
			geomArray.setTextureCoordinate(0, 3, new float[] { 0, 0 });
		}

		public void setTexture(Texture texture) {
			getAppearance().setTexture(texture);
		}
	}

	private class VirtualPropertyEditorConnection {

		private ClientMessageService messageService;

		public VirtualPropertyEditorConnection(String transportUri) {
			ClientMessageServiceContext context = new ClientMessageServiceContext();
			context.setTransportUri(transportUri);
			context.setMessageServiceName("PROPERTY_EDITOR");
			try {
				// The same listener instances handle lifecycle events and command creation for
				// this connection only.
				messageService = new ClientMessageService(new VirtualPropertyEditorMessageServiceEventListener(),
						new VirtualPropertyEditorCreateListener(), context);
				messageService.start();
			} catch (MessageException e2) {
				// The error is only printed; the entity keeps running without a working service.
				e2.printStackTrace();
			}
		}

		private void close() {
			if (messageService != null) {
				messageService.close();
			}
		}

		private class VirtualPropertyEditorMessageServiceEventListener implements MessageServiceEventListener {

			/**
			 * Each lifecycle event replaces the panel text with a one-line status message.
			 */
			public void messageServiceClosed() {
				updateUI("Message service closed.");
			}

			public void messageServiceCrashed() {
				updateUI("Message service crashed.");
			}

			public void messageServiceStarted() {
				updateUI("Message service started.");
			}

			public void messageServiceStarting() {
				updateUI("Message service starting.");
			}

			public void messageServiceWillClose() {
				updateUI("Message service will close.");
			}

			public void setMessageService(MessageService< ? > messageService) {
			}
		}

		private class UpdateVirtualPropertyEditorCommandInvokeable extends AbstractCommandInvokeable {

			public static final String TYPE = "Update Property Editor Tree";

			@Override
			public String getType() {
				return TYPE;
			}

			@Override
			public void invoke(MessageData data, MessageData response) throws Exception {
				// The message's PROPERTIES string becomes the full panel text.
				updateUI(data.getString("PROPERTIES"));
			}
		}

		private class VirtualPropertyEditorCreateListener implements CreateListener {

			public MessageCreateable create(String type) {
				MessageCreateable command = null;
				// Any other command type yields null.
				if (UpdateVirtualPropertyEditorCommandInvokeable.TYPE.equals(type)) {
					command = new UpdateVirtualPropertyEditorCommandInvokeable();
				}
				return command;
			}
		}
	}

	private class InvalidConnectionStringException extends Exception {

		public InvalidConnectionStringException(String message) {
			super(message);
		}
	}
}
