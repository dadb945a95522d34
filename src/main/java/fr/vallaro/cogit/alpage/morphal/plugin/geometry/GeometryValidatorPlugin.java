/*
 * Splits a chosen layer's features by whether their geometry is valid according to JTS. execute
 * shows a modal dialog and keeps it in the static dialog field. run, which executes afterwards,
 * reads the selected layer back from that dialog, rejects an empty collection, and passes the
 * features to validateCollection. That method copies each feature into one of two new datasets and
 * then either reports that everything is valid or adds two result layers along with a summary
 * warning.
 */
package fr.vallaro.cogit.alpage.morphal.plugin.geometry;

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

import javax.swing.JOptionPane;

/**
 * Plugin to check geometry validation, inspire from
 * com.vividsolutions.jump.workbench.ui.plugin.analysis.ValidateGeometryPlugIn
 * 
 * Add a validAll message if everything is valid, else, create two collections
 * (valid and non valid).
 * 
 */
public class GeometryValidatorPlugin extends AbstractPlugIn implements
		ThreadedPlugIn {
	private static final String MENU = I18NPlug.getI18N("project"),
			MENU_SUBTITLE = I18NPlug.getI18N("geometry"),
			TITLE = I18NPlug.getI18N("geometry.ValidatorPlugin.title"),
			DESCRIPTION = I18NPlug.getI18N("geometry.ValidatorPlugin.description"),
			LAYER = I18NPlug.getI18N("geometry.ValidatorPlugin.layer"),
			VALID_ALL = I18NPlug.getI18N("geometry.ValidatorPlugin.allValid"),
			WARNING_START = I18NPlug.getI18N("geometry.ValidatorPlugin.warningStart"),
			WARNING_CONTAINS = I18NPlug.getI18N("geometry.ValidatorPlugin.warningContains"),
			WARNING_VALID = I18NPlug.getI18N("geometry.ValidatorPlugin.warningValidFeatures"),
			WARNING_LAYER = I18NPlug.getI18N("geometry.ValidatorPlugin.warningLayer"),
			WARNING_NON_VALID = I18NPlug.getI18N("geometry.ValidatorPlugin.warningNonValid");

	private static final String ERROR = I18NPlug.getI18N("error"),
			EMPTY = I18NPlug.getI18N("error.emptyCollection");

	/**
	 * Shared state between execute and run: run reads the layer choice from whatever dialog
	 * execute last created, so execute must run first.
	 */
	private static MultiInputDialog dialog;

	public void initialize(PlugInContext context) {
		FeatureInstaller featureInstaller = new FeatureInstaller(
				context.getWorkbenchContext());
		// The enable checks require an active task window and at least one layer, which guarantees
		// that getLayer(0) in setDialogValues has a layer to return.
		featureInstaller.addMainMenuItem(this,
                new String[] { MENU, MENU_SUBTITLE }, TITLE, false, null,
                new MultiEnableCheck()
                        .add(context.getCheckFactory()
                                .createTaskWindowMustBeActiveCheck())
                        .add(context.getCheckFactory()
                                .createAtLeastNLayersMustExistCheck(1)));
	}

	@Override
	public boolean execute(PlugInContext context) {
		// The plugin only adds new layers and does not register any undoable edit.
		reportNothingToUndoYet(context);
		dialog = new MultiInputDialog(context.getWorkbenchFrame(),
				this.getName(), true);
		setDialogValues(dialog, context);
		GUIUtil.centreOnWindow(dialog);
		dialog.setVisible(true);

		// Returning false on Cancel stops the threaded run step from being started.
		if (!dialog.wasOKPressed())
			return false;

		return true;
	}

	private void setDialogValues(MultiInputDialog dialog, PlugInContext context) {
		dialog.setSideBarDescription(DESCRIPTION);
		// The combo box starts on the first layer of the layer manager.
		dialog.addLayerComboBox(
				LAYER,
				context.getLayerNamePanel().getLayerManager().getLayer(0),
				context.getLayerNamePanel().getLayerManager());
	}

	public void run(TaskMonitor monitor, PlugInContext context) {
		validation(context);
		System.gc();
	}

	private boolean validation(PlugInContext context) {
		Layer layer = dialog.getLayer(LAYER);
		FeatureCollection collection = layer.getFeatureCollectionWrapper();

		if (collection.isEmpty()) {
			ErrorDialog.show(context.getWorkbenchFrame(), ERROR, EMPTY, "");
			return false;
		}

		validateCollection(context, collection, layer.getName());

		return true;
	}

	private boolean validateCollection(PlugInContext context,
			FeatureCollection collection, String layerName) {
		// Each output dataset gets its own schema clone, and every new feature is built against
		// the schema of the dataset it joins.
		FeatureSchema fsValid = (FeatureSchema) collection.getFeatureSchema()
				.clone();
		FeatureSchema fsNonValid = (FeatureSchema) collection.getFeatureSchema()
				.clone();

		FeatureDataset collectionValid = new FeatureDataset(fsValid);
		FeatureDataset collectionNonValid = new FeatureDataset(fsNonValid);

		Iterator<Feature> it = collection.iterator();
		while (it.hasNext()) {
			Feature feature = it.next();
			// The geometry must be present, because isValid is called on it directly; validity
			// follows the JTS rules.
			if (feature.getGeometry().isValid()) {
				Feature newFeature = new BasicFeature(fsValid);
				// Attributes are copied by index, geometry included, which relies on the clone
				// keeping the same attribute order as the source schema.
				for (int i = 0; i < feature.getAttributes().length; i++)
					newFeature.setAttribute(i, feature.getAttribute(i));

				collectionValid.add(newFeature);
			} else {
				Feature newFeature = new BasicFeature(fsNonValid);
				for (int i = 0; i < feature.getAttributes().length; i++)
					newFeature.setAttribute(i, feature.getAttribute(i));

				collectionNonValid.add(newFeature);
			}
		}

		// Example: a layer named roads with 10 features, all valid, shows only the information
		// box. With 7 valid features, the layers roads_valid (7) and roads_non_valid (3) are
		// added. If no feature is valid, roads_valid is still added, empty.
		if (collectionValid.size() == collection.size()) {
			JOptionPane.showMessageDialog(null, VALID_ALL, "Validation",
					JOptionPane.INFORMATION_MESSAGE);
		} else {
			context.addLayer(StandardCategoryNames.RESULT, layerName + "_valid",
					collectionValid);
			context.addLayer(StandardCategoryNames.RESULT, layerName
					+ "_non_valid", collectionNonValid);

			// The message names both result layers and their sizes, built from the translated
			// fragments in a fixed order.
			String message = WARNING_START + " " + layerName + "_valid "
					+ WARNING_CONTAINS + " " + collectionValid.size() + " "
					+ WARNING_VALID + WARNING_LAYER + " " + layerName
					+ "_non_valid " + WARNING_CONTAINS + " "
					+ collectionNonValid.size() + " " + WARNING_NON_VALID;
			JOptionPane.showMessageDialog(null, message, "Validation",
					JOptionPane.WARNING_MESSAGE);
		}

		// The result is always true, and run ignores the return value of validation anyway.
		return true;

	}
}
