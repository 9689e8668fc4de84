/*
 * A string attribute whose key is built from a user-facing prompt: the prompt's '<', '>', '&' and
 * space characters become underscores and "User_" is prefixed. When a world attribute proxy map
 * exists and this attribute has no proxy yet, construction registers a new
 * UserStringAttributeProxy under that key. Until a proxy is attached, getKey regenerates the key
 * from the prompt.
 */
package net.lanmerex.icelib.main.attributes;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.proxy.UserStringAttributeProxy;

public class UserStringAttribute extends StringAttribute {
    private String prompt = "";
    
    /**
     * The attribute's key is derived from the prompt.
     */
    public UserStringAttribute(String attributeName, String value ) {
        super(generateKeyFromPrompt(attributeName), value);
        prompt = attributeName;
        
        // This runs after prompt is assigned, because the proxy's key and label both come from the
        // prompt.
        createOnTheFlyUserAttributeProxy();
    }
    
    public static String generateKeyFromPrompt(String attributeName) {
        String toRet = attributeName;

        for(int i=0;i<toRet.length();i++) {
            char c = toRet.charAt(i);
            if(c == '<' || c == '>' || c == '&' || c == ' ') {
                // String.replace swaps every occurrence of c at once; for example, "Size <a>"
                // becomes "Size__a_" and then "User_Size__a_".
                toRet = toRet.replace(c, '_');
            }
        }
        toRet = "User_" + toRet;
        return(toRet);
    }
    
    private void createOnTheFlyUserAttributeProxy() {
        if(Solution.getWorldAttributeProxy() != null) {
            if(getAttributeProxy() == null) {
                String key = generateKeyFromPrompt(prompt);
                UserStringAttributeProxy p = new UserStringAttributeProxy(key, prompt);
                Solution.getWorldAttributeProxy().put(key, p);
                setKey(key);
            }
        }
    }
    
    /**
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        // The copy goes through the public constructor, so its key is regenerated and proxy
        // registration is checked again.
        UserStringAttribute toRet = new UserStringAttribute(prompt, getCurrentValue());
        return toRet;
    }

    public String getKey() {
        return (getAttributeProxy()!=null ? super.getKey() : generateKeyFromPrompt(prompt));
    }
}
