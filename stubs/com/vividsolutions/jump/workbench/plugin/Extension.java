// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.workbench.plugin;

/** A bundle of plug-ins that the workbench loads and configures once at start. */
public abstract class Extension {
	public abstract void configure(PlugInContext context) throws Exception;
}
