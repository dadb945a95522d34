// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.workbench.model;

/** What changed in a layer. */
public enum LayerEventType {
	METADATA_CHANGED
}
