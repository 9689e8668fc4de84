package net.lanmerex.icebox.planwork;

import static net.lanmerex.icelib.ui.dataEditor.DialogDriver.find;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.dalmedex.icebox.palette.brokers.stamps.CatalogStampImple;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogManager;
import net.lanmerex.icelib.main.CircleEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.ExportDXFCommand;
import net.lanmerex.icelib.main.commandmodules.IceThreadRegistry;
import net.lanmerex.menus.Menus;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.icelib.warnings.underwood.service.IceNotificationServer;
import net.lanmerex.icelib.warnings.underwood.service.ReviewBoardConstants;
import net.lanmerex.icelib.warnings.underwood.service.ReviewBoardUtilities;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.dalmedex.icecore.basemodule.util.XYMirror;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.ClientMessageService;
import net.dalmedex.icecore.namedpipe.messaging.ClientMessageServiceContext;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.namedpipe.messaging.message.io.MessageProtocol;
import net.dalmedex.icecore.namedpipe.standin.RemotePeerStandIn;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.ui.dataEditor.DialogDriver;

/**
 * Plan work in the main window, as its menus and tools join the program's classes. The first
 * argument names the job; each prints facts as "JOB ..." lines.
 */
public class PlanWorkJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		// A worker of the program's own that schedules commands registers its thread (the window's
		// menus schedule them from the event queue thread).
		IceThreadRegistry.registerThread(Thread.currentThread());
		Solution plan = IceApp.getCurrentSolution();
		CommandModule commands = CommandModule.getInstance(plan);
		if (args[0].equals("catalog"))
		{
			// The start loaded the catalogs of the settings (catalog.DatabaseName under
			// catalog.ResourceLocation) and built the palette's catalog section from them.
			for (Catalog catalog : CatalogManager.getloadedCatalogs())
				System.out.println("JOB catalog " + catalog.getDatabaseName() + " " + catalog.getManufacturerName() + " / " + catalog.getName());
			Enumeration<?> nodes = ProductPaletteUtilities.getPaletteTree().getRootNode().breadthFirstEnumeration();
			while (nodes.hasMoreElements())
			{
				Object o = ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
				if (o instanceof CatalogStampImple)
				{
					CatalogStampImple stamp = (CatalogStampImple) o;
					Solution item = stamp.getSolution();
					BasicCatalogPart part = item.getChildrenByClass(BasicCatalogPart.class, true).get(0);
					System.out.println("JOB stamp " + stamp.getName() + " " + stamp.getPath() + " part=" + part.getCurrentOption().getId()
							+ " description=" + part.getCurrentOption().getDescription());
				}
			}
		}
		else if (args[0].equals("place"))
		{
			// Two different items of the catalog placed as a user does (PN Placer, two clicks in
			// the plan), the second moved, the move undone and redone.
			place(panel, "DSK-1200\nCAB-3D\n");
			System.out.println("JOB items placed=" + items(plan));
			List<BasicCatalogPart> parts = plan.getChildrenByClass(BasicCatalogPart.class, true);
			plan.unSelectAll();
			BasicCatalogPart moved = parts.get(parts.size() - 1);
			moved.setSelected(true);
			Point3f from = moved.getTranslationVector() == null ? new Point3f() : new Point3f(moved.getTranslationVector());
			commands.executeMoveCommand(plan, from, new Point3f(from.x, from.y + 50, from.z));
			System.out.println("JOB items moved=" + items(plan));
			commands.executeUndoCommand(plan);
			System.out.println("JOB items undone=" + items(plan));
			commands.executeRedoCommand(plan);
			System.out.println("JOB items redone=" + items(plan));
		}
		else if (args[0].equals("save"))
		{
			// File > Save As writes the plan with two items of the catalog; File > Open brings it
			// back; a missing and a broken file are opened too. Every dialog is told and answered.
			answerDialogs();
			place(panel, "DSK-1200\nCAB-3D\n");
			System.out.println("JOB saved items=" + items(plan) + attributes(plan));
			File file = new File(args[1]);
			// A save made by the user reads the user's name (the plan's version history author) and
			// e-mail (the session's profile report) from the registration, which only the licence
			// step fills: behind the check these two are given here, nothing else of the
			// registration (no key, bits, status or dates).
			for (String[] field : new String[][] { { "name", "User" }, { "email", "user@localhost" } })
			{
				java.lang.reflect.Field f = IceBoxConfiguration.class.getDeclaredField(field[0]);
				f.setAccessible(true);
				f.set(null, field[1]);
			}
			chooseFileWhenAsked(file);
			SwingUtilities.invokeAndWait(() -> Menus.getInstance().saveAsIceFile.getIceBoxMainPanelAction(panel).actionPerformed(null));
			for (int i = 0; i < 40 && !file.exists(); i++)
				Thread.sleep(250);
			Thread.sleep(2000);
			System.out.println("JOB saved file=" + file.length() + " bytes");
			for (int n = 2; n < args.length + 1; n++)
			{
				File open = n == args.length ? file : new File(args[n]);
				chooseFileWhenAsked(open);
				SwingUtilities.invokeAndWait(() -> Menus.getInstance().openIceFile.getIceBoxMainPanelAction(panel).actionPerformed(null));
				Thread.sleep(6000);
				Solution current = IceApp.getCurrentSolution();
				System.out.println("JOB opened " + open.getName() + " items=" + items(current) + attributes(current));
			}
		}
		else if (args[0].equals("warnings"))
		{
			// The review board stand-in listens where the board does, and the board registers with
			// the window's notification server (ports of ReviewBoardConstants and the start).
			// Both ports are fixed in the code (no setting): another run on this machine may hold
			// them for a while, so the board waits for its port, and the window's server, if it
			// could not listen at the start, is started again as the start does once the port is
			// free.
			RemotePeerStandIn board = null;
			for (int i = 0; i < 60 && (board == null || !board.getReceived().toString().contains("LISTENING")); i++)
			{
				if (board != null)
				{
					board.close();
					Thread.sleep(1000);
				}
				board = new RemotePeerStandIn(true, "socket:127.0.0.1:" + ReviewBoardConstants.REVIEW_BOARD_SERVICE_PORT,
						ReviewBoardConstants.REVIEW_BOARD_SERVICE_NAME, MessageProtocol.DEFAULT);
				board.start();
			}
			for (int i = 0; i < 60 && !listening(ReviewBoardUtilities.getServer()); i++)
			{
				Thread.sleep(1000);
				if (free(ReviewBoardConstants.ICE_SERVICE_PORT))
					ReviewBoardUtilities.setServer(new IceNotificationServer(ReviewBoardConstants.LOCAL_HOST, ReviewBoardConstants.ICE_SERVICE_PORT,
							ReviewBoardConstants.ICE_SERVICE_NAME));
			}
			System.out.println("JOB ports board=" + board.getReceived().toString().contains("LISTENING") + " server=" + listening(ReviewBoardUtilities.getServer()));
			answerDialogs();
			place(panel, "DSK-1200\nCAB-3D\n");
			// The fault: the desk is mirrored (as a mirrored stamp or the CAD link leaves it), which
			// WarningReason0226 checks.
			BasicCatalogPart desk = plan.getChildrenByClass(BasicCatalogPart.class, true).get(0);
			new Command(plan, true)
			{
				protected boolean doAction()
				{
					desk.mirror(new XYMirror(true, false));
					plan.solve();
					plan.fireModelEvents();
					return true;
				}
			}.scheduleExecuteAndWait(CommandModule.getIceConsole());
			Thread.sleep(1000);
			for (WarningReason w : plan.getWarningsInSolution())
				System.out.println("JOB warning " + w.getShortDescription().replace("\n", " "));
			ClientMessageServiceContext context = new ClientMessageServiceContext();
			context.setTransportUri("socket:127.0.0.1:" + ReviewBoardConstants.ICE_SERVICE_PORT);
			context.setMessageServiceName(ReviewBoardConstants.ICE_SERVICE_NAME);
			RemotePeerStandIn listener = new RemotePeerStandIn(false, context.getTransportUri(), ReviewBoardConstants.ICE_SERVICE_NAME, MessageProtocol.GOOGLE_PROTOBUF);
			ClientMessageService client = new ClientMessageService(listener, listener, context, MessageProtocol.GOOGLE_PROTOBUF);
			client.start();
			AbstractCommandInvoker register = new AbstractCommandInvoker()
			{
				public String getType()
				{
					return ReviewBoardConstants.COMMAND_TYPE_REGISTER_LISTENER;
				}
			};
			register.createCommand(client);
			java.lang.reflect.Method proxy = AbstractCommandInvoker.class.getDeclaredMethod("getProxy");
			proxy.setAccessible(true);
			MessageData reply = ((net.dalmedex.icecore.namedpipe.messaging.CommandProxy) proxy.invoke(register)).invoke(new MessageData());
			System.out.println("JOB registered warnings=" + warningsOf(reply.getString(ReviewBoardConstants.WARNING_INFO_LIST)));
			// a change of the plan refreshes the board with the plan's warnings
			plan.unSelectAll();
			List<BasicCatalogPart> parts = plan.getChildrenByClass(BasicCatalogPart.class, true);
			parts.get(parts.size() - 1).setSelected(true);
			commands.executeMoveCommand(plan, new Point3f(), new Point3f(0, 20, 0));
			Thread.sleep(3000);
			for (String received : board.getReceived())
			{
				java.util.regex.Matcher m = java.util.regex.Pattern.compile(ReviewBoardConstants.WARNING_INFO_LIST + "=([A-Za-z0-9+/=]+)").matcher(received);
				System.out.println("JOB board " + received.replaceAll("\\{.*", "").trim() + (m.find() ? " warnings=" + warningsOf(m.group(1)) : ""));
			}
		}
		else if (args[0].equals("draw"))
		{
			// The 2D plan as the window paints it after two circles are placed: each circle's
			// outline is drawn where the view puts it on the screen, its inside stays empty.
			commands.executeAddCircleCommand(panel, new Point3f(0, 0, 0), new Point3f(100, 0, 0));
			commands.executeAddCircleCommand(panel, new Point3f(200, 0, 0), new Point3f(230, 0, 0));
			java.awt.image.BufferedImage image = paint(panel.getRender2D());
			if (System.getProperty("planwork.images") != null)
				javax.imageio.ImageIO.write(image, "png", new File(System.getProperty("planwork.images"), "plan2d.png"));
			for (CircleEntity c : plan.getChildrenByClass(CircleEntity.class, true))
			{
				int outline = 0, inside = 0;
				for (int a = 0; a < 360; a += 10)
				{
					float cos = (float) Math.cos(Math.toRadians(a)), sin = (float) Math.sin(Math.toRadians(a));
					if (dark(image, screen(panel, c.getStartPoint3f().x + c.getRadius() * cos, c.getStartPoint3f().y + c.getRadius() * sin), 1))
						outline++;
					if (dark(image, screen(panel, c.getStartPoint3f().x + c.getRadius() / 2 * cos, c.getStartPoint3f().y + c.getRadius() / 2 * sin), 1))
						inside++;
				}
				System.out.println("JOB 2D circle r=" + c.getRadius() + " at " + c.getStartPoint3f() + " layer=" + c.getLayerName() + " outline drawn=" + outline
						+ "/36 inside drawn=" + inside + "/36");
			}
		}
		else if (args[0].equals("elevation"))
		{
			// An architectural wall of the program's own types drawn as the 2D view's line tool
			// adds it (an ILine of 120 along x), selected, and an elevation of it added as the 2D
			// view's elevation tool does (side A, placed at the click). The elevation draws the
			// wall's face in the plan: filled in the wall's colour over the wall's length and height
			// from the click, nothing around it.
			net.lanmerex.icelib.archwall.ArchWallSet wall = new net.lanmerex.icelib.archwall.ArchWallSet("Arch Wall",
					Solution.typeObjectByName("Arch_WallSetType"), Solution.optionObjectByName("Arch_WallSet"));
			new Solution("Wall", "Wall", Solution.typeObjectByName("SolutionType")).addEntity(wall);
			net.lanmerex.icelib.main.ILine line = new net.lanmerex.icelib.main.ILine(new Point3f(0, 0, 0), new Point3f(120, 0, 0));
			line.setILinePaintable(wall);
			wall.setILine(line);
			commands.executeAddILineCommand(plan, line);
			plan.unSelectAll();
			wall = plan.getChildrenByClass(net.lanmerex.icelib.archwall.ArchWallSet.class, true).get(0);
			wall.setSelected(true);
			System.out.println("JOB wall " + wall.getCurrentOption().getId() + " " + wall.getStartPoint3f() + " " + wall.getEndPoint3f() + " height="
					+ wall.getHeight() + " thickness=" + wall.getThickness());
			commands.executeAddElevationCommand(panel, 0, new Point3f(0, -200, 0));
			Thread.sleep(1000);
			java.awt.image.BufferedImage image = paint(panel.getRender2D());
			if (System.getProperty("planwork.images") != null)
				javax.imageio.ImageIO.write(image, "png", new File(System.getProperty("planwork.images"), "elevation.png"));
			for (net.lanmerex.icelib.main.ElevationEntity e : plan.getChildrenByClass(net.lanmerex.icelib.main.ElevationEntity.class, true))
			{
				Point3f at = e.getBasePoint3f();
				int face = 0, around = 0;
				for (int i = 0; i < 10; i++)
				{
					if (wallColour(image, screen(panel, at.x + 6 + 12 * i, at.y + 6 + 10.8f * i)))
						face++;
					for (float[] p : new float[][] { { at.x - 15, at.y + 10.8f * i }, { at.x + e.getWidth() + 15, at.y + 10.8f * i },
							{ at.x + 12 * i, at.y + e.getHeight() + 15 } })
						if (!wallColour(image, screen(panel, p[0], p[1])))
							around++;
				}
				System.out.println("JOB elevation " + e.calcMarkerText() + " of " + ((net.lanmerex.icelib.main.TypeableEntity) e.getParentEntity()).getCurrentOption().getId() + " side=" + e.getSide() + " at " + at
						+ " size=" + e.getWidth() + "x" + e.getHeight() + " face drawn=" + face + "/10 around empty=" + around + "/30");
			}
		}
		else if (args[0].equals("circles"))
		{
			commands.executeAddCircleCommand(panel, new Point3f(10, 10, 0), new Point3f(15, 10, 0));
			commands.executeAddCircleCommand(panel, new Point3f(40, 10, 0), new Point3f(42, 10, 0));
			System.out.println("JOB circles added=" + circles(plan));
			plan.unSelectAll();
			CircleEntity second = plan.getChildrenByClass(CircleEntity.class, true).get(1);
			second.setSelected(true);
			commands.executeMoveCommand(plan, new Point3f(40, 10, 0), new Point3f(40, 30, 0));
			System.out.println("JOB circles moved=" + circles(plan));
			commands.executeUndoCommand(plan);
			System.out.println("JOB circles undone=" + circles(plan));
			commands.executeRedoCommand(plan);
			System.out.println("JOB circles redone=" + circles(plan));
		}
		else if (args[0].equals("namedpoint"))
		{
			// Define Named Point (Ctrl+N) on a selected circle asks first for the point's name, which
			// starts empty when no name was given before in the session; the ask is cancelled.
			commands.executeAddCircleCommand(panel, new Point3f(10, 10, 0), new Point3f(15, 10, 0));
			plan.unSelectAll();
			plan.getChildrenByClass(CircleEntity.class, true).get(0).setSelected(true);
			SwingUtilities.invokeLater(() -> Menus.getInstance().defineNamedPoint.getIceBoxMainPanelAction(panel).actionPerformed(null));
			System.out.println("JOB named point asked " + DialogDriver.answer(null, "Cancel"));
		}
		else if (args[0].equals("dxf"))
		{
			commands.executeAddCircleCommand(panel, new Point3f(10, 10, 0), new Point3f(15, 10, 0));
			commands.executeAddCircleCommand(panel, new Point3f(40, 10, 0), new Point3f(42, 10, 0));
			File out = new File(args[1]);
			chooseFileWhenAsked(out);
			new ExportDXFCommand(plan).scheduleExecuteAndWait(null);
			for (int i = 0; i < 40 && !out.exists(); i++)
				Thread.sleep(250);
			Thread.sleep(1000);
			String dxf = new String(Files.readAllBytes(out.toPath()));
			System.out.println("JOB dxf " + dxf.length() + " characters");
		}
	}

	/** Whether the pixel at p has the wall's colour (ArchWallColor 200,200,180). */
	static boolean wallColour(java.awt.image.BufferedImage image, Point p)
	{
		java.awt.Color c = new java.awt.Color(image.getRGB(p.x, p.y));
		return Math.abs(c.getRed() - 200) < 4 && Math.abs(c.getGreen() - 200) < 4 && Math.abs(c.getBlue() - 180) < 4;
	}

	static String attributes(Solution plan)
	{
		StringBuilder sb = new StringBuilder();
		for (BasicCatalogPart p : plan.getChildrenByClass(BasicCatalogPart.class, true))
			sb.append(" [").append(p.getCurrentOption().getDescription()).append(" catalog=").append(p.getAttributeValueAsString("Catalog_Database_Name"))
					.append(" PL=").append(p.getAttributeValueAsString("P1")).append(']');
		return sb.toString();
	}

	/** Tells each dialog that shows (title and text) and answers it: No to saving changes, else OK. */
	static void answerDialogs()
	{
		Thread t = new Thread(() -> {
			java.util.Set<Window> told = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<Window, Boolean>());
			while (true)
			{
				try
				{
					Thread.sleep(300);
				}
				catch (InterruptedException e)
				{
					return;
				}
				for (Window w : Window.getWindows())
				{
					if (w.isShowing() && w instanceof JDialog && !told.contains(w) && find(w, JFileChooser.class) == null
							&& !w.getClass().getSimpleName().equals("PNPlacer"))
					{
						told.add(w);
						StringBuilder text = new StringBuilder();
						texts(w, text);
						System.out.println("JOB dialog " + ((JDialog) w).getTitle() + ":" + text);
						SwingUtilities.invokeLater(() -> {
							if (!click(w, "No"))
								click(w, "OK");
						});
					}
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	static void texts(Container c, StringBuilder sb)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof javax.swing.JLabel && ((javax.swing.JLabel) k).getText() != null && !((javax.swing.JLabel) k).getText().isEmpty())
				sb.append(' ').append(((javax.swing.JLabel) k).getText().replace('\n', ' '));
			else if (k instanceof javax.swing.text.JTextComponent && k.isShowing())
				sb.append(' ').append(((javax.swing.text.JTextComponent) k).getText().replace('\n', ' '));
			if (k instanceof Container)
				texts((Container) k, sb);
		}
	}

	/** The warnings of a notification message (a serialized list of maps, as the board reads it). */
	static String warningsOf(String serialized) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(serialized))))
		{
			for (Object info : (List<?>) in.readObject())
				sb.append('[').append(((java.util.Map<?, ?>) info).get(ReviewBoardConstants.WARNING_DESCRIPTION).toString().replace('\n', ' ')).append(']');
		}
		return sb.toString();
	}

	/** Whether the notification server of the window listens (its message server has a channel). */
	static boolean listening(IceNotificationServer server) throws Exception
	{
		if (server == null)
			return false;
		java.lang.reflect.Field f = IceNotificationServer.class.getDeclaredField("messageServiceServer");
		f.setAccessible(true);
		Object messageServer = f.get(server);
		java.lang.reflect.Field channel = messageServer.getClass().getDeclaredField("serverChannel");
		channel.setAccessible(true);
		return channel.get(messageServer) != null;
	}

	static boolean free(int port)
	{
		try (java.net.ServerSocket probe = new java.net.ServerSocket())
		{
			probe.setReuseAddress(true);
			probe.bind(new java.net.InetSocketAddress("127.0.0.1", port));
			return true;
		}
		catch (java.io.IOException e)
		{
			return false;
		}
	}

	public static Point screen(IceBoxMainPanel panel, float x, float y)
	{
		Point3f p = new Point3f(x, y, 0);
		panel.getRender2D().getViewTransform().transform(p);
		return new Point(Math.round(p.x), Math.round(p.y));
	}

	/** Whether a pixel around p (within d) is drawn dark, as the plan's lines are. */
	public static boolean dark(java.awt.image.BufferedImage image, Point p, int d)
	{
		for (int y = p.y - d; y <= p.y + d; y++)
			for (int x = p.x - d; x <= p.x + d; x++)
				if (x >= 0 && y >= 0 && x < image.getWidth() && y < image.getHeight())
				{
					java.awt.Color c = new java.awt.Color(image.getRGB(x, y));
					if (Math.max(c.getRed(), Math.max(c.getGreen(), c.getBlue())) < 180)
						return true;
				}
		return false;
	}

	public static java.awt.image.BufferedImage paint(Component c) throws Exception
	{
		Thread.sleep(1500);
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(c.getWidth(), c.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			java.awt.Graphics2D g = image.createGraphics();
			c.paint(g);
			g.dispose();
		});
		return image;
	}

	static String items(Solution plan)
	{
		StringBuilder sb = new StringBuilder();
		List<BasicCatalogPart> list = plan.getChildrenByClass(BasicCatalogPart.class, true);
		sb.append(list.size());
		for (BasicCatalogPart p : list)
			sb.append(" (").append(p.getCurrentOption().getId()).append(' ').append(p.getTranslationVector()).append(')');
		return sb.toString();
	}

	/** Places the parts as a user does: PN Placer, the part numbers, Place Parts, two clicks, OK, OK. */
	public static void place(IceBoxMainPanel panel, String partNumbers) throws Exception
	{
		// a user who sees nothing placed places the parts again: CI runs twice had the display's
		// pointer held away from the plan (the plan told "exited", then no event of the Robot
		// reached it), so the second time the clicks are posted to the plan; what stood is printed
		int before = IceApp.getCurrentSolution().getChildrenByClass(BasicCatalogPart.class, true).size();
		placeOnce(panel, partNumbers, false);
		if (IceApp.getCurrentSolution().getChildrenByClass(BasicCatalogPart.class, true).size() == before)
		{
			StringBuilder windows = new StringBuilder();
			for (Window w : Window.getWindows())
				if (w.isShowing())
					windows.append(" [").append(w.getClass().getSimpleName()).append(w instanceof JDialog ? " " + ((JDialog) w).getTitle() : "").append(']');
			System.out.println("JOB nothing placed: point asked at line " + pointAsked() + ", windows" + windows + "; placing again, the clicks posted to the plan");
			placeOnce(panel, partNumbers, true);
		}
	}

	static void placeOnce(IceBoxMainPanel panel, String partNumbers, boolean posted) throws Exception
	{
		// the start and a catalog load rebuild the palette on the queues, which may set the plan's
		// tool after the placer asked for a point: the placing begins once they are done
		for (int i = 0; i < 240 && net.lanmerex.icebox.canvas2d.ICEEventQueue.containsUnfinishedEvents(); i++)
			Thread.sleep(250);
		SwingUtilities.invokeAndWait(() -> {});
		Thread.sleep(2000);
		SwingUtilities.invokeAndWait(() -> Menus.getInstance().pnPlacer.getIceBoxMainPanelAction(panel).actionPerformed(null));
		Window placer = null;
		for (int i = 0; i < 240 && placer == null; i++)
		{
			Thread.sleep(250);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w.getClass().getSimpleName().equals("PNPlacer"))
					placer = w;
		}
		Window pnPlacer = placer;
		SwingUtilities.invokeAndWait(() -> {
			find(pnPlacer, JTextArea.class).setText(partNumbers);
			click(pnPlacer, "Place Parts");
		});
		Component plan2D = panel.getRender2D();
		Point p = plan2D.getLocationOnScreen();
		Robot robot = posted ? null : new Robot();
		clickWhenAsked(robot, plan2D, p.x + plan2D.getWidth() / 3, p.y + plan2D.getHeight() / 2);
		clickWhenAsked(robot, plan2D, p.x + 2 * plan2D.getWidth() / 3, p.y + plan2D.getHeight() / 2);
		for (int n = 0; n < 2; n++)
		{
			JDialog dialog = null;
			for (int i = 0; i < 40 && dialog == null; i++)
			{
				Thread.sleep(250);
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof JDialog && find((JDialog) w, JButton.class) != null)
						dialog = (JDialog) w;
			}
			JDialog d = dialog;
			if (d != null)
				SwingUtilities.invokeAndWait(() -> click(d, "OK"));
			Thread.sleep(750);
		}
		Thread.sleep(2000);
	}

	/**
	 * Clicks the plan when the placing command asks for a point (a slow machine finds the parts
	 * later), again while it still asks for the same point (a click the hidden placer window took);
	 * without a Robot the clicks are posted to the plan.
	 */
	static void clickWhenAsked(Robot robot, Component plan, int x, int y) throws InterruptedException
	{
		for (int i = 0; i < 240 && pointAsked() < 0; i++)
			Thread.sleep(250);
		int asked = pointAsked();
		for (int n = 0; n < 5 && asked >= 0 && pointAsked() == asked; n++)
		{
			Thread.sleep(1000);
			if (robot != null)
				clickAt(robot, x, y);
			else
				post(plan, x, y, 1);
		}
	}

	/**
	 * A pointer move to (x, y) on the screen and clicks there (a double click for 2), posted to the
	 * window's event queue for the component c as the display would deliver them.
	 */
	public static void post(Component c, int x, int y, int clicks) throws InterruptedException
	{
		Point on = c.getLocationOnScreen();
		java.awt.EventQueue queue = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue();
		queue.postEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x - on.x, y - on.y, x, y, 0, false, MouseEvent.NOBUTTON));
		Thread.sleep(300);
		for (int n = 1; n <= clicks; n++)
		{
			long t = System.currentTimeMillis();
			queue.postEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, x - on.x, y - on.y, x, y, n, false, MouseEvent.BUTTON1));
			queue.postEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, x - on.x, y - on.y, x, y, n, false, MouseEvent.BUTTON1));
			queue.postEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, t, 0, x - on.x, y - on.y, x, y, n, false, MouseEvent.BUTTON1));
		}
		Thread.sleep(700);
	}

	/** The line of the placing command that waits for a point, -1 when none waits. */
	static int pointAsked()
	{
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			if (java.util.Arrays.stream(stack).anyMatch(f -> f.getMethodName().equals("waitForPoint")))
				for (StackTraceElement f : stack)
					if (f.getClassName().endsWith("EntityPlacer"))
						return f.getLineNumber();
		return -1;
	}

	public static void clickAt(Robot robot, int x, int y) throws InterruptedException
	{
		// the pointer comes in from beside the point: an earlier run on the same display may have
		// left it there, and a move to where it already is tells the plan nothing
		robot.mouseMove(x - 20, y - 20);
		Thread.sleep(100);
		robot.mouseMove(x, y);
		Thread.sleep(300);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(700);
	}

	public static boolean click(Container c, String label)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof AbstractButton && label.equals(((AbstractButton) k).getText()))
			{
				((AbstractButton) k).doClick();
				return true;
			}
			if (k instanceof JMenu && click(((JMenu) k).getPopupMenu(), label))
				return true;
			if (k instanceof Container && click((Container) k, label))
				return true;
		}
		return false;
	}

	static String circles(Solution plan)
	{
		StringBuilder sb = new StringBuilder();
		List<CircleEntity> list = plan.getChildrenByClass(CircleEntity.class, true);
		sb.append(list.size());
		for (CircleEntity c : list)
			sb.append(" (").append(c.getStartPoint3f()).append(" r=").append(c.getRadius()).append(')');
		return sb.toString();
	}

	/** Answers the next file chooser with the given file, on a thread of its own. */
	public static void chooseFileWhenAsked(File file)
	{
		DialogDriver.start("chooser", () -> DialogDriver.chooseFiles(file));
	}
}
