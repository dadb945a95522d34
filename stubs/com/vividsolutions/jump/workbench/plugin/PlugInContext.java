// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.workbench.plugin;

import com.vividsolutions.jump.feature.FeatureCollection;
import com.vividsolutions.jump.workbench.WorkbenchContext;
import com.vividsolutions.jump.workbench.model.Layer;
import com.vividsolutions.jump.workbench.ui.LayerNamePanel;
import com.vividsolutions.jump.workbench.ui.WorkbenchFrame;
import com.vividsolutions.jump.workbench.ui.plugin.FeatureInstaller;

/** What a plug-in is handed when it is installed and when it runs. */
public class PlugInContext {
	private final WorkbenchContext context;

	public PlugInContext(WorkbenchContext context) {
		this.context = context;
	}

	public WorkbenchContext getWorkbenchContext() {
		return context;
	}

	public WorkbenchFrame getWorkbenchFrame() {
		return context.getWorkbenchFrame();
	}

	public LayerNamePanel getLayerNamePanel() {
		return getWorkbenchFrame().getLayerNamePanel();
	}

	public FeatureInstaller getFeatureInstaller() {
		return new FeatureInstaller(context);
	}

	public EnableCheckFactory getCheckFactory() {
		return new EnableCheckFactory(context);
	}

	public Layer addLayer(String category, String name, FeatureCollection features) {
		return context.getLayerManager().addLayer(category, name, features);
	}
}
