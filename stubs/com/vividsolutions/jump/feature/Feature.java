// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.feature;

import com.vividsolutions.jts.geom.Geometry;

/** A row of attribute values following a FeatureSchema, one of them the geometry. */
public interface Feature {
	Geometry getGeometry();

	void setGeometry(Geometry geometry);

	Object[] getAttributes();

	Object getAttribute(int index);

	Object getAttribute(String name);

	void setAttribute(int index, Object value);

	void setAttribute(String name, Object value);

	int getID();
}
