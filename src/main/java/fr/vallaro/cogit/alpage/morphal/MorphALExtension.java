/*
 * Registers the MorphAL geometry, line, polygon and statistics plug-ins with the JUMP workbench.
 * The workbench reads the fixed name and version strings and calls configure with its
 * PlugInContext. configure then creates each plug-in and initializes it against that same context
 * in turn.
 */
package fr.vallaro.cogit.alpage.morphal;

import com.vividsolutions.jump.workbench.plugin.Extension;
import com.vividsolutions.jump.workbench.plugin.PlugInContext;

import fr.vallaro.cogit.alpage.morphal.plugin.geometry.GeometryValidatorPlugin;
import fr.vallaro.cogit.alpage.morphal.plugin.linestring.LineStringCleaningPlugin;
import fr.vallaro.cogit.alpage.morphal.plugin.linestring.LineStringToSegmentsPlugin;
import fr.vallaro.cogit.alpage.morphal.plugin.linestring.SegmentOrientationPlugin;
import fr.vallaro.cogit.alpage.morphal.plugin.polygon.PolygonCharacterisationPlugin;
import fr.vallaro.cogit.alpage.morphal.plugin.polygon.PolygonCleaningPlugin;
import fr.vallaro.cogit.alpage.morphal.plugin.polygon.PolygonPerimeterAreaPlugin;
import fr.vallaro.cogit.alpage.morphal.plugin.polygon.PolygonToSegmentsPlugin;
import fr.vallaro.cogit.alpage.morphal.plugin.statistics.ClassificationIntegerDoublePlugin;

/**
 * Keeps no fields, so each configure call works only through the context it is given.
 */
public class MorphALExtension extends Extension {

	public MorphALExtension() {

	}

	public String getName() {
		return "MorphAL Extension (Morphologic AnaLysis) -- ALPAGE project";
	}

	/**
	 * Returns a constant string that nothing in this class parses or compares.
	 */
	public String getVersion() {
		return "0.1 (2011-01-09)";
	}

	/**
	 * Plug-ins are initialized in the listed order, one call each; an exception from any
	 * initialize skips the remaining ones and propagates to the caller.
	 */
	public void configure(PlugInContext context) throws Exception {

		// Geometry validator
		new GeometryValidatorPlugin().initialize(context);

		// LineString -> "Linear"
		new LineStringToSegmentsPlugin().initialize(context);

		// "Linear" -> cleaned "Linear"
		new LineStringCleaningPlugin().initialize(context);

		// "Linear" -> oriented "Linear"
		new SegmentOrientationPlugin().initialize(context);

		// Polygon -> "PolygonGeneric"
		new PolygonCharacterisationPlugin().initialize(context);

		// "PolygonGeneric" -> cleaned "PolygonGeneric"
		new PolygonCleaningPlugin().initialize(context);

		// Polygon -> "Linear" without duplicate
		new PolygonToSegmentsPlugin().initialize(context);

		// Polygon -> perimeter and area
		new PolygonPerimeterAreaPlugin().initialize(context);

		// <Classification,Double> -> <Key,Count>
		new ClassificationIntegerDoublePlugin().initialize(context);

	}

}
