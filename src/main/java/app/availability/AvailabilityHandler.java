/*
 * Turns availability response SAX events into an AvailabilityResult, using the tag stack and
 * result info inherited from StackXmlHandler. startDocument must run first because it creates the
 * result that characters and endDocument write into. getResult then reports ERROR when no status
 * text was parsed.
 */
package app.availability;

import com.boku.mobile.api.BokuAvailability;

import response.StackXmlHandler;

import org.xml.sax.SAXException;

/**
 * The DefaultHandler used to process an Availability request 
 * 
 */
public final class AvailabilityHandler extends StackXmlHandler {
    
    private AvailabilityResult availabilityResult;
    
    @Override
    public AvailabilityResult getResult() {
        // A null availability means no status element text was seen, so the result reports ERROR
        // instead of nothing.
        if (availabilityResult != null && availabilityResult.getAvailability() == null) {
            availabilityResult.setAvailability(BokuAvailability.ERROR);
        }
        return availabilityResult;
    }
    
    @Override
    public void characters(char[] buf, int offset, int len) throws SAXException {
        super.characters(buf, offset, len);
        
        String tag = tagStack.peek();
        
        if (tag != null) {
            String value = new String(buf, offset, len);
            
            if (tag.equals("status")) {
                // The trimmed text must match an enum constant name exactly, or valueOf throws
                // IllegalArgumentException.
                BokuAvailability bokuAvailability = BokuAvailability.valueOf(value.trim());
                availabilityResult.setAvailability(bokuAvailability);
            }
        }
    }
    
    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        availabilityResult.setResultInfo(resultInfo);
    }
    
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        availabilityResult = new AvailabilityResult();
    }
    
}
