// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.feature;

import com.vividsolutions.jts.geom.Geometry;

import java.util.concurrent.atomic.AtomicInteger;

/** A feature holding its values in an array, with an ID unique in the session. */
public class BasicFeature implements Feature {
	private static final AtomicInteger LAST_ID = new AtomicInteger();

	private final FeatureSchema schema;
	private final Object[] attributes;
	private final int id = LAST_ID.incrementAndGet();

	public BasicFeature(FeatureSchema schema) {
		this.schema = schema;
		this.attributes = new Object[schema.getAttributeCount()];
	}

	public Geometry getGeometry() {
		return (Geometry) attributes[schema.getGeometryIndex()];
	}

	public void setGeometry(Geometry geometry) {
		attributes[schema.getGeometryIndex()] = geometry;
	}

	public Object[] getAttributes() {
		return attributes;
	}

	public Object getAttribute(int index) {
		return attributes[index];
	}

	public Object getAttribute(String name) {
		return attributes[schema.getAttributeIndex(name)];
	}

	public void setAttribute(int index, Object value) {
		attributes[index] = value;
	}

	public void setAttribute(String name, Object value) {
		attributes[schema.getAttributeIndex(name)] = value;
	}

	public int getID() {
		return id;
	}
}
