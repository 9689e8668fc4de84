package net.dalmedex.icebox.palette;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import javax.swing.SwingUtilities;

import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.ui.StyleInterface;

/**
 * Refreshes the palette's skeleton off the event thread, as the new and open commands do on the
 * command queue, while each refresh has the palette reload its tree on the event thread. With the
 * argument expired, a frame style kept among the expired master styles is asked for by name
 * instead.
 */
public class PaletteRefreshJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		if (args.length > 0 && args[0].equals("expired"))
		{
			StyleInterface style = (StyleInterface) Proxy.newProxyInstance(StyleInterface.class.getClassLoader(), new Class<?>[] { StyleInterface.class },
					(proxy, method, a) -> {
						Class<?> type = method.getReturnType();
						if (type == String.class)
							return "RetiredOak";
						return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
					});
			CoreFrameFactory.initFactory();
			CoreFrameFactory.expiredMasterStyles.put("RetiredOak", style);
			StyleInterface found = CoreFrameFactory.getFrameStyleByName("RetiredOak");
			System.out.println("JOB expired style found=" + (found == style) + " in library=" + CoreFrameFactory.containsKey("RetiredOak"));
			return;
		}
		for (int i = 0; i < 5000; i++)
		{
			ProductPaletteUtilities.getPaletteTree().refreshSkeleton();
		}
		// the reload the last refresh queued runs before the child stops
		SwingUtilities.invokeAndWait(() -> { });
		System.out.println("JOB refreshed");
	}
}
