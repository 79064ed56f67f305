/*
 * A package-private single-method callback that takes a FontLoader.FontResult.
 */
package font;

/** Receives the outcome of a font load. */
interface FontResultCallback {
    void onResult(FontLoader.FontResult result);
}
