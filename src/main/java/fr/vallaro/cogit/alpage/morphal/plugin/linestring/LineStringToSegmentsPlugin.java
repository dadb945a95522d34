package fr.vallaro.cogit.alpage.morphal.plugin.linestring;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineSegment;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequenceFactory;
import com.vividsolutions.jump.feature.BasicFeature;
import com.vividsolutions.jump.feature.Feature;
import com.vividsolutions.jump.feature.FeatureCollection;
import com.vividsolutions.jump.feature.FeatureDataset;
import com.vividsolutions.jump.feature.FeatureSchema;
import com.vividsolutions.jump.task.TaskMonitor;
import com.vividsolutions.jump.workbench.model.Layer;
import com.vividsolutions.jump.workbench.model.StandardCategoryNames;
import com.vividsolutions.jump.workbench.plugin.AbstractPlugIn;
import com.vividsolutions.jump.workbench.plugin.MultiEnableCheck;
import com.vividsolutions.jump.workbench.plugin.PlugInContext;
import com.vividsolutions.jump.workbench.plugin.ThreadedPlugIn;
import com.vividsolutions.jump.workbench.ui.ErrorDialog;
import com.vividsolutions.jump.workbench.ui.GUIUtil;
import com.vividsolutions.jump.workbench.ui.MultiInputDialog;
import com.vividsolutions.jump.workbench.ui.plugin.FeatureInstaller;

import fr.vallaro.cogit.alpage.morphal.i18n.I18NPlug;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * THE PLUGIN FOR DIVIDE LINESTRING IN SEGMENTS
 */
public class LineStringToSegmentsPlugin extends AbstractPlugIn implements
		ThreadedPlugIn {

	private static Logger LOGGER = Logger
			.getLogger(LineStringToSegmentsPlugin.class);

	// Text in the menu of the plugin
	private static final String MENU = I18NPlug.getI18N("project"),
			MENU_SUBTITLE = I18NPlug.getI18N("linestring"),
			TITLE = I18NPlug.getI18N("linestring.LineStringToSegmentsPlugin.title"),
			DESCRIPTION = I18NPlug.getI18N("linestring.LineStringToSegmentsPlugin.description"),
			LAYER = I18NPlug.getI18N("linestring.LineStringToSegmentsPlugin.layer"),
			UNICITY = I18NPlug.getI18N("linestring.LineStringToSegmentsPlugin.unicity");

	// Error labels
	private static final String ERROR = I18NPlug.getI18N("error"),
			EMPTY = I18NPlug.getI18N("error.emptyCollection"),
			ERROR_INCORRECT_TYPE_TITLE = I18NPlug
					.getI18N("error.linestring.incorrectGeometricTypeTitle"),
			ERROR_INCORRECT_TYPE = I18NPlug
					.getI18N("error.linestring.incorrectGeometricType"),
			ERROR_INCORRECT_TYPE_ALL = I18NPlug
					.getI18N("error.linestring.incorrectGeometricTypeAll");

	private static MultiInputDialog dialog; // Construct the interface

	// Segments already added to the output
	private Map<LineSegment, Integer> segmentMap = new TreeMap<>();

	/**
	 * This is the checkbox's initial state. Because run overwrites it, the dialog reopens with the
	 * last choice made on this instance.
	 */
	private boolean unicity = true;

	// Create the plugin in the menu
	public void initialize(PlugInContext context) {
		FeatureInstaller featureInstaller = new FeatureInstaller(
				context.getWorkbenchContext());
		featureInstaller.addMainMenuItem(
				this,
				new String[] { MENU, MENU_SUBTITLE },
				TITLE,
				false,
				null,
				new MultiEnableCheck()
						.add(context.getCheckFactory()
								.createTaskWindowMustBeActiveCheck())
						.add(context.getCheckFactory()
								.createAtLeastNLayersMustExistCheck(1)));
	}

	// Open the GUI
	public boolean execute(PlugInContext context) {
		reportNothingToUndoYet(context);
		dialog = new MultiInputDialog(context.getWorkbenchFrame(),
				this.getName(), true);
		setDialogValues(dialog, context);
		GUIUtil.centreOnWindow(dialog);
		dialog.setVisible(true);
		if (!dialog.wasOKPressed())
			return false;
		return true;
	}

	// Set the graphical elements and their variables
	private void setDialogValues(MultiInputDialog dialog, PlugInContext context) {
		dialog.setSideBarDescription(DESCRIPTION);
		// Get layers present in the working area
		dialog.addLayerComboBox(
				LAYER,
				context.getLayerNamePanel().getLayerManager().getLayer(0),
				context.getLayerNamePanel().getLayerManager());
		dialog.addCheckBox(UNICITY, unicity);
	}

	// Process launch
	public void run(TaskMonitor monitor, PlugInContext context) {
		// This must be set before processing, since addFeature reads the field for every segment.
		this.unicity = dialog.getBoolean(UNICITY);
		linestringToSegmentsGlobal(context);
		System.gc();
	}

	@SuppressWarnings("deprecation")
	private boolean linestringToSegmentsGlobal(PlugInContext context) {
		// Get @Layer, @FeatureCollection from the @FeatureCollectionWrapper
		Layer layer = dialog.getLayer(LAYER);
		FeatureCollection collection = layer.getFeatureCollectionWrapper();

		// Check if the Layer is empty
		if (collection.isEmpty()) {
			ErrorDialog.show(context.getWorkbenchFrame(), ERROR, EMPTY, "");
			return false;
		}

		// Check the geometry type (LineString or MultilineString)
		// - All features of the layer are LineString
		// - All features of the layer are MultiLineString
		// - Some features have correct geometry and other not
		int nLML = 0;
		Iterator<Feature> it = collection.iterator();
		while (it.hasNext()) {
			Feature f = it.next();
			if (f.getGeometry() instanceof LineString
					|| f.getGeometry() instanceof MultiLineString)
				nLML++;
		}

		int size = collection.size();

		if (nLML == size) { // All geometry are good type
			lineStringToSegments(context, layer, collection);
		} else { // All geometry not have good type
			if (nLML == 0) { // All geometry have not correct geometry
				// Error message
				ErrorDialog.show(context.getWorkbenchFrame(),
						ERROR_INCORRECT_TYPE_TITLE, ERROR_INCORRECT_TYPE_ALL,
						"");

				// Stop running
				return false;
			} else { // Some geometry have correct geometry
				// Ask if you have to continue
				int result = JOptionPane.showConfirmDialog(
						context.getWorkbenchFrame(), (size - nLML) + " "
								+ ERROR_INCORRECT_TYPE, ERROR_INCORRECT_TYPE_TITLE,
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE);
				if (result != JOptionPane.OK_OPTION)
					return false; // Stop
				// else pass to the process
				lineStringToSegments(context, layer, collection);
			}
		}

		return true;
	}

	/**
	 * Get the input layer and compute eac line individually Create a collection
	 * of segments
	 * @param context
	 * @param layer
	 * @param collection
	 * @return
	 */
	private boolean lineStringToSegments(PlugInContext context, Layer layer,
			FeatureCollection collection) {

		// Forget segments from a previous run
		segmentMap.clear();

		// Clone schema
		FeatureSchema fsClone = (FeatureSchema) collection.getFeatureSchema()
				.clone();
		// The output collection
		FeatureDataset collectionSegments = new FeatureDataset(fsClone);

		// Parse
		Iterator<Feature> it = collection.iterator();
		// Deduplication spans the whole layer. A segment shared by two features is output once,
		// carrying the attributes of the first feature met in iteration order.
		while (it.hasNext()) {
			Feature feature = it.next();
			if (feature.getGeometry() instanceof LineString) {

				LineString geom = (LineString) feature.getGeometry();

				// Create segments form line and insert into the collection
				lineStringToCollection(collectionSegments, feature, geom);
			} else if (feature.getGeometry() instanceof MultiLineString) {
				MultiLineString geom = (MultiLineString) feature.getGeometry();
				// Each part is split on its own, so no segment is created between the end of one
				// part and the start of the next.
				for (int i = 0; i < geom.getNumGeometries(); i++) {
					// Create segments form multi line and insert into the
					// collection
					lineStringToCollection(collectionSegments, feature,
							(LineString) geom.getGeometryN(i));
				}
			} else {
				LOGGER.warn("Feature ID " + feature.getID()
						+ " is not process: not a LineString or a MultiLineString.");
			}
		}

		// Here the result layer is added even when no segment was produced.
		context.addLayer(StandardCategoryNames.RESULT, layer.getName()
				+ "_segments", collectionSegments);
		return true;
	}

	private void lineStringToCollection(FeatureDataset dataSet,
			Feature feature, LineString geom) {
		// Output segments keep the precision model and SRID of their source line.
		GeometryFactory gf = new GeometryFactory(geom.getPrecisionModel(),
				geom.getSRID());
		Coordinate[] coord = geom.getCoordinates();
		// A line with n coordinates gives n-1 segments. For example, 4 coordinates give 3
		// segments, and a line with fewer than 2 coordinates gives none.
		for (int j = 0; j < coord.length - 1; j++) {
			addFeature(dataSet, feature, gf, coord[j], coord[j + 1]);
		}
	}

	/**
	 * Create a feature and add it to the collection
	 * (Do not output duplicate lines)
	 * @param dataSet
	 * @param feature
	 * @param gf
	 * @param coord
	 * @param coord2
	 */
	private void addFeature(FeatureDataset dataSet, Feature feature,
			GeometryFactory gf, Coordinate coord, Coordinate coord2) {
		Coordinate[] c = new Coordinate[] { coord, coord2 };
		CoordinateSequence seq = CoordinateArraySequenceFactory.instance()
				.create(c);

		// In both branches the attribute copy starts at index 1, so attribute 0 is not taken from
		// the input; only the geometry is set explicitly.
		if (!unicity) {
			// Create feature
			Feature newFeature = new BasicFeature(dataSet.getFeatureSchema());
			// Update the data values from input to the output
			for (int k = 1; k < newFeature.getAttributes().length; k++)
				newFeature.setAttribute(k, feature.getAttribute(k));

			// Add the geometry
			newFeature.setGeometry(new LineString(seq, gf));
			// Add to the collection
			dataSet.add(newFeature);
		} else {
			// Only the key is normalized. The output geometry is built from seq and keeps the
			// original direction of the segment.
			LineSegment segment = new LineSegment(c[0], c[1]);
			// Normalizing puts both directions in one order, so A-B and B-A match. For example,
			// (2,0)-(0,0) becomes (0,0)-(2,0).
			segment.normalize();

			// The map value is only a presence marker; it is set to 1 and never incremented.
			if (segmentMap.get(segment) == null) {
				segmentMap.put(segment, 1);

				// Create feature
				Feature newFeature = new BasicFeature(
						dataSet.getFeatureSchema());
				// Update the data values from input to the output
				for (int k = 1; k < newFeature.getAttributes().length; k++)
					newFeature.setAttribute(k, feature.getAttribute(k));

				// Add the geometry
				newFeature.setGeometry(new LineString(seq, gf));
				// Add to the collection
				dataSet.add(newFeature);
			}
		}
	}

}
