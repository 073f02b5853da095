/*
 * Binds PhotoAdapter to a RecyclerView inside a bare Activity and lays the grid out by hand at 480
 * by 800, so that view holders exist to be clicked. The list holds one picture and an add tile. A
 * listener records each callback as its verb and position, in order, so the whole sequence can be
 * checked as one string. The first pass clicks the add tile, then the dialog's take button, then
 * the picture and its delete button. The second pass starts from a list with no add tile and
 * checks that deleting the picture puts the add tile back.
 */
package com.garralin.cloudquery_leader.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The help screen's photo grid: the add tile says so and asks for a source, pictures open and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoAdapterTest {
    /**
     * A new list for each test, because JUnit creates a fresh instance of the class for every test
     * method.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void addTileAsksForTheSourceAndPicturesOpenAndDelete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuestionAnswerPic picture = new QuestionAnswerPic();
        picture.setImagePath("/sdcard/a.jpg");
        List<QuestionAnswerPic> pics = new ArrayList<>();
        pics.add(picture);
        // Unlike the picture above it, the add tile has no image path set.
        QuestionAnswerPic addTile = new QuestionAnswerPic();
        pics.add(addTile);
        PhotoAdapter adapter = new PhotoAdapter(pics);
        adapter.setClickListener(new PhotoAdapter.PhotoAdapterClickListener() {
            public void onTakePhoto(int position) { calls.add("take " + position); }
            public void onPhotoClick(int position) { calls.add("open " + position); }
            public void onPhotoRemove(int position) { calls.add("remove " + position); }
            public void onPickPhotos(int position) { calls.add("pick " + position); }
        });
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new LinearLayoutManager(activity));
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        // The grid is measured and laid out explicitly so that findViewHolderForAdapterPosition
        // has bound holders to return rather than null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        PhotoAdapter.Holder tile = (PhotoAdapter.Holder) grid.findViewHolderForAdapterPosition(1);
        PhotoAdapter.Holder photo = (PhotoAdapter.Holder) grid.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, tile.addWord.getVisibility()); // the add tile says 添加照片, a picture does not
        assertEquals(View.GONE, photo.addWord.getVisibility());
        tile.image.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The take button reports onTakePhoto with the tile's position 1, which is the first entry
        // expected in calls.
        dialog.findViewById(R.id.dlg_pic_take_btn).performClick();

        photo.image.performClick();
        photo.delete.performClick();
        // After position 0 is removed, pics itself holds only the add tile, so the adapter edits
        // the caller's list in place.
        assertEquals("[take 1, open 0, remove 0]", calls.toString());
        assertEquals(Collections.singletonList(addTile), pics);

        // a full grid has dropped the add tile: deleting a picture brings it back, last
        pics.set(0, picture);
        adapter.notifyDataSetChanged();
        // The grid is laid out again so that the holder at position 0 is rebound to the picture
        // before its delete is clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        ((PhotoAdapter.Holder) grid.findViewHolderForAdapterPosition(0)).delete.performClick();
        assertEquals(Collections.singletonList(addTile), pics);
    }
}
