// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.feature;

/** The type of a feature attribute; toString() gives its name. */
public final class AttributeType {
	public static final AttributeType GEOMETRY = new AttributeType("GEOMETRY");
	public static final AttributeType INTEGER = new AttributeType("INTEGER");
	public static final AttributeType DOUBLE = new AttributeType("DOUBLE");

	private final String name;

	private AttributeType(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
