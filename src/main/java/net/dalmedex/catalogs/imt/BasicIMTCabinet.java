/*
 * Computes handle and snap positions for a storage cabinet from its dimensions and two attributes.
 * calculateNamedPoints reads the integer unit code through getCabinetTypeCode and the base style
 * through isEVOStyleBase. It then places up to eight handle points, using
 * calculateHorizontalPosition to spread them evenly across the X extent. The points must first be
 * registered in setupNamedPoints, since calculateNamedPoints only looks them up by name and sets
 * their coordinates. addSimpleSnapTargets then publishes IMT_CAB2TV_SP, always placed at depth Z
 * on the X and Y origin, as a world-space snap target named CAB_TV_SP.
 */
package net.dalmedex.catalogs.imt;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.dalmedex.icecore.basemodule.baseclasses.BasicStorage;

public class BasicIMTCabinet extends BasicStorage
{
	public BasicIMTCabinet(final String id,final TypeObject typeToSet,final OptionObject optionToSet)
	{
		super(id,typeToSet,optionToSet);
	}

	/**
	 * Hands the given new instance to the base class to fill in and returns it typed as
	 * BasicIMTCabinet; clone() relies on this.
	 */
	public BasicIMTCabinet buildClone(final BasicIMTCabinet newBasicStorage)
	{
		super.buildClone(newBasicStorage);
		return newBasicStorage;
	}
	
	public BasicIMTCabinet buildClone2(final BasicIMTCabinet newBasicStorage)
	{
		super.buildClone2(newBasicStorage);
		return newBasicStorage;
	}
	
	/**
	 * Builds a fresh cabinet with the same id, type and option, then runs it through buildClone.
	 */
	public Object clone()
	{
		return buildClone(new BasicIMTCabinet(getId(),currentType,currentOption));
	}

	public EntityObject buildFrameClone(final BasicIMTCabinet newBasicStorage,final EntityObject theParent)
	{
		super.buildFrameClone(newBasicStorage,theParent);
		return newBasicStorage;
	}

	@Override
	public void solve()
	{
		// Children are flagged as modified before super.solve(), so the flag is already set when
		// the base solve runs.
		if(isModified())
		{
			setChildrenModified(true);
		}
		
		super.solve();
	}
	
	@Override
	protected void setupNamedPoints()
	{
		// Every point is registered here with zero coordinates and must exist before
		// calculateNamedPoints looks it up by name.
		super.setupNamedPoints();
		addNamedPoint("IMT_HND_DR1",new Point3f());
		addNamedPoint("IMT_HND_DR2",new Point3f());
		addNamedPoint("IMT_HND_DR3",new Point3f());
		addNamedPoint("IMT_HND_DR4",new Point3f());
		addNamedPoint("IMT_HND_DR5",new Point3f());
		addNamedPoint("IMT_HND_DR6",new Point3f());
		addNamedPoint("IMT_HND_DRC",new Point3f());
		addNamedPoint("IMT_HND_DRC2",new Point3f());
		addNamedPoint("IMT_CAB2TV_SP",new Point3f());
	}
	
	/**
	 * Zeroes every cabinet handle point and the snap point; used when the unit code matches no
	 * known type.
	 */
	private void setupDefaultNamedPoints()
	{
		getNamedPointLocal("IMT_HND_DR1").set(0.0f,0.0f,0.0f);
		getNamedPointLocal("IMT_HND_DR2").set(0.0f,0.0f,0.0f);
		getNamedPointLocal("IMT_HND_DR3").set(0.0f,0.0f,0.0f);
		getNamedPointLocal("IMT_HND_DR4").set(0.0f,0.0f,0.0f);
		getNamedPointLocal("IMT_HND_DR5").set(0.0f,0.0f,0.0f);
		getNamedPointLocal("IMT_HND_DR6").set(0.0f,0.0f,0.0f);
		getNamedPointLocal("IMT_HND_DRC").set(0.0f,0.0f,0.0f);
		getNamedPointLocal("IMT_HND_DRC2").set(0.0f,0.0f,0.0f);
		getNamedPointLocal("IMT_CAB2TV_SP").set(0.0f,0.0f,0.0f);
	}
	
	@Override
	protected void calculateNamedPoints()
	{
		super.calculateNamedPoints();
		
		boolean evoStyleBase = isEVOStyleBase();
		// Extra depth taken off distanceFromFront for EVO-style bases in the four vertical-door
		// cases.
		final float nTG3between = 4.5f;
		
		unit_codes cabinetTypeCode = getCabinetTypeCode();
		// An attribute value matching no unit code (e.g. 0 or 9) gives null, so all points are
		// zeroed instead; switching on a null enum would throw a NullPointerException.
		if (cabinetTypeCode == null)
		{
			setupDefaultNamedPoints();
		}
		else
		{
		switch(cabinetTypeCode)
		{
			case five_doors_vertical:						//5 horizontal pull handles, up high such on 5 door vertical
			{
				// Offset of 11 from -Y: with Y=30 the handle height is -19.
				final float distanceFromFloor = -getYDimension()+11.0f;
				// Offset back from half the depth: Z=24 gives 12-9=3, or with an EVO base
				// 12-4.5-7=0.5.
				float distanceFromFront = (getZDimension()/2.0f)-9.0f;
				
				if (evoStyleBase)
					distanceFromFront = (getZDimension() / 2.0f) - nTG3between - 7.0f;
				
				// Handles sit at the centers of five equal slices of X; points not set in this
				// case, such as DR6 and DRC, keep whatever values they already had.
				getNamedPointLocal("IMT_HND_DR1").set(calculateHorizontalPosition(5,1),distanceFromFloor,distanceFromFront);
				getNamedPointLocal("IMT_HND_DR2").set(calculateHorizontalPosition(5,2),distanceFromFloor,distanceFromFront);
				getNamedPointLocal("IMT_HND_DR3").set(calculateHorizontalPosition(5,3),distanceFromFloor,distanceFromFront);
				getNamedPointLocal("IMT_HND_DR4").set(calculateHorizontalPosition(5,4),distanceFromFloor,distanceFromFront);
				getNamedPointLocal("IMT_HND_DR5").set(calculateHorizontalPosition(5,5),distanceFromFloor,distanceFromFront);
				
				break;
			}
			case five_doors_vertical_center_pullout: 						//5 horizontal pull handles up high such on 5 door vertical but with pullout in center of unit at standard drawer height
			{
				final float distanceFromFloor = -getYDimension()+11.0f;
				float distanceFromFront = (getZDimension()/2.0f)-9.0f;
				
				// The EVO offset here is 6 rather than 7, so Z=24 gives 12-4.5-6=1.5.
				if (evoStyleBase)
					distanceFromFront = (getZDimension() / 2.0f) - nTG3between - 6.0f;
				getNamedPointLocal("IMT_HND_DR1").set(calculateHorizontalPosition(5,1),distanceFromFloor,distanceFromFront);
				getNamedPointLocal("IMT_HND_DR2").set(calculateHorizontalPosition(5,2),distanceFromFloor,distanceFromFront);
				// The center pullout handle shares DR3's X but sits 6 further back in Z.
				getNamedPointLocal("IMT_HND_DRC").set(calculateHorizontalPosition(5,3),distanceFromFloor,distanceFromFront-6.0f);
				getNamedPointLocal("IMT_HND_DR3").set(calculateHorizontalPosition(5,3),distanceFromFloor,distanceFromFront); //drawer on top of pullout drawer in center
				getNamedPointLocal("IMT_HND_DR4").set(calculateHorizontalPosition(5,4),distanceFromFloor,distanceFromFront);
				getNamedPointLocal("IMT_HND_DR5").set(calculateHorizontalPosition(5,5),distanceFromFloor,distanceFromFront);
				break;
			}
			case six_doors_vertical: //6 horizontal pull handles up high such on 6 door vertical
			{
				final float distanceFromFloor = -getYDimension()+11.0f;
				float distanceFromFront = (getZDimension()/2.0f)-9.0f;
				
				if (evoStyleBase)
					distanceFromFront = (getZDimension() / 2.0f) - nTG3between - 6.0f;
				
				getNamedPointLocal("IMT_HND_DR1").set(calculateHorizontalPosition(6,1),distanceFromFloor,distanceFromFront);
				getNamedPointLocal("IMT_HND_DR2").set(calculateHorizontalPosition(6,2),distanceFromFloor,distanceFromFront);
				getNamedPointLocal("IMT_HND_DR3").set(calculateHorizontalPosition(6,3),distanceFromFloor,distanceFromFront);
				getNamedPointLocal("IMT_HND_DR4").set(calculateHorizontalPosition(6,4),distanceFromFloor,distanceFromFront);
				getNamedPointLocal("IMT_HND_DR5").set(calculateHorizontalPosition(6,5),distanceFromFloor,distanceFromFront);
				getNamedPointLocal("IMT_HND_DR6").set(calculateHorizontalPosition(6,6),distanceFromFloor,distanceFromFront);
				break;
			}
			case six_doors_veritcal_2center_pullouts: 						//6 handles like 6 door vertical but with pull outs in center of unit 
			{
				final float distanceFromFloor = -getYDimension()+11.0f;
				float distanceFromFront = (getZDimension()/2.0f)-9.0f;
				
				if (evoStyleBase)
					distanceFromFront = (getZDimension() / 2.0f) - nTG3between - 6.0f;
				
				getNamedPointLocal("IMT_HND_DR1").set(calculateHorizontalPosition(6,1),distanceFromFloor,distanceFromFront);
				getNamedPointLocal("IMT_HND_DR2").set(calculateHorizontalPosition(6,2),distanceFromFloor,distanceFromFront);
				getNamedPointLocal("IMT_HND_DR3").set(calculateHorizontalPosition(6,3),distanceFromFloor,distanceFromFront);
				getNamedPointLocal("IMT_HND_DR4").set(calculateHorizontalPosition(6,4),distanceFromFloor,distanceFromFront);
				getNamedPointLocal("IMT_HND_DR5").set(calculateHorizontalPosition(6,5),distanceFromFloor,distanceFromFront);
				getNamedPointLocal("IMT_HND_DR6").set(calculateHorizontalPosition(6,6),distanceFromFloor,distanceFromFront);
				
				// The two pullout handles reuse the X of positions 3 and 4 and sit 6 further back
				// in Z.
				getNamedPointLocal("IMT_HND_DRC").set(calculateHorizontalPosition(6,3),distanceFromFloor,distanceFromFront-6);
				getNamedPointLocal("IMT_HND_DRC2").set(calculateHorizontalPosition(6,4),distanceFromFloor,distanceFromFront-6);
				break;
			}
			case tower_single_door:
			{
				// Height depends on width here: Y=70 and width=20 give -70+20-4=-54.
				final float distanceFromFloor = (-getYDimension()+getWidth())-4.0f;
				final float distanceFromFront = getZDimension()-5.0f;
				
				// With one part the X position is always 0, the center of the cabinet.
				getNamedPointLocal("IMT_HND_DR1").set(calculateHorizontalPosition(1,1),distanceFromFloor,distanceFromFront);
				break;
			}
			case tower_dual_door:
			{
				final float distanceFromFloor = -getYDimension()+12.0f;
				final float distanceFromFront = getZDimension()-5.0f;
				
				// Two parts place the handles at -X/4 and +X/4; X=40 gives -10 and 10.
				getNamedPointLocal("IMT_HND_DR1").set(calculateHorizontalPosition(2,1),distanceFromFloor,distanceFromFront);
				getNamedPointLocal("IMT_HND_DR2").set(calculateHorizontalPosition(2,2),distanceFromFloor,distanceFromFront);
				break;
			}
			
			
			
			case tower_box_2file_drawers:
			{
				final float distanceFromFloor = (-getYDimension()+getWidth())-4.0f;
				final float distanceFromFront = getZDimension()-4.0f; 
				
				getNamedPointLocal("IMT_HND_DR1").set(calculateHorizontalPosition(1,1),distanceFromFloor,distanceFromFront);
				// All three handles are centered in X and differ only in Z, at offsets 0, 7 and 20
				// back from Z-4.
				getNamedPointLocal("IMT_HND_DR2").set(calculateHorizontalPosition(1,1),distanceFromFloor,distanceFromFront-7.0f);
				getNamedPointLocal("IMT_HND_DR3").set(calculateHorizontalPosition(1,1),distanceFromFloor,distanceFromFront-20.0f);
				break;
			}
			case tower_2lateral_2box:
			{
				final float distanceFromFloor = -getYDimension()+12.0f;
				final float distanceFromFront = getZDimension()-3.0f; 
				
				// The lateral handles use two slices of X, while the box handles below are
				// centered in X and stepped back 9 and 22 in Z.
				getNamedPointLocal("IMT_HND_DR1").set(calculateHorizontalPosition(2,1),distanceFromFloor,distanceFromFront); //lateral 
				getNamedPointLocal("IMT_HND_DR2").set(calculateHorizontalPosition(2,2),distanceFromFloor,distanceFromFront); //lateral
				getNamedPointLocal("IMT_HND_DR3").set(calculateHorizontalPosition(1,1),distanceFromFloor,distanceFromFront-9.0f); //box
				getNamedPointLocal("IMT_HND_DR4").set(calculateHorizontalPosition(1,1),distanceFromFloor,distanceFromFront-22.0f); //box
				break;
			}
				
			default:
				setupDefaultNamedPoints();
		}
		}
		// Set after every branch, including both zeroing paths, so this point always ends at
		// (0,0,Z).
		getNamedPointLocal("IMT_CAB2TV_SP").set(0.0f,0.0f,getZDimension());
	}
	
	
	/**
	 * Maps each cabinet type to the integer stored in the unit-code attribute, numbered 1 through
	 * 8.
	 */
	private enum unit_codes{
	five_doors_vertical(1),
	five_doors_vertical_center_pullout(2),
	six_doors_vertical(3),
	six_doors_veritcal_2center_pullouts(4),
	tower_single_door(5),
	tower_dual_door(6),
	tower_box_2file_drawers(7),
	tower_2lateral_2box(8),
	;
	private int number;
	
	private unit_codes( int number){
		this.number = number;
	}
	public int getNumber() {
		return number;
	}
	
	
	}
	/**
	 * Linear search for the constant whose number equals the attribute value; returns null when
	 * none matches.
	 */
	public unit_codes getCabinetTypeCode()
	{
		int s = getAttributeValueAsInt( SimoImtAttributeNameConstants.SIMO_IMT_UNIT_CODE );
		
		unit_codes x = null;
		
		for(unit_codes y : unit_codes.values()){
			if (y.getNumber() == s){
				x = y;
				break;
			}
		}
		return x;
	}
	
	/**
	 * True only when the base attribute equals EVO, ignoring case; a missing value gives false.
	 */
	public boolean isEVOStyleBase()
	{
		String s = getAttributeValueAsString( SimoImtAttributeNameConstants.SIMO_IMT_CABINET_BASE );
		if (s == null)
			return false;
		return "EVO".equalsIgnoreCase(s);
	}
	
	//method below ultimately is able to give the X position based on knowing how many parts and which entry of the parts is being requested.
	private float calculateHorizontalPosition(final int numberOfParts,final int desiredPosition)
	{
		// Splits X into equal slices and returns the center of the 1-based slice: X=60 with 5
		// parts gives slices of 12, a first center of -30+6=-24, and position 3 gives -24+24=0. A
		// position of 1 or less returns the first center.
		float incrementDistance = getXDimension()/numberOfParts;
		float firstPositionSpace = -(getXDimension()/2.0f)+(incrementDistance/2.0f);
		float desiredHorizontalLocation = firstPositionSpace;
		if (desiredPosition > 1){
			desiredHorizontalLocation += (incrementDistance*(desiredPosition-1));
		}
		return desiredHorizontalLocation;
	}
	
	@Override
	protected void addSimpleSnapTargets(final SimpleSnapTargetCollection simpleSnapTargets)
	{
		super.addSimpleSnapTargets(simpleSnapTargets);

		// The target angle is the cabinet's world rotation plus 180 degrees, alongside the
		// 180-degree angle in the accessory's CAB_TV_SP rule.
		simpleSnapTargets.addWorldSpaceSnapPoint("CAB_TV_SP",getNamedPointWorld("IMT_CAB2TV_SP"),(getRotationWorldSpace()+(float)Math.toRadians(180)));
	}
		
}
