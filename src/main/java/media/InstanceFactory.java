/*
 * A generic contract for rebuilding an object of one type from the values in a Bundle.
 */
package media;

import android.os.Bundle;

/** Makes an instance of T from the values held in a Bundle. */
public interface InstanceFactory<T> {
    T fromBundle(Bundle bundle);
}
