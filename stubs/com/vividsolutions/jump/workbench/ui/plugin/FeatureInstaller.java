// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.workbench.ui.plugin;

import com.vividsolutions.jump.task.TaskMonitor;
import com.vividsolutions.jump.workbench.WorkbenchContext;
import com.vividsolutions.jump.workbench.plugin.EnableCheck;
import com.vividsolutions.jump.workbench.plugin.PlugIn;
import com.vividsolutions.jump.workbench.plugin.PlugInContext;
import com.vividsolutions.jump.workbench.plugin.ThreadedPlugIn;
import com.vividsolutions.jump.workbench.ui.ErrorDialog;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Puts plug-ins into the main menu. An item is enabled only while its enable check passes, checked
 * when it is installed and each time its menu opens. Choosing it calls execute on the Swing thread
 * and then, for a threaded plug-in that returned true, run on a background thread named
 * "ThreadedPlugIn: " and the plug-in's name. An exception from either is shown in an ErrorDialog.
 */
public class FeatureInstaller {
	private final WorkbenchContext context;

	public FeatureInstaller(WorkbenchContext context) {
		this.context = context;
	}

	public void addMainMenuItem(final PlugIn plugIn, String[] menuPath, String name, boolean checkBox,
			Icon icon, final EnableCheck enableCheck) {
		JComponent parent = context.getWorkbenchFrame().getJMenuBar();
		for (String title : menuPath)
			parent = submenu(parent, title);
		final JMenuItem item = checkBox ? new JCheckBoxMenuItem(name, icon) : new JMenuItem(name, icon);
		item.setEnabled(enableCheck.check(item) == null);
		((JMenu) parent).addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				item.setEnabled(enableCheck.check(item) == null);
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
		item.addActionListener(e -> choose(plugIn));
		parent.add(item);
	}

	private static JMenu submenu(JComponent parent, String title) {
		Component[] children = parent instanceof JMenu ? ((JMenu) parent).getMenuComponents() : parent.getComponents();
		for (Component child : children)
			if (child instanceof JMenu && title.equals(((JMenu) child).getText()))
				return (JMenu) child;
		JMenu menu = new JMenu(title);
		parent.add(menu);
		return menu;
	}

	private void choose(final PlugIn plugIn) {
		final PlugInContext plugInContext = context.createPlugInContext();
		try {
			if (plugIn.execute(plugInContext) && plugIn instanceof ThreadedPlugIn)
				new Thread(() -> {
					try {
						((ThreadedPlugIn) plugIn).run(new TaskMonitor() {
						}, plugInContext);
					} catch (Throwable t) {
						report(plugIn, t);
					}
				}, "ThreadedPlugIn: " + plugIn.getName()).start();
		} catch (Exception e) {
			report(plugIn, e);
		}
	}

	private void report(PlugIn plugIn, Throwable t) {
		StringWriter trace = new StringWriter();
		t.printStackTrace(new PrintWriter(trace));
		ErrorDialog.show(context.getWorkbenchFrame(), plugIn.getName(), t.toString(), trace.toString());
	}
}
