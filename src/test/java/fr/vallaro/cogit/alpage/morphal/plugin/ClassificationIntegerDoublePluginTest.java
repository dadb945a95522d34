/*
 * Drives the classification plug-in through the Workbench helper: layer and step are set in its
 * dialog, OK is pressed, and the class written into the "classe" attribute of each feature of the
 * input layer is read back in order. Also checks that the attribute list follows the chosen layer,
 * and that an empty layer or one without any numeric attribute ends in an error dialog.
 */
package fr.vallaro.cogit.alpage.morphal.plugin;

import static org.junit.Assert.assertEquals;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jump.feature.AttributeType;
import com.vividsolutions.jump.feature.BasicFeature;
import com.vividsolutions.jump.feature.Feature;
import com.vividsolutions.jump.feature.FeatureDataset;
import com.vividsolutions.jump.feature.FeatureSchema;
import com.vividsolutions.jump.workbench.ui.MultiInputDialog;

import fr.vallaro.cogit.alpage.morphal.Workbench;
import fr.vallaro.cogit.alpage.morphal.i18n.I18NPlug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Test;

public class ClassificationIntegerDoublePluginTest {
	/**
	 * Prefix of the plug-in's bundle keys; appending "title", "layer", "attribute" or
	 * "classificationStep" gives the texts used to find the menu item and the dialog fields.
	 */
	private static final String CLASSIFICATION = "statistics.ClassificationIntegerDoublePlugin.";

	private final Workbench workbench = new Workbench();

	@After
	public void close() {
		workbench.close();
	}

	/** A layer of points whose attributes are GEOMETRY, "value" (DOUBLE) and "count" (INTEGER). */
	private static FeatureDataset values(Double... values) {
		FeatureSchema schema = new FeatureSchema();
		schema.addAttribute("GEOMETRY", AttributeType.GEOMETRY);
		schema.addAttribute("value", AttributeType.DOUBLE);
		schema.addAttribute("count", AttributeType.INTEGER);
		FeatureDataset features = new FeatureDataset(schema);
		// A null value stays a null attribute, for which the plug-in writes a null class.
		for (Double value : values) {
			Feature feature = new BasicFeature(schema);
			feature.setGeometry(new GeometryFactory().createPoint(new Coordinate(0, 0)));
			feature.setAttribute("value", value);
			feature.setAttribute("count", 1);
			features.add(feature);
		}
		return features;
	}

	/**
	 * After OK the helper waits for the background run, then reads "classe" from the "values"
	 * layer itself, so the plug-in writes its result into the input layer rather than a new one.
	 */
	private List<Object> classify(MultiInputDialog dialog, double step) throws Exception {
		Workbench.set(dialog, CLASSIFICATION + "layer", workbench.layerNamed("values"));
		Workbench.set(dialog, CLASSIFICATION + "classificationStep", step);
		Workbench.ok(dialog);
		workbench.finish();
		List<Object> classes = new ArrayList<>();
		for (Feature feature : workbench.features("values"))
			classes.add(feature.getAttribute("classe"));
		return classes;
	}

	private static List<Object> items(JComboBox<?> box) {
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < box.getItemCount(); i++)
			items.add(box.getItemAt(i));
		return items;
	}

	@Test
	public void classOfANumericAttributeIsTheValueDividedByTheStepTruncated() throws Exception {
		workbench.layer("lines", "LINESTRING (0 0, 1 1)").layer("values", values(25.0, -5.0, 9.9, null)).start();
		MultiInputDialog dialog = workbench.choose("statistics", CLASSIFICATION + "title");
		// The attribute combo is found through its label's text and its items are read without
		// opening it.
		JComboBox<?> attributes = (JComboBox<?>) Workbench.labelled(dialog, I18NPlug.getI18N(CLASSIFICATION + "attribute"));
		// With "lines" as the default layer only "id" is offered; the geometry column is not
		// listed.
		assertEquals(Arrays.asList("id"), items(attributes));
		Workbench.set(dialog, CLASSIFICATION + "layer", workbench.layerNamed("values"));
		assertEquals(Arrays.asList("value", "count"), items(attributes));
		// With step 10: 25 gives 2, 9.9 gives 0, and -5 gives 0, so the quotient is truncated
		// toward zero, not floored to -1.
		assertEquals(Arrays.asList(2, 0, 0, null), classify(dialog, 10));
		// A step of 0 gives each value truncated to an integer (25, -5, 9) instead of failing on a
		// division by zero.
		assertEquals(Arrays.asList(25, -5, 9, null), classify(workbench.choose("statistics", CLASSIFICATION + "title"), 0));
	}

	@Test
	public void emptyLayerShowsTheErrorAndChangesNothing() throws Exception {
		workbench.layer("values", values()).start();
		assertEquals(I18NPlug.getI18N("error.emptyCollection"),
				workbench.runAnswering("statistics", CLASSIFICATION, "values", JOptionPane.OK_OPTION));
		// Still three attributes: no "classe" column was added to the empty layer.
		assertEquals(3, workbench.layerNamed("values").getFeatureCollectionWrapper().getFeatureSchema().getAttributeCount());
	}

	@Test
	public void layerWithoutNumericAttributeShowsTheError() throws Exception {
		FeatureSchema schema = new FeatureSchema();
		schema.addAttribute("GEOMETRY", AttributeType.GEOMETRY);
		Feature point = new BasicFeature(schema);
		point.setGeometry(new GeometryFactory().createPoint(new Coordinate(0, 0)));
		FeatureDataset features = new FeatureDataset(schema);
		features.add(point);
		workbench.layer("values", features).start();
		// A layer holding only a geometry attribute has nothing to classify and gets its own error
		// message.
		assertEquals(I18NPlug.getI18N("error.noNumericAttribute"),
				workbench.runAnswering("statistics", CLASSIFICATION, "values", JOptionPane.OK_OPTION));
	}
}
