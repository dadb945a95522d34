// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.workbench.plugin;

import com.vividsolutions.jump.task.TaskMonitor;

/** A plug-in whose work runs on a background thread after execute returned true. */
public interface ThreadedPlugIn extends PlugIn {
	void run(TaskMonitor monitor, PlugInContext context) throws Exception;
}
