// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.workbench.plugin;

import javax.swing.JComponent;

/** Says why a menu item must be disabled, or null when it may be used. */
public interface EnableCheck {
	String check(JComponent component);
}
