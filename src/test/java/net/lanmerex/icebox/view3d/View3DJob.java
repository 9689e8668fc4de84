/*
 * Places two custom items built from the test's box.i3Dx model into the plan, then runs the one
 * job named by the first argument: view, entries, i3dx, base, ifc, engine, wrl, floor or
 * customize. Jobs open the 3D window through menus, the toolbar or a key and wait for it in
 * waitForView. They drive the window with menu clicks on the Swing thread, a java.awt.Robot or
 * events dispatched directly. Camera state is read back from the view transform by camera and
 * compared with turn, moves and tenth. Changes to the plan go through onIceQueue, which blocks
 * until the ICE event queue has run the task, and files the program writes are polled for before
 * they are read.
 */
package net.lanmerex.icebox.view3d;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;

import net.dalmedex.common.io.zip.Archiver;
import net.dalmedex.i3d.I3dOptionsHeader;
import net.dalmedex.i3d.I3dWriter;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icecore.namedpipe.messaging.message.io.MessageProtocol;
import net.dalmedex.icecore.namedpipe.standin.RemotePeerStandIn;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.i3d.ICEI3dExporterHost;
import net.lanmerex.icebox.ice3dviewer.i3d.IceI3dExportable;
import net.lanmerex.icebox.ice3dviewer.i3d.IceI3dMaterial;
import net.lanmerex.icebox.ice3dviewer.i3d.IceI3dReference;
import net.lanmerex.icebox.ice3dviewer.i3d.IceI3dShape;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.dataEditor.DialogDriver;
import net.lanmerex.menus.Menus;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Utility3D;

import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Transform3D;

import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportModelEntityCommand;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportModelType;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportedModelContainer;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomItem;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomPropertiesAspect;
import com.dalmedex.icebox.icecore.kingmaker.ui.KingMaker3DCustomizationPanel;
import net.lanmerex.icebox.planwork.PlanWorkJob;

/**
 * The 3D view, IFC and i3Dx export and the 3D-engine link from the main window, on a plan with two items of
 * the user's own (custom items with an imported i3Dx model, test data under models/). The first
 * argument names the job; each prints facts as "JOB ..." lines.
 */
public class View3DJob
{
	/**
	 * The items are placed before any job runs, at plan points (0,0,0) and (100,50,0), so every
	 * job works on the same two items.
	 */
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		Solution plan = panel.getSolution();
		List<KingMakerCustomItem> items = placeItems(panel, new Point3f(0, 0, 0), new Point3f(100, 50, 0));
		for (KingMakerCustomItem item : items)
		{
			System.out.println("JOB item " + item.getUniqueId() + " at " + item.getBasePoint3f());
		}
		if (args[0].equals("view"))
		{
			// View > ICE3D
			SwingUtilities.invokeAndWait(() -> PlanWorkJob.click(frame(panel).getJMenuBar(), "ICE3D"));
			ControlView3D view = waitForView();
			for (KingMakerCustomItem item : items)
			{
				// The deepest last child of the item's branch is taken as its shape; its world
				// transform applied to (0,0,0) gives where that shape's local origin lands in the
				// scene.
				Node shape = lastLeaf(item.getIceBranch());
				Transform3D world = shape.getWorldTransform();
				org.openmali.vecmath2.Point3f origin = new org.openmali.vecmath2.Point3f();
				world.transform(origin);
				net.lanmerex.icelib.main.BoundingCube bounds = Utility3D.calculateBoundingCube(item.getIceBranch(), true, false);
				// "in scene" is true only when the item's branch is a direct child of the view's
				// solution group.
				System.out.println("JOB in scene " + item.getUniqueId() + " " + (item.getIceBranch().getParent() == view.getSolutionGroup()) + " shape " + shape.getName()
						+ " origin " + round(origin.getX(), origin.getY(), origin.getZ()) + " bounds " + round(bounds.getLower().getX(), bounds.getLower().getY(), bounds.getLower().getZ())
						+ ".." + round(bounds.getUpper().getX(), bounds.getUpper().getY(), bounds.getUpper().getZ()));
			}
			// A copy of the transform is kept, so the comparison after moveForward is made against
			// the value it had before the move.
			Transform3D before = new Transform3D(view.getView().getTransform());
			view.moveForward();
			Thread.sleep(1000);
			System.out.println("JOB view moved " + !before.equals(view.getView().getTransform()));
			// a click on the canvas over the second item's middle (world: y up, plan y is -z)
			KingMakerCustomItem target = items.get(1);
			// The world point is 12 units into the item from its base point and 15 up, with plan y
			// negated as world z. For the base point (100,50,0) this gives (112,15,-62).
			Point3f middle = new Point3f(target.getBasePoint3f().x + 12, 15, -(target.getBasePoint3f().y + 12));
			int[] xy = project(view, middle);
			Component canvas = (Component) view.getCanvas().getPeer().getComponent();
			// The selection is cleared first, so the printed ids show only what the click picked.
			plan.unSelectAll();
			click(canvas, xy[0], xy[1]);
			Thread.sleep(2000);
			System.out.println("JOB picked at " + xy[0] + "," + xy[1] + " selected " + plan.getSelectedEntityIDs(true));
			// Navigate > Turn Left, Turn Right, Tilt Up, Tilt Down: the camera's turn and tilt in degrees
			for (String entry : new String[] { "Turn Left", "Turn Right", "Tilt Up", "Tilt Down" })
			{
				// The heading change goes through turn so a step across ±180° is not counted as
				// nearly a full circle; pitch is a plain difference.
				float[] from = camera(view);
				navigate(entry, 1);
				float[] to = camera(view);
				System.out.println("JOB " + entry + " heading " + tenth(turn(from, to)) + " pitch " + tenth(to[4] - from[4]));
			}
			// The pitch is printed after 12 steps up; the 12 steps down that follow bring the
			// camera back for the key tests.
			navigate("Tilt Up", 12);
			System.out.println("JOB Tilt Up 12 times pitch " + tenth(camera(view)[4]));
			navigate("Tilt Down", 12);
			// keys held on the 3D canvas, which a click focuses; the first change of the camera is read while the key is down
			Robot robot = new Robot();
			java.awt.Point at = canvas.getLocationOnScreen();
			// The click lands 10 pixels below the top middle of the canvas, only to give the
			// canvas keyboard focus, which is then polled for up to 5 s.
			robot.mouseMove(at.x + canvas.getWidth() / 2, at.y + 10);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			for (int i = 0; i < 50 && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != canvas; i++)
			{
				Thread.sleep(100);
			}
			for (int key : new int[] { KeyEvent.VK_W, KeyEvent.VK_A, KeyEvent.VK_PAGE_UP, KeyEvent.VK_LEFT })
			{
				float[] from = camera(view);
				float[] held = from;
				robot.keyPress(key);
				// This samples the camera about every millisecond, for up to 3000 samples, until
				// it first differs from the start while the key is down. If it never changes, held
				// equals from and moves gives an empty list.
				for (int i = 0; i < 3000 && Arrays.equals(held, from); i++)
				{
					Thread.sleep(1);
					held = camera(view);
				}
				robot.keyRelease(key);
				// After the release, the camera is read after 500 ms and again one second later;
				// "stopped" is true when nothing changed in that second.
				Thread.sleep(500);
				float[] released = camera(view);
				Thread.sleep(1000);
				System.out.println("JOB key " + KeyEvent.getKeyText(key) + " moves " + moves(from, held) + " stopped " + Arrays.equals(released, camera(view)) + " (from " + Arrays.toString(from)
						+ " held " + Arrays.toString(held) + " released " + Arrays.toString(released) + ")");
			}
			// keys with modifiers (a code presses, its negative releases): the camera is read before the first release and after the last; Alt+E last, as it opens Edit
			JMenu edit = submenu(Render3D.getInstance().getJMenuBar(), "Edit");
			// In each row, a positive code presses that key and its negative releases it. For
			// example, {CONTROL, W, -W, -CONTROL} presses Ctrl, presses W, releases W and then
			// releases Ctrl.
			for (int[] keys : new int[][] { { KeyEvent.VK_CONTROL, KeyEvent.VK_W, -KeyEvent.VK_W, -KeyEvent.VK_CONTROL }, { KeyEvent.VK_W, KeyEvent.VK_CONTROL, -KeyEvent.VK_W, -KeyEvent.VK_CONTROL },
					{ KeyEvent.VK_W, KeyEvent.VK_ALT, -KeyEvent.VK_ALT, -KeyEvent.VK_W }, { KeyEvent.VK_CONTROL, KeyEvent.VK_W, -KeyEvent.VK_CONTROL, -KeyEvent.VK_W },
					{ KeyEvent.VK_UP, KeyEvent.VK_SHIFT, -KeyEvent.VK_UP, -KeyEvent.VK_SHIFT }, { KeyEvent.VK_SHIFT, KeyEvent.VK_UP, -KeyEvent.VK_SHIFT, -KeyEvent.VK_UP },
					{ KeyEvent.VK_ALT, KeyEvent.VK_E, -KeyEvent.VK_E, -KeyEvent.VK_ALT } })
			{
				float[] from = camera(view);
				float[] held = null;
				String label = "";
				for (int key : keys)
				{
					// held is taken only once, at the first negative code and before that release
					// happens, so it records the camera while all keys of the row are down.
					held = held == null && key < 0 ? camera(view) : held;
					if (key > 0)
						robot.keyPress(key);
					else
						robot.keyRelease(-key);
					label += (key > 0 ? " +" : " -") + KeyEvent.getKeyText(Math.abs(key));
					// Each press or release is followed by 700 ms, so the camera has time to react
					// before the next key.
					Thread.sleep(700);
				}
				float[] released = camera(view);
				Thread.sleep(1000);
				// "Edit open" reports whether Edit's popup is showing, which tells whether Alt+E
				// reached the menu.
				System.out.println("JOB keys" + label + " moves " + moves(from, held) + " stopped " + Arrays.equals(released, camera(view)) + " Edit open " + edit.isPopupMenuVisible());
			}
		}
		else if (args[0].equals("entries"))
		{
			// the toolbar's View 3D, then F3 on the main window
			SwingUtilities.invokeAndWait(() -> panel.ice3DButton.doClick());
			waitForView();
			// close3D runs on the Swing thread, and the printed value is true once Render3D no
			// longer reports itself open.
			SwingUtilities.invokeAndWait(Render3D::close3D);
			System.out.println("JOB 3D view closed " + !Render3D.isOpen());
			// the key goes to the main panel as the focus manager hands it on (no window manager here to focus the frame)
			SwingUtilities.invokeAndWait(() -> java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(panel,
					new java.awt.event.KeyEvent(panel, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_F3, java.awt.event.KeyEvent.CHAR_UNDEFINED)));
			// The second waitForView checks that the F3 press alone reopened the 3D window.
			waitForView();
		}
		else if (args[0].equals("i3dx"))
		{
			// File > Export > 3D i3Dx file..., then the file read back with the program's i3Dx reader
			File out = new File(args[1]);
			PlanWorkJob.chooseFileWhenAsked(out);
			SwingUtilities.invokeAndWait(() -> PlanWorkJob.click(submenu(submenu(frame(panel).getJMenuBar(), "File").getPopupMenu(), "Export").getPopupMenu(), "3D i3Dx file..."));
			// This waits up to 120 × 250 ms = 30 s for the file to be non-empty, then 2 s more so
			// the export can finish writing.
			for (int i = 0; i < 120 && out.length() == 0; i++)
			{
				Thread.sleep(250);
			}
			Thread.sleep(2000);
			// loadI3D takes the folder with a trailing separator and the file name separately;
			// null is passed where the base job passes an item.
			org.xith3d.scenegraph.Group model = Utility3D.loadI3D(out.getParent() + File.separator, out.getName(), null);
			net.lanmerex.icelib.main.BoundingCube bounds = Utility3D.calculateBoundingCube(model, true, false);
			System.out.println("JOB i3dx read " + shapes(model) + " shapes bounds " + round(bounds.getLower().getX(), bounds.getLower().getY(), bounds.getLower().getZ())
					+ ".." + round(bounds.getUpper().getX(), bounds.getUpper().getY(), bounds.getUpper().getZ()));
		}
		else if (args[0].equals("base"))
		{
			// a model with a floor-like base (flat at z 0, the model's whole extent) that it holds and a reference places again, read as a custom item's 3D file is read
			IceI3dShape base = new IceI3dShape(1L, new org.xith3d.scenegraph.Shape3D(triangles(new float[] { 0, 0, 0, 24, 0, 0, 24, 24, 0, 0, 24, 0 }), new org.xith3d.scenegraph.Appearance()));
			base.setName("Base");
			base.setExportMaterial(new IceI3dMaterial((String) null, new org.xith3d.scenegraph.Appearance()));
			IceI3dReference placed = new IceI3dReference()
			{
				@Override
				public float[] getTransformArray()
				{
					// The 4 × 4 identity matrix, so the reference places the base exactly where
					// the base itself already lies.
					return new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
				}
			};
			placed.setReference(base);
			IceI3dExportable root = new IceI3dExportable();
			root.addChild(base);
			root.addChild(placed);
			// references as the older files place shapes (betterReferences off)
			I3dOptionsHeader header = new ICEI3dExporterHost(null, null).getDataHeadder();
			header.setOption(I3dOptionsHeader.Option.betterReferences, false);
			File i3d = new File(args[1], "base.i3d");
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(i3d))
			{
				new I3dWriter(header).write(out, root, null, null, null);
			}
			File i3dx = new File(args[1], "base.i3Dx");
			// The single .i3d file is zipped into the .i3Dx archive that loadI3D reads.
			Archiver.zipFilesOrFolder(Arrays.asList(i3d), null, false, i3dx.getPath());
			// Passing the first item as the third argument loads the archive the way a custom
			// item's 3D file is loaded.
			org.xith3d.scenegraph.Group model = Utility3D.loadI3D(args[1] + File.separator, i3dx.getName(), items.get(0));
			System.out.println("JOB base read for a custom item " + shapes(model) + " shapes, last " + lastLeaf(model).getName());
		}
		else if (args[0].equals("ifc"))
		{
			// File > Export > 3D IFC file..., on a machine whose language writes a decimal comma
			Locale.setDefault(Locale.GERMANY);
			File out = new File(args[1]);
			PlanWorkJob.chooseFileWhenAsked(out);
			// The export action is called directly with the panel rather than through a menu
			// click.
			Menus.getInstance().exportIFC.actionPerformed(panel);
			// The file can exist before it is complete, so the wait (up to 30 s) is for the IFC
			// end marker, not just for the file.
			for (int i = 0; i < 120 && !(out.exists() && new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).contains("END-ISO-10303-21;")); i++)
			{
				Thread.sleep(250);
			}
			String ifc = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
			System.out.println("JOB ifc " + ifc.length() + " chars");
			// At most the first 6000 characters are printed.
			System.out.println(ifc.substring(0, Math.min(ifc.length(), 6000)));
		}
		else if (args[0].equals("engine"))
		{
			// the engine (its stand-in) listens where the link connects to, on this machine
			int port = freeLoopbackPort();
			IceApp.REMOTE_COMPOSITE_IP = "127.0.0.1";
			IceApp.REMOTE_COMPOSITE_PORT = port;
			// debug.launchIceReality: the engine is not started as a program here, its stand-in is the engine
			IceApp.LAUNCH_SAMURAI_AUTOMATICALLY = false;
			// The RemotePeerStandIn engine listens at the same socket address and records the
			// lines it receives, which the job reads through getReceived.
			RemotePeerStandIn engine = new RemotePeerStandIn(true, "socket:127.0.0.1:" + port, IceApp.REMOTE_COMPOSITE_SERVER_NAME, MessageProtocol.DEFAULT);
			engine.start();
			// the ICEreality Server button
			Menus.executeShowIceReality();
			// This waits up to 60 s for the drag setup message, then selects the second item and
			// fires the selection events. It then waits up to 20 s for the selection message, plus
			// 2 s for any later lines.
			waitFor(engine, "INIT_ENT_DRAG", 60);
			plan.unSelectAll();
			items.get(1).setSelected(true);
			plan.fireSelectionEvents();
			waitFor(engine, "SET_ENT_SELECTION", 20);
			Thread.sleep(2000);
			for (String line : engine.getReceived())
			{
				System.out.println("JOB engine got " + (line.length() > 400 ? line.substring(0, 400) : line));
				// The ids inside the brackets of a selection message are split on ", ".
				java.util.regex.Matcher ids = java.util.regex.Pattern.compile("SET_ENT_SELECTION MessageData\\{IDS=\\[(.*)\\]").matcher(line);
				if (ids.find())
				{
					// the ids go as the bits of doubles
					for (String id : ids.group(1).split(", "))
					{
						// Each id is sent as a double whose raw bits carry it, so
						// doubleToRawLongBits turns the parsed number back into the long id.
						System.out.println("JOB engine selection id " + Double.doubleToRawLongBits(Double.parseDouble(id)));
					}
				}
			}
		}
		else if (args[0].equals("wrl"))
		{
			// the 3D window's File > Export WRL file..., from a fresh view, then after Navigate's Turn Left 3 times and Tilt Up once
			SwingUtilities.invokeAndWait(() -> PlanWorkJob.click(frame(panel).getJMenuBar(), "ICE3D"));
			ControlView3D view = waitForView();
			// geometry[0] holds the scene text of the fresh view and geometry[1] the text after
			// turning.
			String[] geometry = new String[2];
			for (int n = 0; n < 2; n++)
			{
				if (n == 1)
				{
					navigate("Turn Left", 3);
					navigate("Tilt Up", 1);
				}
				File out = new File(args[1 + n]);
				// The old file is deleted so the wait below sees only the new export.
				out.delete();
				PlanWorkJob.chooseFileWhenAsked(out);
				SwingUtilities.invokeAndWait(() -> PlanWorkJob.click(submenu(Render3D.getInstance().getJMenuBar(), "File").getPopupMenu(), "Export WRL file..."));
				for (int i = 0; i < 120 && !out.exists(); i++)
				{
					Thread.sleep(250);
				}
				// An empty task on the ICE queue; onIceQueue returns only after the queue has run
				// it.
				onIceQueue(() -> {});
				String wrl = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
				// The first rotation about the y axis is taken as the viewpoint's turn and the
				// first about the x axis as its tilt, both in radians.
				java.util.regex.Matcher yaw = java.util.regex.Pattern.compile("rotation 0.0 1.0 0.0 +(\\S+)").matcher(wrl);
				java.util.regex.Matcher pitch = java.util.regex.Pattern.compile("rotation 1.0 0.0 0.0 +(\\S+)").matcher(wrl);
				yaw.find();
				pitch.find();
				// the geometry follows the viewpoint's three Transforms
				geometry[n] = wrl.substring(wrl.indexOf("]\n}\n]\n}\n]\n}\n"));
				float[] camera = camera(view);
				// Splitting with limit -1 keeps trailing pieces, so n occurrences of "Shape {"
				// give n + 1 pieces and the count is exact.
				System.out.println("JOB wrl " + (n == 0 ? "fresh" : "turned") + " camera heading " + tenth(camera[3]) + " pitch " + tenth(camera[4]) + " viewpoint turn "
						+ tenth((float) Math.toDegrees(Float.parseFloat(yaw.group(1)))) + " tilt " + tenth((float) Math.toDegrees(Float.parseFloat(pitch.group(1)))) + " shapes "
						+ (geometry[n].split("Shape \\{", -1).length - 1));
			}
			// The compared text starts after the viewpoint's transforms, so "same" is true when
			// turning changed the viewpoint but not the geometry.
			System.out.println("JOB wrl geometry same " + geometry[0].equals(geometry[1]));
		}
		else if (args[0].equals("floor"))
		{
			// a floor of the user's own image (2000 a side), then a new size as the 3D view's Change Floor Texture Size takes it
			SwingUtilities.invokeAndWait(() -> PlanWorkJob.click(frame(panel).getJMenuBar(), "ICE3D"));
			ControlView3D view = waitForView();
			// Both floor changes run in order on the ICE queue, and each call returns only after
			// its task has run.
			onIceQueue(() -> view.changeFloorTexture("floor.png", 1f, 1f, "No", 1, true));
			onIceQueue(() -> view.changeFloorTextureSize(100));
			Node floor = null;
			// The floor is the current child of the Switch that is the first child of the root's
			// group named "StaticGroup"; if several groups have that name, the last one wins.
			for (int i = 0; i < view.getRoot().numChildren(); i++)
			{
				if ("StaticGroup".equals(view.getRoot().getChild(i).getName()))
					floor = ((org.xith3d.scenegraph.Switch) ((GroupNode) view.getRoot().getChild(i)).getChild(0)).getCurrentChild();
			}
			// Vertex 0 of the floor geometry is read as one corner, so its coordinates show the
			// size set to 100.
			org.openmali.vecmath2.Point3f corner = new org.openmali.vecmath2.Point3f();
			((org.xith3d.scenegraph.Shape3D) floor).getGeometry().getCoordinate(0, corner);
			System.out.println("JOB floor size 100 corner " + round(corner.getX(), corner.getY(), corner.getZ()));
		}
		else if (args[0].equals("customize"))
		{
			// the customization editor's 3D tab for the first item, then each spinner's up arrow
			final KingMakerCustomItem item = items.get(0);
			final KingMakerCustomPropertiesAspect aspect = item.findAspect(KingMakerCustomPropertiesAspect.class);
			// what the editor does with the selected item before it shows the tabs
			onIceQueue(() ->
			{
				// Customization is enabled only if it is not on already, matching what the editor
				// does before it shows the tabs.
				if (!aspect.isCustomized())
				{
					aspect.enableCustomization();
				}
			});
			SwingUtilities.invokeAndWait(() ->
			{
				JComponent tab = KingMaker3DCustomizationPanel.getInstance(item, null, aspect, plan);
				int spinners = 0, stepped = 0;
				for (JSpinner spinner : DialogDriver.findAll(tab, JSpinner.class))
				{
					spinners++;
					try
					{
						// getNextValue is the value the up arrow would step to, so a
						// ClassCastException here is printed with the spinner's value instead of
						// ending the count.
						stepped += spinner.getNextValue() != null ? 1 : 0;
					}
					catch (ClassCastException e)
					{
						System.out.println("JOB 3D tab up arrow at " + spinner.getValue() + ": " + e);
					}
				}
				System.out.println("JOB 3D tab spinners stepped " + stepped + " of " + spinners);
			});
		}
	}

	/**
	 * Each step finds every item in the 3D window's Navigate menu whose text starts with the entry
	 * followed by a space, and clicks it on the Swing thread. One pause of 1 s follows all the
	 * steps.
	 */
	static void navigate(String entry, int times) throws Exception
	{
		for (int i = 0; i < times; i++)
		{
			SwingUtilities.invokeAndWait(() -> {
				for (JMenuItem item : DialogDriver.findAll(submenu(Render3D.getInstance().getJMenuBar(), "Navigate").getPopupMenu(), JMenuItem.class))
				{
					if (item.getText().startsWith(entry + " "))
						item.doClick();
				}
			});
		}
		Thread.sleep(1000);
	}

	/** The view's position, heading (degrees to the left of -z) and pitch (degrees up). */
	static float[] camera(ControlView3D view)
	{
		// The translation column gives the position. Column 2 is the view's z axis in world terms:
		// atan2(m02, m22) is the heading and asin(-m12) is the pitch. The identity gives heading 0
		// and pitch 0. Turning 90° about y makes column 2 equal (1,0,0), so the heading is 90 and
		// the view looks along -x.
		org.openmali.vecmath2.Matrix4f m = new org.openmali.vecmath2.Matrix4f();
		view.getView().getTransform().get(m);
		// the view looks along its -z
		return new float[] { m.m03(), m.m13(), m.m23(), (float) Math.toDegrees(Math.atan2(m.m02(), m.m22())), (float) Math.toDegrees(Math.asin(-m.m12())) };
	}

	static float turn(float[] from, float[] to)
	{
		// This brings the heading change into [-180, 180). From 170 to -170 gives (-340 + 540) %
		// 360 - 180 = 20, i.e. 20° to the left. With both headings from atan2, the sum is never
		// negative, so % behaves as a true modulo here.
		return (to[3] - from[3] + 540) % 360 - 180;
	}

	static float tenth(float degrees)
	{
		// Rounds to one decimal place: 12.345 becomes round(123.45) = 123, then 12.3.
		return Math.round(degrees * 10) / 10f;
	}

	/** What changed from one camera to the other, in the first one's own directions. */
	static List<String> moves(float[] from, float[] to)
	{
		// The displacement is projected onto the first camera's forward direction (-sin h, -cos h)
		// and right direction (cos h, -sin h) in the x/z plane. With h = 0 and dz = -2, forward is
		// 2, which gives "forward". Changes of 0.01 or less are ignored, and a positive change
		// takes the first name of its pair.
		double h = Math.toRadians(from[3]);
		float dx = to[0] - from[0];
		float dz = to[2] - from[2];
		float[] change = { (float) (-dx * Math.sin(h) - dz * Math.cos(h)), (float) (dx * Math.cos(h) - dz * Math.sin(h)), to[1] - from[1], turn(from, to), to[4] - from[4] };
		String[][] names = { { "forward", "backward" }, { "right", "left" }, { "up", "down" }, { "turn left", "turn right" }, { "tilt up", "tilt down" } };
		List<String> moves = new java.util.ArrayList<String>();
		for (int i = 0; i < change.length; i++)
		{
			if (Math.abs(change[i]) > 0.01f)
				moves.add(names[i][change[i] > 0 ? 0 : 1]);
		}
		return moves;
	}

	static JFrame frame(IceBoxMainPanel panel)
	{
		return (JFrame) SwingUtilities.getWindowAncestor(panel);
	}

	/**
	 * This returns the first JMenu anywhere under the container whose text is exactly the label,
	 * or null if there is none.
	 */
	static JMenu submenu(java.awt.Container c, String label)
	{
		for (JMenu menu : DialogDriver.findAll(c, JMenu.class))
		{
			if (label.equals(menu.getText()))
				return menu;
		}
		return null;
	}

	/**
	 * Counts the Shape3D nodes in the subtree recursively, including the node itself.
	 */
	static int shapes(Node node)
	{
		int count = node instanceof org.xith3d.scenegraph.Shape3D ? 1 : 0;
		for (int i = 0; node instanceof GroupNode && i < ((GroupNode) node).numChildren(); i++)
		{
			count += shapes(((GroupNode) node).getChild(i));
		}
		return count;
	}

	static org.xith3d.scenegraph.IndexedTriangleArray triangles(float[] quad)
	{
		// The array has 4 vertices and 6 indices, i.e. two triangles sharing the diagonal from 0
		// to 2.
		org.xith3d.scenegraph.IndexedTriangleArray geometry = new org.xith3d.scenegraph.IndexedTriangleArray(4, 6);
		geometry.setCoordinates(0, quad);
		geometry.setIndex(new int[] { 0, 1, 2, 0, 2, 3 });
		return geometry;
	}

	/**
	 * Each coordinate is rounded to a whole number, e.g. (12.6, -0.4, 3) gives "13,0,3".
	 */
	static String round(float x, float y, float z)
	{
		return Math.round(x) + "," + Math.round(y) + "," + Math.round(z);
	}

	/**
	 * Every received line is checked each 250 ms, seconds × 4 times in all; on timeout the method
	 * simply returns, and the caller goes on.
	 */
	static void waitFor(RemotePeerStandIn engine, String type, int seconds) throws InterruptedException
	{
		for (int i = 0; i < seconds * 4; i++)
		{
			for (String line : engine.getReceived())
			{
				if (line.contains(type))
				{
					return;
				}
			}
			Thread.sleep(250);
		}
	}

	static int freeLoopbackPort() throws java.io.IOException
	{
		// Binding port 0 lets the system pick a free loopback port, and the socket is closed
		// before the number is returned, so the engine can bind it.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()))
		{
			return socket.getLocalPort();
		}
	}

	/** Two custom items of the user's own model, stamped into the plan (Insert > 3D i3Dx file). */
	static List<KingMakerCustomItem> placeItems(final IceBoxMainPanel panel, Point3f... points) throws Exception
	{
		// The model comes from the test classpath; each point gets its own import command and
		// item.
		File model = new File(View3DJob.class.getResource("/models/box.i3Dx").toURI());
		TypeObject type = Solution.typeObjectByName("KingMakerCustomItem_Type");
		final Solution stamp = new Solution();
		for (Point3f point : points)
		{
			ImportModelEntityCommand command = new ImportModelEntityCommand(panel.getCommandIteractor(), panel, ImportModelType.i3DX, type);
			command.setUserFile(model);
			// what the import wizard's loader does with an i3Dx file
			ImportedModelContainer container = new ImportedModelContainer();
			// The model file is persisted and attached as the item's 3D resource, as the import
			// wizard's loader does.
			container.setModel3D(new IceResource(PersistentFileManager.getInstance().persistFile(model), model.getName(), IceResource.Location.attached));
			command.setGeometry(container);
			command.setModel(Utility3D.loadI3D(model.getParent() + File.separator, model.getName(), null));
			// what the import command sets before it stamps the item
			KingMakerCustomItem item = command.getNewEntity();
			item.applyChangesForAttribute("KingMaker_2DRepresentation", "Auto");
			item.applyChangesForAttribute("KingMaker_3DRepresentation", "File");
			item.applyChangesForAttribute("KingMaker_NonCenteredGeometry", "true");
			item.applyChangesForAttribute("KingMaker_3DFile", model.getName());
			item.setBasePoint(point.x, point.y, point.z);
			stamp.addToTree(item);
		}
		onIceQueue(new Runnable()
		{
			public void run()
			{
				// All items are added to a separate Solution and then inserted in one command at
				// offset (0,0,0), so each keeps its own base point. The returned list holds every
				// custom item in the plan, found recursively.
				CommandModule.getInstance(panel.getSolution()).executeAddSolutionCommand(panel, stamp, new Point3f(0, 0, 0));
			}
		});
		return panel.getSolution().getChildrenByClass(KingMakerCustomItem.class, true, true);
	}

	static void onIceQueue(final Runnable task) throws InterruptedException
	{
		// The latch is counted down in finally, so the waiting thread is released even when the
		// task throws.
		final CountDownLatch done = new CountDownLatch(1);
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("job")
		{
			public void executeTask()
			{
				try
				{
					task.run();
				}
				finally
				{
					done.countDown();
				}
			}
		});
		done.await();
	}

	public static ControlView3D waitForView() throws InterruptedException
	{
		// This waits up to 60 × 250 ms = 15 s until the controller exists and the 3D frame is
		// showing, then a fixed 4 s more before it prints the frame's state and title.
		for (int i = 0; i < 60 && (ControlView3D.getControlView3D() == null || Render3D.getInstance() == null || !Render3D.getInstance().isShowing()); i++)
		{
			Thread.sleep(250);
		}
		Thread.sleep(4000);
		System.out.println("JOB 3D view open " + Render3D.getInstance().isShowing() + " " + Render3D.getInstance().getTitle());
		return ControlView3D.getControlView3D();
	}

	static Node lastLeaf(Node node)
	{
		// At each level this follows the last child, stopping at a node that is not a group or is
		// an empty group.
		while (node instanceof GroupNode && ((GroupNode) node).numChildren() > 0)
		{
			node = ((GroupNode) node).getChild(((GroupNode) node).numChildren() - 1);
		}
		return node;
	}

	/** The canvas point that shows a world point (the view's perspective over the canvas width). */
	static int[] project(ControlView3D view, Point3f world)
	{
		// The inverted view transform brings the world point into view coordinates, where the
		// camera looks along -z.
		Transform3D toView = new Transform3D(view.getView().getTransform());
		toView.invert();
		org.openmali.vecmath2.Point3f p = new org.openmali.vecmath2.Point3f(world.x, world.y, world.z);
		toView.transform(p);
		Component canvas = (Component) view.getCanvas().getPeer().getComponent();
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		double tan = Math.tan(view.getView().getFieldOfView() / 2.0);
		// The field of view is taken as horizontal, so the vertical half-extent is tan scaled by h
		// / w. The results in [-1, 1] map to pixels with y flipped: on an 800 × 600 canvas, nx =
		// 0.5 gives x = 1.5 × 400 = 600, and a point straight ahead gives the centre (400, 300).
		double nx = p.getX() / -p.getZ() / tan;
		double ny = p.getY() / -p.getZ() / (tan * h / w);
		return new int[] { (int) Math.round((nx + 1) * w / 2), (int) Math.round((1 - ny) * h / 2) };
	}

	static void click(final Component canvas, final int x, final int y) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				long now = System.currentTimeMillis();
				// Press, release and click are dispatched directly to the canvas on the Swing
				// thread, with the same time stamp, button 1, a click count of 1 and no modifiers.
				canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
				canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
				canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
			}
		});
	}
}
