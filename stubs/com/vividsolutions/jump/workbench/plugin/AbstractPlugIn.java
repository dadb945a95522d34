// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.workbench.plugin;

/** Base of the plug-ins: a name from the class, and undo reporting. */
public abstract class AbstractPlugIn implements PlugIn {

	public String getName() {
		return getClass().getSimpleName();
	}

	/** The stand-in keeps no undo history, so there is nothing to report to. */
	protected void reportNothingToUndoYet(PlugInContext context) {
	}
}
