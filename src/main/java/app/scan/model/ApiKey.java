package app.scan.model;

/**
 * Holds the API key passed to the constructor. cachedKey is not set here.
 */
public class ApiKey {
    public String apiKey;
    public String cachedKey;

    /** Constructor
     * @param key the API key
     */
    public ApiKey(String key) {
        apiKey = key;
    }
}
