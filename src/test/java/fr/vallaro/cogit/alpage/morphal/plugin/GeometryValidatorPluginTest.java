/*
 * Runs the validator plug-in through the Workbench helper and checks the message it shows and the
 * layers it adds. A mixed layer is split into "_valid" and "_non_valid" layers that keep each
 * feature's "id", a layer with only valid features adds no layer, and an empty layer gives the
 * error.
 */
package fr.vallaro.cogit.alpage.morphal.plugin;

import static org.junit.Assert.assertEquals;

import fr.vallaro.cogit.alpage.morphal.Workbench;
import fr.vallaro.cogit.alpage.morphal.i18n.I18NPlug;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Test;

public class GeometryValidatorPluginTest {
	private static final String VALIDATOR = "geometry.ValidatorPlugin.";

	private final Workbench workbench = new Workbench();

	@After
	public void close() {
		workbench.close();
	}

	@Test
	public void splitsValidAndNonValidFeaturesOrSaysAllAreValid() throws Exception {
		// The second polygon of "mixed" is a bow-tie whose edges cross, hence not valid; "good"
		// holds a triangle and a point.
		workbench.layer("mixed", "POLYGON ((0 0, 1 0, 1 1, 0 1, 0 0))", "POLYGON ((0 0, 2 2, 2 0, 0 2, 0 0))")
				.layer("good", "POLYGON ((0 0, 1 0, 1 1, 0 0))", "POINT (3 3)").start();
		assertEquals("Layer mixed_valid contains 1 valid feature(s).\nLayer mixed_non_valid contains 1 non-valid feature(s).",
				workbench.runAnswering("geometry", VALIDATOR, "mixed", JOptionPane.OK_OPTION));
		assertEquals(1, workbench.features("mixed_valid").get(0).getAttribute("id"));
		assertEquals(2, workbench.features("mixed_non_valid").get(0).getAttribute("id"));
		assertEquals(1, workbench.features("mixed_valid").size());
		assertEquals(1, workbench.features("mixed_non_valid").size());

		assertEquals(I18NPlug.getI18N(VALIDATOR + "allValid"),
				workbench.runAnswering("geometry", VALIDATOR, "good", JOptionPane.OK_OPTION));
		// Two input layers plus the two split layers: the all-valid run added none.
		assertEquals(4, workbench.layerCount());
	}

	@Test
	public void emptyLayerShowsTheErrorAndAddsNothing() throws Exception {
		workbench.layer("empty").start();
		assertEquals(I18NPlug.getI18N("error.emptyCollection"),
				workbench.runAnswering("geometry", VALIDATOR, "empty", JOptionPane.OK_OPTION));
		assertEquals(1, workbench.layerCount());
	}
}
