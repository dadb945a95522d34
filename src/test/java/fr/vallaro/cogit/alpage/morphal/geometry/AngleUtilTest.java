/*
 * Checks AngleUtil.angle from a point at the origin to a second point, in degrees, radians or
 * grades, with optional rounding. The direction of the segment is ignored, and the second interval
 * folds angles to below 90 degrees, so 135 becomes 45 and a vertical segment 0.
 */
package fr.vallaro.cogit.alpage.morphal.geometry;

import static org.junit.Assert.assertEquals;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import org.junit.Test;

public class AngleUtilTest {
	/**
	 * Codes passed as AngleUtil.angle's unit and interval arguments; 135 degrees is 150 grades,
	 * since a grade is 1/400 turn.
	 */
	private static final int DEGREE = 0, RADIAN = 1, GRADE = 2, ZERO_PI = 0, ZERO_PI_2 = 1;

	private static double angle(double x, double y, int unit, int interval, boolean accuracy) {
		GeometryFactory factory = new GeometryFactory();
		Point origin = factory.createPoint(new Coordinate(0, 0));
		return AngleUtil.angle(origin, factory.createPoint(new Coordinate(x, y)), unit, interval, accuracy);
	}

	@Test
	public void unitsAndIntervals() {
		assertEquals(135, angle(-1, 1, DEGREE, ZERO_PI, false), 1e-9);
		assertEquals(3 * Math.PI / 4, angle(-1, 1, RADIAN, ZERO_PI, false), 1e-12);
		assertEquals(150, angle(-1, 1, GRADE, ZERO_PI, false), 1e-9);
		assertEquals(45, angle(-1, 1, DEGREE, ZERO_PI_2, false), 1e-9);
		assertEquals(0, angle(0, 2, DEGREE, ZERO_PI_2, false), 0);
		// atan(1/3) is about 18.4349 degrees; with accuracy on it is rounded to two decimals and
		// matched with no tolerance.
		assertEquals(18.43, angle(3, 1, DEGREE, ZERO_PI, true), 0);
	}

	@Test
	public void directionIsIgnored() {
		assertEquals(angle(1, 1, DEGREE, ZERO_PI, false), angle(-1, -1, DEGREE, ZERO_PI, false), 1e-9);
		// Both horizontal directions give 0 rather than 180, so 180 lies outside the range.
		assertEquals(0, angle(-1, 0, DEGREE, ZERO_PI, false), 0);
		assertEquals(0, angle(1, 0, DEGREE, ZERO_PI, false), 0);
	}
}
