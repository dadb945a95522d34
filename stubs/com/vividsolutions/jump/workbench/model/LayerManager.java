// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.workbench.model;

import com.vividsolutions.jump.feature.FeatureCollection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/** The layers of the task, in the order they were added; the window lists their names. */
public class LayerManager {
	private final List<Layer> layers = new CopyOnWriteArrayList<>();
	private final DefaultListModel<Layer> listModel = new DefaultListModel<>();

	public Layer addLayer(String category, String name, FeatureCollection features) {
		final Layer layer = new Layer(category, name, features);
		layers.add(layer);
		SwingUtilities.invokeLater(() -> listModel.addElement(layer));
		layer.print("added");
		return layer;
	}

	public Layer getLayer(int index) {
		return layers.get(index);
	}

	public List<Layer> getLayers() {
		return layers;
	}

	public ListModel<Layer> getListModel() {
		return listModel;
	}
}
