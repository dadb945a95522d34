/*
 * Turns the polygon features of a chosen layer into two-point line features, one per ring edge,
 * and adds them as a new "_segments" result layer. execute shows a modal dialog and only records
 * the choices; the workbench then calls run, which reads the layer and the unicity flag back from
 * the static dialog, so run depends on execute having built that dialog first.
 * polygonToSegmentsGlobal checks the layer's contents and asks before processing a mixed layer,
 * polygonToSegments walks the features and their parts, polygonToCollection walks each ring, and
 * addFeature builds each segment feature. With unicity on, the segmentMap field, emptied at the
 * start of each run, drops an edge already emitted in that run, so an edge shared by two polygons
 * appears once.
 */
package fr.vallaro.cogit.alpage.morphal.plugin.polygon;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineSegment;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;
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

public class PolygonToSegmentsPlugin extends AbstractPlugIn implements
		ThreadedPlugIn {

	private static Logger LOGGER = Logger
			.getLogger(PolygonToSegmentsPlugin.class);

	private static final String MENU = I18NPlug.getI18N("project");
	private static final String MENU_SUBTITLE = I18NPlug.getI18N("polygon");

	private static final String TITLE = I18NPlug
			.getI18N("polygon.PolygonToSegmentsPlugin.title");
	private static final String DESCRIPTION = I18NPlug
			.getI18N("polygon.PolygonToSegmentsPlugin.description");

	private static final String LAYER = I18NPlug
			.getI18N("polygon.PolygonToSegmentsPlugin.layer");

	private static final String UNICITY = I18NPlug
			.getI18N("polygon.PolygonToSegmentsPlugin.unicity");

	// ERROR Message
	private static final String ERROR = I18NPlug.getI18N("error");
	private static final String EMPTY = I18NPlug.getI18N("error.emptyCollection");

	private static final String ERROR_INCORRECT_TYPE_TITLE = I18NPlug.getI18N("error.polygon.incorrectGeometricTypeTitle");
	private static final String ERROR_INCORRECT_TYPE = I18NPlug.getI18N("error.polygon.incorrectGeometricType");
	private static final String ERROR_INCORRECT_TYPE_ALL = I18NPlug.getI18N("error.polygon.incorrectGeometricTypeAll");
	 
	
	/**
	 * Set by execute and read by run and the helpers it calls, so it holds the choices of the most
	 * recent dialog.
	 */
	private static MultiInputDialog dialog;

	/**
	 * Normalized segments already emitted in the current run; only whether a key is present
	 * matters, and the stored value is always 1. The TreeMap orders keys by LineSegment
	 * comparison, which compares endpoint x and y exactly, so edges that differ by any rounding
	 * stay distinct.
	 */
	private Map<LineSegment,Integer> segmentMap = new TreeMap<LineSegment, Integer>();
	
	/**
	 * Serves both as the checkbox default and as the run's flag: run overwrites it from the
	 * dialog, so the next dialog opens with the last choice.
	 */
	private boolean unicity = true;

	public void initialize(PlugInContext context) {
		FeatureInstaller featureInstaller = new FeatureInstaller(
				context.getWorkbenchContext());
		// The menu item is enabled only when a task window is active and holds at least one layer,
		// which setDialogValues relies on when it preselects layer 0.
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
		// Returning true is what lets the workbench go on to call run; cancelling stops here with
		// nothing changed.
		if (!dialog.wasOKPressed()) {
			return false;
		}
		return true;

	}

	private void setDialogValues(MultiInputDialog dialog, PlugInContext context) {

		dialog.setSideBarDescription(DESCRIPTION);
		dialog.addLayerComboBox(LAYER,  
				context.getLayerNamePanel().getLayerManager()
						.getLayer(0),
				context.getLayerNamePanel().getLayerManager());

		
		dialog.addCheckBox(UNICITY, this.unicity);
		
	}

	public void run(TaskMonitor monitor, PlugInContext context) {

		this.unicity = dialog.getBoolean(UNICITY);
		// Clearing here limits duplicate removal to one run; without it, segments from an earlier
		// run would suppress matching edges in a later layer.
		segmentMap.clear();
		polygonToSegmentsGlobal(context);
		System.gc();
	}

	private boolean polygonToSegmentsGlobal(PlugInContext context) {
		Layer myLayer = dialog.getLayer(LAYER);

		FeatureCollection pmp = myLayer.getFeatureCollectionWrapper();

		// Test si la Collection est vide
		if (pmp.isEmpty()) {
			ErrorDialog.show(context.getWorkbenchFrame(), ERROR, EMPTY, "");
			return false;
		}
		
		// Compte le nombre d'éléments de type Polygone ou MultiPolygone
		int nPMP = 0;
		// Counts features whose geometry is a Polygon or MultiPolygon to decide between
		// processing, refusing or asking.
		for (Iterator<Feature> it = pmp.iterator(); it.hasNext();) {
			Feature f = it.next();
			if ( (f.getGeometry() instanceof Polygon) ||
				 (f.getGeometry() instanceof MultiPolygon) ){
				nPMP++;
			} 
		}

		// Selon le type
		int size = pmp.size();
		// With 10 features of which 7 are polygons, the user is asked with a message starting "3
		// "; on OK the 3 others are skipped with a logged warning in polygonToSegments.
		if (nPMP == size){
			polygonToSegments(context, myLayer, pmp);
		} else {
			if (nPMP == 0) {
				ErrorDialog.show(context.getWorkbenchFrame(),
						ERROR_INCORRECT_TYPE_TITLE, ERROR_INCORRECT_TYPE_ALL, "");
				return false;
			} else {
				// Demande si l'on souhaite continuer avec une collection partielle
				int result = JOptionPane.showConfirmDialog(context.getWorkbenchFrame(),
						(size - nPMP) + " " + ERROR_INCORRECT_TYPE,
						ERROR_INCORRECT_TYPE_TITLE, JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				if (result != JOptionPane.OK_OPTION) {
					return false;
				}
				polygonToSegments(context, myLayer, pmp);
			}
		}
		return true;
	}

	/**
	 * Builds one dataset on a clone of the source schema, so each segment can carry its feature's
	 * attributes by position, and adds it as a layer named after the source layer plus "_segments"
	 * in the result category.
	 */
	@SuppressWarnings("unchecked")
	private boolean polygonToSegments(PlugInContext context, Layer myLayer,
			FeatureCollection pmp) {
		// Create a collection of geometry from PMP
		FeatureSchema fsClone = (FeatureSchema) pmp.getFeatureSchema().clone();

		// Create new Segments Layer
		FeatureDataset pmpSegments = new FeatureDataset(fsClone);

		// PMP are processed one by one
		Feature f;
		for (Iterator<Feature> it = pmp.iterator(); it.hasNext();) {
			f = it.next();

			if (f.getGeometry() instanceof Polygon) {
				Polygon pol = (Polygon) f.getGeometry();
				polygonToCollection(pmpSegments, f, pol);
			} else if (f.getGeometry() instanceof MultiPolygon) {
				MultiPolygon mPol = (MultiPolygon) f.getGeometry();
				// If the PMP is a Multi
				for (int i = 0; i < mPol.getNumGeometries(); i++) {
					// Each part is split separately, and all its segments take the attributes of
					// the parent feature.
					polygonToCollection(pmpSegments, f,
							(Polygon) mPol.getGeometryN(i));
				}
			} else {
				// If the geometry is not a Polygon or a Multi pmp, do nothing.
				LOGGER.warn("Feature ID " + f.getID()
						+ " is not process: not a Polygon or a MultiPolygon.");
			}
		}

		context.addLayer(StandardCategoryNames.RESULT, myLayer.getName()
				+ "_segments", pmpSegments);

		return true;
	}

	/**
	 * Splits the rings of a polygon into segments added to the data set.
	 */
	private void polygonToCollection(FeatureDataset dataSet, Feature feature,
			Polygon polygon) {
		// Create geometry factory
		GeometryFactory gf = new GeometryFactory(polygon.getPrecisionModel(),
				polygon.getSRID());

		// If no holes
		if (polygon.getNumInteriorRing() == 0) {
			// If no holes, just treat the exterior Ring
			Coordinate[] c = polygon.getCoordinates();
			// For a polygon without holes getCoordinates is just the closed exterior ring, whose
			// last point repeats the first, so pairing neighbours up to length - 1 gives one
			// segment per edge: a square ring of 5 coordinates gives 4 segments.
			for (int j = 0; j < c.length - 1; j++) {
				addFeature(dataSet, feature, gf, c[j], c[j + 1]);
			}
		} else {
			// If Polygon has holes
			// Get Exterior RIng
			LineString ls = polygon.getExteriorRing();
			// With holes, getCoordinates would return all rings one after another, and pairing
			// across that list would add a false edge from the end of one ring to the start of the
			// next; each ring is therefore read and paired on its own.
			Coordinate[] c = ls.getCoordinates();
			for (int j = 0; j < c.length - 1; j++) {
				addFeature(dataSet, feature, gf, c[j], c[j + 1]);
			}
			// Get Interior holes
			for (int m = 0; m < polygon.getNumInteriorRing(); m++) {
				// Each hole is a closed ring too, so the same pairing yields exactly its edges.
				ls = polygon.getInteriorRingN(m);
				c = ls.getCoordinates();
				for (int j = 0; j < c.length - 1; j++) {
					addFeature(dataSet, feature, gf, c[j], c[j + 1]);
				}
			}
		}
	}
	
	/**
	 * Builds one LineString feature from coord to coord2, using the polygon's precision model and
	 * SRID, with the source feature's attributes.
	 */
	private  void addFeature(FeatureDataset dataSet, Feature feature,
			GeometryFactory gf, Coordinate coord, Coordinate coord2) {
			Coordinate[] c = new Coordinate[2];
			c[0] = coord;
			c[1] = coord2;

			CoordinateSequence coordinates = CoordinateArraySequenceFactory.instance().create(c);

			// With unicity on, only the first feature to reach a given edge in this run produces
			// it, and its attributes are the ones kept.
			if (unicity) {
				LineSegment segment = new LineSegment(c[0],c[1]);
				// normalize puts the two endpoints in a fixed order, so an edge walked A to B by
				// one polygon and B to A by its neighbour gives equal keys.
				segment.normalize();
				if (segmentMap.get(segment) == null){
					segmentMap.put(segment, 1);
					// Create the geometry
					BasicFeature newF = new BasicFeature(dataSet.getFeatureSchema());
					// Add attributes
					for (int k = 1; k < newF.getAttributes().length; k++) {
						// Attributes are copied by position from index 1 on; the positions match
						// because the dataset's schema is a clone of the source schema, and the
						// geometry is set separately below.
						newF.setAttribute(k, feature.getAttribute(k));
					}
					newF.setGeometry(new LineString(coordinates, gf));
					dataSet.add(newF);
				}
 
			} else {
				// Create the geometry
				BasicFeature newF = new BasicFeature(dataSet.getFeatureSchema());
				// Add attributes
				for (int k = 1; k < newF.getAttributes().length; k++) {
					// Same copy as in the unicity branch, but done for every edge, so a shared
					// edge appears once for each polygon that has it.
					newF.setAttribute(k, feature.getAttribute(k));
				}
				newF.setGeometry(new LineString(coordinates, gf));
				dataSet.add(newF);
			}
	}

}
