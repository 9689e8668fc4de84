/*
 * Entity type that holds an imported model container, which can be read and replaced, and reports
 * whether it is shadeable.
 */
package com.dalmedex.icebox.icecore.kingmaker.entity;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportedModelContainer;

public interface ImportedModelContainerEntity extends IceEntity
{
   public ImportedModelContainer getModelContainer();
   public void setModelContainer(ImportedModelContainer c);
   public boolean isShadeable();
}
