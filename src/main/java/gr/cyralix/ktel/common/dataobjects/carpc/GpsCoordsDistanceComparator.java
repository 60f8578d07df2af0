/*
 * Orders GPS fixes by their straight-line distance in meters from a reference fix given at
 * construction, nearest first. Any fix flagged not valid sorts after all valid ones, and a stack
 * trace is printed for each such comparison.
 */
package gr.cyralix.ktel.common.dataobjects.carpc;

import java.util.Comparator;

public class GpsCoordsDistanceComparator implements Comparator<VehicleGpsCoords> {

	private VehicleGpsCoords referenceGpsCoords;
	
	public GpsCoordsDistanceComparator(VehicleGpsCoords referenceGpsCoords) {
		this.referenceGpsCoords = referenceGpsCoords;
	}

	@Override
	public int compare(VehicleGpsCoords coord1, VehicleGpsCoords coord2) {
		int result = 0;
		if (coord1.isValid() && coord2.isValid()) {
			int distance1 = coord1.distanceInMeters(referenceGpsCoords);
			int distance2 = coord2.distanceInMeters(referenceGpsCoords);
			// Distances are non-negative whole meters, so the subtraction cannot overflow. For
			// example, 120 m against 45 m gives 75, which places coord1 after coord2.
			result = distance1 - distance2;
		} else {
			new RuntimeException("Can not compare not valid VehicleGpsCoords").printStackTrace();
			// Not valid points are ordered after all valid points.
			result = Boolean.compare(!coord1.isValid(), !coord2.isValid());
		}
		return result;
	}

}
