/*
 * Checked exception carrying a message and a separate explanation; when the static trackingEnabled
 * switch is on, each construction also increments the shared BaseCollection counter.
 */
package com.dalteria;

import com.dalteria.index.BaseCollection;

public class ApplicationException extends Exception 
{
    private static final long serialVersionUID = 1L;
    private String explanation;
    private static final String defaultMessage = "";
    
    public ApplicationException(String message, String explanation) 
    {
        // A null message is replaced with the empty default, so getMessage never returns null for
        // this type.
        super(null==message ? defaultMessage : message);
        this.explanation = explanation;    
        if(trackingEnabled) 
        	BaseCollection.counter++;
    }

    /**
     * @return the explanation
     */
    public String getExplanation() {
        return explanation;
    }
    public static boolean trackingEnabled = false;
}
