/*
 * Restricts wall-set plan details to the entities chosen by a GroupedDetailEntity host, finding
 * the transformable and wall-set hosts among the host's parents instead of using the host itself.
 * Wall inclusion and the extra entities collected around a wall are both filtered against the same
 * getEntitiesToDetail collection.
 */
package com.dalmedex.icebox.icecore.plandetails;

import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.details.GroupedDetailEntity;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;

import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.utilities.CoreWallUtilities;

public class GroupedWallDetailPlanDetailAspect extends AbstractWallSetPlanDetailAspect {

  @Override
  protected TransformableEntity getTransformableHost() {
    // Searches the parent chain for an entity matching TransformableEntity rather than casting the
    // host directly.
    return (TransformableEntity) NodeAspectUtilities.getParent((GroupedDetailEntity) getHostEntity(),
            new EntityClassFilter(TransformableEntity.class));
  }

  @Override
  protected AbstractWallSet getWallHost() {
    return (AbstractWallSet) NodeAspectUtilities.getParent((GroupedDetailEntity) getHostEntity(),
            new EntityClassFilter(AbstractWallSet.class));
  }

  @Override
  public boolean shouldContributeWall(AbstractWallSet host, AbstractWallSet candidateWall) {
    boolean superYes = super.shouldContributeWall(host, candidateWall);
    Collection<IceEntity> entitiesToDetail = ((GroupedDetailEntity) getHostEntity()).getEntitiesToDetail();
    // A wall counts only if the base rule accepts it and it also passes the filter against the
    // entities to detail.
    return superYes && CoreWallUtilities.filterEntity(candidateWall, entitiesToDetail);
  }

  @Override
  protected void collectAdditionalEntitiesForWall(Collection<IceEntity> retEntities, AbstractWallSet host, GeneralSnapSet snapSet) {
    CoreWallUtilities.collectAdditionalEntitiesForWallset(retEntities, host, snapSet, false, ((GroupedDetailEntity) getHostEntity()).getEntitiesToDetail());
  }
}
