/*
 * Exposes the create, update and delete calls for GripTweakerData under the name GRP_TWK, marked
 * non-synchronous.
 */
package com.dalmedex.icebox.icecore.tweaker;

import net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation.ForgedCommandInvoker;

@ForgedCommandInvoker(name="GRP_TWK", synchronous=false)
public interface GripTweakerCommandInvoker extends TweakerCommandInvoker<GripTweakerData>
{

}
