// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.workbench.ui;

import com.vividsolutions.jump.workbench.model.Layer;
import com.vividsolutions.jump.workbench.model.LayerManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A dialog of labelled fields with OK and Cancel. Each field is keyed by its label, which its
 * JLabel also points at (getLabelFor).
 */
public class MultiInputDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final Map<String, JComponent> fields = new HashMap<>();
	private final JPanel fieldPanel = new JPanel(new GridLayout(0, 2, 5, 5));
	private final JLabel description = new JLabel();
	private boolean okPressed;

	public MultiInputDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			okPressed = true;
			setVisible(false);
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		fieldPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(description, BorderLayout.NORTH);
		add(fieldPanel, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	public void setSideBarDescription(String text) {
		description.setText("<html><body style='width: 300px; padding: 5px'>" + text);
	}

	private <T extends JComponent> T addField(String label, T field, String toolTip) {
		JLabel jLabel = new JLabel(label);
		jLabel.setLabelFor(field);
		field.setToolTipText(toolTip);
		fieldPanel.add(jLabel);
		fieldPanel.add(field);
		fields.put(label, field);
		return field;
	}

	public JComboBox<Layer> addLayerComboBox(String label, Layer initial, LayerManager layerManager) {
		JComboBox<Layer> box = new JComboBox<>(layerManager.getLayers().toArray(new Layer[0]));
		box.setSelectedItem(initial);
		return addField(label, box, null);
	}

	public JComboBox<Object> addComboBox(String label, Object selected, Collection<?> items, String toolTip) {
		JComboBox<Object> box = new JComboBox<>(items.toArray());
		box.setSelectedItem(selected);
		return addField(label, box, toolTip);
	}

	public JCheckBox addCheckBox(String label, boolean selected) {
		return addField(label, new JCheckBox("", selected), null);
	}

	/**
	 * In this stub the double and integer fields are plain JTextFields that take any text, so a
	 * non-number only fails later in getDouble or getInteger with NumberFormatException.
	 * OpenJUMP's dialog uses a validating text field that refuses input that cannot form a number.
	 */
	public JTextField addDoubleField(String label, double initial, int columns, String toolTip) {
		return addField(label, new JTextField(String.valueOf(initial), columns), toolTip);
	}

	public JTextField addIntegerField(String label, int initial, int columns, String toolTip) {
		return addField(label, new JTextField(String.valueOf(initial), columns), toolTip);
	}

	public Layer getLayer(String label) {
		return (Layer) ((JComboBox<?>) fields.get(label)).getSelectedItem();
	}

	public double getDouble(String label) {
		return Double.parseDouble(((JTextField) fields.get(label)).getText().trim());
	}

	public int getInteger(String label) {
		return Integer.parseInt(((JTextField) fields.get(label)).getText().trim());
	}

	public boolean getBoolean(String label) {
		return getCheckBox(label).isSelected();
	}

	public JCheckBox getCheckBox(String label) {
		return (JCheckBox) fields.get(label);
	}

	public boolean wasOKPressed() {
		return okPressed;
	}
}
