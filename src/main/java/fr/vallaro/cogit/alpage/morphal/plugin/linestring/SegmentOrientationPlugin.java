/*
 * Adds a menu command that replaces the features of a chosen layer made of two-point lines with
 * copies carrying the segment length, its orientation and, optionally, an orientation class, then
 * can show a histogram of the orientations. execute builds a modal dialog kept in a static field,
 * and run later reads the layer, unit, interval and options back from that same dialog, so run
 * relies on execute having built it. orientation counts the features that are segments, asks
 * before going on when only some are, and hands the per-feature work to orientationSegments.
 * orientationSegments fills the shared orientations array, which the histogram then reads.
 */
package fr.vallaro.cogit.alpage.morphal.plugin.linestring;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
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

import fr.vallaro.cogit.alpage.morphal.geometry.AngleUtil;
import fr.vallaro.cogit.alpage.morphal.geometry.GeometryUtil;
import fr.vallaro.cogit.alpage.morphal.i18n.I18NPlug;
import fr.vallaro.cogit.alpage.morphal.ui.statistics.Histogram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.jfree.ui.RefineryUtilities;

/**
 * Mesure l'orientation d'un segment
 */
public class SegmentOrientationPlugin extends AbstractPlugIn implements ThreadedPlugIn {
	private static Logger LOGGER = Logger.getLogger(SegmentOrientationPlugin.class);

	// I18N
	private static final String MENU = I18NPlug.getI18N("project");
	private static final String MENU_SUBTITLE = I18NPlug.getI18N("linestring");
	private static final String TITLE = I18NPlug.getI18N("linestring.SegmentOrientationPlugin.title");
	private static final String DESCRIPTION = I18NPlug.getI18N("linestring.SegmentOrientationPlugin.description");
	private static final String LAYER = I18NPlug.getI18N("linestring.SegmentOrientationPlugin.layer");
	private static final String ACCURACY = I18NPlug.getI18N("linestring.SegmentOrientationPlugin.accuracy");
	private static final String UNIT = I18NPlug.getI18N("linestring.SegmentOrientationPlugin.unit");
	private static final String U_DEGREE = I18NPlug.getI18N("linestring.SegmentOrientationPlugin.degree");
	private static final String U_RADIAN = I18NPlug.getI18N("linestring.SegmentOrientationPlugin.radian");
	private static final String U_GRADE = I18NPlug.getI18N("linestring.SegmentOrientationPlugin.grade");
	private static final String INTERVAL = I18NPlug.getI18N("linestring.SegmentOrientationPlugin.interval");
	private static final String HISTOGRAM = I18NPlug.getI18N("linestring.SegmentOrientationPlugin.histogram");
	private static final String HISTOGRAM_STEP = I18NPlug.getI18N("linestring.SegmentOrientationPlugin.histogramStep");
	private static final String TITLE_HISTOGRAM = I18NPlug.getI18N("linestring.SegmentOrientationPlugin.histogramTitle");
	private static final String CLASSIFICATION = I18NPlug.getI18N("linestring.SegmentOrientationPlugin.classification");
	private static final String CLASSIFICATION_STEP = I18NPlug.getI18N("linestring.SegmentOrientationPlugin.classificationStep");

	private static final String ERROR = I18NPlug.getI18N("error");
	private static final String EMPTY = I18NPlug.getI18N("error.emptyCollection");
	private static final String ERROR_INCORRECT_TYPE_TITLE = I18NPlug.getI18N("error.segment.incorrectGeometricTypeTitle");
	private static final String ERROR_INCORRECT_TYPE = I18NPlug.getI18N("error.segment.incorrectGeometricType");
	private static final String ERROR_INCORRECT_TYPE_ALL = I18NPlug.getI18N("error.segment.incorrectGeometricTypeAll");

	/**
	 * Built by execute and read afterwards by run, the change listeners and the computing methods,
	 * which look controls up by their labels; none of these can work before execute has run.
	 */
	private static MultiInputDialog dialog;
	/** jComboBox */
	private JComboBox jComboInterval;
	/**
	 * Both combo boxes are read by selected index, not by text, so the order in which
	 * setDialogValues adds their items fixes the codes passed to AngleUtil.angle.
	 */
	private JComboBox jComboUnits;
	/** jCheckBox */
	private JCheckBox jcbHistogram;
	private JCheckBox jcbClassification;
	/** jTextField */
	private JTextField histogramStep;
	private JTextField classificationStep;

	/** orientation */
	private double[] orientations;

	public SegmentOrientationPlugin() {
	}

	/**
	 * The entry is enabled only while a task window is active and at least one layer exists, which
	 * lets setDialogValues preselect layer 0 without checking.
	 */
	public void initialize(PlugInContext context) {
		FeatureInstaller featureInstaller = new FeatureInstaller(context
				.getWorkbenchContext());
		featureInstaller.addMainMenuItem(this, new String[] { MENU,
				MENU_SUBTITLE }, TITLE, false, null,
				new MultiEnableCheck().add(
						context.getCheckFactory()
								.createTaskWindowMustBeActiveCheck())
						.add(context
								.getCheckFactory()
								.createAtLeastNLayersMustExistCheck(1)));

	}

	/**
	 * Only collects parameters: returning true on OK lets the workbench go on to run this
	 * ThreadedPlugIn, while Cancel stops here with the layer untouched.
	 */
	public boolean execute(PlugInContext context) {
		reportNothingToUndoYet(context);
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

	@SuppressWarnings("unchecked")
	private void setDialogValues(MultiInputDialog dialog, PlugInContext context) {
		dialog.setSideBarDescription(DESCRIPTION);

		dialog.addLayerComboBox(LAYER, context.getLayerNamePanel()
				.getLayerManager().getLayer(0), context.getLayerNamePanel()
				.getLayerManager());

		Collection<String> items = new ArrayList<String>();
		items.add(U_DEGREE);
		items.add(U_RADIAN);
		items.add(U_GRADE);
		// Unit index: degree 0, radian 1, grade 2.
		jComboUnits = dialog.addComboBox(UNIT, U_DEGREE, items, "");

		Collection<String> itemsPi = new ArrayList<String>();
		itemsPi.add("[0 ; Pi[");
		itemsPi.add("[0 ; Pi/2[");
		// Interval index: 0 for [0 ; Pi[, 1 for [0 ; Pi/2[.
		jComboInterval = dialog.addComboBox(INTERVAL, "[0 ; Pi[", itemsPi, "");

		dialog.addCheckBox(ACCURACY, false);
		jcbHistogram = dialog.addCheckBox(HISTOGRAM, false);
		jcbHistogram.addChangeListener(new HistogramChange());
		// Integer field defaulting to 5, disabled until HistogramChange sees the histogram box
		// ticked.
		histogramStep = dialog.addIntegerField(HISTOGRAM_STEP, 5, 4,
				HISTOGRAM_STEP);
		histogramStep.setEnabled(false);

		jcbClassification = dialog.addCheckBox(CLASSIFICATION, false);
		jcbClassification.addChangeListener(new ClassificationChange());
		// Decimal field defaulting to 10, disabled until ClassificationChange sees the
		// classification box ticked.
		classificationStep = dialog.addDoubleField(CLASSIFICATION_STEP, 10, 5,
				CLASSIFICATION_STEP);
		classificationStep.setEnabled(false);
	}

	/**
	 * Finds the box through the static dialog by its label, so the label must match the one given
	 * to addCheckBox.
	 */
	class HistogramChange implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			boolean flag = dialog.getCheckBox(HISTOGRAM).isSelected();
			histogramStep.setEnabled(flag);
		}
	}

	class ClassificationChange implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			boolean flag = dialog.getCheckBox(CLASSIFICATION).isSelected();
			classificationStep.setEnabled(flag);
		}
	}

	/**
	 * The result of orientation is ignored, since every failing path has already shown the user a
	 * dialog.
	 */
	public void run(TaskMonitor monitor, PlugInContext context) {
		orientation(context);
		System.gc();
	}

	/**
	 * computing
	 * 
	 * @param context
	 * @return false if the layer is empty, has no segment or the user cancelled
	 */
	private boolean orientation(PlugInContext context) {
		// Layer and FeatureCollection
		Layer layer = dialog.getLayer(LAYER);
		FeatureCollection collection = layer.getFeatureCollectionWrapper();
		if (collection.isEmpty()) {
			ErrorDialog.show(context.getWorkbenchFrame(), ERROR, EMPTY, "");
			return false;
		}
		// nS counts LineStrings, and MultiLineStrings with exactly one part, that hold exactly two
		// coordinates; && binds before ||, so the one-part test applies to MultiLineString only.
		// Segments whose two ends coincide are counted here but dropped later.
		int nS = 0;
		Iterator<Feature> it = collection.iterator();
		while (it.hasNext()) {
			Feature f = it.next();
			Geometry geom = f.getGeometry();
			if ((geom instanceof LineString)
					|| (geom instanceof MultiLineString)
					&& (geom.getNumGeometries() == 1)) {
				if (geom.getCoordinates().length == 2) {
					nS++;
				}
			}
		}
		int size = collection.size();
		// Example: with 3 segments among 5 features the confirmation below reports 2 features that
		// will be left out.
		if (nS == size) {
			orientations = new double[collection.size()];
			orientationSegments(layer, collection);
		} else {
			if (nS == 0) {
				ErrorDialog.show(context.getWorkbenchFrame(),
						ERROR_INCORRECT_TYPE_TITLE, ERROR_INCORRECT_TYPE_ALL,
						"");
				return false;
			} else {
				// OK goes on; any other answer, including closing the window, returns with the
				// layer unchanged.
				int result = JOptionPane.showConfirmDialog(
						context.getWorkbenchFrame(), (size - nS) + " "
								+ ERROR_INCORRECT_TYPE,
						ERROR_INCORRECT_TYPE_TITLE, JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				if (result != JOptionPane.OK_OPTION) {
					return false;
				}
				// The array has one slot per feature. Only kept segments are written, packed from
				// index 0, and orientationSegments trims the slots left over.
				orientations = new double[collection.size()];
				orientationSegments(layer, collection);
			}
		}
		// The histogram receives the orientations of the kept segments; none kept, no histogram.
		if (dialog.getCheckBox(HISTOGRAM).isSelected() && orientations.length > 0) {
			Histogram h = new Histogram(TITLE_HISTOGRAM, orientations,
					dialog.getInteger(HISTOGRAM_STEP), "orientations");
			h.pack();
			RefineryUtilities.centerFrameOnScreen(h);
			h.setVisible(true);
		}
		return true;
	}

	private boolean orientationSegments(Layer layer,
			FeatureCollection collection) {
		// Choices are read from the dialog rather than passed in, so this must follow execute.
		int unit = jComboUnits.getSelectedIndex();
		int interval = jComboInterval.getSelectedIndex();
		boolean accuracy = dialog.getCheckBox(ACCURACY).isSelected();
		boolean histogram = dialog.getCheckBox(HISTOGRAM).isSelected();
		boolean classification = dialog.getCheckBox(CLASSIFICATION).isSelected();
		double classifStep = dialog.getDouble(CLASSIFICATION_STEP);
		// Guards the division below: a step of 0 would give an infinite quotient, so any step not
		// above zero becomes 1.
		if (classifStep <= 0) {
			classifStep = 1;
		}

		// FeatureSchema
		FeatureSchema fsNew = (FeatureSchema) collection.getFeatureSchema()
				.clone();
		fsNew.addAttribute("length", AttributeType.DOUBLE);
		fsNew.addAttribute("orientatio", AttributeType.DOUBLE);
		if (classification) {
			fsNew.addAttribute("classe", AttributeType.INTEGER);
		}
		// Only features that receive an orientation are added here, so non-segments and
		// zero-length segments vanish from the layer once this dataset replaces the old one.
		FeatureDataset newCollection = new FeatureDataset(fsNew);

		// Feature
		int k = 0;
		Iterator<Feature> it = collection.iterator();
		while (it.hasNext()) {
			Feature feature = it.next();
			Feature newFeature = new BasicFeature(fsNew);
			for (int i = 0; i < feature.getAttributes().length; i++) {
				newFeature.setAttribute(i, feature.getAttribute(i));
			}

			Geometry geom = feature.getGeometry();
			Coordinate[] coord = geom.getCoordinates();
			if ((geom instanceof LineString)
					|| (geom instanceof MultiLineString)
					&& (geom.getNumGeometries() == 1)) {
				if (coord.length == 2) {
					// A segment whose two ends coincide has no direction, so it is logged and
					// skipped.
					if (!GeometryUtil.compareCoordinate(coord[0], coord[1])) {
						// a single-part MultiLineString holds its segment as first geometry
						LineString line = (LineString) geom.getGeometryN(0);
						newFeature.setAttribute("length", line.getLength());
						double orientation = AngleUtil.angle(
								line.getStartPoint(), line.getEndPoint(), unit,
								interval, accuracy);
						newFeature.setAttribute("orientatio", orientation);
						if (classification) {
							// The cast truncates toward zero: with a step of 10, an orientation of
							// 47.3 gives class 4 and 9.9 gives class 0.
							int classe = (int) (orientation / classifStep);
							newFeature.setAttribute("classe", classe);
						}
						newCollection.add(newFeature);
						if (histogram) {
							orientations[k] = orientation;
							k++;
						}
					} else {
						LOGGER.warn("Feature ID = " + feature.getID()
								+ " is not process: not a segment.");
					}
				} else {
					LOGGER.warn("Feature ID = " + feature.getID()
							+ " is not process: not a segment.");
				}
			} else {
				LOGGER.warn("Feature ID = " + feature.getID()
						+ " is not process: not a segment.");
			}
		}
		// Drops unused slots: 10 features with 7 kept segments and the histogram on leave 7
		// orientations.
		orientations = Arrays.copyOf(orientations, k);
		// Swaps the whole collection at once, then fires a metadata change so listeners pick up
		// the layer's new attributes.
		layer.setFeatureCollection(newCollection);
		layer.fireLayerChanged(LayerEventType.METADATA_CHANGED);
		return true;
	}
}
