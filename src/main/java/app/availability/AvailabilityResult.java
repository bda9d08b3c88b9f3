package app.availability;

import com.boku.mobile.api.BokuAvailability;

import response.ResultBase;

/**
 * The result of an availability request.
 *
 */
public final class AvailabilityResult extends ResultBase {
    
    /**
     * Stays null until a status element is parsed. AvailabilityHandler.getResult turns a null here
     * into ERROR before handing the result out.
     */
    private BokuAvailability availability;
    
    /**
     * Returns the availability of using Boku.
     * 
     * @return the availability of using Boku 
     */
    public BokuAvailability getAvailability() {
        return availability;
    }
    
    /**
     * Sets the availability of using Boku.
     * 
     * @param availability The availability of using Boku
     */
    public void setAvailability(BokuAvailability availability) {
        this.availability = availability;
    }
    
}
