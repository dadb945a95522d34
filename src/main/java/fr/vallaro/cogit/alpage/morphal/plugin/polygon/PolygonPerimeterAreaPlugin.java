package fr.vallaro.cogit.alpage.morphal.plugin.polygon;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;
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

import java.util.Iterator;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Compute the surface area and the perimeter of the polygons of an input layer 
 * 
 */
public class PolygonPerimeterAreaPlugin extends AbstractPlugIn implements ThreadedPlugIn {

  private static Logger LOGGER = Logger.getLogger(PolygonPerimeterAreaPlugin.class);

  // Internationalisation
  private static final String MENU = I18NPlug.getI18N("project");
  private static final String MENU_SUBTITLE = I18NPlug.getI18N("polygon");
  private static final String TITLE = I18NPlug.getI18N("polygon.PolygonPerimeterAreaPlugin.title");
  private static final String DESCRIPTION = I18NPlug.getI18N("polygon.PolygonPerimeterAreaPlugin.description");
  private static final String LAYER = I18NPlug.getI18N("polygon.PolygonPerimeterAreaPlugin.layer");
  private static final String ACCURACY = I18NPlug.getI18N("polygon.PolygonPerimeterAreaPlugin.accuracy");

  private static final String ERROR = I18NPlug.getI18N("error");
  private static final String EMPTY = I18NPlug.getI18N("error.emptyCollection");
  private static final String ERROR_INCORRECT_TYPE_TITLE = I18NPlug.getI18N("error.polygon.incorrectGeometricTypeTitle");
  private static final String ERROR_INCORRECT_TYPE = I18NPlug.getI18N("error.polygon.incorrectGeometricType");
  private static final String ERROR_INCORRECT_TYPE_ALL = I18NPlug.getI18N("error.polygon.incorrectGeometricTypeAll");

  /**
   * Set by execute on the GUI thread and read later by run on a worker thread. It holds the
   * choices confirmed with OK.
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
   * Format dialog information: name, layer, accuracy option.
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
    // Unchecked by default, so perimeter and area are stored unrounded unless the user asks for
    // rounding.
    dialog.addCheckBox(ACCURACY, false);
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
    this.computePerimeterArea(context);
    System.gc();
  }

  /**
   * Process the computation of perimeter/area {@link Polygon}/{@link MultiPolygon} geometries.
   * The features with inappropriate geometric type are identified (not a polygon or a multipolygon). A confirm option can be made to continue the process.
   * 
   * @param context
   *          Plug-in context
   * @return  
   *  true if the process finishes correctly
   *  false if the computation cannot be processed (layer in the DataStore is empty, the geometric type is not appropriate and the user has canceled the process)
   */
  private boolean computePerimeterArea(PlugInContext context) {

    // Input layer
    Layer layer = dialog.getLayer(LAYER);
    FeatureCollection collection = layer.getFeatureCollectionWrapper();

    // Test is dataset is empty
    if (collection.isEmpty()) {
      // An empty layer is reported and the process stops before any counting.
      ErrorDialog.show(context.getWorkbenchFrame(), ERROR, EMPTY, "");
      return false;
    }

    // Test and count geometry compatibility
    int nPMP = 0;
    // Counts polygon and multipolygon features so the layer can be classed as all, none or only
    // some of them.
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
      this.computePerimeterArea(collection);

    } else {
      // Only NPE geometries - Exception message and end of process
      if (nPMP == 0) {
        // With no polygon at all there is nothing to measure, so the process stops and the layer
        // is not touched.
        ErrorDialog.show(context.getWorkbenchFrame(), ERROR_INCORRECT_TYPE_TITLE, ERROR_INCORRECT_TYPE_ALL, "");
        return false;
      }

      // Multiple geometries - Hybrid collection
      int result = JOptionPane.showConfirmDialog(context.getWorkbenchFrame(),
          (size - nPMP) + " " + ERROR_INCORRECT_TYPE, ERROR_INCORRECT_TYPE_TITLE,
          JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
      // Only OK continues, and Cancel or closing the dialog leaves the layer as it was. The
      // message starts with the number of features that will be skipped.
      if (result != JOptionPane.OK_OPTION) {
        return false;
      }

      // Compute perimeter/area of polygon geometries
      this.computePerimeterArea(collection);
    }
    return true;
  }

  /**
   * Process the compute of perimeter/area of the features contains in the input {@link FeatureCollection}.   
   * @param collection
   *          Input feature collection
   * @return true if the process ended correctly
   */
  private boolean computePerimeterArea(FeatureCollection collection) {

    // Inputs parameters
    Layer layer = dialog.getLayer(LAYER);
    boolean accuracy = dialog.getCheckBox(ACCURACY).isSelected();

    // Create the new feature Schema
    FeatureSchema fsNew = (FeatureSchema) collection.getFeatureSchema().clone();
    // The new attributes are appended after the existing ones, so the original attribute indexes
    // are the same in fsNew.
    fsNew.addAttribute("perimeter", AttributeType.DOUBLE);
    fsNew.addAttribute("area", AttributeType.DOUBLE);

    // Create the new result collection
    FeatureCollection newCollection = new FeatureDataset(fsNew);

    // Loop on input features
    Iterator<Feature> it = collection.iterator();
    while (it.hasNext()) {
      Feature feature = it.next();
      BasicFeature newFeature = new BasicFeature(fsNew);

      // Add the previous feature attribute
      for (int i = 0; i < feature.getAttributes().length; i++) {
        // The copy by index fills only the original attributes, including the geometry. Perimeter
        // and area are set by name below.
        newFeature.setAttribute(i, feature.getAttribute(i));
      }

      // Compute perimeter and area - two calculation modes are possible
      Geometry geometry = feature.getGeometry();
      if (geometry instanceof Polygon || geometry instanceof MultiPolygon) {
        // Round at 2 digit after comma
        if (accuracy) {
          // Rounds to two decimals, e.g. a length of 12.3456 gives round(1234.56) = 1235, stored
          // as 12.35. The length of a polygon covers all its rings, holes included, while the area
          // excludes holes. Both are in the layer's coordinate units.
          newFeature.setAttribute("perimeter", Math.round(geometry.getLength() * 100) / 100.0);
          newFeature.setAttribute("area", Math.round(geometry.getArea() * 100) / 100.0);
        }
        // No rounding
        else {
          newFeature.setAttribute("perimeter", geometry.getLength());
          newFeature.setAttribute("area", geometry.getArea());
        }

        // Only polygon and multipolygon features reach the new collection.
        newCollection.add(newFeature);

      } else {// Warn about not process geometries
        // Other geometries are only logged and are not added to the new collection.
        LOGGER.warn("Feature ID = " + feature.getID() + " is not process: not a Polygon or a MultiPolygon.");
      }
    }

    // Update input result
    layer.setFeatureCollection(newCollection);
    // Fires a metadata change event to the layer's listeners, because the schema now has two more
    // attributes.
    layer.fireLayerChanged(LayerEventType.METADATA_CHANGED);
    return true;
  }
}
