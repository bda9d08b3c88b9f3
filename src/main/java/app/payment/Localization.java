/*
 * Picks a supported language for a locale, loads its strings from an XML properties resource on
 * the classpath, and serves them as labels or as maps of UpdateItem entries for dialog slots. The
 * constructor settles locale and languageCode and fills properties once. Every getter after that
 * only reads that Properties object, and it returns null for a missing key.
 */
package app.payment;

import model.UpdateItem;
import logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Localizes the text we show, reading the localized strings
 * from an XML properties resource.
 *
 */
public final class Localization {

    /**
     * Lowercase codes: plain language codes plus one language_country pair, "es_es", which is
     * matched against the full lowercased locale before the bare language is tried.
     */
    private static Set<String> supportedLanguages = new HashSet<String>();
    
    static {
        supportedLanguages.add("en");
        supportedLanguages.add("bg");
        supportedLanguages.add("zh");
        supportedLanguages.add("cs");
        supportedLanguages.add("da");
        supportedLanguages.add("nl");
        supportedLanguages.add("et");
        supportedLanguages.add("fi");
        supportedLanguages.add("fr");
        supportedLanguages.add("de");
        supportedLanguages.add("el");
        supportedLanguages.add("hu");
        supportedLanguages.add("in");
        supportedLanguages.add("it");
        supportedLanguages.add("ko");
        supportedLanguages.add("lv");
        supportedLanguages.add("lt");
        supportedLanguages.add("no");
        supportedLanguages.add("pl");
        supportedLanguages.add("pt");
        supportedLanguages.add("ro");
        supportedLanguages.add("ru");
        supportedLanguages.add("sk");
        supportedLanguages.add("sl");
        supportedLanguages.add("es_es");
        supportedLanguages.add("es");
        supportedLanguages.add("sv");
        supportedLanguages.add("th");
        supportedLanguages.add("tr");
        supportedLanguages.add("vi");
    }

    /**
     * Filled once by the constructor; if loading throws IOException the error is only logged, and
     * lookups may return null.
     */
    private Properties properties;
    private Locale locale;
    private String languageCode;

    /**
     * Loads the localized properties for the given locale, falling back
     * to US English when the locale is not supported.
     * 
     * @param locale
     */
    public Localization(Locale locale) {
        this.locale = locale;
        this.languageCode = locale.getLanguage();
        String key = languageCode;
        // Example: Spanish in Spain gives toString "es_ES", lowercased to "es_es", which is in the
        // set, so key becomes "es_es"; France gives "fr_fr", which is not, so key stays "fr".
        if(this.locale != null && supportedLanguages.contains(this.locale.toString().toLowerCase(this.locale))) {
        	key = this.locale.toString().toLowerCase(this.locale);
        }
        // An unsupported key such as "ja" switches to Locale.US, so the resources tried become the
        // "en_us" name and then the "en" name.
        if(!supportedLanguages.contains(key)) {
        	this.locale = Locale.US;
        	this.languageCode = Locale.US.getLanguage();
        }
        properties = new Properties();
        // The first lookup uses the full lowercased locale, e.g. "fr_fr" for France, even when
        // only "fr" was matched.
        String xmlFileName = "/boku.${locale}.xml".replace("${locale}",
                this.locale.toString().toLowerCase(this.locale));
        InputStream input = getClass().getResourceAsStream(xmlFileName);
        
        // If no resource exists for the full locale, fall back to one named by the language alone,
        // e.g. "fr".
        if (input == null) {
            xmlFileName = "/boku.${locale}.xml".replace("${locale}",
                    languageCode);
            input = getClass().getResourceAsStream(xmlFileName);
        }

        try {
            // IOException is logged, not rethrown, so construction still succeeds.
            properties.loadFromXML(input);
        } catch (IOException e) {
            Logger.error("Localization Loader",
                    "Could not load localized proeprties");
        }
    }

    /**
     * This returns the OK button label.
     */
    private String getOkButtonLabel() {
        // Shared by the three error-dialog builders as their single button label.
        return properties.getProperty("ok.button");
    }

    /**
     * This returns the load label.
     */
    public String getLoadLabel() {
        return properties.getProperty("load");
    }

    /**
     * This returns the progress label.
     */
    public String getProgressLabel() {
        return properties.getProperty("progress");
    }

    /**
     * Builds out the progress dialog.
     */
    public Map<String, UpdateItem> getProgressDialogs() {
        Map<String, UpdateItem> progress = new HashMap<String, UpdateItem>();

        // Each map is keyed by the item's own key; the progress map holds only this one entry.
        UpdateItem item = new UpdateItem("INPROGRESS",
                properties.getProperty("progress.delay"));
        progress.put(item.getKey(), item);

        return progress;
    }

    /**
     * Builds out the network error.
     */
    public Map<String, UpdateItem> getNetworkDialogs() {
        Map<String, UpdateItem> networkErrors = new HashMap<String, UpdateItem>();

        // Header, body and OK label fill the DIALOG_HEADER, DIALOG_BODY and DIALOG_BUTTON1 slots;
        // the SIM and general maps below use the same three slots with their own property keys.
        UpdateItem item = new UpdateItem("DIALOG_HEADER",
                properties.getProperty("network.header"));
        networkErrors.put(item.getKey(), item);

        item = new UpdateItem("DIALOG_BODY",
                properties.getProperty("network"));
        networkErrors.put(item.getKey(), item);

        item = new UpdateItem("DIALOG_BUTTON1", getOkButtonLabel());
        networkErrors.put(item.getKey(), item);

        return networkErrors;
    }

    /**
     * Builds out the SIM error.
     */
    public Map<String, UpdateItem> getSimDialogs() {
        Map<String, UpdateItem> simErrors = new HashMap<String, UpdateItem>();

        UpdateItem item = new UpdateItem("DIALOG_HEADER",
                properties.getProperty("sim.header"));
        simErrors.put(item.getKey(), item);

        item = new UpdateItem("DIALOG_BODY", properties.getProperty("sim"));
        simErrors.put(item.getKey(), item);

        item = new UpdateItem("DIALOG_BUTTON1", getOkButtonLabel());
        simErrors.put(item.getKey(), item);

        return simErrors;
    }

    /**
     * Builds out the general error.
     */
    public Map<String, UpdateItem> getGeneralDialogs() {
        Map<String, UpdateItem> generalErrors = new HashMap<String, UpdateItem>();

        UpdateItem item = new UpdateItem("DIALOG_HEADER",
                properties.getProperty("general.header"));
        generalErrors.put(item.getKey(), item);

        item = new UpdateItem("DIALOG_BODY",
                properties.getProperty("general"));
        generalErrors.put(item.getKey(), item);

        item = new UpdateItem("DIALOG_BUTTON1", getOkButtonLabel());
        generalErrors.put(item.getKey(), item);

        return generalErrors;
    }
}
