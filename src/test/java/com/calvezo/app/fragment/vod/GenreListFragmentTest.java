/*
 * Robolectric tests for the genre grid that MainActivity shows at launch, each driven through
 * AppRule. The tests launch the activity, wait on view conditions and check the loading view, the
 * grid layout and the selection. They also write new bodies to "vod/genres.json" to reach the
 * empty, malformed and failed-request texts.
 */
package com.calvezo.app.fragment.vod;

import static com.calvezo.app.AppRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calvezo.app.AppRule;
import com.calvezo.app.R;
import com.calvezo.app.activity.MainActivity;
import com.octo.android.robospice.persistence.exception.SpiceException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GenreListFragmentTest {
    @Rule
    public final AppRule app = new AppRule();

    /**
     * Returns null until the activity has inflated a view with that id, which is why every await
     * condition below checks for null before casting.
     */
    private static View view(ActivityController<MainActivity> activity, int id) {
        return activity.get().findViewById(id);
    }

    private static RecyclerView filledGrid(ActivityController<MainActivity> activity) throws Exception {
        // The null check comes first so the cast and getChildCount only run once the grid exists.
        // A child count above zero means at least one genre item has been laid out.
        await(() -> view(activity, R.id.content) != null && ((RecyclerView) view(activity, R.id.content)).getChildCount() > 0);
        return (RecyclerView) view(activity, R.id.content);
    }

    @Test
    public void gridShowsTheGenresAndKeepsTheSelectionAcrossRecreation() throws Exception {
        ActivityController<MainActivity> activity = AppRule.launch(null);
        // Waiting for the loading view to be shown first makes the later assertFalse prove that it
        // was shown and then hidden, not that it never appeared.
        await(() -> view(activity, R.id.loading) != null && view(activity, R.id.loading).isShown());
        RecyclerView grid = filledGrid(activity);
        assertFalse(view(activity, R.id.loading).isShown());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Drama", ((TextView) grid.getChildAt(0)).getText().toString());

        // With three columns, child 3 is the first item of the second row. Clicking 2 and then 3
        // checks that selection is single: the second click must clear child 2.
        grid.getChildAt(2).performClick();
        grid.getChildAt(3).performClick();
        await(() -> grid.getChildAt(3).isSelected());
        assertFalse(grid.getChildAt(2).isSelected());

        // After recreation the selected position must come back on a freshly laid-out grid, so
        // both the await and the assertion use the new view.
        activity.recreate();
        RecyclerView recreated = filledGrid(activity);
        await(() -> recreated.getChildAt(3).isSelected());
        assertFalse(recreated.getChildAt(0).isSelected());

        // A malformed body followed by stop/start triggers a request that fails. The grid already
        // filled must stay visible instead of being replaced by an error.
        app.write("vod/genres.json", "not json");
        activity.stop().start();
        await(() -> AppRule.logged("Genre request failed"));
        assertTrue(recreated.isShown());
    }

    @Test
    public void failuresAndAnEmptyListShowTheirTexts() throws Exception {
        // An empty JSON array is a successful response with no genres, which shows the
        // vod_genre_list_error_empty text.
        app.write("vod/genres.json", "[]");
        ActivityController<MainActivity> activity = AppRule.launch(null);
        await(() -> view(activity, R.id.empty_text) != null && ((TextView) view(activity, R.id.empty_text)).isShown());
        assertEquals(activity.get().getString(R.string.vod_genre_list_error_empty),
                ((TextView) view(activity, R.id.empty_text)).getText().toString());

        GenreListFragment fragment = (GenreListFragment) activity.get().getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        // Calling onRequestFailure directly updates the text at once, so the assertion needs no
        // await.
        fragment.onRequestFailure(new SpiceException("cache"));
        assertEquals(activity.get().getString(R.string.error_internal),
                ((TextView) view(activity, R.id.empty_text)).getText().toString());

        // A malformed body reached through requestData ends in api_error_init_message, a different
        // text from the direct SpiceException case above.
        app.write("vod/genres.json", "not json");
        fragment.requestData();
        await(() -> ((TextView) view(activity, R.id.empty_text)).getText().toString()
                .equals(activity.get().getString(R.string.api_error_init_message)));
    }
}
