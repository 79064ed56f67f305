/*
 * Hands back one Quote result through a single method.
 */
package app.callback;

import app.model.Quote;

public interface ResultCallback {
    void onResult(Quote quote);
}
