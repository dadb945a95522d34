// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.workbench.plugin;

import com.vividsolutions.jump.workbench.WorkbenchContext;

/** The enable checks that the plug-ins use. */
public class EnableCheckFactory {
	private final WorkbenchContext context;

	public EnableCheckFactory(WorkbenchContext context) {
		this.context = context;
	}

	/** The stand-in has a single task window, which is always active. */
	public EnableCheck createTaskWindowMustBeActiveCheck() {
		return component -> null;
	}

	public EnableCheck createAtLeastNLayersMustExistCheck(final int n) {
		return component -> context.getLayerManager().getLayers().size() >= n ? null
				: "At least " + n + " layer(s) must exist";
	}
}
