// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.workbench.ui;

import com.vividsolutions.jump.workbench.WorkbenchContext;
import com.vividsolutions.jump.workbench.model.LayerManager;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

/** The main window: the menu bar, and the list of layer names in place of the map. */
public class WorkbenchFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	private final LayerNamePanel layerNamePanel = new LayerNamePanel(new LayerManager());
	private final WorkbenchContext context = new WorkbenchContext(this);

	public WorkbenchFrame(String title) {
		super(title);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setJMenuBar(new JMenuBar());
		add(layerNamePanel);
		setSize(500, 300);
	}

	public WorkbenchContext getContext() {
		return context;
	}

	public LayerNamePanel getLayerNamePanel() {
		return layerNamePanel;
	}
}
