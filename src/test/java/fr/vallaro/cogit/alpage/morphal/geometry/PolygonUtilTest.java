/*
 * Checks PolygonUtil's shape measures on small WKT polygons: compactness index and circle test,
 * surface distance, minimum bounding rectangle with its elongation and orientation, both rectangle
 * tests, rotation with holes, and automatic cleaning. TURNED is a 4 by 1 rectangle at 45 degrees;
 * L_SHAPE is a hexagon that is not a rectangle, used where the expected result is -1.
 */
package fr.vallaro.cogit.alpage.morphal.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;

import org.junit.Test;

public class PolygonUtilTest {
	/** A 4 x 1 rectangle turned 45 degrees. */
	private static final double C = Math.sqrt(0.5);
	/**
	 * Locale.ROOT keeps a dot as decimal separator whatever the default locale, so WKTReader can
	 * parse the numbers.
	 */
	private static final Polygon TURNED = polygon(String.format(java.util.Locale.ROOT,
			"POLYGON ((0 0, %s %s, %s %s, %s %s, 0 0))", 4 * C, 4 * C, 3 * C, 5 * C, -C, C));
	private static final Polygon L_SHAPE = polygon("POLYGON ((20 0, 30 0, 30 2, 22 2, 22 10, 20 10, 20 0))");

	private static Polygon polygon(String wkt) {
		try {
			return (Polygon) new WKTReader().read(wkt);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Test
	public void compactednessAndCircle() {
		Polygon square = polygon("POLYGON ((0 0, 1 0, 1 1, 0 1, 0 0))");
		// For the unit square 4*pi*A/P^2 = 4*pi/16 = pi/4, about 0.785, so isCircle holds at 0.78
		// and fails at 0.79.
		assertEquals(Math.PI / 4, PolygonUtil.compactednessIndex(square), 1e-12);
		assertTrue(PolygonUtil.isCircle(square, 0.78));
		assertFalse(PolygonUtil.isCircle(square, 0.79));
	}

	@Test
	public void surfaceDistance() {
		Polygon square = polygon("POLYGON ((0 0, 1 0, 1 1, 0 1, 0 0))");
		assertEquals(0, PolygonUtil.surfaceDistance(square, square), 0);
		// The expected values match 1 - area(A and B)/area(A or B): identical squares give 0,
		// disjoint shapes 1, and the square against its lower half 1 - 0.5/1 = 0.5.
		assertEquals(1, PolygonUtil.surfaceDistance(square, polygon("POLYGON ((5 5, 6 5, 6 6, 5 5))")), 0);
		assertEquals(0.5, PolygonUtil.surfaceDistance(square, polygon("POLYGON ((0 0, 1 0, 1 0.5, 0 0.5, 0 0))")), 1e-12);
	}

	@Test
	public void minimumBoundingRectangleElongationAndOrientation() {
		Polygon mbr = PolygonUtil.MBR(TURNED);
		assertEquals(0, mbr.symDifference(TURNED).getArea(), 1e-9);
		assertEquals(4, PolygonUtil.elongation(mbr), 1e-9);
		// elongation is given the L-shaped hexagon instead of a rectangle and returns -1.
		assertEquals(-1, PolygonUtil.elongation(L_SHAPE), 0);
		assertEquals(45, PolygonUtil.orientation(TURNED), 1e-9);
	}

	@Test
	public void horizontalRectangleIsOrientedAtZeroInEitherVertexOrder() {
		assertEquals(0, PolygonUtil.orientation(polygon("POLYGON ((0 0, 4 0, 4 1, 0 1, 0 0))")), 0);
		assertEquals(0, PolygonUtil.orientation(polygon("POLYGON ((0 0, 0 1, 4 1, 4 0, 0 0))")), 0);
	}

	@Test
	public void rectangleTests() {
		assertEquals(45, PolygonUtil.isRectangle(TURNED, 0.1, 0.1), 1e-9);
		assertEquals(-1, PolygonUtil.isRectangle(L_SHAPE, 0.1, 0.1), 0);
		Polygon mbr = PolygonUtil.MBR(TURNED);
		// The five-argument test takes precomputed distances with their thresholds: hull 0.1
		// within 0.1 and MBR 0.1 within 0.1 give the MBR's orientation, 45; an MBR distance of 0.2
		// over 0.1 gives -1.
		assertEquals(45, PolygonUtil.isRectangle(0.1, 0.1, 0.1, 0.1, mbr), 1e-9);
		assertEquals(-1, PolygonUtil.isRectangle(0.1, 0.1, 0.2, 0.1, mbr), 0);
	}

	@Test
	public void rotationTurnsHolesWithTheShell() {
		Polygon p = polygon("POLYGON ((0 0, 4 0, 4 4, 0 4, 0 0), (1 1, 1 2, 2 2, 2 1, 1 1))");
		// A quarter turn about the origin maps (x, y) to (-y, x), so the hole 1..2 by 1..2 goes to
		// -2..-1 by 1..2; a zero symDifference area compares shapes whatever their vertex order or
		// start.
		Polygon turned = PolygonUtil.rotation(p, new Coordinate(0, 0), Math.PI / 2);
		assertEquals(0, turned.symDifference(polygon("POLYGON ((0 0, 0 4, -4 4, -4 0, 0 0), (-1 1, -2 1, -2 2, -1 2, -1 1))"))
				.getArea(), 1e-9);
	}

	@Test
	public void automaticCleaningTakesTheStrongestThresholdUpToTwoDegreesWithinOnePercentOfTheArea() {
		// Each bump bends its edge by well under two degrees, and removing both changes the area
		// by 0.15 of about 100, inside one percent, so both vertices go.
		assertEquals("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))", PolygonUtil.cleaningPolygonShapeAutomaticThreshold(
				polygon("POLYGON ((0 0, 5 0.01, 10 0, 10 10, 5 10.02, 0 10, 0 0))")).toString());
		// removing the 1.15 degree kink would cost 25 of an area of 125
		Polygon kinked = polygon("POLYGON ((0 0, 50 0.5, 100 0, 100 1, 0 1, 0 0))");
		assertEquals(kinked.toString(), PolygonUtil.cleaningPolygonShapeAutomaticThreshold(kinked).toString());
	}
}
