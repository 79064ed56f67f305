package versioning;

import media.InstanceFactory;

/**
 * A version that consists of a major, minor and patch component.
 */
public final class Version {
    /** Version 0.0.0. */
    public static final Version ZERO = new Version(0, 0, 0);

    /** A creator for {@link Version} instances. */
    public static final InstanceFactory<Version> CREATOR =
            bundle -> new Version(bundle.getInt("major"), bundle.getInt("minor"), bundle.getInt("patch"));

    /** The major version component. */
    public final int major;

    /** The minor version component. */
    public final int minor;

    /** The patch version component. */
    public final int patch;

    /**
     * Creates an instance with the given version numbers.
     *
     * @param major The major version component.
     * @param minor The minor version component.
     * @param patch The patch version component.
     */
    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Version)) {
            return false;
        }
        Version version = (Version) o;
        // All three components must match. hashCode mixes the same three fields, so equal versions
        // hash alike.
        return major == version.major && minor == version.minor && patch == version.patch;
    }

    @Override
    public int hashCode() {
        // Example for 1.2.3: ((17 * 31 + 1) * 31 + 2) * 31 + 3 = 507473. Overflow only wraps,
        // which a hash tolerates.
        int result = 17;
        result = 31 * result + major;
        result = 31 * result + minor;
        result = 31 * result + patch;
        return result;
    }

}
