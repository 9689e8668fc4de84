/*
 * A persisted, non-deletable scene entity that saves and restores the 3D viewer's global state and
 * keeps a validated list of named tracking areas. On save, writeXMLFields reads the current scape,
 * site, sun, sky, animation and lighting settings from SceneGraphTransmitter's static state;
 * setFieldInfoFromXML pushes them back there as pending or preferred values. moveToCenterOfWorld
 * clusters the solution's contributing entities in the XY plane and moves this entity's base point
 * to the densest cluster. The tracking-area list keeps a hash that is recomputed after each change
 * made through this class, so callers can detect edits cheaply. A copy flag, set by preCopyCommand
 * and cleared by the next addToCutSolution call, keeps this entity out of copied content.
 */
package com.dalmedex.icebox.engine3d;

import com.dalmedex.icebox.canvas2d.contributors.TargetProvisionalDrawContributor;
import com.dalmedex.icebox.icecore.aspects.IceDraw2DProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.media.j3d.BoundingSphere;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TransformableEntityFilter;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.HashUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloor;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloorLayer;
import net.dalmedex.vecmath.MathLibraryConversions;

public class IceScapesUserSettings extends TransformableEntity
{
	private static final long serialVersionUID = -291782730777304571L;
	
	private static final String CURRENT_LEVEL = "CurrentLevel";
	private static final String CURRENT_LOCATION = "CurrentLocation";
	private static final String ANIMATING_SUN = "AnimatingSun";
	private static final String CURRENT_LOCATION_STRING = "CurrentLocationString";
	private static final String USE_TIME_SETTINGS_FROM_SITE = "UseTimeSettingsFromSite";
	private static final String USE_UNIFORM_LIGHTING = "useUniformLighting";
	private static final String USE_LIGHT_GRID_LIGHTING = "useLightGridLighting";
	/**
	 * Set by preCopyCommand and cleared by the next addToCutSolution call of either form; while
	 * set, that call skips the superclass so a copy leaves this entity out of the cut solution,
	 * while a plain cut still adds it.
	 */
	private boolean copying = false;
	
	private ArrayList<String> trackingAreas = new ArrayList<String>();
	private long trackingAreasHash = 0; //hash is used as a quick way to tell if the tracking areas have been changed

	/**
	 * Reserved name that addUniqueTrackingArea rejects in any letter case.
	 */
	public static final String UNIQUE_TRACKING_AREA_LOCATION = "My Own Unique Location";

	public IceScapesUserSettings(String id, TypeObject currentType, OptionObject currentOption)
	{
		super( id, currentType, currentOption);
		addDefaultTrackingAreas();
	}
	
	private void addDefaultTrackingAreas()
	{
		// Runs only in demo mode with a non-empty list. The entries are separated by ';' and
		// trimmed, and each goes through the usual validation with no error list, so bad or
		// duplicate entries are dropped silently. For example "A; B;a" adds A and B, and "a" is
		// refused as a case-insensitive duplicate of A.
		if( IceApp.demosAndShows && IceApp.defaultTrackingAreas != null && IceApp.defaultTrackingAreas.length() > 0 )
		{
			String[] dtas = IceApp.defaultTrackingAreas.split(";");
			for(int ii = 0; ii < dtas.length; ii++ )
			{
				String area = dtas[ii].trim();
				addUniqueTrackingArea(area, null);
			}
		}
	}
	
	/**
	 * Working group for moveToCenterOfWorld: an XY sphere plus the world-space bounds of its
	 * members; merged marks a cluster absorbed into an earlier one so the next pass can drop it.
	 */
	private class Cluster
	{
		BoundingSphere boundingSphere;
		List<BoundingCube> entityBounds = new ArrayList<BoundingCube>();
		boolean merged = false;
	}

	public void moveToCenterOfWorld()
	{
		Solution solution = IceApp.getCurrentSolution();
		
		// Group the contributing entities into clusters by their XY centers, merge overlapping clusters,
		// and move the base point to the center of the cluster holding the most entities.

		List<Cluster> clusters = new ArrayList<Cluster>(10);

		// Scratch point reused for sphere centers to avoid allocating one per test.
		Point3d center = new Point3d();

		try
		{
			// Entity traversal is done under the solution's read lock, released in the finally
			// even if an entity throws; merging below works only on the collected cubes and needs
			// no lock.
			solution.getReadLock();
			{
				for(TransformableEntity entity : NodeAspectUtilities.getFilteredChildren(solution, new TransformableEntityFilter(), Integer.MAX_VALUE))
				{
					Point3f basePoint = entity.getBasePointWorldSpace();

					// ignore entities at the origin that have the default size
					if( basePoint.x == 0 && basePoint.y == 0 && basePoint.z == 0 && entity.getXDimension() == 1 && entity.getYDimension() == 1 && entity.getZDimension() == 1 )
					{
						continue; // ignore
					}
					
					boolean contributes = false;
					
					// Non-auto floors count even if contributeToAutofloorBounds says no; a floor
					// layer is judged by its parent floor.
					if(entity instanceof BasicFloor && ((BasicFloor)entity).isAutoFloor() == false)
					{
						contributes = true;
					}
					if(entity instanceof BasicFloorLayer && ((BasicFloor)entity.getParent()).isAutoFloor() == false)
					{
						contributes = true;
					}
					
					if(contributes || entity.contributeToAutofloorBounds())
					{
						BoundingCube boundingCube = new BoundingCube(entity.getBoundingCube());
						// Bounds are moved into world space and then flattened to their XY center
						// (z forced to 0), so clustering ignores height.
						boundingCube.transform(MathLibraryConversions.toXithMatrix4f(entity.getEntWorldSpaceMatrix()));

						Point3d entCenter = new Point3d(boundingCube.getCenterX(), boundingCube.getCenterY(), 0);

						boolean found = false;

						for(Cluster cluster : clusters)
						{
							// An entity joins the first cluster whose sphere holds its center, and
							// the radius grows to reach it plus a 2400 margin. Example: a cluster
							// starts at (0,0) with radius 2400; a center at (1000,0) lies inside,
							// so dist = 1000 + 2400 = 3400 and the radius becomes 3400.
							if(cluster.boundingSphere.intersect(entCenter))
							{
								cluster.boundingSphere.getCenter(center);
								double dist = center.distance(entCenter) + 2400;

								if(dist > cluster.boundingSphere.getRadius())
								{
									cluster.boundingSphere.setRadius(dist);
								}

								cluster.entityBounds.add(boundingCube);

								found = true;

								break;
							}
						}

						if(!found)
						{
							Cluster cluster = new Cluster();
							clusters.add(cluster);

							cluster.boundingSphere = new BoundingSphere(entCenter, 2400);

							cluster.entityBounds.add(boundingCube);
						}
					}
				}
			}
		}
		finally
		{
			solution.releaseReadLock();
		}

		boolean keepGoing;

		// Passes repeat because combining two spheres can make the result overlap a cluster that
		// was tested earlier; the loop ends when a pass merges nothing or one cluster is left.
		do
		{
			keepGoing = false;

			List<Cluster> cleanList = new ArrayList<Cluster>();

			// Each unmerged cluster absorbs every later unmerged cluster it intersects, taking its
			// cube list and widening its sphere to enclose both.
			for(int ii = 0; ii < clusters.size() - 1; ii++)
			{
				Cluster cluster = clusters.get(ii);

				if( cluster.merged )
				{
					continue;
				}

				cluster.boundingSphere.getCenter(center);

				for(int jj = ii + 1; jj < clusters.size(); jj++)
				{
					Cluster cluster2 = clusters.get(jj);

					if( cluster2.merged )
					{
						continue;
					}

					if(cluster.boundingSphere.intersect(cluster2.boundingSphere))
					{
						cluster2.merged = true;
						keepGoing = true;

						cluster.entityBounds.addAll(cluster2.entityBounds);

						cluster.boundingSphere.combine(cluster2.boundingSphere);
					}
				}
			}

			// Absorbed clusters are filtered out only after a pass, so indices stay stable while
			// the pass runs.
			if(keepGoing)
			{
				for(Cluster cluster : clusters)
				{
					if( !cluster.merged )
					{
						cleanList.add(cluster);
					}
				}

				clusters = cleanList;
			}

		} while( keepGoing && clusters.size() > 1 );

		Cluster bestCluster = null;
		int bestMatchCnt = 0;

		// The strict comparison keeps the first cluster on ties; with no contributing entities
		// there is no best cluster and the base point is left unchanged.
		for(Cluster cluster : clusters)
		{
			if(cluster.entityBounds.size() > bestMatchCnt)
			{
				bestMatchCnt = cluster.entityBounds.size();

				bestCluster = cluster;
			}
		}

		if( bestCluster != null )
		{
			Point3d minCorner = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, 0);
			Point3d maxCorner = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, 0);

			Point3d zero = new Point3d();

			// The target is the middle of the XY box spanning the cluster's cubes, with z fixed at
			// 0; for example, cubes covering x from -100 to 300 give x = 100.
			for(BoundingCube cube : bestCluster.entityBounds)
			{
				minCorner.x = Math.min(minCorner.x, cube.getLowerX());
				minCorner.y = Math.min(minCorner.y, cube.getLowerY());

				maxCorner.x = Math.max(maxCorner.x, cube.getUpperX());
				maxCorner.y = Math.max(maxCorner.y, cube.getUpperY());
			}

			zero.interpolate(minCorner, maxCorner, 0.5);

			setBasePoint((float) zero.x, (float) zero.y, (float) zero.z);
		}
	}
		
	@Override
	public Object clone()
	{		
		// The clone gets the same id, type and option; it carries the superclass state, and its
		// tracking areas are only those its constructor adds.
		return buildClone(new IceScapesUserSettings( this.getId(), currentType, currentOption));

	}
	public IceScapesUserSettings buildClone( IceScapesUserSettings clone )
	{
		super.buildClone( clone );
		return clone;
	}
	
	@Override
	protected void populateDraw2DProvisoryAspect(IceDraw2DProvisoryAspect provAspect)
	{
		provAspect.addContributor(new TargetProvisionalDrawContributor());	// paint the target symbol
	}

	@Override
	public boolean contributeToAutofloorBounds()
	{
		// Excluding itself keeps this entity's own base point out of the clustering in
		// moveToCenterOfWorld, since it is not a floor either.
		return false;
	}

	@Override
	public boolean isUserDeletable()
	{
		return false;
	}
	@Override
	public void setModified(boolean modified)
	{
		// The origin change is signalled only when marking modified and only for the main
		// solution; clearing the flag or editing another solution does not signal it.
		super.setModified(modified);	
		
		Solution solution = getSolution();
		if((modified) && (solution != null) && (solution.isMainSolution()))
		{
			SceneGraphTransmitter.setOriginModified();
		}
	}
	@Override
	public boolean draw3D()
	{
		// Nothing is drawn in 3D; the entity appears only through the 2D target contributor.
		return( false );
	}
	
	@Override
	public void preCopyCommand()
	{
		copying = true;
		super.preCopyCommand();
	}
	@Override
	public void addToCutSolution( Solution cutSolution, Vector displayNodeVector )
	{	
		if( !copying )
		{
			super.addToCutSolution(cutSolution, displayNodeVector);
		}
		copying = false;
	}
	@Override
	public void addToCutSolution(Vector displayNodes, Vector dataNodes, Solution solution, boolean touchLocation )
	{
		if( !copying )
		{
			super.addToCutSolution(displayNodes, dataNodes, solution, touchLocation);
		}
		copying = false;
	}
	
	@Override
	protected void writeXMLFields( XMLWriter builder,
			PersistentFileManager.FileWriter fileWriter) throws IOException
	{
		super.writeXMLFields(builder, fileWriter);
	
		// Scape and site are saved by display name; if none is active yet, the preferred names are
		// written instead so a pending choice survives a save.
		builder.writeTextElement(CURRENT_LOCATION_STRING, SceneGraphTransmitter.getCurrentLocationString());
		if( SceneGraphTransmitter.getCurrentIceScape() != null )
			builder.writeTextElement(CURRENT_LEVEL, SceneGraphTransmitter.getCurrentIceScape().getDisplayName());
		else
			builder.writeTextElement(CURRENT_LEVEL, SceneGraphTransmitter.getPreferredIceScapeName() );
		if( SceneGraphTransmitter.getCurrentSite() != null )
			builder.writeTextElement(CURRENT_LOCATION, SceneGraphTransmitter.getCurrentSite().getDisplayName());
		else
			builder.writeTextElement(CURRENT_LOCATION, SceneGraphTransmitter.getPreferredSiteName() );
		// Booleans are written as "true" or "false", the form the boolean readers in
		// setFieldInfoFromXML load back.
		builder.writeTextElement(USE_TIME_SETTINGS_FROM_SITE, "" + SceneGraphTransmitter.isUseTimeSettingsFromSite() );
		
		// write the sun position so that it is restored the next time the solution is opened
		SceneGraphTransmitter.getSunPosition().writeXMLFields(builder, fileWriter);
		
		// write whether the sun is animating
		builder.writeTextElement( ANIMATING_SUN, "" + SceneGraphTransmitter.animatingSun() );
		
		SceneGraphTransmitter.getAnimationPeriod().writeXMLFields( builder, fileWriter );
		
		builder.writeTextElement( USE_UNIFORM_LIGHTING, "" + SceneGraphTransmitter.useUniformLighting() );
		
		builder.writeTextElement( USE_LIGHT_GRID_LIGHTING, "" + SceneGraphTransmitter.useLightGridLighting() );

		
		// save the sun and sky node parameters
		builder.writeElement("sun");
		// Each sun or sky parameter is written under its enum constant name, which the reader
		// matches with valueOf; parameters with no value are left out, so the reader leaves them
		// unchanged.
		for( SceneGraphTransmitter.LightValuesEnum val: SceneGraphTransmitter.LightValuesEnum.values() )
		{
			Double d = SceneGraphTransmitter.getNodeParameter( SceneGraphTransmitter.NodeType.Sun, val.ordinal() );
			
			if( d != null )
			{
				builder.writeTextElement( val.toString(), "" + d );
			}
		}
		builder.closeElement("sun");

		builder.writeElement("sky");
		for( SceneGraphTransmitter.SkyValuesEnum val: SceneGraphTransmitter.SkyValuesEnum.values() )
		{
			Double d = SceneGraphTransmitter.getNodeParameter( SceneGraphTransmitter.NodeType.Sky, val.ordinal() );
			
			if( d != null )
			{
				builder.writeTextElement( val.toString(), "" + d );
			}
		}
		builder.closeElement("sky");

		// Areas are written in list order as ta0, ta1 and so on; the element is left out when the
		// list is empty.
		if( trackingAreas.size() > 0 )
		{
			builder.writeElement("trackarea");
			for( int ii = 0; ii < trackingAreas.size(); ii++ )
			{
				builder.writeTextElement( "ta"+ii, trackingAreas.get(ii) );
			}
			builder.closeElement("trackarea");
		}
	}

	@Override
	protected void setFieldInfoFromXML(Node xmlNode, DefaultMutableTreeNode node, PersistentFileManager.FileReader reader)
	{
		super.setFieldInfoFromXML(xmlNode, node, reader);
		
		// Missing elements come back as null, so an older file without a location string leaves
		// the current one in place.
		String currentLocationString = this.getStringValueFromXML( CURRENT_LOCATION_STRING, xmlNode, null );

		if( currentLocationString != null )
		{
			SceneGraphTransmitter.setCurrentLocationString( currentLocationString, false );
		}
		
		String currentLevelName = this.getStringValueFromXML( CURRENT_LEVEL, xmlNode, null );
		IceScapesPropertyFile.IceScape iceScape = IceScapesPropertyFile.getIceScape(currentLevelName);
		// A known scape is queued as the next scape, with its site if found; an unknown name is
		// stored as the preferred scape and site name for later resolution.
		if(iceScape != null)
		{
			SceneGraphTransmitter.setNextIceScape(iceScape);
			
			String currentSiteName = this.getStringValueFromXML( CURRENT_LOCATION, xmlNode, null );
			IceScapesPropertyFile.Site site = iceScape.getSite(currentSiteName);
			
			if(site != null)
			{
				SceneGraphTransmitter.setNextSite( site );
			}
		}
		else
		{
			SceneGraphTransmitter.setPreferredIceScapeName( currentLevelName );

			String currentLocationName = this.getStringValueFromXML( CURRENT_LOCATION, xmlNode, null );
			SceneGraphTransmitter.setPreferredSiteName( currentLocationName );
		}
		
		// Missing booleans keep the current values, except the two lighting modes, which fall back
		// to uniform lighting on and light-grid lighting off.
		SceneGraphTransmitter.setUseTimeSettingsFromSite( getBooleanValueFromXML( USE_TIME_SETTINGS_FROM_SITE, xmlNode, SceneGraphTransmitter.isUseTimeSettingsFromSite() ) );

		SceneGraphTransmitter.getSunPosition().setFieldInfoFromXML(xmlNode);

		SceneGraphTransmitter.animateSun( this.getBooleanValueFromXML( ANIMATING_SUN, xmlNode, SceneGraphTransmitter.animatingSun() ) );

		SceneGraphTransmitter.getAnimationPeriod().setFieldInfoFromXML(xmlNode);
		
		SceneGraphTransmitter.setUseUniformLighting( this.getBooleanValueFromXML( USE_UNIFORM_LIGHTING, xmlNode, true ) );

		SceneGraphTransmitter.setUseLightGridLighting( this.getBooleanValueFromXML( USE_LIGHT_GRID_LIGHTING, xmlNode, false ) );
		
		// Unknown parameter names and values that fail to parse are skipped one by one, so one bad
		// entry does not stop the rest from loading.
		for( int i = 0; i < xmlNode.getChildNodes().getLength(); i++ )
		{
			Node childNode = xmlNode.getChildNodes().item( i );
			
			if( childNode.getNodeName().equals( "sun" ) )
			{
				for( int j = 0; j < childNode.getChildNodes().getLength(); j++ )
				{
					Node valueNode = childNode.getChildNodes().item( j );
					SceneGraphTransmitter.LightValuesEnum enumValue = null;
					try
					{
						enumValue = SceneGraphTransmitter.LightValuesEnum.valueOf( valueNode.getNodeName() );
					}
					catch( IllegalArgumentException e )
					{
						// unknown value name, skip it
					}
					
					if( enumValue != null )
					{
						try
						{
							double d = Double.parseDouble( valueNode.getNodeValue() );
							SceneGraphTransmitter.requestUpdateNodeParameter(SceneGraphTransmitter.NodeType.Sun,enumValue.ordinal(), d );
						}
						catch( NumberFormatException e )
						{
							// parsing error
						}
					}
				}
			}
			
			if( childNode.getNodeName().equals( "sky" ) )
			{
				for( int j = 0; j < childNode.getChildNodes().getLength(); j++ )
				{
					Node valueNode = childNode.getChildNodes().item( j );
					SceneGraphTransmitter.SkyValuesEnum enumValue = null;
					try
					{
						enumValue = SceneGraphTransmitter.SkyValuesEnum.valueOf( valueNode.getNodeName() );
					}
					catch( IllegalArgumentException e )
					{
						// unknown value name, skip it
					}
					
					if( enumValue != null )
					{
						try
						{
							double d = Double.parseDouble( valueNode.getNodeValue() );
							SceneGraphTransmitter.requestUpdateNodeParameter(SceneGraphTransmitter.NodeType.Sky,enumValue.ordinal(), d );
						}
						catch( NumberFormatException e )
						{
							// parsing error
						}
					}
				}
			}
			if( childNode.getNodeName().equals( "trackarea" ) )
			{
				// Loaded areas replace the list as read, taking each child's node value in
				// document order without the name or duplicate checks of addUniqueTrackingArea.
				trackingAreas.clear();
				for( int j = 0; j < childNode.getChildNodes().getLength(); j++ )
				{
					Node valueNode = childNode.getChildNodes().item( j );
					String val = valueNode.getNodeValue();
					trackingAreas.add( val );
				}
				recomputeTrackingAreasHash();
			}
			// Called once per child node; repeated calls add nothing new because
			// addUniqueTrackingArea refuses duplicates.
			addDefaultTrackingAreas();
		}
	}
	public ArrayList<String> getTrackingAreas()
	{
		// Returns the live list, so changes made through it do not update the hash.
		return trackingAreas;
	}
	public void removeTrackingArea(String areaToRemove)
	{
		// Matching here is exact and case-sensitive and removes only the first match; the hash is
		// recomputed even when nothing was removed.
		trackingAreas.remove(areaToRemove);
		recomputeTrackingAreasHash();
	}
	private void recomputeTrackingAreasHash()
	{
		// The hash is seeded with the size and then folded over the areas in order, so reordering
		// the same names can change it.
		long localHash = HashUtilities.hash( 0L, trackingAreas.size() );
		for(String area : trackingAreas)
		{
			localHash = HashUtilities.hash( localHash, area );
		}
		trackingAreasHash = localHash;
	}
	/**
	 * Rejects names with '=', the reserved name and case-insensitive duplicates, adding one
	 * message per refusal when an error list is given. Returns true only when the area was
	 * appended and the hash updated.
	 */
	public boolean addUniqueTrackingArea(String trackingArea, List<String> errorMessages)
	{
		boolean legal = true;
		if( trackingArea.contains("=") )
		{
			if( errorMessages != null )
				errorMessages.add( "Name cannot contain '='." );
			legal = false;
		}
		else if( trackingArea.equalsIgnoreCase(UNIQUE_TRACKING_AREA_LOCATION))
		{
			if( errorMessages != null )
				errorMessages.add( "Name cannot be '" + UNIQUE_TRACKING_AREA_LOCATION + "'." );
			legal = false;
		}
		if( legal )
		{
			for(int ii = 0; ii < trackingAreas.size(); ii++ )
			{
				if( trackingArea.equalsIgnoreCase(trackingAreas.get(ii) ) )
				{
					legal = false;
					if( errorMessages != null ) errorMessages.add( "Physical Location already added." );
					break;
				}
			}
		}
		if( legal )
		{
			trackingAreas.add(trackingArea);
			recomputeTrackingAreasHash();
		}
		return legal;
	}
	public long getTrackingAreasHash()
	{
		return trackingAreasHash;
	}
}
