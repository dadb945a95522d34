/*
 * Gives each feature of a chosen layer an integer class, obtained by dividing a numeric attribute
 * by a step, and replaces the layer's features with copies that carry it in a new "classe"
 * attribute. execute builds a modal dialog whose combo boxes are kept in fields; an ItemsChange
 * listener refills the attribute list whenever another layer is picked. run then calls
 * classification, which checks the input and hands over to the two-argument overload that reads
 * the step and attribute and builds the new collection. Both stages read through the static
 * dialog, so run needs execute to have built it first.
 */
package fr.vallaro.cogit.alpage.morphal.plugin.statistics;

import com.vividsolutions.jump.feature.AttributeType;
import com.vividsolutions.jump.feature.BasicFeature;
import com.vividsolutions.jump.feature.Feature;
import com.vividsolutions.jump.feature.FeatureCollection;
import com.vividsolutions.jump.feature.FeatureDataset;
import com.vividsolutions.jump.feature.FeatureSchema;
import com.vividsolutions.jump.task.TaskMonitor;
import com.vividsolutions.jump.workbench.model.Layer;
import com.vividsolutions.jump.workbench.model.LayerEventType;
import com.vividsolutions.jump.workbench.plugin.AbstractPlugIn;
import com.vividsolutions.jump.workbench.plugin.MultiEnableCheck;
import com.vividsolutions.jump.workbench.plugin.PlugInContext;
import com.vividsolutions.jump.workbench.plugin.ThreadedPlugIn;
import com.vividsolutions.jump.workbench.ui.ErrorDialog;
import com.vividsolutions.jump.workbench.ui.GUIUtil;
import com.vividsolutions.jump.workbench.ui.MultiInputDialog;
import com.vividsolutions.jump.workbench.ui.plugin.FeatureInstaller;

import fr.vallaro.cogit.alpage.morphal.i18n.I18NPlug;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * 
 * Adds to each feature a class number computed from a numeric attribute
 * divided by a classification step
 *
 */
public class ClassificationIntegerDoublePlugin extends AbstractPlugIn implements
		ThreadedPlugIn {

	private static final String MENU = I18NPlug.getI18N("project");
	private static final String MENU_SUBTITLE = I18NPlug.getI18N("statistics");

	private static final String TITLE = I18NPlug.getI18N("statistics.ClassificationIntegerDoublePlugin.title");
	private static final String LAYER = I18NPlug.getI18N("statistics.ClassificationIntegerDoublePlugin.layer");
	
	private static final String DESCRIPTION = I18NPlug.getI18N("statistics.ClassificationIntegerDoublePlugin.description");
	private static final String ATTRIBUTE = I18NPlug.getI18N("statistics.ClassificationIntegerDoublePlugin.attribute");
	private static final String STEP = I18NPlug.getI18N("statistics.ClassificationIntegerDoublePlugin.classificationStep");

	// ERROR Message
	private static final String ERROR = I18NPlug.getI18N("error");
	private static final String EMPTY = I18NPlug.getI18N("error.emptyCollection");
	private static final String NO_NUMERIC_ATTRIBUTE = I18NPlug.getI18N("error.noNumericAttribute");
	
	/**
	 * Shared with run and with ItemsChange, which reads the selected layer through the class name.
	 */
	private static MultiInputDialog dialog;

	/**
	 * Kept as fields so the listener can refill the attribute list and the classification can read
	 * the chosen attribute after the dialog has closed.
	 */
	private JComboBox layerCombo = null;
	private JComboBox itemsCombo;
	private JTextField classificationStep;

	public void initialize(PlugInContext context) {
		FeatureInstaller featureInstaller = new FeatureInstaller(
				context.getWorkbenchContext());
		featureInstaller.addMainMenuItem(this, new String[] { MENU,
				MENU_SUBTITLE }, TITLE, false, null,
				new MultiEnableCheck()
						.add(context.getCheckFactory()
								.createTaskWindowMustBeActiveCheck())
						.add(context.getCheckFactory()
								.createAtLeastNLayersMustExistCheck(1)));
	}

	public boolean execute(PlugInContext context) {
		this.reportNothingToUndoYet(context);
		dialog = new MultiInputDialog(context.getWorkbenchFrame(), getName(),
				true);

		setDialogValues(dialog, context);

		GUIUtil.centreOnWindow(dialog);
		dialog.setVisible(true);
		if (!dialog.wasOKPressed()) {
			return false;
		}
		return true;

	}

	private void setDialogValues(MultiInputDialog dialog, PlugInContext context) {
		dialog.setSideBarDescription(DESCRIPTION);

		this.layerCombo = dialog.addLayerComboBox(LAYER,
				context.getLayerNamePanel().getLayerManager().getLayer(0),
				context.getLayerNamePanel().getLayerManager());
		// The listener keeps the attribute list matched to whichever layer is chosen after the
		// initial layer 0.
		layerCombo.addItemListener(new ItemsChange());		

		// get initial values
		Layer layer = context.getLayerNamePanel().getLayerManager().getLayer(0);
		// Only attributes whose type prints as INTEGER or DOUBLE are offered, which is what lets
		// the classification cast the value to Number.
		Collection<String> items =  new ArrayList<String>();

		FeatureSchema fs = layer.getFeatureCollectionWrapper().getFeatureSchema();
		for (int i = 0; i < fs.getAttributeCount(); i++) {
			if ((fs.getAttributeType(i).toString().equals("INTEGER")) ||
				(fs.getAttributeType(i).toString().equals("DOUBLE"))) {
				items.add(fs.getAttributeName(i));
			}
		}

		// Get combo box
		itemsCombo = dialog.addComboBox(ATTRIBUTE,
				"",
				items,
				"");
		// With no numeric attribute the combo stays empty and disabled and its selection is null,
		// so classification then stops with the no-numeric-attribute error.
		if (items.size() == 0) {
			itemsCombo.setEnabled(false);
		} else {
			itemsCombo.setSelectedIndex(0);
			itemsCombo.setEnabled(true);
		}

		// The step field starts at 10 and is 5 columns wide.
		classificationStep = dialog.addDoubleField(STEP,
				10, 5, STEP);
		classificationStep.setEnabled(true);
	}

	/**
	 * 
	 * Handle action on combo box to update attributes list 
	 */
	class ItemsChange implements ItemListener {

		@Override
		public void itemStateChanged(ItemEvent event) {
			// Emptied first so that attributes of the previously chosen layer never remain; each
			// call rebuilds the list from scratch, so the listener firing more than once per
			// change leaves the same list.
			itemsCombo.removeAllItems();
			int numAtt = 0;

			Layer layer = ClassificationIntegerDoublePlugin.dialog.getLayer(LAYER);
			FeatureSchema fs = layer.getFeatureCollectionWrapper()
					.getFeatureSchema();
			for (int i = 0; i < fs.getAttributeCount(); i++) {
				if ((fs.getAttributeType(i).toString().equals("INTEGER")) ||
						(fs.getAttributeType(i).toString().equals("DOUBLE"))) {
					itemsCombo.addItem(fs.getAttributeName(i));
					numAtt++;
				}
			}

			if (numAtt == 0) {
				itemsCombo.setEnabled(false);
			} else {
				itemsCombo.setSelectedIndex(0);
				itemsCombo.setEnabled(true);
			}
		}
	}

	public void run(TaskMonitor monitor, PlugInContext context) {
		classification(context);
		System.gc();
	}

	/**
	 * Stops with an error dialog on an empty layer or when no numeric attribute can be chosen.
	 * Otherwise it replaces the layer's features with classified copies.
	 */
	private boolean classification(PlugInContext context) {
		Layer myLayer = dialog.getLayer(LAYER);
		FeatureCollection collection = myLayer.getFeatureCollectionWrapper();

		// Test si la Collection est vide
		if (collection.isEmpty()) {
			ErrorDialog.show(context.getWorkbenchFrame(), ERROR, EMPTY, "");
			return false;
		}
		if (itemsCombo.getSelectedItem() == null) {
			ErrorDialog.show(context.getWorkbenchFrame(), ERROR, NO_NUMERIC_ATTRIBUTE, "");
			return false;
		}

		classification(myLayer, collection);

		return true;
	}

	private boolean classification(Layer myLayer, FeatureCollection collection) {
		// A zero or negative step is replaced by 1, which avoids dividing by zero and keeps
		// classes from changing sign: a step of -5 becomes 1, so a value of 25 gets class 25.
		double classificationStepValue = dialog.getDouble(STEP);
		if (classificationStepValue <=0 ) classificationStepValue = 1;
		String attributeName = itemsCombo.getSelectedItem().toString();
		
		int classeNumber;
		
		// The schema is cloned and extended rather than changed, so the source features are left
		// as they are and copies are built instead.
		FeatureSchema fsClone = (FeatureSchema) collection.getFeatureSchema().clone();
		fsClone.addAttribute("classe", AttributeType.INTEGER);
		FeatureDataset newCollection = new FeatureDataset(fsClone);

		for (Iterator<Feature> it = collection.iterator(); it.hasNext();) {
			Feature f = it.next();
			BasicFeature newF = new BasicFeature(fsClone);
			// Add attributes
			for (int i = 0; i < f.getAttributes().length; i++) {
				// Copying by index works because the clone keeps the source attribute order and
				// the new "classe" attribute is appended after them.
				newF.setAttribute(i, f.getAttribute(i));
			}
			// The int cast truncates toward zero: 25 with step 10 gives 2, and -5 gives 0. So values
			// strictly between -step and step all fall in class 0. NaN gives 0, and results beyond
			// the int range are clamped to Integer.MIN_VALUE or MAX_VALUE. An empty value leaves
			// "classe" empty.
			if (f.getAttribute(attributeName) != null) {
				// The cast relies on the attribute being one of the numeric types offered in the
				// combo.
				classeNumber = (int) (((Number)f.getAttribute(attributeName)).doubleValue()/classificationStepValue);
				newF.setAttribute("classe", classeNumber);
			}
			newCollection.add(newF);
		}

		// The layer itself is kept and only its collection is swapped, so the result shows up in
		// place rather than as a new layer; the event tells listeners on the layer that its
		// metadata changed.
		myLayer.setFeatureCollection(newCollection);
		myLayer.fireLayerChanged(LayerEventType.METADATA_CHANGED);
		return true;
	}

}
