/*
 * Lazily created singleton that loads the UIResources string table for the fixed en_US locale and
 * returns strings from it by index. loadResources must be called before getString.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class LocaleManager {

    private static LocaleManager INSTANCE;
    private String locale;
    private StringTable bundle;

    public LocaleManager() {
        locale = "en_US";
    }

    public static LocaleManager getInstance() {
        INSTANCE = (INSTANCE != null ? INSTANCE : new LocaleManager());
        return INSTANCE;
    }

    public void loadResources() {
        try {
            // A missing file leaves bundle null without an exception, and other failures are
            // printed and leave bundle as it was.
            bundle = loadBundle("UIResources");
        } catch (Exception e) {
            System.out.println("Exception while loading UIResources");
        }

    }

    /**
     * Returns null when the file is absent or reading it throws IOException.
     */
    public StringTable loadBundle(String name) {
        StringTable table = null;

        try {
            String filename = buildPath(name, locale);
            InputStream body = getClass().getResourceAsStream(filename);

            if (body != null) {
                table = StringTable.load(locale, body, name);
            }

            if (table != null) {
                return table;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getString(int index) {
        return bundle.getString(index);
    }

    /**
     * For "UIResources" with en_US this builds /locale/l10n/UIResources_en_US.properties.
     */
    private String buildPath(String name, String locale) {
        StringBuffer buffer = new StringBuffer("/locale/l10n/");
        buffer.append(name);
        buffer.append("_").append(locale);
        buffer.append(".properties");

        return buffer.toString();
    }
}
