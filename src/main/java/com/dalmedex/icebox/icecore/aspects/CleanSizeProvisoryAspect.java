/*
 * Holds the host's size in a BoundingCube and exposes it both as X, Y and Z dimensions and as
 * width, height and depth. Width is X, depth is Y and height is Z, so setHeight(2) followed by
 * getZDimension() returns 2, and setDepth changes what getYDimension returns.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.BoundingCube;

public class CleanSizeProvisoryAspect implements IceSizeProvisoryAspect, IceAspectInitialization {
	private IceEntity hostEntity;
	private BoundingCube boundingCube = new BoundingCube();

	@Override
	public void assignHost( final IceEntity hostEntity ) {
		this.hostEntity = hostEntity;
	}

	@Override
	public void initialize() {
	}

	@Override
	public float getXDimension() {
		return this.boundingCube.getXDimension();
	}

	@Override
	public float getYDimension() {
		return this.boundingCube.getYDimension();
	}

	@Override
	public float getZDimension() {
		return this.boundingCube.getZDimension();
	}

	@Override
	public float getWidth() {
		return this.getXDimension();
	}

	/**
	 * Height is taken from Z, not Y; the setters below keep the same mapping so every get returns
	 * what its matching set stored.
	 */
	@Override
	public float getHeight() {
		return this.getZDimension();
	}

	@Override
	public float getDepth() {
		return this.getYDimension();
	}

	@Override
	public void setXDimension( final float xDimension ) {
		this.boundingCube.setXDimension( xDimension );
	}

	@Override
	public void setYDimension( final float yDimension ) {
		this.boundingCube.setYDimension( yDimension );
	}

	@Override
	public void setZDimension( final float zDimension ) {
		this.boundingCube.setZDimension( zDimension );
	}

	@Override
	public void setWidth( final float width ) {
		this.boundingCube.setXDimension( width );
	}

	@Override
	public void setHeight( final float height ) {
		this.boundingCube.setZDimension( height );
	}

	@Override
	public void setDepth( final float depth ) {
		this.boundingCube.setYDimension( depth );
	}

}
