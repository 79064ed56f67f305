package cylatec.contract;

/**
 * Loads the video courses.
 */
public interface CylaTecLoader {
    void loadCourses();
}
