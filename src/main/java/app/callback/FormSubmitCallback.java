package app.callback;

/**
 * Submits a country code together with from and to strings.
 */
public interface FormSubmitCallback {
    void onValueSelected(String countryCode, String from, String to);
}
