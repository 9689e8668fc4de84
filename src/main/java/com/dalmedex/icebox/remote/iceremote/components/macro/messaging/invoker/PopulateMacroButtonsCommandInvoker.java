/*
 * Broadcasts one message describing every macro in a set. The message holds a comma-joined IDS
 * entry plus, for each macro, a description and an executable flag. When an icon file is set, it
 * also holds a Base64 PNG of the icon. Encoded icons are kept in iconDataMap across calls, so a
 * later broadcast reuses them instead of reading the file again.
 */
package com.dalmedex.icebox.remote.iceremote.components.macro.messaging.invoker;

import com.dalmedex.icebox.remote.iceremote.components.macro.xml.Macro;
import com.dalmedex.icebox.remote.iceremote.components.macro.xml.RemoteControl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icecore.namedpipe.messaging.command.broadcast.AbstractBroadcastCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

import org.apache.commons.codec.binary.Base64;

public class PopulateMacroButtonsCommandInvoker extends AbstractBroadcastCommandInvoker {

	public static final String TYPE = "Populate Macro Buttons";

	private static final String DESCRIPTION_KEY = "DESCRIPTION";
	private static final String ICON_KEY = "ICON";
	private static final String EXECUTABLE_KEY = "EXECUTABLE";

	// Base64-encoded PNG icon data, cached by icon key.
	private Map<String, String> iconDataMap = new HashMap<>();

	@Override
	public String getType() {
		return TYPE;
	}

	public void populateMacroButtons(RemoteControl macroSet) throws CommandInvokeException {
		MessageData message = new MessageData();

		StringBuilder idBuilder = new StringBuilder();

		for (Iterator<Macro> iterator = macroSet.getMacros().iterator(); iterator.hasNext();) {
			Macro macro = iterator.next();

			idBuilder.append(macro.getId());
			// The comma goes only between ids, so macros m1 and m2 give "m1,m2" and no trailing
			// comma.
			if (iterator.hasNext()) {
				idBuilder.append(',');
			}

			message.putString(macro.getId() + "_" + DESCRIPTION_KEY, macro.getDescription());
			message.putBoolean(macro.getId() + "_" + EXECUTABLE_KEY, macro.isExecutable());

			if (macro.getIconFile() != null) {
				String iconKey = macro.getId() + "_" + ICON_KEY;

				// The cache key is built from the macro id, not the file path, so a macro id keeps
				// its first successfully encoded icon for the life of this invoker.
				if (!iconDataMap.containsKey(iconKey)) {
					loadIcon(iconKey, macro.getIconFile());
				}

				// If loadIcon failed, the map has no entry, so get returns null and that is what
				// is put. The next call tries loading again because the key is still absent.
				message.putString(iconKey, iconDataMap.get(iconKey));
			}

		}

		message.putString("IDS", idBuilder.toString());

		invoke(message);
	}

	private void loadIcon(String iconKey, String iconFileLocation) {
		try {
			File iconFile = new File(iconFileLocation);

			// The cast requires the image returned by ImagePool to be a BufferedImage.
			BufferedImage bufImage = (BufferedImage) ImagePool.getImagePool().getIcon(iconFile, 100, 100, true)
					.getImage();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The icon is re-encoded as PNG whatever its source format, then Base64-encoded so the
			// binary data can travel as a message string.
			ImageIO.write(bufImage, "png", baos);
			byte[] imageBytes = baos.toByteArray();

			// Base64 output is plain ASCII, so building the String with the default charset leaves
			// it unchanged.
			String encodedImage = new String(Base64.encodeBase64(imageBytes));

			iconDataMap.put(iconKey, encodedImage);

		} catch (IOException e) {
			// An IO failure is only printed and stores no cache entry.
			e.printStackTrace();
		}
	}

}
