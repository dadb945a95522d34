// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.workbench.ui;

import java.awt.Component;

import javax.swing.JOptionPane;

/** A modal error message; the details, when there are any, follow the description. */
public class ErrorDialog {

	public static void show(Component parent, String title, String description, String details) {
		String message = details.isEmpty() ? description : description + "\n" + details;
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}
}
