// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.workbench.ui;

import java.awt.Window;

/** Window placement. */
public class GUIUtil {

	public static void centreOnWindow(Window window) {
		window.pack();
		window.setLocationRelativeTo(window.getOwner());
	}
}
