/*
 * Engine end of the forged GRP_TWK command, found by EngineLinkTest through its package; each of
 * create, update and delete appends an array of its name, client id, unique id and tweaker set to
 * one shared queue that the test polls.
 */
package com.dalmedex.icebox.engine3d.messaging.enginestandin;

import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import com.dalmedex.icebox.icecore.tweaker.GripTweakerCommandInvoker;
import com.dalmedex.icebox.icecore.tweaker.GripTweakerData;

import net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation.ForgedCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation.ForgedCommandMethod;

/**
 * The 3D engine's end of the forged grip tweaker command, for EngineLinkTest:
 * it keeps each call it receives.
 */
@ForgedCommandInvokeable(name = "GRP_TWK")
public class EngineGripTweaker implements GripTweakerCommandInvoker {

	/**
	 * Static and shared by all instances; add throws IllegalStateException once 16 calls wait
	 * unread, so a test clears it before use.
	 */
	public static final BlockingQueue<Object[]> CALLS = new ArrayBlockingQueue<Object[]>(16);

	@ForgedCommandMethod
	public void create(long clientId, long uniqueId, Set<GripTweakerData> tweakerData) {
		CALLS.add(new Object[] { "create", clientId, uniqueId, tweakerData });
	}

	@ForgedCommandMethod
	public void update(long clientId, long uniqueId, Set<GripTweakerData> tweakerData) {
		CALLS.add(new Object[] { "update", clientId, uniqueId, tweakerData });
	}

	@ForgedCommandMethod
	public void delete(long clientId, long uniqueId, Set<GripTweakerData> tweakerData) {
		CALLS.add(new Object[] { "delete", clientId, uniqueId, tweakerData });
	}
}
