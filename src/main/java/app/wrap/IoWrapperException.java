/*
 * Carries an IOException as the cause of an unchecked exception, so it can be thrown where checked
 * exceptions are not declared.
 */
package app.wrap;

import java.io.IOException;

public class IoWrapperException extends RuntimeException {

    public IoWrapperException(IOException ex) {
        super(ex);
    }
}
