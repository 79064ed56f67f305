/*
 * Deprecated callback interface reporting a new Version and index changes.
 */
package versioning;

@Deprecated
public interface VersionListener {
    public abstract void onVersionChanged(Version newVersion);

    public abstract void onIndexChanged(int index, boolean seeked);
}
