// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.feature;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A feature collection kept in memory, in the order the features were added. */
public class FeatureDataset implements FeatureCollection {
	private final FeatureSchema schema;
	private final List<Feature> features = new ArrayList<>();

	public FeatureDataset(FeatureSchema schema) {
		this.schema = schema;
	}

	public Iterator<Feature> iterator() {
		return features.iterator();
	}

	public boolean isEmpty() {
		return features.isEmpty();
	}

	public int size() {
		return features.size();
	}

	public FeatureSchema getFeatureSchema() {
		return schema;
	}

	public void add(Feature feature) {
		features.add(feature);
	}
}
