/*
 * Shows the countries dialog in a plain AppCompatActivity, presses its positive button and
 * collects what the callback receives. The tests check that one press gives exactly one result: an
 * empty array for an empty preselection, and otherwise the preselected codes, sorted.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.wellelia.roboforex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {

    private static List<String[]> pickCountries(String[] preselected) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, so the activity and the appcompat dialog are built with
        // it.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        List<String[]> results = new ArrayList<>();
        Dialog dialog = DialogFactory.createCountriesDialog(activity, "Countries", preselected, results::add);
        dialog.show();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return results;
    }

    @Test
    public void everyCountryCheckedMeansNoFilterOnce() {
        List<String[]> results = pickCountries(new String[0]);
        assertEquals(1, results.size());
        // An empty preselection returns an empty array, which the test name reads as every country
        // checked, meaning no filter.
        assertEquals(0, results.get(0).length);
    }

    @Test
    public void someCountriesCheckedAreReturned() {
        List<String[]> results = pickCountries(new String[]{"fr", "de"});
        assertEquals(1, results.size());
        // The codes "fr", "de" come back as "de", "fr", so the result is sorted.
        assertArrayEquals(new String[]{"de", "fr"}, results.get(0));
    }
}
