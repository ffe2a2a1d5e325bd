/*
 * Single lazily created instance that loads one classpath properties bundle of UI strings for the
 * fixed en_US locale and answers integer-keyed lookups through PropertyBundle.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class LocaleResources
{
	private static LocaleResources instance;
	private String locale = "en_US";
	private PropertyBundle strings;

	public static LocaleResources getInstance()
	{
		if (instance == null)
		{
			instance = new LocaleResources();
		}
		return instance;
	}

	/**
	 * Must run before getString, since strings stays null until a bundle is found; a failure is
	 * only printed.
	 */
	public final void loadStrings()
	{
		try
		{
			this.strings = this.loadBundle("UIResources");
		}
		catch (Exception e)
		{
			System.out.println("Exception while loading UIResources");
		}
	}

	private PropertyBundle loadBundle(String name)
	{
		try
		{
			// Builds the path /locale/l10n/<name>_<locale>.properties, e.g.
			// /locale/l10n/UIResources_en_US.properties; a missing resource or read error returns
			// null.
			InputStream stream = this.getClass().getResourceAsStream(new StringBuffer("/locale/l10n/").append(name).append("_").append(this.locale).append(".properties").toString());
			PropertyBundle bundle = stream != null ? PropertyBundle.load(this.locale, stream, name) : null;
			if (bundle == null)
			{
				return null;
			}
			return bundle;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public final String getString(int key)
	{
		return this.strings.getString(key);
	}
}
