/*
 * Saves one analysis record twice in the favourites store, then checks the lookup by id and that
 * fields read back. It also checks that removal clears the favourite flag while getFavorite still
 * returns a record.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.AnalysisInfo;

@RunWith(RobolectricTestRunner.class)
public class FavoritesDbHelperTest {

    private static AnalysisInfo analysis(String id) {
        return new AnalysisInfo(id, "EUR/USD grows", "<p>text</p>", "EUR/USD", "1", "Technical", "2",
                "Buy", "1.0850", "1.0900", "1.0800", "1.0820", "1.0840",
                "Sell", "1.0790", "1.0750", "1.0830", "1.0770", "1.0800",
                "en", "2024-03-05 10:15:00", 0, "", "");
    }

    @Test
    public void savedTwiceStaysFavouriteUntilRemoved() {
        FavoritesDbHelper store = new FavoritesDbHelper(RuntimeEnvironment.getApplication());
        store.addFavorite(analysis("7"));
        // Saving the same id a second time must not throw.
        store.addFavorite(analysis("7"));

        assertTrue(store.isFavorite("7"));
        assertFalse(store.isFavorite("8"));
        // Both getters read back "2", which the record is given only as its seventh constructor
        // argument.
        assertEquals("2", store.getFavorite("7").getDirectionIndex());
        assertEquals("2", store.getAllFavorites().get(0).getColorCode());

        store.removeFavorite("7");
        assertFalse(store.isFavorite("7"));
        // After removal isFavorite is false, yet getFavorite still returns a record, with status 1
        // instead of the 0 it was built with.
        assertEquals(1, store.getFavorite("7").getStatus());
        store.close();
    }
}
