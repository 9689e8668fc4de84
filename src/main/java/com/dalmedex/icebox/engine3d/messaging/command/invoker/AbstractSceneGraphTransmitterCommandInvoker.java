/*
 * Base for invokers that send one kind of scene-graph command over the broadcast messaging layer.
 * Each invoker is tied to a RemoteSceneGraphTransmitter and a fixed type string. Subclasses fill a
 * MessageData and pass it to invoke. A static counter, shared by every subclass, numbers command
 * indices and the files from getFileToWriteTo. The write overloads turn an array into one
 * comma-separated text line.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;

import net.dalmedex.icecore.namedpipe.messaging.command.broadcast.AbstractBroadcastCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public abstract class AbstractSceneGraphTransmitterCommandInvoker extends AbstractBroadcastCommandInvoker {
	private final RemoteSceneGraphTransmitter transmitter;
	/**
	 * Shared by all subclasses and instances. Each read-and-increment uses up one number, so
	 * command indices and file numbers are drawn from one sequence.
	 */
	protected static Long index = new Long(0L);
	
	private final String type;

	public AbstractSceneGraphTransmitterCommandInvoker(RemoteSceneGraphTransmitter transmitter, boolean responseRequired, String type)
    {
        this.transmitter = transmitter;
        this.type = type;
        this.setResponseRequired(responseRequired);
    }
	
	@Override
	protected synchronized Collection<MessageData> invoke(MessageData data) {
		try {
			return super.invoke(data);
		} catch (CommandInvokeException e) {
			if (transmitter.isClosed()) {
				// The transmitter is already closed, so the failure is ignored.
				return null;
			}
			throw new IllegalStateException("Error executing command " + getType(), e);
		}
	}
	
	protected File getFileToWriteTo() {
		File file;
		synchronized (AbstractSceneGraphTransmitterCommandInvoker.class) {
			// Five-digit zero padding relative to the working directory: index 7 gives
			// tasks/00007.txt.
			file = new File("tasks/" + String.format("%05d", index) + ".txt");
			try {
				File directory = file.getParentFile();
				if (!directory.exists()) {
					directory.mkdirs();
				}
				file.createNewFile();
			} catch (IOException e) {
				// A failed create is only printed, and the file is still returned and the counter
				// still advances.
				e.printStackTrace();
			}
			index++;
		}
		return file;
	}

	protected void write(double[] tmpTransform, PrintWriter fileWriter) {
        StringBuffer sb = new StringBuffer();
        // A null or empty array prints an empty line; {1.0, 2.5} prints 1.0,2.5.
        if (tmpTransform != null && tmpTransform.length > 0) {
            sb.append(tmpTransform[0]);
            for (int i = 1; i < tmpTransform.length; i++) {
                sb.append(",");
                sb.append(tmpTransform[i]);
            }
        }
        fileWriter.println(sb.toString());
    }
	
	protected void write(float[] tmpTransform, PrintWriter fileWriter) {
        StringBuffer sb = new StringBuffer();
        if (tmpTransform != null && tmpTransform.length > 0) {
            sb.append(tmpTransform[0]);
            for (int i = 1; i < tmpTransform.length; i++) {
                sb.append(",");
                sb.append(tmpTransform[i]);
            }
        }
        fileWriter.println(sb.toString());
    }

    protected void write(byte[] tmpTransform, PrintWriter fileWriter) {
        StringBuffer sb = new StringBuffer();
        if (tmpTransform != null && tmpTransform.length > 0) {
            // Bytes are appended as signed decimals, so a byte with all bits set prints as -1.
            sb.append(tmpTransform[0]);
            for (int i = 1; i < tmpTransform.length; i++) {
                sb.append(",");
                sb.append(tmpTransform[i]);
            }
        }
        fileWriter.println(sb.toString());
    }

	public String getType() {
		return this.type;
	}
}
