/*
 * Checks that cleaning with threshold 1 drops the almost straight middle vertex of each part,
 * keeps the corner at 20 0, and keeps 10 0 as an end of both parts.
 */
package fr.vallaro.cogit.alpage.morphal.geometry;

import static org.junit.Assert.assertEquals;

import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.io.WKTReader;

import org.junit.Test;

public class LineStringUtilTest {

	@Test
	public void eachPartOfAMultiLineStringIsCleanedOnItsOwn() throws Exception {
		MultiLineString lines = (MultiLineString) new WKTReader()
				.read("MULTILINESTRING ((0 0, 5 0.01, 10 0), (10 0, 15 0.01, 20 0, 20 5))");
		assertEquals("MULTILINESTRING ((0 0, 10 0), (10 0, 20 0, 20 5))",
				LineStringUtil.cleaningMultiLineShape(lines, 1).toString());
	}
}
