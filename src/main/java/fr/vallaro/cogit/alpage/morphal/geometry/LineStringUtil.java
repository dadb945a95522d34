package fr.vallaro.cogit.alpage.morphal.geometry;

import com.vividsolutions.jts.algorithm.Angle;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequenceFactory;

import java.util.ArrayList;
import java.util.List;

public class LineStringUtil {
	

	/**
	 * Cleaning LineString according to a threshold. Erase close vertex, la more
	 * "linear" then the threshold in degree
	 * 
	 * @param l
	 * @param threshold
	 * @return
	 */	
	public static LineString cleaningLineShape(LineString l, double threshold) {		
		
		// The result keeps the precision model and SRID of the input.
		GeometryFactory factory = new GeometryFactory(l.getPrecisionModel(),
				l.getSRID());		
		
		Coordinate[] coordT = l.getCoordinates();
		List<Coordinate> coords = new ArrayList<Coordinate>();
		for (int i = 0; i < coordT.length; i++) {
			coords.add(coordT[i]);
		}
		
		List<Integer> toRemove = new ArrayList<Integer>();
		
		// Triples are read from the original array (coordT), and removals wait until the loop
		// ends. Every vertex is therefore judged against its original neighbours. The first and
		// last vertices are never removed.
		for (int i = 0; i < coords.size() - 2; i++) {
			Coordinate c0 = coordT[i];
			Coordinate c1 = coordT[i + 1];
			Coordinate c2 = coordT[i + 2];
			
			double angle = Angle.interiorAngle(c0, c1, c2);
			
			// A middle vertex goes when its angle is within threshold degrees of a straight line.
			// With threshold 5, angles from 175 to 185 degrees are removed.
			if ((angle >= Math.PI - Math.toRadians(threshold))
					&& angle <= Math.PI + Math.toRadians(threshold)) {
				// Inserting at the front keeps the indices in descending order. Removing 3 before
				// 1 leaves the lower index valid.
				toRemove.add(0, (i + 1));
			}
			
		}
		for (Integer i : toRemove) {
			coords.remove(i.intValue());
		}
		CoordinateSequence cs = CoordinateArraySequenceFactory.instance()
				.create(coords.toArray(new Coordinate[coords.size()]));
			
		return new LineString(cs, factory);
	}
	
	/**
	 * Cleaning a multiple LineString according to a threshold. Erase close vertex,
	 * la more "linear" then the threshold in degree
	 * @param multiLine
	 * @param threshold
	 * @return
	 */
	public static MultiLineString cleaningMultiLineShape(MultiLineString multiLine, double threshold){
		
		// Each part is cleaned on its own and must be a LineString.
		LineString[] lines= new LineString[multiLine.getNumGeometries()];
		
		for (int i=0;i<multiLine.getNumGeometries();i++){
			LineString line=(LineString) multiLine.getGeometryN(i);			
			lines[i]=cleaningLineShape(line, threshold);
			
			
		}
		
		return new MultiLineString(lines,new GeometryFactory(multiLine.getPrecisionModel(), multiLine.getSRID())) ;		
	}
	
}
