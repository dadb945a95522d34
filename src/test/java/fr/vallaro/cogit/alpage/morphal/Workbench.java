package fr.vallaro.cogit.alpage.morphal;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jump.feature.AttributeType;
import com.vividsolutions.jump.feature.BasicFeature;
import com.vividsolutions.jump.feature.Feature;
import com.vividsolutions.jump.feature.FeatureCollection;
import com.vividsolutions.jump.feature.FeatureDataset;
import com.vividsolutions.jump.feature.FeatureSchema;
import com.vividsolutions.jump.workbench.model.Layer;
import com.vividsolutions.jump.workbench.model.StandardCategoryNames;
import com.vividsolutions.jump.workbench.ui.MultiInputDialog;
import com.vividsolutions.jump.workbench.ui.WorkbenchFrame;

import fr.vallaro.cogit.alpage.morphal.i18n.I18NPlug;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts the stand-in workbench as JUMPWorkbench.main does, and drives it as a user would: chooses
 * menu items, fills in and answers dialogs, waits for the plug-in's background run.
 */
public class Workbench {
	public final WorkbenchFrame frame = new WorkbenchFrame("test");

	/** Adds a layer whose features have the geometry as attribute 0 and "id" (1, 2, ...) as 1. */
	public Workbench layer(String name, String... wkt) throws Exception {
		FeatureSchema schema = new FeatureSchema();
		schema.addAttribute("GEOMETRY", AttributeType.GEOMETRY);
		schema.addAttribute("id", AttributeType.INTEGER);
		FeatureDataset features = new FeatureDataset(schema);
		for (int i = 0; i < wkt.length; i++) {
			Feature feature = new BasicFeature(schema);
			feature.setGeometry(new WKTReader().read(wkt[i]));
			feature.setAttribute("id", i + 1);
			features.add(feature);
		}
		return layer(name, features);
	}

	public Workbench layer(String name, FeatureCollection features) {
		frame.getContext().getLayerManager().addLayer(StandardCategoryNames.WORKING, name, features);
		return this;
	}

	public Workbench start() throws Exception {
		new MorphALExtension().configure(frame.getContext().createPlugInContext());
		frame.setVisible(true);
		return this;
	}

	public JMenu menu(String key) {
		for (Component c : frame.getJMenuBar().getMenu(0).getMenuComponents())
			if (((JMenu) c).getText().equals(I18NPlug.getI18N(key)))
				return (JMenu) c;
		throw new AssertionError("no submenu " + key);
	}

	/** Chooses MorphAL > submenu > title and returns the plug-in's dialog. */
	public MultiInputDialog choose(String submenuKey, String titleKey) throws Exception {
		for (Component c : menu(submenuKey).getMenuComponents()) {
			final JMenuItem item = (JMenuItem) c;
			if (item.getText().equals(I18NPlug.getI18N(titleKey))) {
				SwingUtilities.invokeLater(item::doClick);
				return waitFor(() -> visible(MultiInputDialog.class));
			}
		}
		throw new AssertionError("no menu item " + titleKey);
	}

	/** The layer of that name added last, or null. */
	public Layer layerNamed(String name) {
		Layer found = null;
		for (Layer layer : frame.getContext().getLayerManager().getLayers())
			if (layer.getName().equals(name))
				found = layer;
		return found;
	}

	public int layerCount() {
		return frame.getContext().getLayerManager().getLayers().size();
	}

	/** Sets the field labelled with the text of key: a Layer, a combo item, a Boolean or a number. */
	public static void set(final MultiInputDialog dialog, final String key, final Object value) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Component field = labelled(dialog, I18NPlug.getI18N(key));
			if (field instanceof JTextField)
				((JTextField) field).setText(value.toString());
			else if (field instanceof JCheckBox)
				((JCheckBox) field).setSelected((Boolean) value);
			else
				((JComboBox<?>) field).setSelectedItem(value);
		});
	}

	public static Component labelled(Container container, final String label) {
		return ((JLabel) find(container, c -> c instanceof JLabel && label.equals(((JLabel) c).getText())))
				.getLabelFor();
	}

	public static Component find(Container container, Predicate<Component> test) {
		for (Component c : container.getComponents()) {
			Component found = test.test(c) ? c : c instanceof Container ? find((Container) c, test) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	public static void ok(final MultiInputDialog dialog) throws Exception {
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(dialog,
				c -> c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText()))).doClick());
	}

	/** Waits for a message or confirm dialog, answers it with option and returns its message. */
	public String answer(final int option) throws Exception {
		final JOptionPane pane = waitFor(() -> {
			Component found = null;
			for (Window w : Window.getWindows())
				if (found == null && w.isVisible() && w instanceof JDialog)
					found = find(((JDialog) w).getContentPane(), c -> c instanceof JOptionPane);
			return (JOptionPane) found;
		});
		SwingUtilities.invokeAndWait(() -> pane.setValue(option));
		return String.valueOf(pane.getMessage());
	}

	/**
	 * Runs the plug-in whose keys start with plugIn on the named layer, answers the message or
	 * confirm dialog that follows with option and returns its message.
	 */
	public String runAnswering(String submenuKey, String plugIn, String layerName, int option) throws Exception {
		MultiInputDialog dialog = choose(submenuKey, plugIn + "title");
		set(dialog, plugIn + "layer", layerNamed(layerName));
		ok(dialog);
		String message = answer(option);
		finish();
		return message;
	}

	public static <T extends Window> T visible(Class<T> type) {
		for (Window w : Window.getWindows())
			if (w.isVisible() && type.isInstance(w))
				return type.cast(w);
		return null;
	}

	public static <T> T waitFor(Callable<T> found) throws Exception {
		for (int i = 0; i < 200; i++) {
			final AtomicReference<T> result = new AtomicReference<>();
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(found.call());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			if (result.get() != null)
				return result.get();
			Thread.sleep(50);
		}
		fail("timed out");
		return null;
	}

	/** Waits for the plug-ins' background runs to end. */
	public void finish() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
		});
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("ThreadedPlugIn: "))
				t.join(10000);
	}

	/** The features of a layer in order. */
	public List<Feature> features(String layerName) {
		Layer layer = layerNamed(layerName);
		assertTrue("no layer " + layerName, layer != null);
		List<Feature> list = new ArrayList<>();
		for (Iterator<Feature> it = layer.getFeatureCollectionWrapper().iterator(); it.hasNext();)
			list.add(it.next());
		return list;
	}

	public void close() {
		for (Window w : Window.getWindows())
			w.dispose();
	}
}
