/*
 * Runs three line-string plug-ins end to end on a scripted Workbench. Each test loads WKT
 * geometries into named layers and starts the workbench. It then opens a plug-in dialog by its
 * title key, sets fields by their i18n label keys, presses OK and waits with finish before reading
 * features back from a layer. Error cases go through runAnswering, whose result is compared with
 * the translated message. Each test gets a fresh Workbench, closed afterwards.
 */
package fr.vallaro.cogit.alpage.morphal.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vividsolutions.jump.feature.Feature;
import com.vividsolutions.jump.workbench.ui.MultiInputDialog;

import fr.vallaro.cogit.alpage.morphal.Workbench;
import fr.vallaro.cogit.alpage.morphal.i18n.I18NPlug;
import fr.vallaro.cogit.alpage.morphal.ui.statistics.Histogram;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.After;
import org.junit.Test;

public class LineStringPluginsTest {
	private static final String TO_SEGMENTS = "linestring.LineStringToSegmentsPlugin.";
	private static final String CLEANING = "linestring.LineStringCleaningPlugin.";
	private static final String ORIENTATION = "linestring.SegmentOrientationPlugin.";

	private final Workbench workbench = new Workbench();

	@After
	public void close() {
		workbench.close();
	}

	/**
	 * Returns the size of the lines_segments layer after a to-segments run; the last segment must
	 * carry id 3, that of the third, two-part input.
	 */
	private int segments(boolean unicity) throws Exception {
		MultiInputDialog dialog = workbench.choose("linestring", TO_SEGMENTS + "title");
		Workbench.set(dialog, TO_SEGMENTS + "unicity", unicity);
		Workbench.ok(dialog);
		workbench.finish();
		List<Feature> segments = workbench.features("lines_segments");
		assertEquals(3, segments.get(segments.size() - 1).getAttribute("id"));
		return segments.size();
	}

	@Test
	public void lineStringToSegmentsDropsDuplicatesWhenAskedAndNeverBridgesParts() throws Exception {
		workbench.layer("lines", "LINESTRING (0 0, 1 0, 2 1, 3 1)", "LINESTRING (3 1, 2 1, 1 0, 0 0)",
				"MULTILINESTRING ((10 0, 11 0), (12 0, 13 0))").start();
		// With unicity the reversed second line adds none of its 3 segments, and the two parts of
		// the multi-line give 2, with no segment bridging (11 0) to (12 0). Without unicity: 3 + 3
		// + 2.
		assertEquals(3 + 2, segments(true));
		assertEquals(3 + 3 + 2, segments(false));
	}

	@Test
	public void cleaningRemovesNearStraightVerticesWithTheThresholdsAbsoluteValue() throws Exception {
		// The vertex (5 0.01) bends the first line by about 0.23 degrees and must go even though
		// the threshold below is -1, while the right angle at (10 0) and the 26.6-degree bend at
		// (1 0) stay.
		workbench.layer("lines", "LINESTRING (0 0, 5 0.01, 10 0, 10 10)", "LINESTRING (0 0, 1 0, 2 0.5)").start();
		MultiInputDialog dialog = workbench.choose("linestring", CLEANING + "title");
		Workbench.set(dialog, CLEANING + "thresholdAngle", -1);
		Workbench.ok(dialog);
		workbench.finish();
		List<Feature> lines = workbench.features("lines_simplify");
		assertEquals("LINESTRING (0 0, 10 0, 10 10)", lines.get(0).getGeometry().toString());
		assertEquals("LINESTRING (0 0, 1 0, 2 0.5)", lines.get(1).getGeometry().toString());
	}

	@Test
	public void orientationAddsLengthOrientationClassAndHistogramAndDropsNonSegments() throws Exception {
		workbench.layer("segments", "LINESTRING (0 0, 1 1)", "LINESTRING (0 0, 0 2)", "LINESTRING (0 0, -3 0)",
				"LINESTRING (0 0, 2 1)", "LINESTRING (0 0, 1 0, 1 1)").start();
		MultiInputDialog dialog = workbench.choose("linestring", ORIENTATION + "title");
		Workbench.set(dialog, ORIENTATION + "unit", I18NPlug.getI18N(ORIENTATION + "grade"));
		Workbench.set(dialog, ORIENTATION + "interval", "[0 ; Pi/2[");
		Workbench.set(dialog, ORIENTATION + "accuracy", true);
		Workbench.set(dialog, ORIENTATION + "histogram", true);
		Workbench.set(dialog, ORIENTATION + "classification", true);
		Workbench.ok(dialog);
		// The three-point line is reported as 1 wrong geometry, and answering OK lets the run go
		// on with the other four.
		assertEquals("1 " + I18NPlug.getI18N("error.segment.incorrectGeometricType"),
				workbench.answer(JOptionPane.OK_OPTION));
		workbench.finish();
		// The test polls for the histogram window because it may show after finish returns; the
		// counts of its first series must add up to the 4 kept segments.
		Histogram histogram = Workbench.waitFor(() -> Workbench.visible(Histogram.class));
		XYDataset counts = ((ChartPanel) histogram.getContentPane()).getChart().getXYPlot().getDataset();
		double counted = 0;
		for (int i = 0; i < counts.getItemCount(0); i++)
			counted += counts.getYValue(0, i);
		assertEquals(4, counted, 0);
		List<Feature> segments = workbench.features("segments");
		assertEquals(4, segments.size());
		// Rows give length, orientation in grades folded into [0, Pi/2[ and class. (1 1) is 50
		// grades, and the vertical and horizontal lines fold to 0. (2 1) is atan(0.5) = 26.565
		// degrees = 29.516 grades, rounded to 29.52. The classes 5, 0, 0 and 2 are the whole tens
		// of these values.
		double[][] expected = { { Math.sqrt(2), 50, 5 }, { 2, 0, 0 }, { 3, 0, 0 }, { Math.sqrt(5), 29.52, 2 } };
		for (int i = 0; i < 4; i++) {
			assertEquals(expected[i][0], (Double) segments.get(i).getAttribute("length"), 1e-9);
			assertEquals(expected[i][1], (Double) segments.get(i).getAttribute("orientatio"), 0);
			assertEquals((int) expected[i][2], segments.get(i).getAttribute("classe"));
		}
	}

	@Test
	public void orientationOpensNoHistogramWhenNoSegmentIsKept() throws Exception {
		// A zero-length line leaves the layer empty, so neither a histogram nor any other dialog
		// is left open.
		workbench.layer("points", "LINESTRING (1 1, 1 1)").start();
		MultiInputDialog dialog = workbench.choose("linestring", ORIENTATION + "title");
		Workbench.set(dialog, ORIENTATION + "histogram", true);
		Workbench.ok(dialog);
		workbench.finish();
		assertEquals(0, workbench.features("points").size());
		assertNull(Workbench.visible(Histogram.class));
		assertNull(Workbench.visible(JDialog.class));
	}

	@Test
	public void emptyNoLineAndCancelledMixedLayersAddNothing() throws Exception {
		// runAnswering runs the plug-in on the named layer, answers its message with the given
		// option and returns the message; afterwards the count must still be 3 layers.
		workbench.layer("empty").layer("polygons", "POLYGON ((0 0, 1 0, 1 1, 0 0))")
				.layer("mixed", "LINESTRING (0 0, 1 1)", "POINT (0 0)").start();
		assertEquals(I18NPlug.getI18N("error.emptyCollection"),
				workbench.runAnswering("linestring", TO_SEGMENTS, "empty", JOptionPane.OK_OPTION));
		assertEquals(I18NPlug.getI18N("error.linestring.incorrectGeometricTypeAll"),
				workbench.runAnswering("linestring", TO_SEGMENTS, "polygons", JOptionPane.OK_OPTION));
		assertEquals("1 " + I18NPlug.getI18N("error.linestring.incorrectGeometricType"),
				workbench.runAnswering("linestring", TO_SEGMENTS, "mixed", JOptionPane.CANCEL_OPTION));
		assertEquals(3, workbench.layerCount());
	}
}
