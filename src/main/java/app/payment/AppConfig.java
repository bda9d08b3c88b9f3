package app.payment;

import java.io.InputStream;
import java.util.Properties;

import logging.Logger;

/**
 * The payment client's settings, read once from the class-path resource /boku.properties:
 * client.version (sent with every signed request) and server.url (the payment server).
 */
public final class AppConfig {

    private static AppConfig instance;

    private final Properties properties = new Properties();

    private AppConfig() {
        try {
            InputStream input = AppConfig.class.getResourceAsStream("/boku.properties");
            properties.load(input);
            input.close();
        } catch (Exception e) {
            Logger.error("AppConfig", "Could not load /boku.properties: " + e);
        }
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public String getClientVersion() {
        return properties.getProperty("client.version");
    }

    public String getServerUrl() {
        return properties.getProperty("server.url");
    }
}
