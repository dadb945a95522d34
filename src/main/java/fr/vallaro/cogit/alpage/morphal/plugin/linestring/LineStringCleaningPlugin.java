package fr.vallaro.cogit.alpage.morphal.plugin.linestring;

import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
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

import fr.vallaro.cogit.alpage.morphal.geometry.LineStringUtil;
import fr.vallaro.cogit.alpage.morphal.i18n.I18NPlug;

import java.util.Iterator;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * THE PLUGIN OF LINESTRING SIMPLIFICATION
 */
public class LineStringCleaningPlugin extends AbstractPlugIn implements
		ThreadedPlugIn {

	private static Logger LOGGER = Logger
			.getLogger(LineStringCleaningPlugin.class);

	// Text in the menu of the plugin
	private static final String MENU = I18NPlug.getI18N("project"),
			MENU_SUBTITLE = I18NPlug.getI18N("linestring"),
			TITLE = I18NPlug.getI18N("linestring.LineStringCleaningPlugin.title"),
			DESCRIPTION = I18NPlug.getI18N("linestring.LineStringCleaningPlugin.description"),
			LAYER = I18NPlug.getI18N("linestring.LineStringCleaningPlugin.layer"),
			THRESHOLD_ANGLE = I18NPlug.getI18N("linestring.LineStringCleaningPlugin.thresholdAngle");

	// Error labels
	private static final String ERROR = I18NPlug.getI18N("error"),
			EMPTY = I18NPlug.getI18N("error.emptyCollection"),
			ERROR_INCORRECT_TYPE_TITLE = I18NPlug
					.getI18N("error.linestring.incorrectGeometricTypeTitle"),
			ERROR_INCORRECT_TYPE = I18NPlug
					.getI18N("error.linestring.incorrectGeometricType"),
			ERROR_INCORRECT_TYPE_ALL = I18NPlug
					.getI18N("error.linestring.incorrectGeometricTypeAll");

	/**
	 * Written by execute and read later by run, so it reflects the last dialog shown.
	 */
	private static MultiInputDialog dialog; // Construct the interface

	// Create the plugin in the menu
	public void initialize(PlugInContext context) {
		context.getFeatureInstaller().addMainMenuItem(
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
		// The threshold field starts at 1 and is 4 columns wide; its label is reused as the
		// tooltip.
		dialog.addDoubleField(THRESHOLD_ANGLE, 1, 4, THRESHOLD_ANGLE);
	}

	// Process launch
	public void run(TaskMonitor monitor, PlugInContext context) {
		cleanLineString(context);
		System.gc();
	}

	@SuppressWarnings("deprecation")
	private boolean cleanLineString(PlugInContext context) {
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
		// A feature counts only if its geometry is a LineString or a MultiLineString; any other
		// type, including a null geometry, is left out of nLML.
		Iterator<Feature> it = collection.iterator();
		while (it.hasNext()) {
			Feature f = it.next();
			if (f.getGeometry() instanceof LineString
					|| f.getGeometry() instanceof MultiLineString)
				nLML++;
		}

		int size = collection.size();

		// There are three outcomes: all lines are processed directly, no lines means an error and
		// stop, and a mix means the user is asked first.
		if (nLML == size) { // All geometry are good type
			cleanLineStringCollection(context, collection);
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
				// Cancel and closing the dialog both give a result other than OK_OPTION, and both
				// stop here.
				if (result != JOptionPane.OK_OPTION)
					return false; // Stop
				// else pass to the process
				cleanLineStringCollection(context, collection);
			}
		}
		return true;
	}

	private boolean cleanLineStringCollection(PlugInContext context,
			FeatureCollection collection) {
		// Read values from the dialog
		Layer layer = dialog.getLayer(LAYER);
		double threshold = dialog.getDouble(THRESHOLD_ANGLE);
		// A negative angle is taken as its absolute value, so -5 behaves like 5.
		if (threshold < 0) {
			threshold = -threshold;
		}
		// Create the new FeatureCollection
		FeatureSchema fsClone = (FeatureSchema) collection.getFeatureSchema()
				.clone();
		FeatureDataset collectionNew = new FeatureDataset(fsClone);

		//Parse Collection
		LineString line;
		MultiLineString multiLine;
		Iterator<Feature> it = collection.iterator();
		while (it.hasNext()) {
			// Create the new feature with the same schema of the input
			Feature feature = it.next();
			Feature newFeature = new BasicFeature(fsClone);
			// The geometry is copied along with the attributes and is replaced below by the
			// cleaned geometry.
			for (int i = 0; i < feature.getAttributes().length; i++)
				newFeature.setAttribute(i, feature.getAttribute(i));

			// The type is tested on the copied geometry, which is the same value as the input
			// feature's geometry.
			if (newFeature.getGeometry() instanceof LineString) {
				// Simplify linestring and insert into the collection
				line = LineStringUtil.cleaningLineShape(
						(LineString) feature.getGeometry(), threshold);
				newFeature.setGeometry(line);
				collectionNew.add(newFeature);
			} else {
				if (newFeature.getGeometry() instanceof MultiLineString) {
					// Simplify Multilinestring and insert into the collection
					multiLine = LineStringUtil.cleaningMultiLineShape(
							(MultiLineString) feature.getGeometry(), threshold);
					newFeature.setGeometry(multiLine);
					collectionNew.add(newFeature);
				} else {
					// In a mixed layer, features that are not lines are only logged and left out,
					// so the output can have fewer features than the input.
					LOGGER.warn("Feature ID = " + feature.getID()
							+ " is not process: not a LineString or a MultiLineString.");
				}
			}
		}

		// Create the new layer if collection not empty
		if (!collectionNew.isEmpty()) {
			// The output is added as a new "_simplify" layer; the input layer stays unchanged.
			context.addLayer(StandardCategoryNames.RESULT, layer.getName()
					+ "_simplify", collectionNew);
		}
		return true;
	}
}
