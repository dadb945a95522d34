package fr.vallaro.cogit.alpage.morphal.plugin.polygon;

import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;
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

import fr.vallaro.cogit.alpage.morphal.geometry.PolygonUtil;
import fr.vallaro.cogit.alpage.morphal.i18n.I18NPlug;

import java.util.Iterator;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Cleans the shape of polygon/multipolygons.
 * Inappropriate description definitions in the surface are identified and cleaned. 
 * 
 */
public class PolygonCleaningPlugin extends AbstractPlugIn implements ThreadedPlugIn {

  private static Logger LOGGER = Logger.getLogger(PolygonCleaningPlugin.class);

  // Internationalisation
  private static final String MENU = I18NPlug.getI18N("project");
  private static final String MENU_SUBTITLE = I18NPlug.getI18N("polygon");
  private static final String TITLE = I18NPlug.getI18N("polygon.PolygonCleaningPlugin.title");
  private static final String DESCRIPTION = I18NPlug.getI18N("polygon.PolygonCleaningPlugin.description");
  private static final String LAYER = I18NPlug.getI18N("polygon.PolygonCleaningPlugin.layer");
  private static final String THRESHOLD_ANGLE = I18NPlug.getI18N("polygon.PolygonCleaningPlugin.thresholdAngle");

  private static final String ERROR = I18NPlug.getI18N("error");
  private static final String EMPTY = I18NPlug.getI18N("error.emptyCollection");
  private static final String ERROR_INCORRECT_TYPE_TITLE = I18NPlug.getI18N("error.polygon.incorrectGeometricTypeTitle");
  private static final String ERROR_INCORRECT_TYPE = I18NPlug.getI18N("error.polygon.incorrectGeometricType");
  private static final String ERROR_INCORRECT_TYPE_ALL = I18NPlug.getI18N("error.polygon.incorrectGeometricTypeAll");

  /**
   * Set by execute on the GUI thread and read later by run on a worker thread. run only goes ahead
   * after execute returned true, so the dialog then holds the choices the user confirmed with OK.
   */
  private static MultiInputDialog dialog;

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.vividsolutions.jump.workbench.plugin.PlugIn#initialize(com.vividsolutions
   * .jump.workbench.plugin.PlugInContext)
   */
  @Override
  public void initialize(PlugInContext context) {
    FeatureInstaller featureInstaller = new FeatureInstaller(context.getWorkbenchContext());
    // The enable check guarantees at least one layer, which setDialogValues relies on when it
    // preselects layer 0.
    featureInstaller.addMainMenuItem(this, new String[] { MENU, MENU_SUBTITLE }, TITLE, false, null,
        new MultiEnableCheck()
            .add(context.getCheckFactory().createTaskWindowMustBeActiveCheck())
            .add(context.getCheckFactory().createAtLeastNLayersMustExistCheck(1)));
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.vividsolutions.jump.workbench.plugin.AbstractPlugIn#execute(com.vividsolutions
   * .jump.workbench.plugin.PlugInContext)
   */
  @Override
  public boolean execute(PlugInContext context) {
    this.reportNothingToUndoYet(context);

    dialog = new MultiInputDialog(context.getWorkbenchFrame(), getName(), true);
    this.setDialogValues(dialog, context);
    GUIUtil.centreOnWindow(dialog);
    dialog.setVisible(true);
    if (!dialog.wasOKPressed()) {
      return false;
    }
    return true;
  }

  /**
   * Format dialog information: name, layer, threshold angle.
   * 
   * @param dialog
   *          Dialog box to customize
   * @param context
   *          Dialog box context
   */
  private void setDialogValues(MultiInputDialog dialog, PlugInContext context) {
    dialog.setSideBarDescription(DESCRIPTION);
    dialog.addLayerComboBox(LAYER, context.getLayerNamePanel().getLayerManager().getLayer(0),
        context.getLayerNamePanel().getLayerManager());
    // The default threshold angle is 1.0, and 4 is the width of the text field.
    dialog.addDoubleField(THRESHOLD_ANGLE, 1.0, 4, THRESHOLD_ANGLE);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.vividsolutions.jump.workbench.plugin.ThreadedPlugIn#run(com.vividsolutions
   * .jump.task.TaskMonitor, com.vividsolutions.jump.workbench.plugin.PlugInContext)
   */
  @Override
  public void run(TaskMonitor monitor, PlugInContext context) {
    this.cleanPolygon(context);
    System.gc();
  }

  /**
   * Process the cleaning of {@link Polygon}/{@link MultiPolygon} geometries.
   * The features with inappropriate geometric type are identified (not a polygon or a multipolygon). A confirm option can be made to continue the process.
   * 
   * @param context
   *          Plug-in context
   * @return  
   *  true if the process finishes correctly
   *  false if the cleaning cannot be processed (layer in the DataStore is empty, the geometric type is not appropriate and the user has canceled the process)
   */
  private boolean cleanPolygon(PlugInContext context) {

    // Input layer
    Layer layer = dialog.getLayer(LAYER);
    FeatureCollection collection = layer.getFeatureCollectionWrapper();

    // Test is dataset is empty
    if (collection.isEmpty()) {
      ErrorDialog.show(context.getWorkbenchFrame(), ERROR, EMPTY, "");
      return false;
    }

    // Test and count geometry compatibility
    int nPMP = 0;
    // Counts polygon and multipolygon features so the collection can be classed as all, none or
    // only some of them.
    Iterator<Feature> it = collection.iterator();
    while (it.hasNext()) {
      Feature f = it.next();
      if (f.getGeometry() instanceof Polygon || f.getGeometry() instanceof MultiPolygon) {
        nPMP++;
      }
    }
    int size = collection.size();

    // Geometric type testing
    if (nPMP == size) {
      // Only polygon/mutipolygon geometries
      this.cleanPolygonCollection(context, collection);
    } else {
      // Only NPE geometries - Exception message and end of process
      if (nPMP == 0) {
        // With no polygon at all there is nothing to clean, so the process stops without asking
        // anything.
        ErrorDialog.show(context.getWorkbenchFrame(), ERROR_INCORRECT_TYPE_TITLE, ERROR_INCORRECT_TYPE_ALL, "");
        return false;
      }

      // Multiple geometries - Hybrid collection
      int result = JOptionPane.showConfirmDialog(context.getWorkbenchFrame(),
          (size - nPMP) + " " + ERROR_INCORRECT_TYPE, ERROR_INCORRECT_TYPE_TITLE,
          JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
      // Only OK continues, and Cancel or closing the dialog stops with no result layer. The
      // message starts with the count of skipped features, e.g. 3 non-polygons out of 10 gives "3
      // " followed by the warning text.
      if (result != JOptionPane.OK_OPTION) {
        return false;
      }

      // Clean polygon geometries
      this.cleanPolygonCollection(context, collection);
    }

    return true;
  }

  /**
   * Process cleaning of the features contains in the input {@link FeatureCollection}.   
   * @param context
   *          Plug-in context
   * @param collection
   *          Input feature collection
   * @return true if the process ended correctly
   */
  private boolean cleanPolygonCollection(PlugInContext context, FeatureCollection collection) {

    // Inputs parameters
    Layer layer = dialog.getLayer(LAYER);
    double threshold = dialog.getDouble(THRESHOLD_ANGLE);
    // A negative angle is taken as its absolute value, e.g. -5 becomes 5.
    if (threshold < 0) {
      threshold = -threshold;
    }

    // Create the cleaned collection
    FeatureSchema fsClone = (FeatureSchema) collection.getFeatureSchema().clone();
    // Results go into a new dataset with a cloned schema, so the input layer itself is left
    // unchanged.
    FeatureCollection collectionNew = new FeatureDataset(fsClone);

    Iterator<Feature> it = collection.iterator();
    while (it.hasNext()) {
      Feature feature = it.next();
      BasicFeature newFeature = new BasicFeature(fsClone);

      // Add features attributes
      for (int i = 0; i < feature.getAttributes().length; i++) {
        // Copying by index works because the cloned schema keeps the same attribute order. This
        // also copies the source geometry, which the type tests below read.
        newFeature.setAttribute(i, feature.getAttribute(i));
      }

      // Simple polygon cleaning
      if (newFeature.getGeometry() instanceof Polygon) {

        // Cleaning reads the source feature's geometry, and newFeature then receives the returned
        // geometry in its place.
        Polygon polygon = PolygonUtil.cleaningPolygonShape((Polygon) feature.getGeometry(), threshold);
        newFeature.setGeometry(polygon);
        collectionNew.add(newFeature);
      }

      // MultiPolygon cleaning
      else if (newFeature.getGeometry() instanceof MultiPolygon) {
        MultiPolygon multiPolygon = PolygonUtil.cleaningMultiPolygonShape((MultiPolygon) feature.getGeometry(), threshold);
        newFeature.setGeometry(multiPolygon);
        collectionNew.add(newFeature);
      }

      // Other geometric type warning
      else {
        // Other geometries are only logged and left out of the result, which is why the user was
        // warned about them first.
        LOGGER.warn("Feature ID = " + feature.getID() + " is not process: not a Polygon or a MultiPolygon.");
      }
    }

    // Create the new results layer
    if (!collectionNew.isEmpty()) {
      // If no polygon was kept, no layer is added. Otherwise the result is a new layer named after
      // the input plus "_simplified", e.g. "roads_simplified".
      context.addLayer(StandardCategoryNames.RESULT, layer.getName() + "_simplified",
          collectionNew);
    }

    return true;
  }
}
