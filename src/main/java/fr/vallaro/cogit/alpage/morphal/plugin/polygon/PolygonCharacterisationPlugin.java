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
 * Measures the shape of the polygons of an input layer (Miller index, elongation, orientation,
 * surface distances to the convex hull and to the MBR) and tells circles and rectangles, in a new
 * layer.
 */
public class PolygonCharacterisationPlugin extends AbstractPlugIn implements ThreadedPlugIn {

  private static Logger LOGGER = Logger.getLogger(PolygonCharacterisationPlugin.class);

  // Internationalisation
  private static final String MENU = I18NPlug.getI18N("project");
  private static final String MENU_SUBTITLE = I18NPlug.getI18N("polygon");
  private static final String TITLE = I18NPlug.getI18N("polygon.PolygonCharacterisationPlugin.title");
  private static final String DESCRIPTION = I18NPlug.getI18N("polygon.PolygonCharacterisationPlugin.description");
  private static final String LAYER = I18NPlug.getI18N("polygon.PolygonCharacterisationPlugin.layer");
  private static final String MILLER_THRESHOLD = I18NPlug.getI18N("polygon.PolygonCharacterisationPlugin.millerThreshold");
  private static final String HULL_THRESHOLD = I18NPlug.getI18N("polygon.PolygonCharacterisationPlugin.hullThreshold");
  private static final String MBR_THRESHOLD = I18NPlug.getI18N("polygon.PolygonCharacterisationPlugin.mbrThreshold");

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

  @Override
  public void initialize(PlugInContext context) {
    FeatureInstaller featureInstaller = new FeatureInstaller(context.getWorkbenchContext());
    featureInstaller.addMainMenuItem(this, new String[] { MENU, MENU_SUBTITLE }, TITLE, false, null,
        new MultiEnableCheck()
            .add(context.getCheckFactory().createTaskWindowMustBeActiveCheck())
            .add(context.getCheckFactory().createAtLeastNLayersMustExistCheck(1)));
  }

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
   * Format dialog information: name, layer, circle and rectangle thresholds.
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
    dialog.addDoubleField(MILLER_THRESHOLD, 0.95, 4, MILLER_THRESHOLD);
    dialog.addDoubleField(HULL_THRESHOLD, 0.1, 4, HULL_THRESHOLD);
    dialog.addDoubleField(MBR_THRESHOLD, 0.1, 4, MBR_THRESHOLD);
  }

  @Override
  public void run(TaskMonitor monitor, PlugInContext context) {
    this.characterisePolygon(context);
    System.gc();
  }

  /**
   * Checks the input layer, then characterises its polygons. Features with another geometric type
   * are counted, and the user confirms before they are left out.
   * 
   * @param context
   *          Plug-in context
   * @return true if the process finishes correctly, false if the layer is empty, holds no polygon
   *         or the user has canceled the process
   */
  private boolean characterisePolygon(PlugInContext context) {

    // Input layer
    Layer layer = dialog.getLayer(LAYER);
    FeatureCollection collection = layer.getFeatureCollectionWrapper();

    if (collection.isEmpty()) {
      ErrorDialog.show(context.getWorkbenchFrame(), ERROR, EMPTY, "");
      return false;
    }

    // Test and count geometry compatibility
    int nP = 0;
    Iterator<Feature> it = collection.iterator();
    while (it.hasNext()) {
      if (polygonOf(it.next().getGeometry()) != null) {
        nP++;
      }
    }
    int size = collection.size();

    if (nP == 0) {
      ErrorDialog.show(context.getWorkbenchFrame(), ERROR_INCORRECT_TYPE_TITLE, ERROR_INCORRECT_TYPE_ALL, "");
      return false;
    }
    if (nP < size) {
      // Hybrid collection: only OK continues, with the number of skipped features in the message.
      int result = JOptionPane.showConfirmDialog(context.getWorkbenchFrame(),
          (size - nP) + " " + ERROR_INCORRECT_TYPE, ERROR_INCORRECT_TYPE_TITLE,
          JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
      if (result != JOptionPane.OK_OPTION) {
        return false;
      }
    }
    this.characterisePolygonCollection(context, layer, collection);
    return true;
  }

  /**
   * @return the polygon to measure: the geometry itself, or the single part of a one-part
   *         MultiPolygon; null for any other geometry
   */
  private static Polygon polygonOf(Geometry geometry) {
    if (geometry instanceof Polygon) {
      return (Polygon) geometry;
    }
    if (geometry instanceof MultiPolygon && geometry.getNumGeometries() == 1) {
      return (Polygon) geometry.getGeometryN(0);
    }
    return null;
  }

  /**
   * Measures each polygon of the input {@link FeatureCollection} into a new layer.
   * 
   * @param context
   *          Plug-in context
   * @param layer
   *          Input layer, left unchanged
   * @param collection
   *          Input feature collection
   * @return true if the process ended correctly
   */
  private boolean characterisePolygonCollection(PlugInContext context, Layer layer, FeatureCollection collection) {

    // Inputs parameters
    double millerThreshold = dialog.getDouble(MILLER_THRESHOLD);
    double hullThreshold = dialog.getDouble(HULL_THRESHOLD);
    double mbrThreshold = dialog.getDouble(MBR_THRESHOLD);

    // The new attributes are appended after the existing ones, so the attributes are copied by index.
    FeatureSchema fsNew = (FeatureSchema) collection.getFeatureSchema().clone();
    fsNew.addAttribute("miller", AttributeType.DOUBLE);
    fsNew.addAttribute("elongation", AttributeType.DOUBLE);
    fsNew.addAttribute("orientatio", AttributeType.DOUBLE);
    fsNew.addAttribute("sd_hull", AttributeType.DOUBLE);
    fsNew.addAttribute("sd_mbr", AttributeType.DOUBLE);
    fsNew.addAttribute("circle", AttributeType.INTEGER);
    fsNew.addAttribute("rectangle", AttributeType.DOUBLE);
    FeatureCollection newCollection = new FeatureDataset(fsNew);

    Iterator<Feature> it = collection.iterator();
    while (it.hasNext()) {
      Feature feature = it.next();
      Polygon polygon = polygonOf(feature.getGeometry());
      Polygon mbr = polygon == null ? null : PolygonUtil.MBR(polygon);
      if (mbr == null) {
        LOGGER.warn("Feature ID = " + feature.getID() + " is not process: not a Polygon or its MBR cannot be computed.");
        continue;
      }

      BasicFeature newFeature = new BasicFeature(fsNew);
      for (int i = 0; i < feature.getAttributes().length; i++) {
        newFeature.setAttribute(i, feature.getAttribute(i));
      }

      // Convex hull and MBR are computed once, then handed to the rectangle test.
      double sdHull = PolygonUtil.surfaceDistance(polygon, polygon.convexHull());
      double sdMbr = PolygonUtil.surfaceDistance(polygon, mbr);
      newFeature.setAttribute("miller", PolygonUtil.compactednessIndex(polygon));
      newFeature.setAttribute("elongation", PolygonUtil.elongation(mbr));
      newFeature.setAttribute("orientatio", PolygonUtil.orientation(polygon));
      newFeature.setAttribute("sd_hull", sdHull);
      newFeature.setAttribute("sd_mbr", sdMbr);
      newFeature.setAttribute("circle", PolygonUtil.isCircle(polygon, millerThreshold) ? 1 : 0);
      newFeature.setAttribute("rectangle", PolygonUtil.isRectangle(sdHull, hullThreshold, sdMbr, mbrThreshold, mbr));
      newCollection.add(newFeature);
    }

    // The result is a new layer named after the input plus "_characterised".
    if (!newCollection.isEmpty()) {
      context.addLayer(StandardCategoryNames.RESULT, layer.getName() + "_characterised", newCollection);
    }
    return true;
  }
}
