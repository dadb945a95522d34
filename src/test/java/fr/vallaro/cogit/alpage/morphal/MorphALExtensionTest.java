/*
 * Checks, through the Workbench helper, that starting the workbench installs the extension's menu:
 * a top menu titled with the "project" text and four submenus, each listing its items in a fixed
 * order and all enabled. Expected texts are read from the same bundle as the plug-ins, so the test
 * follows any change of wording but not of order.
 */
package fr.vallaro.cogit.alpage.morphal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.vallaro.cogit.alpage.morphal.i18n.I18NPlug;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Test;

public class MorphALExtensionTest {
	private final Workbench workbench = new Workbench();

	@After
	public void close() {
		workbench.close();
	}

	@Test
	public void configureInstallsTheNineMenuItemsEnabled() throws Exception {
		workbench.layer("lines", "LINESTRING (0 0, 1 1)").start();
		assertEquals(I18NPlug.getI18N("project"), workbench.frame.getJMenuBar().getMenu(0).getText());
		assertEquals(items("geometry.ValidatorPlugin.title"), titles("geometry"));
		assertEquals(items("linestring.LineStringToSegmentsPlugin.title",
				"linestring.LineStringCleaningPlugin.title", "linestring.SegmentOrientationPlugin.title"),
				titles("linestring"));
		assertEquals(items("polygon.PolygonCharacterisationPlugin.title",
				"polygon.PolygonCleaningPlugin.title", "polygon.PolygonToSegmentsPlugin.title",
				"polygon.PolygonPerimeterAreaPlugin.title"), titles("polygon"));
		assertEquals(items("statistics.ClassificationIntegerDoublePlugin.title"),
				titles("statistics"));
	}

	private static List<String> items(String... keys) {
		List<String> texts = new ArrayList<>();
		for (String key : keys)
			texts.add(I18NPlug.getI18N(key));
		return texts;
	}

	private List<String> titles(String submenu) {
		List<String> texts = new ArrayList<>();
		for (Component c : workbench.menu(submenu).getMenuComponents()) {
			// Every item must be enabled, and the cast to JMenuItem assumes a submenu holds no
			// separators or other components.
			assertTrue(c.isEnabled());
			texts.add(((JMenuItem) c).getText());
		}
		return texts;
	}
}
