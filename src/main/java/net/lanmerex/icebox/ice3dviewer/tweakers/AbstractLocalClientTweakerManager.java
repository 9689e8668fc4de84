/*
 * Keeps the client-side tweaker registries: tool sets keyed by generated ids, command invokers and
 * actions keyed by their interface class, and the one active tool set. The constructor
 * pre-registers the grip invoker and the transform and grip actions, and the register methods may
 * replace these. Buffered invocations are replayed by processInvocation against this manager,
 * using the receiver id that was buffered with them.
 */
package net.lanmerex.icebox.ice3dviewer.tweakers;

import com.dalmedex.icebox.icecore.tweaker.AbstractBufferedTweakerClientProxy;
import com.dalmedex.icebox.icecore.tweaker.GripTweakerAction;
import com.dalmedex.icebox.icecore.tweaker.GripTweakerActionImpl;
import com.dalmedex.icebox.icecore.tweaker.GripTweakerCommandInvoker;
import com.dalmedex.icebox.icecore.tweaker.LocalClientTweakerManager;
import com.dalmedex.icebox.icecore.tweaker.TransformTweakerAction;
import com.dalmedex.icebox.icecore.tweaker.TransformTweakerActionImpl;
import com.dalmedex.icebox.icecore.tweaker.TweakerAction;
import com.dalmedex.icebox.icecore.tweaker.TweakerCommandInvoker;
import com.dalmedex.icebox.icecore.tweaker.TweakerService;
import com.dalmedex.icebox.icecore.tweaker.TweakerToolSet;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.lanmerex.utilities.HashUtilities;

import org.apache.log4j.Logger;

public abstract class AbstractLocalClientTweakerManager extends AbstractBufferedTweakerClientProxy
		implements LocalClientTweakerManager, TweakerService
{
	private TweakerToolSet<?> activeTweaker = null;
	/**
	 * Keyed by the id that registerToolSet assigns; removeToolSet relies on that id having been
	 * set.
	 */
	private Map<Long, TweakerToolSet<?>> tweakerToolSets = new HashMap<Long, TweakerToolSet<?>>();
	private Random rand = new Random();
	private Map<Class<?>, TweakerCommandInvoker<?>> invocables = new HashMap<Class<?>, TweakerCommandInvoker<?>>();
	private Map<Class<?>, TweakerAction> actions = new HashMap<Class<?>, TweakerAction>();

	private static Logger logger = Logger.getLogger( AbstractLocalClientTweakerManager.class );

	public AbstractLocalClientTweakerManager()
	{
		invocables.put( GripTweakerCommandInvoker.class, new GripTweakerCommandInvocable( this ) );
		actions.put( TransformTweakerAction.class, new TransformTweakerActionImpl() );
		actions.put( GripTweakerAction.class, new GripTweakerActionImpl() );
	}

	public boolean hasMessages()
	{
		// True while buffered invocations are still waiting to be processed.
		return !getInvocations().isEmpty();
	}

	@SuppressWarnings( "unchecked" )
	public <T extends TweakerCommandInvoker<?>> T getTweakerCommandInvoker( Class<T> tweakerCommandInvokerInterface )
	{
		// Returns null when nothing is registered for the interface. The cast is unchecked, so a
		// wrong registration fails only where the result is used.
		return ( T ) invocables.get( tweakerCommandInvokerInterface );
	}

	@SuppressWarnings( "unchecked" )
	public <T extends TweakerAction> T getTweakerAction( Class<T> tweakerActionInterface )
	{
		return ( T ) actions.get( tweakerActionInterface );
	}

	@Override
	protected void processInvocation( BufferedInvocation invocation )
	{
		invocation.getInvocation().invoke( this, invocation.getReceiverId() );
	}

	public void registerToolSet( TweakerToolSet<?> toolSet )
	{
		// The id mixes the tool set with a random long. On a collision it keeps mixing in new
		// random values until the key is free, and the check and the put share one lock on the map
		// so two registrations cannot take the same id.
		long toolSetId = HashUtilities.startHash();
		toolSetId = HashUtilities.hash( toolSetId, toolSet );
		toolSetId = HashUtilities.hash( toolSetId, rand.nextLong() );
		synchronized( getTweakerToolSets() )
		{
			while( getTweakerToolSets().containsKey( toolSetId ) )
			{
				toolSetId = HashUtilities.hash( toolSetId, rand.nextLong() );
			}
			toolSet.setId( toolSetId );
			getTweakerToolSets().put( toolSet.getId(), toolSet );
		}

	}

	public void removeToolSet( TweakerToolSet<?> toolSet )
	{
		getTweakerToolSets().remove( toolSet.getId() );
	}

	public void registerInvocable( Class<?> invocableInterface, TweakerCommandInvoker<?> invocable )
	{
		invocables.put( invocableInterface, invocable );
	}

	public void registerAction( Class<?> actionInterface, TweakerAction action )
	{
		actions.put( actionInterface, action );
	}

	public void setActiveTweaker( TweakerToolSet<?> toolSet )
	{
		// The previous tool set is deactivated before the new one is activated; passing null just
		// clears the active one.
		if( activeTweaker != null )
		{
			activeTweaker.setActive( false );
		}
		activeTweaker = toolSet;
		if( activeTweaker != null )
		{
			activeTweaker.setActive( true );
		}
	}

	protected TweakerToolSet<?> getActiveTweaker()
	{
		return activeTweaker;
	}

	public boolean hasActiveTweaker()
	{
		return activeTweaker != null;
	}

	protected Map<Long, TweakerToolSet<?>> getTweakerToolSets()
	{
		return tweakerToolSets;
	}
}
