/*
 * Assigns post covers around an intersection's post as horizontal bands that can wrap across
 * several faces. Faces are built at equal angles and shortened by the height of the arm segment
 * meeting them. They are then reordered to start at the face with the tallest segment. Each face
 * in turn consumes the bands left by the previous face, extending, splitting or ending them.
 * Finished bands are applied to covers taken one by one from a pool, which is destroyed at the
 * end.
 */
package net.dalmedex.icecore.basemodule.util;

import java.util.Vector;

import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.BasicPostCover;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;

public class LargerPostCoverTypePrioritySolver
{
	public LargerPostCoverTypePrioritySolver()
	{}

	public void handlePostCovers(BasicIntersection basicIntersection)
	{
		float sizeLeft = basicIntersection.getPostSubLineLenght();
		
		int postMax = 4; // 90 degrees
		
		// 120 degree intersections have three faces.
		if(basicIntersection.is2Way120Intersection() || basicIntersection.is3Way120Intersection())
			postMax = 3;
		
		CoverPool coverPool = createCoverPool(basicIntersection);
		Vector<PostFace> postFaces = getPostFaces(basicIntersection,sizeLeft,postMax);
		
		handlePostCovers(sizeLeft, postFaces, coverPool);
	}

	private void handlePostCovers(float sizeLeft, Vector<PostFace> postFaces, CoverPool coverPool)
	{
		Vector<CoverPotential> potentials = new Vector<CoverPotential>();
		for (PostFace postFace : postFaces)
		{
			
			// Fill the new slots in the index.
			potentials = fillCoverPotentials(postFace, sizeLeft, potentials, coverPool);
		}
		
		// Once we are through calculate the results.
		for (CoverPotential potential : potentials)
			potential.createPosts(coverPool);
		coverPool.destroy();
	}
	
	/**
	 * Bands are measured down from sizeLeft: location is a band's upper edge, and the band covers
	 * [location - size, location]. type counts how many consecutive faces the band spans and is
	 * passed on as the cover type. For example, with sizeLeft 100, a face of size 30 after an
	 * empty list gives {30, type 1, at 100}. A following face of size 100 extends that band to
	 * type 2 and adds {70, type 1, at 70}.
	 */
	private Vector<CoverPotential> fillCoverPotentials(PostFace postFace,float sizeLeft, Vector<CoverPotential> previousPotentials, CoverPool coverPool)
	{
		Vector<CoverPotential> newPotentials = new Vector<CoverPotential>();
		float bottomSize = postFace.size;
		float bottomSizeLeft = bottomSize;
		float bottomLocation = sizeLeft;
				
		while(bottomSizeLeft > 0.01f)
			if(!previousPotentials.isEmpty())
			{
				CoverPotential potential = previousPotentials.remove(0);
				if(bottomSizeLeft > potential.size + 0.01f)
				{
					potential.type++;	
					newPotentials.add(potential);
					bottomSizeLeft -= potential.size;
					bottomLocation -= potential.size;
				}
				else if(bottomSizeLeft < potential.size - 0.01f)
				{
					CoverPotential newPotential = new CoverPotential();
					newPotential.rotation = potential.rotation;
					newPotential.type = potential.type + 1;
					newPotential.size = bottomSizeLeft;
					newPotential.location = bottomLocation;

					potential.size = potential.size - bottomSizeLeft;
					potential.location -= bottomSizeLeft;
					
					newPotentials.add(newPotential);
					
					bottomSizeLeft = 0.0f;
					potential.createPosts(coverPool);
				}
				else // equal
				{
					potential.type++;
					newPotentials.add(potential);
					bottomSizeLeft = 0.0f;
				}
			}
			else
			{
				CoverPotential newPotential = new CoverPotential();
				newPotential.size = bottomSizeLeft;
				newPotential.rotation = postFace.rotation;
				newPotential.type = 1; 
				newPotential.location = bottomLocation;
				bottomSizeLeft = 0.0f;
				newPotentials.add(newPotential);
			}
		
		// Handle these now.
		for (CoverPotential potential : previousPotentials)
			potential.createPosts(coverPool);
		
		return newPotentials;
	}
	
	private Vector<PostFace> getPostFaces(BasicIntersection basicIntersection,float sizeLeft,int postMax)
	{
		Vector<PostFace> postFaces = new Vector<PostFace>();
		// Gives 90 degrees per face for four faces and 120 degrees for three.
		float rotationIncrement = (float)Math.toRadians(360.0f / postMax);
		
		for (int i = 0; i < postMax; i++)
		{
			PostFace postFace = new PostFace();
			postFace.rotation = new Rotation(rotationIncrement * i);
			postFace.size = sizeLeft;
			postFaces.add(postFace);
		}
		
		float maxHeight = 0.0f;
		int indexOfMax = 0;
		
		Vector<IntersectionArmInterface> armVector = basicIntersection.getArmVector();
		for (IntersectionArmInterface iArm : armVector)
		{
			Rotation rotation = new Rotation(iArm.getWorldRotation() - basicIntersection.getRotationWorldSpace());

			int index = 0;
			for (PostFace postFace : postFaces)
			{
				// A face is shortened only when an arm's rotation relative to the intersection
				// matches it and the arm has a segment. The earliest face with the strictly
				// tallest segment is remembered.
				if(postFace.rotation.equals(rotation))
				{
					Segment segment = iArm.getSegment();
					if(segment != null)
					{
						float height = segment.getHeight();					
						postFace.size = sizeLeft - height;
						
						if(height > maxHeight)
						{
							maxHeight = height;									
							indexOfMax = index;
						}
					}
				}
				index++;
			}
		}
		
		// Rotates the list so it starts at that face; with no segments, index 0 keeps the original
		// order.
		Vector<PostFace> postFaces2 = new Vector<PostFace>();
		for (int i = indexOfMax; i < postFaces.size(); i++)
			postFaces2.add(postFaces.get(i));
		for (int i = 0; i < indexOfMax; i++)
			postFaces2.add(postFaces.get(i));
		
		return postFaces2;
	}
	
	class PostFace
	{
		Rotation rotation;
		float size = 0;
	}
	
	class CoverPotential
	{
		int type;
		float size;
		float location;
		
		Rotation rotation;
		
		public void createPosts(CoverPool coverPool)
		{
			coverPool.handleNextCover(location, rotation.getRotation(), size, type);
		}
	}

	private CoverPool createCoverPool(BasicIntersection basicIntersection)
	{
		return new CoverPool(basicIntersection);
	}
	
	class CoverPool extends ChildPool<BasicPostCover>
	{
		CoverPool(BasicIntersection parentInt)
		{
			super(parentInt, BasicPostCover.class);
		}
		
		void handleNextCover(float location,float rotation,float size,int type)
		{
			// When the pool yields null, the band is not applied to any cover.
			BasicPostCover postCover = next();
			if(postCover != null)
			{
				postCover.setCoverLocation(location);
				postCover.setCoverRotation(rotation);
				postCover.setCoverSize(size);
				postCover.setCoverType(type);
			}
		}
	}
}
