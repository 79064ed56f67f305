package app.analytics2;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoDebugTest {
    @Test
    public void debug() throws Exception {
        StandInServer.ensureStarted();
        Thread t = new Thread(() -> {
            try {
                System.out.println("DBG bitmap " + Picasso.get().load("https://img.youtube.com/vi/vid00000007/mqdefault.jpg").resize(320, 180).centerCrop().get());
            } catch (Throwable e) {
                System.out.println("DBG fail");
                e.printStackTrace(System.out);
            }
        });
        t.start();
        t.join();
    }
}
