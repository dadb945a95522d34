package fr.vallaro.cogit.alpage.morphal.geometry;

import com.vividsolutions.jts.algorithm.Angle;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineSegment;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

import java.util.ArrayList;
import java.util.List;

/**
 * Shape measures (compactness, surface distance, minimum bounding rectangle, elongation,
 * orientation) and vertex cleaning for JTS polygons.
 */
public class PolygonUtil {


	/**
	 * Get the Miller index (compacity index - Arc_circle/Arc_polygon)
	 * <p>
	 * Miller index in {0,1}
	 * <p>
	 * Miller(circle}=1
	 * 
	 * @param polygon
	 * @return Miller index
	 */
	public static double compactednessIndex(final Polygon polygon) {
		// A closed ring needs at least 4 coordinates, counting the repeated end. Smaller inputs
		// return 0.
		if (polygon.getCoordinates().length < 4) {
			return 0;
		}
		double perimeter = polygon.getLength();
		
		// VERY SPECIFIC CASE
		if (perimeter == 0) {
			return 0.0;
		} else {
			double area = polygon.getArea();
			// 4*PI*A/P^2. A circle gives 1; a unit square gives 4*PI/16, about 0.785. Hole
			// perimeters count in P.
			return 4 * Math.PI * area / Math.pow(perimeter, 2);
		}
		
	}

	/**
	 * Get the surface distance between 2 polygones
	 * <p>
	 * Surface distance = 1-surface(P1 inter P2)/surface(P1 union P2)
	 * 
	 * @param p1
	 * @param p2
	 * @return surface distance
	 */
	public static double surfaceDistance(final Polygon p1, final Polygon p2) {
		Geometry g1 = p1.intersection(p2);
		if (g1 == null) {
			return 1;
		}
		Geometry g2 = p1.union(p2);
		if (g2 == null) {
			return 1;
		}
		double areaA = g1.getArea();
		double areaB = g2.getArea();
		// Identical shapes give 0 and disjoint shapes give 1. A zero union area gives 0/0, which
		// is NaN.
		return 1 - (areaA / areaB);
	}
	
	/**
	 * Get the surface distance between 2 polygones
	 * <p>
	 * Surface distance = 1-surface(P1 inter P2)/surface(P1 union P2)
	 * 
	 * @param Geometry p1
	 * @param Geometry p2
	 * @return surface distance
	 */
	public static double surfaceDistance(final Geometry p1, final Geometry p2) {
		Geometry g1 = p1.intersection(p2);
		if (g1 == null) {
			return 1;
		}
		Geometry g2 = p1.union(p2);
		if (g2 == null) {
			return 1;
		}
		double areaA = g1.getArea();
		double areaB = g2.getArea();
		return 1 - (areaA / areaB);
	}
	
	
	/**
	 * Rotation of a polygon (rotation coordinate and the center)
	 * 
	 * @param p -
	 *            polygon to rotate
	 * @param c -
	 *            center
	 * @param gamma -
	 *            angle
	 * @return new polygon rotate
	 */
	public static Polygon rotation(final Polygon p, final Coordinate c,
			final double gamma) {
		// WARNING => gamma est en radian
		
		double cosG = Math.cos(gamma);
		double sinG = Math.sin(gamma);
		
		Coordinate[] coord = p.getExteriorRing().getCoordinates();
		Coordinate[] coordRotated = new Coordinate[coord.length];
		
		for (int i = 0; i < coord.length; i++) {
			double x = coord[i].x;
			double y = coord[i].y;
			// Counter-clockwise rotation about c, with gamma in radians. Example: (1,0) about
			// (0,0) by PI/2 gives about (0,1).
			coordRotated[i] = new Coordinate(c.x + cosG * (x - c.x) - sinG
					* (y - c.y), c.y + sinG * (x - c.x) + cosG * (y - c.y));
		}
		// Holes use the same formula, so they keep their place inside the shell.
		LinearRing shell = p.getFactory().createLinearRing(coordRotated);
		LinearRing[] holes = new LinearRing[p.getNumInteriorRing()];
		for (int j = 0; j < p.getNumInteriorRing(); j++) {
			Coordinate[] coordRing = p.getInteriorRingN(j).getCoordinates();
			Coordinate[] coordRingRotated = new Coordinate[coordRing.length];
			for (int i = 0; i < coordRing.length; i++) {
				double x = coordRing[i].x;
				double y = coordRing[i].y;
				coordRingRotated[i] = new Coordinate(c.x + cosG * (x - c.x) - sinG
						* (y - c.y), c.y + sinG * (x - c.x) + cosG * (y - c.y));
			}
			holes[j] = p.getFactory().createLinearRing(coordRingRotated);
		}
		return p.getFactory().createPolygon(shell, holes);
	}

	/**
	 * Calcul & Get the Minimum bounding rectangle
	 * Here make rectangle of the Convex hull and get the smalest
	 */
	public static Polygon MBR(final Polygon p) {
		// Some side of the minimum-area rectangle lies on a hull edge. For each hull edge, the
		// hull is rotated so that edge is horizontal. The smallest axis-aligned envelope is kept,
		// then rotated back by the same angle.
		Geometry cHull = p.convexHull();
		Polygon convexHull = null;
		double gamma = 0;
		double gammaMin = 0;
		double areaMin = Double.MAX_VALUE;
		Polygon mbr = null;
		double area;
		
		// A point or line hull (degenerate input) returns null.
		if (!(cHull instanceof Polygon)) {
			return null;
		}
		convexHull = (Polygon) cHull;
		
		// The same centre is used for both rotations, so the rectangle returns to its true
		// position.
		Coordinate c=p.getCentroid().getCoordinate();
		Coordinate[] coord = convexHull.getExteriorRing().getCoordinates();		

		for (int i = 0; i < coord.length - 1; i++) {
			// Angle de la forme par rapport a l'axe des x
			gamma = Math.atan2(coord[i + 1].y - coord[i].y, coord[i + 1].x
					- coord[i].x);
			
			Polygon env=(Polygon) rotation(convexHull, c, -gamma).getEnvelope();
							
			
			area = env.getArea();
			if (area < areaMin) {
				areaMin = area;
				mbr = env;
				gammaMin = gamma;
			}
		}	
		return rotation(mbr, c, gammaMin);
		
	}
	
	
	/**
	 * Get the level of elongation of a polygon
	 * 
	 * @param mbrPolygon
	 * @return elongation
	 */
	public static double elongation(final Polygon mbrPolygon) {
		Coordinate[] coord = mbrPolygon.getCoordinates();

		// Only a closed 4-sided ring (5 coordinates) is measured; anything else returns -1.
		if (coord.length != 5)
			return -1;
		double length = new LineSegment(coord[0], coord[1]).getLength();
		double length2 = new LineSegment(coord[1], coord[2]).getLength();
		// Long side over short side, so the result is >= 1. A 4 x 2 rectangle gives 2; a square
		// gives 1.
		if (length >= length2)
			return length / length2;
		return length2 / length;
		
	}
	
	/**
	 * Get the main orientation of a polygon in DEGREE
	 * 
	 * @param p
	 * @return orientation
	 */
	public static double orientation(final Polygon p) {
		
		Polygon mbr = MBR(p);
		if (mbr == null) {
			// -2 marks a polygon whose hull is not a polygon.
			return -2;
		}
		
		Coordinate[] coords = mbr.getCoordinates();
		
		double length = coords[0].distance(coords[1]);
		double length2 = coords[1].distance(coords[2]);
		
		Coordinate c1 = null;
		Coordinate c2 = null;
		
		// Takes the longer side of the rectangle. When the sides are equal, the second side is
		// used.
		if (length > length2) {
			c1 = coords[0];
			c2 = coords[1];
		} else {
			c1 = coords[1];
			c2 = coords[2];
			
		}
		
		double angle = Math.atan2(c1.y - c2.y, c1.x - c2.x);
		if (angle < 0)
			angle += Math.PI;
		// Maps PI to 0, so a horizontal side gives 0 whichever way it points: degrees in [0, 180[.
		if (angle == Math.PI)
			angle = 0;
		return angle * 180 / Math.PI;
		
	}
	
	
	/**
	 * Test if polygon is circle with iMillerThreshold
	 * 
	 * @param p
	 * @param iMillerThreshold
	 * @return Boolean circle
	 */
	public static boolean isCircle(final Polygon p,
			final double iMillerThreshold) {
		// IS CIRCLE
		// SI LE ARC_CIRCLE/ARC_PERIMETRE PROCHE DE 1 CA SIGNIFIE QUE LA FORME
		// EST PROCHE d'un cerlce
		if (compactednessIndex(p) >= iMillerThreshold) {
			return true;
		}
		return false;
	}
	
	/**
	 * Test if the polygon is rectangle, according to Convex hull and MBR
	 * @param geom
	 * @param convexhullSD
	 * @param mbrSD
	 * @return double orientation
	 */
	public static double isRectangle(final Polygon geom,
			final double convexhullSD, final double mbrSD) {
		
		Geometry geomConvexHull = geom.convexHull();
		Polygon geomMbr=MBR(geom);
		// A polygon of zero area has no MBR and is no rectangle.
		if (geomMbr == null)
			return -1;
		
		double surfaceDistanceConvexHull = surfaceDistance(geom, geomConvexHull);
		double surfaceDistanceMbr = surfaceDistance(geom, geomMbr);
		
		// Both surface distances must be at or below their thresholds. The result is the
		// orientation in degrees, or -1 if the test fails.
		if (surfaceDistanceConvexHull <= convexhullSD
				&& surfaceDistanceMbr <= mbrSD) {
			return orientation(geom);
		} else
			return -1;
		
	}
	
	
	/**
	 * Test if the polygon is rectangle, according to Convex hull and MBR
	 * <p>
	 * VERY PERFORMANT FOR TEST ON GIS => Don't have to recalcul Convexhull and mbr 
	 * @param surfaceDistanceConvexHull
	 * @param convexhullSD
	 * @param surfaceDistanceMbr
	 * @param mbrSD
	 * @param mbr
	 * @return
	 */
	public static double isRectangle(double surfaceDistanceConvexHull,
			final double convexhullSD, double surfaceDistanceMbr,
			final double mbrSD, Polygon mbr) {
		
		if (surfaceDistanceConvexHull <= convexhullSD
				&& surfaceDistanceMbr <= mbrSD) {
			// Uses precomputed distances and rectangle, so no hull or MBR is computed here before
			// the test.
			return orientation(mbr);
		} else
			return -1;
		
	}

	
	/**
	 * Cleaning Polygon according to a threshold. Erase close vertex, la more
	 * "linear" then the threshold in degree
	 * 
	 * @param p
	 * @param threshold
	 * @return
	 */
	public static Polygon cleaningPolygonShape(Polygon p, double threshold) {		
		
		GeometryFactory factory = new GeometryFactory(p.getPrecisionModel(),
				p.getSRID());
		
		Coordinate[] coordExt = p.getExteriorRing().getCoordinates();
		List<Coordinate> coordsExt = new ArrayList<Coordinate>();
		for (int i = 0; i < coordExt.length; i++) {
			coordsExt.add(coordExt[i]);
		}
		List<Integer> toRemove = new ArrayList<Integer>();		
		
		// Same deferred, descending removal as for line strings. The start/closing vertex is never
		// tested, so the ring stays closed.
		for (int i = 0; i < coordsExt.size() - 2; i++) {
			Coordinate c0 = coordExt[i];
			Coordinate c1 = coordExt[i + 1];
			Coordinate c2 = coordExt[i + 2];			
			
			double angle = Angle.interiorAngle(c0, c1, c2);			
			
			if ((angle >= Math.PI - Math.toRadians(threshold))
					&& angle <= Math.PI + Math.toRadians(threshold)) {
				toRemove.add(0, (i + 1));				
			}
			
		}
		for (Integer i : toRemove) {
			coordsExt.remove(i.intValue());			
		}
		
		// JTS rejects a ring that has fewer than 4 points left after cleaning.
		LinearRing lr= factory.createLinearRing(coordsExt.toArray(new Coordinate[coordsExt.size()]));			
		
		if(p.getNumInteriorRing()==0){
			// A polygon with no holes is built with a null hole array.
			return new Polygon(lr, null, factory);
		}
		
		LinearRing[] interiorRings= new LinearRing[p.getNumInteriorRing()];
		
		for (int i=0;i<p.getNumInteriorRing();i++){
			Coordinate[] coordInt = p.getInteriorRingN(i).getCoordinates();
			List<Coordinate> coordsInt = new ArrayList<Coordinate>();
			for (int j = 0; j < coordInt.length; j++) {
				coordsInt.add(coordInt[j]);
			}
			List<Integer> toRemoveInt = new ArrayList<Integer>();		
			
			for (int k = 0; k < coordsInt.size() - 2; k++) {
				Coordinate c0 = coordInt[k];
				Coordinate c1 = coordInt[k + 1];
				Coordinate c2 = coordInt[k + 2];
				
				double angle = Angle.interiorAngle(c0, c1, c2);
				
				if ((angle >= Math.PI - Math.toRadians(threshold))
						&& angle <= Math.PI + Math.toRadians(threshold)) {
					toRemoveInt.add(0, (k + 1));				
				}
				
			}
			for (Integer m : toRemoveInt) {
				coordsInt.remove(m.intValue());
			}		
			
				// Each hole is cleaned with the same threshold as the shell.
				interiorRings[i]= factory.createLinearRing(coordsInt.toArray(new Coordinate[coordsInt.size()]));
			
		}	

		return new Polygon(lr, interiorRings, factory);
	}
	
	/**
	 * Cleaning a multiplePolygon according to a threshold. Erase close vertex, la more
	 * "linear" then the threshold in degree
	 * @param multiPolygon
	 * @param threshold
	 * @return
	 */
	public static MultiPolygon cleaningMultiPolygonShape(MultiPolygon multiPolygon, double threshold){		
		
		Polygon[] polygons= new Polygon[multiPolygon.getNumGeometries()];
		
		for (int i=0;i<multiPolygon.getNumGeometries();i++){
			Polygon polygon=(Polygon) multiPolygon.getGeometryN(i);			
			polygons[i]=cleaningPolygonShape(polygon, threshold);			
			
		}
		
		return new MultiPolygon(polygons,new GeometryFactory(multiPolygon.getPrecisionModel(), multiPolygon.getSRID())) ;		
	}

	/**
	 * Cleaning Polygon in an automatic manner according a threshold fix at 1% of the starting polygon
	 * <p> Not seems to be very good because details (ok) are not deleted but 
	 * it keeps bridged polygon (not OK)
	 * 
	 * 
	 * @param p
	 * @return
	 */
	public static Polygon cleaningPolygonShapeAutomaticThreshold(Polygon p) {
		
		Polygon newPolygon = null;
		// Target: the symmetric difference may be at most 1% of the area. An area of 500 allows 5.
		double areaStart = (0.01 * p.getArea());
		double areaCurrent = 0;
		
		double thresholdMax = 2;
		double thresholdMin = 0;
		
		// Init Flag
		boolean flag = true;
		while (flag) {
			// Bisection on the threshold. Width 2 degrees halves each pass and needs at least 5
			// passes to reach 0.1 degree.
			double thresholdTest = (thresholdMax + thresholdMin) / 2;
			newPolygon = cleaningPolygonShape(p, thresholdTest);
			areaCurrent = (newPolygon.symDifference(p)).getArea();
			boolean flagCondition;
			// A passing test raises the lower bound to try stronger cleaning. A failing test
			// lowers the upper bound.
			if (areaCurrent <= areaStart) {				
				thresholdMin = thresholdTest;
				flagCondition = true;
			} else {
				thresholdMax = thresholdTest;
				flagCondition = false;
			}
			
			// Stop once the interval is narrow enough and the last test stayed within the area tolerance
			if (((thresholdMax - thresholdMin) <= 0.1)
					&& (flagCondition))
				flag = false;
			
		}
		
		// The loop only stops after a passing test, so this is the last result within tolerance.
		return newPolygon;
	}
	
	/**
	 * Cleaning a multiplePolygon in an automatic manner according a threshold fix at 1% of the starting polygon 
	 * <p>
	 * Bad result: keeps bridges (not ok) and cuts detail (ok)
	 * @param multiPolygon
	 * @return
	 */
	public static MultiPolygon cleaningMultiPolygonShapeAutomaticThreshold(MultiPolygon multiPolygon){		
		
		// Each part is cleaned with its own bisected threshold.
		Polygon[] polygons= new Polygon[multiPolygon.getNumGeometries()];
		
		for (int i=0;i<multiPolygon.getNumGeometries();i++){
			Polygon polygon=(Polygon) multiPolygon.getGeometryN(i);			
			polygons[i]=cleaningPolygonShapeAutomaticThreshold(polygon);			
			
		}
		
		return new MultiPolygon(polygons,new GeometryFactory(multiPolygon.getPrecisionModel(), multiPolygon.getSRID())) ;		
	}

}
