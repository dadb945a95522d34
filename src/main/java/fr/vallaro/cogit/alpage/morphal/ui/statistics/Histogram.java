/*
 * Shows values as a JFreeChart frequency histogram in its own window, binned by a given step. The
 * constructor titles the frame and makes it dispose on close, then initialise builds the chart.
 */
package fr.vallaro.cogit.alpage.morphal.ui.statistics;

import fr.vallaro.cogit.alpage.morphal.i18n.I18NPlug;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.statistics.HistogramType;

public class Histogram extends JFrame {

    private static final String FREQUENCY = I18NPlug
	    .getI18N("ui.statistics.histogram.frequency"); //$NON-NLS-1$
    private static final String STEP = I18NPlug
	    .getI18N("ui.statistics.histogram.step"); //$NON-NLS-1$

    /**
     * serialVersionUID long
     */
    private static final long serialVersionUID = 1L;

    /**
     * @throws HeadlessException
     */
    public Histogram(final String title, final double[] values,
	    final int step, final String valuesName) {
	super(title);
	setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	initialise(values, step, valuesName);
    }

    public void initialise(final double[] values, int step,
	    final String valuesName) {
	// A step of zero or less becomes 1, so the bin count below never divides by zero.
	if (step <= 0) {
	    step = 1;
	}
	// Sorting happens in place on the caller's array and puts min and max at the ends; an empty
	// array fails at values[0].
	Arrays.sort(values);
	final double min = values[0];
	final double max = values[values.length - 1];
	final double extent = max - min;
	// Example: values from 2 to 9.5 with step 3 give extent 7.5, so 2.5 steps, rounded up to 3
	// bins.
	final double nbStep = extent / step;
	// the dataset needs at least one bin, even when all values are equal
	final int nbStepInteger = Math.max(1,
		(int) Math.ceil(nbStep));
	final HistogramDataset dataset = new HistogramDataset();
	dataset.setType(HistogramType.FREQUENCY);
	dataset.addSeries(valuesName, values, nbStepInteger);

	final JFreeChart chart = ChartFactory.createHistogram(FREQUENCY + " " //$NON-NLS-1$
		+ valuesName + " - " + STEP + ": " + step, null, null, dataset, //$NON-NLS-1$ //$NON-NLS-2$
		PlotOrientation.VERTICAL, true, false, false);

	chart.getXYPlot().setForegroundAlpha(0.75f);
	final ChartPanel chartPanel = new ChartPanel(chart);
	chartPanel.setPreferredSize(new Dimension(500, 270));
	// Mouse drag zooms along the horizontal axis only.
	chartPanel.setMouseZoomable(true, false);
	setContentPane(chartPanel);

    }
}
