/*
 * Writes the host entity as an XML element named after its class. The element holds subclass
 * fields, then the held aspects, then a children element, and entities are read back through the
 * inherited loader. A child with its own serializer aspect writes itself; otherwise an
 * EntityObject child uses its own XML writer, and any other child is left out. New entities are
 * attached under the host's editable node aspect, then get attribute inheritance and a selection
 * check. Subclasses add fields through the empty readFieldsFromXML and writeFieldsToXML hooks.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryWriteContext;
import com.dalmedex.icebox.icecore.aspects.utilities.SelectionAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.SerializerAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.IOException;
import java.util.Map;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.SaveCommand;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.AttributeUtilities;

public class CleanSerializerProvisoryAspect extends CommonSerializerProvisoryAspect {
	@Override
	public void addNewEntity( final IceEntity newEntity ) {
		// Attaches first, then resolves attribute inheritance if the entity has a type aspect,
		// then checks selection, so both later steps see the entity in its new place.
		this.getHostEntity().getAspect( IceEditableNodeAspect.class ).addChild( newEntity );

		final IceTypedProvisoryAspect typeAspect = newEntity.findAspect( IceTypedProvisoryAspect.class );

		if ( typeAspect != null ) {
			typeAspect.handleAttributeInheritance();
		}

		SelectionAspectUtilities.checkAddedEntitySelection( newEntity );
	}

	@Override
	public void readChildFromXML( final IceSerializerProvisoryReadContext readContext ) throws IOException {
		loadEntityFromNode( readContext, this.getHostEntity() );
	}

	@Override
	public void readSelfFromXML( final IceSerializerProvisoryReadContext readContext, final IceEntity newEntity )
			throws IOException {
		// Subclass fields are read before the shared handling in super.
		this.readFieldsFromXML( readContext, newEntity );

		super.readSelfFromXML( readContext, newEntity );
	}

	protected void readFieldsFromXML( final IceSerializerProvisoryReadContext readContext, final IceEntity newEntity )
			throws IOException {
	}

	@Override
	public void writeToXML( final IceSerializerProvisoryWriteContext writeContext ) throws IOException {
		// Opening and closing use the same class name so the tags match; the write order is
		// fields, aspects, children.
		writeContext.getWriter().writeElement( this.getHostEntity().getClass().getName() );

		writeFieldsToXML( writeContext );

		this.writeAspectsToXML( writeContext );

		this.writeChildrenToXML( writeContext );

		writeContext.getWriter().closeElement( this.getHostEntity().getClass().getName() );

		// Bumps the shared SaveCommand counter once per entity written this way, including nested
		// children that have serializer aspects, since their writeToXML does the same.
		SaveCommand.saveStatusCount++;
	}

	protected void writeFieldsToXML( final IceSerializerProvisoryWriteContext writeContext ) throws IOException {
	}

	protected void writeAspectsToXML( final IceSerializerProvisoryWriteContext writeContext ) throws IOException {
		SerializerAspectUtilities.writeAspectsToXML( this.getAspectsMapIterable(), writeContext );
	}

	protected void writeChildrenToXML( final IceSerializerProvisoryWriteContext writeContext ) throws IOException {
		final IceNodeAspect nodeAspect = this.getHostEntity().findAspect( IceNodeAspect.class );

		if ( nodeAspect != null ) {
			// The children element is opened at the first writable child and closed only if it was
			// opened. A host whose children all lack both a serializer aspect and EntityObject
			// type therefore writes no children element.
			boolean hasChildren = false;

			for ( final IceEntity child : nodeAspect.getChildren() ) {
				final IceSerializerProvisoryAspect serializerProvisoryAspect = child
						.findAspect( IceSerializerProvisoryAspect.class );

				if ( serializerProvisoryAspect != null ) {
					hasChildren = this.writeChildrenNode( writeContext.getWriter(), hasChildren );
					serializerProvisoryAspect.writeToXML( writeContext );
				}
				else if ( child instanceof EntityObject ) {
					hasChildren = this.writeChildrenNode( writeContext.getWriter(), hasChildren );

					( (EntityObject) child ).writeToXMLFile( writeContext.getWriter(), writeContext.getFileWriter() );
				}
			}

			if ( hasChildren ) {
				writeContext.getWriter().closeElement( "children" );
			}
		}
	}

	/**
	 * Writes attributes as numbered elements in map iteration order; three attributes give
	 * Attribute1, Attribute2 and Attribute3, each holding key, currentSetting and flags. The key
	 * comes from the Attribute itself, not from the map key.
	 */
	public void writeXMLAttributes( final IceSerializerProvisoryWriteContext writeContext ) throws IOException {
		final XMLWriter writer = writeContext.getWriter();
		int attrNum = 1;
		final IceAttributesProvisoryAspect attrAspect =
				this.getHostEntity().findAspect( IceAttributesProvisoryAspect.class );

		if ( attrAspect != null ) {
			for ( final Map.Entry<String, Attribute> entrySet : attrAspect.getAttributeMap().entrySet() ) {
				final Attribute attr = entrySet.getValue();
				final String key = attr.getKey();
				String currentSetting;

				writer.writeElement( "Attribute" + attrNum );
				writer.writeTextElement( "key", key );
				// Concatenating with "" turns a null value into the text "null" instead of passing
				// null to the writer.
				currentSetting = attr.getValueAsString() + "";
				writer.writeTextElement( "currentSetting", currentSetting );

				// The last argument is true when the attribute's entity is not the host.
				final int flagsToWrite = AttributeUtilities.gatherAttributeInstanceFlagsToWrite( writer,
						attr,
						( attr.getEntity() != this.getHostEntity() ) );

				writer.writeTextElement( "flags", "" + flagsToWrite );
				writer.closeElement( "Attribute" + attrNum );

				attrNum += 1;
			}
		}
	}

	/**
	 * Opens the element only on the first call where the flag is false, and always returns true,
	 * so later calls in the same loop write nothing.
	 */
	private boolean writeChildrenNode( final XMLWriter writer, boolean hasChildrenNode ) throws IOException {
		if ( !hasChildrenNode ) {
			writer.writeElement( "children" );
			hasChildrenNode = true;
		}
		return hasChildrenNode;
	}

}
