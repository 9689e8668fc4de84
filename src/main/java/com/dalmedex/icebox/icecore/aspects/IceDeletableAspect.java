/*
 * Declares the deletion contract: a user-deletable check, a pre-delete hook and a deleted-by-user
 * flag setter.
 */
package com.dalmedex.icebox.icecore.aspects;

public interface IceDeletableAspect extends IceAspect {

  boolean isUserDeletable();

  void handlePreDelete();

  void setDeletedByUser(boolean deleteBecauseOrphanded);

}
