// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.feature;

import java.util.ArrayList;
import java.util.List;

/** Ordered attribute names and types; the first GEOMETRY attribute holds the geometry. */
public class FeatureSchema implements Cloneable {
	private List<String> names = new ArrayList<>();
	private List<AttributeType> types = new ArrayList<>();

	public void addAttribute(String name, AttributeType type) {
		names.add(name);
		types.add(type);
	}

	public int getAttributeCount() {
		return names.size();
	}

	public AttributeType getAttributeType(int index) {
		return types.get(index);
	}

	public String getAttributeName(int index) {
		return names.get(index);
	}

	public int getAttributeIndex(String name) {
		int index = names.indexOf(name);
		if (index < 0)
			throw new IllegalArgumentException("Unrecognized attribute name: " + name);
		return index;
	}

	public int getGeometryIndex() {
		return types.indexOf(AttributeType.GEOMETRY);
	}

	public Object clone() {
		try {
			FeatureSchema clone = (FeatureSchema) super.clone();
			clone.names = new ArrayList<>(names);
			clone.types = new ArrayList<>(types);
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
