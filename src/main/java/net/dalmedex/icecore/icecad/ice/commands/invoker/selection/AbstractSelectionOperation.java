/*
 * Shared base for operations that turn a reply line into typed selection data, using a parser
 * fixed at construction. parseData marks a null line as a cancellation. Any other line is parsed,
 * and the parser's result is stored for getData to return.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker.selection;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

public abstract class AbstractSelectionOperation<DataType extends SelectionData, ParserType extends SelectionDataParser<DataType>> implements SelectionOperation<DataType>
{
    private final ParserType parser;

    private DataType data;
    
    private boolean cancelled;

    public AbstractSelectionOperation(ParserType parser)
    {
        this.parser = parser;
    }

    public void parseData(String s, IceCadIceApp app)
    {
        // The cancelled flag is never reset, and data keeps its earlier value when a null line
        // arrives.
        if(s != null)
        {
            setData(getParser().parse(s, app));
        }
        else
        {
            cancelled = true;
        }
    }

    protected ParserType getParser()
    {
        return parser;
    }

    protected void setData(DataType data)
    {
        this.data = data;
    }

    public DataType getData()
    {
        return data;
    }
    
    public boolean isCancelled()
    {
        return cancelled;
    }
}
