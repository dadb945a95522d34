package fr.vallaro.cogit.alpage.morphal.i18n;

import java.util.ResourceBundle;

/**
 * Texts of the menus, dialogs and messages, read from the bundle i18n.properties beside this
 * class.
 */
public class I18NPlug {

	private static final ResourceBundle BUNDLE = ResourceBundle
			.getBundle("fr.vallaro.cogit.alpage.morphal.i18n.i18n");

	/**
	 * @param key
	 * @return the text for the key
	 */
	public static String getI18N(String key) {
		return BUNDLE.getString(key);
	}
}
