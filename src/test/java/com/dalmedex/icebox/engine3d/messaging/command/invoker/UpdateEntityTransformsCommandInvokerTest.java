package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

import org.junit.Test;

public class UpdateEntityTransformsCommandInvokerTest {

	@Test
	public void theTransformUpdateIsSent() {
		final List<MessageData> sent = new ArrayList<MessageData>();
		UpdateEntityTransformsCommandInvoker invoker = new UpdateEntityTransformsCommandInvoker(null) {
			@Override
			protected synchronized Collection<MessageData> invoke(MessageData data) {
				sent.add(data);
				// No reply messages are handed back.
				return null;
			}
		};
		double[] transforms = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 5, 6, 7, 1 };

		invoker.updateEntityTransforms(42L, 3, transforms);

		assertEquals("the transform update was never sent", 1, sent.size());
		assertEquals(42L, sent.get(0).getLong("ID"));
		assertEquals(3, sent.get(0).getInt("I"));
		assertArrayEquals(transforms, sent.get(0).getDoubleArray("M"), 0d);
	}
}
