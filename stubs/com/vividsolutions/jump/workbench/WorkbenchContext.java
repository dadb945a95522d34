// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.workbench;

import com.vividsolutions.jump.workbench.model.LayerManager;
import com.vividsolutions.jump.workbench.plugin.PlugInContext;
import com.vividsolutions.jump.workbench.ui.WorkbenchFrame;

/** What the plug-ins reach of the running workbench: its window and its layers. */
public class WorkbenchContext {
	private final WorkbenchFrame frame;

	public WorkbenchContext(WorkbenchFrame frame) {
		this.frame = frame;
	}

	public WorkbenchFrame getWorkbenchFrame() {
		return frame;
	}

	public LayerManager getLayerManager() {
		return frame.getLayerNamePanel().getLayerManager();
	}

	public PlugInContext createPlugInContext() {
		return new PlugInContext(this);
	}
}
