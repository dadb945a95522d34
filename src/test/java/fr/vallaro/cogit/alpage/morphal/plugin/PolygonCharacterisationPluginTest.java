/*
 * Checks that the characterisation plug-in writes shape measures for each polygon into a new
 * shapes_characterised layer while the source schema keeps its two attributes. It also checks that
 * cancelling on a mixed layer adds no layer.
 */
package fr.vallaro.cogit.alpage.morphal.plugin;

import static org.junit.Assert.assertEquals;

import com.vividsolutions.jump.feature.Feature;

import fr.vallaro.cogit.alpage.morphal.Workbench;
import fr.vallaro.cogit.alpage.morphal.i18n.I18NPlug;

import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Test;

public class PolygonCharacterisationPluginTest {
	private static final String CHARACTERISATION = "polygon.PolygonCharacterisationPlugin.";

	private final Workbench workbench = new Workbench();

	@After
	public void close() {
		workbench.close();
	}

	/** A regular polygon of n sides, radius 10, centred on (50, 50). */
	static String regularPolygon(int n) {
		StringBuilder wkt = new StringBuilder("POLYGON ((");
		// The loop runs to i = n so the ring closes; i % n makes the last vertex reuse angle 0
		// exactly, since sin of 2 Pi is not exactly 0 in floating point and the ring would not
		// close.
		for (int i = 0; i <= n; i++)
			wkt.append(i == 0 ? "" : ", ").append(50 + 10 * Math.cos(2 * Math.PI * (i % n) / n)).append(' ')
					.append(50 + 10 * Math.sin(2 * Math.PI * (i % n) / n));
		return wkt.append("))").toString();
	}

	@Test
	public void measuresEachPolygonIntoANewLayer() throws Exception {
		// c = sqrt(0.5) turns a 4 by 1 rectangle by 45 degrees: the side from (0 0) to (4c 4c) has
		// length 4 and the one on to (3c 5c) has length 1, hence elongation 4, orientation 45 and
		// no gap to its minimum bounding rectangle. Locale.ROOT keeps a dot as the decimal mark in
		// the WKT.
		double c = Math.sqrt(0.5);
		String rectangle = String.format(Locale.ROOT, "MULTIPOLYGON (((0 0, %s %s, %s %s, %s %s, 0 0)))",
				4 * c, 4 * c, 3 * c, 5 * c, -c, c);
		workbench.layer("shapes", rectangle, regularPolygon(64), "POLYGON ((20 0, 30 0, 30 2, 22 2, 22 10, 20 10, 20 0))")
				.start();
		Workbench.ok(workbench.choose("polygon", CHARACTERISATION + "title"));
		workbench.finish();
		List<Feature> shapes = workbench.features("shapes_characterised");
		assertEquals(3, shapes.size());
		assertEquals(4, (Double) shapes.get(0).getAttribute("elongation"), 1e-9);
		assertEquals(45, (Double) shapes.get(0).getAttribute("orientatio"), 1e-9);
		assertEquals(45, (Double) shapes.get(0).getAttribute("rectangle"), 1e-9);
		assertEquals(0, (Double) shapes.get(0).getAttribute("sd_mbr"), 1e-9);
		assertEquals(0, shapes.get(0).getAttribute("circle"));
		assertEquals(1, shapes.get(1).getAttribute("circle"));
		assertEquals(-1, (Double) shapes.get(2).getAttribute("rectangle"), 0);
		// The L shape has area 10 x 2 + 2 x 8 = 36, and its convex hull (20 0, 30 0, 30 2, 22 10,
		// 20 10) has area 68 by the shoelace sum.
		assertEquals(1 - 36 / 68.0, (Double) shapes.get(2).getAttribute("sd_hull"), 1e-9);
		assertEquals(3, shapes.get(2).getAttribute("id"));
		assertEquals(2, workbench.layerNamed("shapes").getFeatureCollectionWrapper().getFeatureSchema().getAttributeCount());
	}

	@Test
	public void cancelOnAMixedLayerAddsNothing() throws Exception {
		workbench.layer("mixed", "POLYGON ((0 0, 1 0, 1 1, 0 0))", "LINESTRING (0 0, 1 1)").start();
		assertEquals("1 " + I18NPlug.getI18N("error.polygon.incorrectGeometricType"),
				workbench.runAnswering("polygon", CHARACTERISATION, "mixed", JOptionPane.CANCEL_OPTION));
		assertEquals(1, workbench.layerCount());
	}
}
