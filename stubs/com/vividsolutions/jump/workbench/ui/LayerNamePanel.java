// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.workbench.ui;

import com.vividsolutions.jump.workbench.model.LayerManager;

import java.awt.BorderLayout;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Lists the names of the layers. */
public class LayerNamePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final LayerManager layerManager;

	public LayerNamePanel(LayerManager layerManager) {
		super(new BorderLayout());
		this.layerManager = layerManager;
		add(new JScrollPane(new JList<>(layerManager.getListModel())));
	}

	public LayerManager getLayerManager() {
		return layerManager;
	}
}
