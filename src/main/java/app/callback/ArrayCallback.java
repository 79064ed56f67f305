/*
 * Reports a selection of options as a single String array.
 */
package app.callback;

public interface ArrayCallback {
    void onCountriesSelected(String[] options);
}
