/*
 * Builds the scene-graph branch that draws one entity in 3D, and removes it again. contribute
 * builds a transform group from the view matrix, the entity's world-space matrix and its ASE
 * transform. It then asks the model provider for fresh models, wraps several models in a
 * level-of-detail switch, and hangs the result under a new switch in the parent group. The created
 * nodes are kept in fields and copied onto the entity by publishToLegacy. withdraw detaches the
 * branch, nulls those fields and publishes the nulls. The entity must be a TransformableEntity, or
 * the casts throw ClassCastException.
 */
package com.dalmedex.icebox.canvas3d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.xith.TransformGroup;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Switch;

public class BasicModel3DProvisionalDrawContributor implements Ice3DProvisionalDrawContributor {
	
	private Switch layer3DSwitch = null;
	private Switch levelOfDetailSwitch = null;
	private Ice3DProvisionalModelProvider modelContributor = null;
	private TransformGroup mainTransformationGroup = null;
	private Transform3D mainTransformation = null;
	
	public BasicModel3DProvisionalDrawContributor(Ice3DProvisionalModelProvider modelContributor) {
		this.modelContributor = modelContributor;
	}
	
	/**
	 * Child 0 is an empty group and child 1 the model; selecting 1 shows the model, and selecting
	 * 0 would hide it without removing it.
	 */
	protected void addToContainer(GroupNode model3D, GroupNode topRoot) {
		layer3DSwitch = new Switch();
		layer3DSwitch.addChild(new Group());
		layer3DSwitch.addChild(model3D);
		layer3DSwitch.setWhichChild(1);
		topRoot.addChild(layer3DSwitch);
	}	
	
	/**
	 * The result is view times world-space, so a point goes through the entity's world transform
	 * first and then the view; modelMatrix is reset to identity first, so any earlier contents are
	 * discarded.
	 */
	protected void calculate3DPaintingMatrix(IceEntity entity, Matrix4f modelMatrix) {
		// Retrieve the view matrix and calculate the model matrix for this 3d object
		Matrix4f viewMatrix = Xith3DViewTransform.getViewMatrix();
		modelMatrix.setIdentity();
		modelMatrix.mul(viewMatrix);
		modelMatrix.mul(((TransformableEntity)entity).getEntWorldSpaceMatrix());
	}
	
	protected Group[] get3DModels(IceEntity entity) {
		// Clearing first forces the provider to rebuild instead of returning models cached by an
		// earlier call.
		getModelContributor().clearModels();
		return getModelContributor().provideModels(entity);
	}
	
	protected Ice3DProvisionalModelProvider getModelContributor() {
		return modelContributor;
	}
	
	protected TransformGroup initializeTransformationGroup(IceEntity entity) {
		mainTransformationGroup = new TransformGroup();
		mainTransformation = new Transform3D();
		Matrix4f mainModelMatrix = new Matrix4f();	
		
		calculate3DPaintingMatrix(entity, mainModelMatrix);
		// Multiplied last, so the ASE transform acts on the model before the world-space and view
		// transforms.
		mainModelMatrix.mul(((TransformableEntity)entity).getEntityASETransformMatrix()); // apply the entity's ASE transform
		
		mainTransformation.set(mainModelMatrix);
		mainTransformationGroup.setTransform(mainTransformation);
		
		return mainTransformationGroup;
	}
	
	// ------------------------------------------------------------------------------------------------------------------------------
	// Ice3DProvisionalDrawContributor
	// ------------------------------------------------------------------------------------------------------------------------------	
	
	@Override
	public void contribute(int displayMask, IceEntity entity, GroupNode parentContainerGroup) {
		
		// Runs even when no model results, so fresh transform fields are published at the end
		// either way.
		initializeTransformationGroup(entity);
		
		Group[] models = get3DModels(entity);
		Group modelToAdd = null;
		
		if (models != null) {
			
			publishModelsToLegacy(entity, models);
			
			// A single model is added directly, several go under a switch named GLODS, and an
			// empty array leaves modelToAdd null so nothing is attached.
			if (models.length == 1) { 
				modelToAdd = models[0];
			} else if (models.length > 1) {
				levelOfDetailSwitch = new Switch();
				levelOfDetailSwitch.setName("GLODS");
				
				for (Group model : models)			
					levelOfDetailSwitch.addChild(model);
				
				modelToAdd = levelOfDetailSwitch;
			} 					
		}	
		
		// The transform group goes into the parent only when there is a model to show.
		if (modelToAdd != null) {
			mainTransformationGroup.addChild(modelToAdd);
			addToContainer(mainTransformationGroup, parentContainerGroup);
		}
		
		publishToLegacy(entity);
	}
	
	protected void publishModelsToLegacy(IceEntity entity, Group[] models) {
		// Only the first model is published to model3D; null or an empty array clears it.
		if (models != null && models.length != 0)
			((TransformableEntity)entity).model3D = models[0];
		else
			((TransformableEntity)entity).model3D = null;
	}
	
	@Override
	public void withdraw(IceEntity entity) {
		
		// Lets the provider drop any cached models before the branch is removed.
		if (modelContributor != null)
			modelContributor.clearModels();
		
		// Removing the top switch detaches the whole branch; the parent check skips a switch that
		// was never attached or is already removed.
		if (layer3DSwitch != null && layer3DSwitch.getParent() != null)
			layer3DSwitch.getParent().removeChild(layer3DSwitch);
		
		layer3DSwitch = null;
		levelOfDetailSwitch = null;
		mainTransformationGroup = null;
		mainTransformation = null;

		// Publishing after the fields are nulled clears the entity's references to the removed
		// nodes.
		publishToLegacy(entity);
		publishModelsToLegacy(entity, null);
	}	
	
	protected void publishToLegacy(IceEntity entity) {
		((TransformableEntity)entity).layer3DSwitch = layer3DSwitch;
		((TransformableEntity)entity).genericLODSwitch = levelOfDetailSwitch;
		((TransformableEntity)entity).entityMainTG = mainTransformationGroup;
		((TransformableEntity)entity).entityMainT = mainTransformation;	
	}

}
