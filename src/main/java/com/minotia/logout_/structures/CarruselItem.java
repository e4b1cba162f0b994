/*
 * Pairs one TWEvent with one TWFile in public fields; the no-argument constructor leaves both null
 * until they are assigned.
 */
package com.minotia.logout_.structures;

import com.minotia.logout_.models.TWEvent;
import com.minotia.logout_.models.TWFile;

public class CarruselItem {
	
    public TWEvent event;
    public TWFile file;
    
    public CarruselItem(TWEvent _event, TWFile _file) {
	    super();
	    event = _event;
	    file = _file;
    }
    
    public CarruselItem() {
	    super();
	    event = null;
	    file = null;
    }
}
