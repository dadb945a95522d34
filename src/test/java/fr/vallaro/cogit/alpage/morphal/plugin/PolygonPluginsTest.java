/*
 * Runs three polygon plug-ins on a scripted Workbench: cleaning writes polygons_simplified,
 * to-segments writes polygons_segments, and perimeter-area adds its values to the input layer
 * itself. A last test checks the error messages for empty and non-polygon layers and that no layer
 * is added.
 */
package fr.vallaro.cogit.alpage.morphal.plugin;

import static org.junit.Assert.assertEquals;

import com.vividsolutions.jump.feature.Feature;
import com.vividsolutions.jump.workbench.ui.MultiInputDialog;

import fr.vallaro.cogit.alpage.morphal.Workbench;
import fr.vallaro.cogit.alpage.morphal.i18n.I18NPlug;

import java.util.List;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Test;

public class PolygonPluginsTest {
	private static final String CLEANING = "polygon.PolygonCleaningPlugin.";
	private static final String TO_SEGMENTS = "polygon.PolygonToSegmentsPlugin.";
	private static final String PERIMETER_AREA = "polygon.PolygonPerimeterAreaPlugin.";

	private final Workbench workbench = new Workbench();

	@After
	public void close() {
		workbench.close();
	}

	@Test
	public void cleaningRemovesNearStraightVerticesFromShellAndHoles() throws Exception {
		// The near-straight vertices (5 0.01) on the shell and (5 8.01) on the hole are the ones
		// expected to go; the triangle has none and must come back unchanged.
		workbench.layer("polygons",
				"POLYGON ((0 0, 5 0.01, 10 0, 10 10, 0 10, 0 0), (2 2, 2 8, 5 8.01, 8 8, 8 2, 2 2))",
				"POLYGON ((20 0, 21 0, 21 1, 20 0))").start();
		Workbench.ok(workbench.choose("polygon", CLEANING + "title"));
		workbench.finish();
		List<Feature> polygons = workbench.features("polygons_simplified");
		assertEquals("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 2 8, 8 8, 8 2, 2 2))",
				polygons.get(0).getGeometry().toString());
		assertEquals("POLYGON ((20 0, 21 0, 21 1, 20 0))", polygons.get(1).getGeometry().toString());
	}

	private int segments(boolean unicity) throws Exception {
		MultiInputDialog dialog = workbench.choose("polygon", TO_SEGMENTS + "title");
		Workbench.set(dialog, TO_SEGMENTS + "unicity", unicity);
		Workbench.ok(dialog);
		workbench.finish();
		return workbench.features("polygons_segments").size();
	}

	@Test
	public void toSegmentsKeepsSharedEdgesOnceWhenAskedAndCutsHolesOnTheirOwn() throws Exception {
		workbench.layer("polygons", "POLYGON ((0 0, 1 0, 1 1, 0 1, 0 0))", "POLYGON ((1 0, 2 0, 2 1, 1 1, 1 0))",
				"POLYGON ((0 5, 10 5, 10 15, 0 15, 0 5), (2 7, 2 9, 4 9, 4 7, 2 7))").start();
		// The two unit squares share the edge (1 0)-(1 1), so with unicity they give 4 + 3. The
		// third square gives 4 shell and 4 hole segments, none joining hole to shell. Without
		// unicity: 4 + 4 + 8.
		assertEquals(7 + 8, segments(true));
		assertEquals(8 + 8, segments(false));
	}

	@Test
	public void perimeterAndAreaAreAddedToTheLayerRoundedWhenAsked() throws Exception {
		workbench.layer("polygons", "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 2 4, 4 4, 4 2, 2 2))",
				"POLYGON ((20 0, 21 0, 20 1, 20 0))").start();
		MultiInputDialog dialog = workbench.choose("polygon", PERIMETER_AREA + "title");
		Workbench.set(dialog, PERIMETER_AREA + "accuracy", true);
		Workbench.ok(dialog);
		workbench.finish();
		List<Feature> polygons = workbench.features("polygons");
		// The 10 by 10 square with a 2 by 2 hole has perimeter 40 + 8 = 48 and area 100 - 4 = 96.
		// The triangle's perimeter 1 + 1 + sqrt(2) = 3.414 is rounded to 3.41 because accuracy is
		// ticked. These values compare as boxed Doubles, so the attributes must be Double.
		assertEquals(48.0, polygons.get(0).getAttribute("perimeter"));
		assertEquals(96.0, polygons.get(0).getAttribute("area"));
		assertEquals(3.41, polygons.get(1).getAttribute("perimeter"));
		assertEquals(0.5, polygons.get(1).getAttribute("area"));
	}

	@Test
	public void emptyAndNoPolygonLayersShowTheirErrorAndAddNothing() throws Exception {
		workbench.layer("empty").layer("lines", "LINESTRING (0 0, 1 1)").start();
		assertEquals(I18NPlug.getI18N("error.emptyCollection"),
				workbench.runAnswering("polygon", TO_SEGMENTS, "empty", JOptionPane.OK_OPTION));
		assertEquals(I18NPlug.getI18N("error.polygon.incorrectGeometricTypeAll"),
				workbench.runAnswering("polygon", TO_SEGMENTS, "lines", JOptionPane.OK_OPTION));
		assertEquals(2, workbench.layerCount());
	}
}
