/*
 * Looks up UI strings in a Japanese bundle when the default locale's language is ja, and in an
 * English one otherwise; a missing key comes back wrapped, for example !AgentManager.Exit!.
 */
package pa.slave.agentmanager.ui;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	public static String BUNDLE_NAME =
	        Locale.getDefault().getLanguage().equals("ja")
	            ? "pa.slave.agentmanager.ui.messagesjp"
	            : "pa.slave.agentmanager.ui.messagesen";
	private static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
