/*
 * Unchecked exception that records which option lacked which attribute key, keeping both as fields
 * and building its message from them.
 */
package net.lanmerex.icelib.filehandling.exceptions;

import net.lanmerex.icelib.main.OptionObject;

/**
 * Indicates that an OptionObject is missing a required attribute.
 *
 */
public class MissingAttributeException extends RuntimeException
{
    private static final long serialVersionUID = -4148370795315513732L;
    private String optionId;
    private String attributeKey;

    /**
     * A null option is recorded as the text null; e.g. option id opt1 and key width give the
     * message opt1 is missing attribute id: width.
     */
    public MissingAttributeException(OptionObject option, String attributeKey)
    {
        super((option == null ? "null" : option.getId()) + " is missing attribute id: " + attributeKey + ".");
        optionId = option == null ? "null" : option.getId();
        this.attributeKey = attributeKey;
    }

    public String getOptionId()
    {
        return optionId;
    }

    public String getAttributeKey()
    {
        return attributeKey;
    }
}
