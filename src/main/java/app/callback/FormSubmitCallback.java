package app.callback;

/**
 * Submits a country code together with from and to strings.
 */
public interface FormSubmitCallback {
    void onSubmit(String countryCode, String from, String to);
}
