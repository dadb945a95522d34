// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.workbench;

import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jump.feature.AttributeType;
import com.vividsolutions.jump.feature.BasicFeature;
import com.vividsolutions.jump.feature.Feature;
import com.vividsolutions.jump.feature.FeatureDataset;
import com.vividsolutions.jump.feature.FeatureSchema;
import com.vividsolutions.jump.workbench.model.StandardCategoryNames;
import com.vividsolutions.jump.workbench.ui.WorkbenchFrame;

import fr.vallaro.cogit.alpage.morphal.MorphALExtension;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Does the host's part: loads each WKT file named on the command line (one geometry a line) into
 * a layer named after the file, with the geometry as attribute 0, configures the extension and
 * shows the window.
 */
public class JUMPWorkbench {

	public static void main(String[] args) throws Exception {
		WorkbenchFrame frame = new WorkbenchFrame("Workbench stand-in");
		WKTReader reader = new WKTReader();
		for (String file : args) {
			Path path = Paths.get(file);
			FeatureSchema schema = new FeatureSchema();
			schema.addAttribute("GEOMETRY", AttributeType.GEOMETRY);
			FeatureDataset features = new FeatureDataset(schema);
			for (String line : Files.readAllLines(path)) {
				if (line.trim().isEmpty())
					continue;
				Feature feature = new BasicFeature(schema);
				feature.setGeometry(reader.read(line));
				features.add(feature);
			}
			String name = path.getFileName().toString().replaceFirst("\\.[^.]*$", "");
			frame.getContext().getLayerManager().addLayer(StandardCategoryNames.WORKING, name, features);
		}
		new MorphALExtension().configure(frame.getContext().createPlugInContext());
		frame.setVisible(true);
	}
}
