// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.workbench.model;

/** Names of the categories that layers are filed under. */
public interface StandardCategoryNames {
	String WORKING = "Working";
	String RESULT = "Result";
}
