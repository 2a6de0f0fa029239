/*
 * Robolectric tests of the ringtone lists: home-list paging, search with and without matches, and
 * a tap that opens the player. Expected titles and counts come from the data served by the local
 * backend, so they change with it. Most state is read from static fields, such as
 * RingtoneListAdapter.hasExtraItem and AudioPlayActivity.songList, which outlive each screen.
 */
package com.dordazo.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.developenish.bestringtones3310.R;
import com.dordazo.ringtones.Activities.AudioPlayActivity;
import com.dordazo.ringtones.Activities.HomeActivity;
import com.dordazo.ringtones.Activities.SearchActivity;
import com.dordazo.ringtones.fragments.HomeFragment;
import com.ringtones.core.adapters.RingtoneListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;


public class ListsTest extends AppTest {

    @Test
    public void homeListLoadsTheNextPageAtItsEnd() throws Exception {
        HomeFragment fragment = homeFragment(startHome());
        // The first page is ten ringtones plus a null slot at index 10 for the loading footer, so
        // the size is 11 and hasExtraItem is on.
        assertEquals(11, fragment.ringtones.size());
        assertEquals("Classic Bell", fragment.ringtones.get(0).title);
        assertNull(fragment.ringtones.get(10));
        assertTrue(RingtoneListAdapter.hasExtraItem);
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        // The row bound at adapter position 0 must show the same title as the data list.
        assertEquals("Classic Bell", ((android.widget.TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.titletv)).getText());
        // the user scrolls to the end: the second page has the last two; the empty third page
        // ends the list and drops the footer
        waitFor(() -> {
            // Scrolling is done inside the polled condition, so each check moves to the current
            // last index, which grows as pages arrive.
            list.scrollToPosition(fragment.ringtones.size() - 1);
            return !RingtoneListAdapter.hasExtraItem;
        });
        // Ten from the first page plus two from the second gives 12, and the null footer slot is
        // gone.
        assertEquals(12, fragment.ringtones.size());
        assertEquals("Church Bells", fragment.ringtones.get(11).title);
    }

    @Test
    public void searchListsTheMatchesOrSaysNone() throws Exception {
        // The query is upper case while both titles contain "Bell", so the expected matching
        // ignores case.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("searchstring", "BELL")).setup().get();
        waitFor(() -> search.resultList.getAdapter() != null);
        assertEquals(2, search.resultList.getAdapter().getItemCount());
        // Results are read from the adapter's static ringtones list, not from the activity.
        assertEquals("Classic Bell", RingtoneListAdapter.ringtones.get(0).title);
        assertEquals("Church Bells", RingtoneListAdapter.ringtones.get(1).title);
        assertEquals(View.GONE, search.findViewById(R.id.emptytv).getVisibility());

        SearchActivity none = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("searchstring", "xylophone")).setup().get();
        waitFor(() -> none.resultList.getAdapter() != null);
        assertEquals(View.VISIBLE, none.findViewById(R.id.emptytv).getVisibility());
    }

    @Test
    public void tappingARingtoneOpensThePlayerOnIt() throws Exception {
        Intent intent = tapRingtone(startHome(), 3);
        assertEquals(AudioPlayActivity.class.getName(), intent.getComponent().getClassName());
        // Type 1 marks the home list as the source; the favourites screen sends 2.
        assertEquals(3, intent.getIntExtra("position", -1));
        assertEquals(1, intent.getIntExtra("type", -1));
        assertEquals(3, HomeActivity.selectedPosition);
        AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class, intent).setup().get();
        assertEquals("Old Phone", player.nameText.getText().toString());
        assertEquals("16", player.downloadText.getText().toString());
        // The home list's null footer slot must not be carried into the player's list.
        assertFalse(AudioPlayActivity.songList.contains(null));
    }
}
