package fr.vallaro.cogit.alpage.morphal.geometry;

import com.vividsolutions.jts.geom.Coordinate;

public class GeometryUtil {
	

	/**
	 * Compare 2 coordinates according to x and y
	 * 
	 * @param c1
	 * @param c2
	 * @return <p> - Boolean
	 */
	public static boolean compareCoordinate(final Coordinate c1,
			final Coordinate c2) {
		
		// Uses exact equality with no tolerance. Z is not compared.
		if (c1.x != c2.x)
			return false;
		if (c1.y != c2.y)
			return false;
		return true;
	}
	
}
