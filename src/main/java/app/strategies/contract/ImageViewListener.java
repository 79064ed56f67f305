/*
 * A single callback that receives an image URL to show.
 */
package app.strategies.contract;

/**
 * The strategy presenter's model: the activity that opens an image full-screen.
 */
public interface ImageViewListener {
    void showImage(String imageUrl);
}
