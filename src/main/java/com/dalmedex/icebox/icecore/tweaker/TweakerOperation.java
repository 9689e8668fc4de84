/*
 * Names three operation kinds: CREATE, UPDATE and DELETE.
 */
package com.dalmedex.icebox.icecore.tweaker;

public enum TweakerOperation {
	CREATE, UPDATE, DELETE
}
