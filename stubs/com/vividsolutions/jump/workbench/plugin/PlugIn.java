// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.workbench.plugin;

/** A menu job: installed by initialize, started by execute when its menu item is chosen. */
public interface PlugIn {
	void initialize(PlugInContext context) throws Exception;

	boolean execute(PlugInContext context) throws Exception;

	String getName();
}
