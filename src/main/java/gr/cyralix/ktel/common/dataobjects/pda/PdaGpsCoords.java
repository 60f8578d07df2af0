/*
 * Holds a latitude and longitude pair that travels through the serializer behind a validity flag,
 * and finds which stop in a route's bus-stop list lies nearest to it. store and restore write and
 * read the flag, then the two floats only when it is true. The shared notValidGpsCoords instance
 * carries false, so the nearest-stop search for it gives -1 without looking at any stop.
 */
package gr.cyralix.ktel.common.dataobjects.pda;

import gr.cyralix.ktel.common.dataobjects.pda.rides.route.PdaRouteBusStop;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializableList;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

/**
 * Class denoting gps coordinates sent from the pda.
 */
public class PdaGpsCoords extends Object
                          implements MySerializable{
	/**
	 * Predefined instance used in labelling invalid pdaGpsCoords.
	 */
	public static PdaGpsCoords notValidGpsCoords = new PdaGpsCoords();
	static{
		notValidGpsCoords.valid=false;
	}
	private boolean valid = true;
  private float lat;
  private float lon;

	public PdaGpsCoords(){
	  this.valid = true;
	}

  public PdaGpsCoords(float lat,
                      float lon) {
	  this.valid=true;
      this.lat = lat;
      this.lon = lon;
  }

  public void restore(MySerializator in) throws MySerializatorException{
	  valid = in.restoreBoolean();
    if (valid){
      lat = in.restoreFloat();
      lon = in.restoreFloat();
    }
  }

	public void store(MySerializator out) throws MySerializatorException{
	  out.storeBoolean(valid);
	  if (valid){
	    out.storeFloat(lat);
	    out.storeFloat(lon);
	  }
	}
  
  /**
   * Returns the index of the bus stop nearest to these coordinates,
   * or -1 if the coordinates are invalid or the list is empty.
   */
  public int getClosestBusStopIndex(MySerializableList busStops){
	  int busStopCounter, minIndex;
	  PdaRouteBusStop pdaRouteBusStop;
	  double currentDistance, minDistance;
	  
	  if(!valid){
		  minIndex = -1;
	  }else{
		  minIndex = -1;
		  minDistance = Double.MAX_VALUE;
		  // Ranks stops by the sum of squared latitude and longitude differences, so no square
		  // root is needed to compare them. The strict less-than keeps the first of two equally
		  // near stops. For coordinates (1,1) and stops at (0,0) and (1,2), the values are 2 and
		  // 1, so index 1 wins.
		  for(busStopCounter=0; busStopCounter<busStops.size(); busStopCounter++){
			  pdaRouteBusStop = (PdaRouteBusStop)busStops.elementAt(busStopCounter);
			  currentDistance = Math.pow((lat-pdaRouteBusStop.getLat()), 2.0) +
			  					Math.pow((lon-pdaRouteBusStop.getLon()), 2.0);
			  if (currentDistance < minDistance) {
				  minDistance = currentDistance;
				  minIndex = busStopCounter;
			  }
		  }
	  }
	  return minIndex;
  }
}
