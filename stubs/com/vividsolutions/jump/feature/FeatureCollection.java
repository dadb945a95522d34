// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.feature;

import java.util.Iterator;

/** The features of a layer, all following one schema. */
public interface FeatureCollection {
	Iterator<Feature> iterator();

	boolean isEmpty();

	int size();

	FeatureSchema getFeatureSchema();

	void add(Feature feature);
}
