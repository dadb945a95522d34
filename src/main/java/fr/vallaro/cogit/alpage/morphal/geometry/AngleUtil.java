package fr.vallaro.cogit.alpage.morphal.geometry;

import com.vividsolutions.jts.geom.Point;

public class AngleUtil {
	private static final int DEGRE = 0;
	private static final int GRADE = 2;
	private static final int ZERO_PI = 0;
	private static final int ZERO_PI_2 = 1;

	/**
	 * Get the orientation angle from a segment in degre, grade or rad in
	 * interval [0,180[ or[0,90[, with 2 digits after point (accuracy)
	 * <p>
	 * Formule: Math.atan2(y, x);
	 * 
	 * @param p1 - origin coordinate of segment
	 * @param p2 - end coordinate of segment
	 * @param unit
	 *            <p>
	 *            - DEGRE for DEGREE - GRADE for GRADE - others for RADIAN
	 * @param interval
	 *            <p>
	 *            - ZERO_PI for orientation in interval [0,180[ - ZERO_PI_2 for
	 *            orientation in interval [0,90[
	 * @param accuracy
	 * @return <p>
	 *         - double
	 */
	public static double angle(final Point p1, final Point p2, final int unit,
			final int interval, final boolean accuracy) {
		double x = p2.getX() - p1.getX();
		double y = p2.getY() - p1.getY();

		// atan2 returns a value in (-PI, PI]. Adding PI to negative values ignores the direction
		// of the segment, so (0,0)->(-1,-1) and (0,0)->(1,1) both give PI/4.
		double angle = Math.atan2(y, x);
		if (interval == ZERO_PI) {
			if (angle < 0)
				angle += Math.PI;
			if (angle == Math.PI) {
				// Maps PI to 0, so a horizontal segment gives 0 whichever way it points.
				angle = 0;
			}
		} else {
			// ZERO_PI_2
			if (angle < 0)
				angle += Math.PI;
			// MODULO
			angle = angle % (Math.PI / 2);
			if (angle == Math.PI / 2) {
				angle = 0;
			}
			
		}
		// TRANSFORMATION
		if (unit == DEGRE) {
			angle = Math.toDegrees(angle);
		} else if (unit == GRADE) {
			// PI radians equals 200 grades.
			angle = 200 * angle / Math.PI;
		}
		if (accuracy) {
			// Keeps two decimals: 45.678 becomes 45.68.
			angle = Math.round(angle * 100) / 100.0;
		}

		return angle;
	}


	
}
