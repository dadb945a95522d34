// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.workbench.model;

import com.vividsolutions.jump.feature.Feature;
import com.vividsolutions.jump.feature.FeatureCollection;
import com.vividsolutions.jump.feature.FeatureSchema;

import java.util.Iterator;

/**
 * A named feature collection. In place of the map and the attribute table, the stand-in prints the
 * layer to standard output when it is added and whenever it is changed.
 */
public class Layer {
	private final String category;
	private final String name;
	private FeatureCollection features;

	public Layer(String category, String name, FeatureCollection features) {
		this.category = category;
		this.name = name;
		this.features = features;
	}

	public String getName() {
		return name;
	}

	public FeatureCollection getFeatureCollectionWrapper() {
		return features;
	}

	public void setFeatureCollection(FeatureCollection features) {
		this.features = features;
	}

	public void fireLayerChanged(LayerEventType type) {
		print(type.toString());
	}

	/** Prints the name, then one line per feature with its values in schema order. */
	void print(String event) {
		FeatureSchema schema = features.getFeatureSchema();
		StringBuilder text = new StringBuilder(category + " layer " + name + " (" + event + "):");
		for (int i = 0; i < schema.getAttributeCount(); i++)
			text.append(i == 0 ? " " : " | ").append(schema.getAttributeName(i));
		for (Iterator<Feature> it = features.iterator(); it.hasNext();) {
			Object[] values = it.next().getAttributes();
			text.append(System.lineSeparator());
			for (int i = 0; i < values.length; i++)
				text.append(i == 0 ? "  " : " | ").append(values[i]);
		}
		System.out.println(text);
	}

	public String toString() {
		return name;
	}
}
