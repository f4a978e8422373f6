/*
 * Tests UploadActivity's photo grid against a MediaStore provider that the test registers itself.
 * setUp writes three real PNG files of set byte sizes, records their path, title and date in
 * PHOTOS for the provider to return, grants read permission and opens the activity. The grid shows
 * a date header row (view type 5) above each day's photos, newest first. Expanding a day shows its
 * selection marks, photo taps add their sizes to the "Selected:" line, and collapsing clears the
 * selection. row lays the grid out before each lookup, and mark turns a row's check image into a
 * comparable number.
 */
package com.video.player.vclplayer.gui.audio.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.video.player.vclplayer.CloudMessageTest;
import com.video.player.vclplayer.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoAdapterTest {
    /** The device's photos: path, title, date taken. */
    static final ArrayList<Object[]> PHOTOS = new ArrayList<>();

    /**
     * Every query ignores its uri, selection and sort order, and returns all PHOTOS rows in list
     * order. The grid's day grouping and order therefore come from the activity, not the provider.
     * RowBuilder.add skips columns missing from the projection.
     */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] photo : PHOTOS)
                cursor.newRow().add(MediaStore.Images.Media.DATA, photo[0])
                        .add(MediaStore.Images.Media.TITLE, photo[1])
                        .add(MediaStore.Images.Media.DATE_TAKEN, photo[2]);
            return cursor;
        }
        /**
         * Writes are not needed: they return null or 0 and change nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private UploadActivity activity;
    private RecyclerView grid;

    /**
     * Writes an 8 by 6 PNG and then sets the file length to exactly the given size, so the
     * selected-size line is predictable. Month 5 of GregorianCalendar is June, because months
     * count from 0. The date is taken in local time.
     */
    private String photo(String name, long bytes, int day, int hour) throws Exception {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", file);
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.setLength(bytes);
        raf.close();
        PHOTOS.add(new Object[]{file.getPath(), name, new GregorianCalendar(2024, 5, day, hour, 0).getTimeInMillis()});
        return file.getPath();
    }

    @Before
    public void setUp() throws Exception {
        PHOTOS.clear();
        // Older day first, to see the grid put the newest first.
        photo("c.jpg", 500, 9, 12);
        photo("a.jpg", 1000, 10, 10);
        photo("b.jpg", 3000, 10, 12);
        // Registers the provider under MediaStore's authority, so the activity's media queries are
        // answered from PHOTOS.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.setupActivity(UploadActivity.class);
        // Lets posted loading work finish before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        grid = (RecyclerView) activity.findViewById(R.id.photo_recycler);
    }

    /** The row at an adapter position, laid out afresh. */
    private View row(int position) {
        // Idles first, so changes from a click are applied, then lays the grid out at 480 by 800
        // so a holder exists for the position.
        shadowOf(Looper.getMainLooper()).idle();
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private int mark(int position) {
        View row = row(position);
        // Header rows (type 5) carry check_icon and photo rows carry check_box. The result is 0
        // when the mark is hidden, else the drawable resource it was made from, such as
        // R.drawable.check.
        ImageView mark = (ImageView) row.findViewById(grid.getAdapter().getItemViewType(position) == 5 ? R.id.check_icon : R.id.check_box);
        return mark.getVisibility() != View.VISIBLE ? 0 : shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    private String sizeText() {
        return ((TextView) activity.findViewById(R.id.selected_size)).getText().toString();
    }

    private String size(long bytes) {
        // Uses the platform's formatter, as the activity's size line is expected to.
        return "Selected: " + Formatter.formatFileSize(activity, bytes);
    }

    @Test
    public void expandSelectAndCollapseOneDayAtATime() {
        View bar = activity.findViewById(R.id.select_bar);
        // Rows: header June 10, b, a, header June 9, c.
        assertEquals(5, grid.getAdapter().getItemCount());
        // Position 3 is the June 9 header, after the June 10 header and its two photos.
        assertEquals(5, grid.getAdapter().getItemViewType(3));
        // The first header shows the date of b, the newest photo (June 10, 12:00), formatted by
        // the default date format.
        assertEquals(DateFormat.getDateInstance().format(new Date((Long) PHOTOS.get(2)[2])),
                ((TextView) row(0).findViewById(R.id.date_text)).getText().toString());
        assertEquals(0, mark(0));
        assertEquals(View.GONE, bar.getVisibility());

        // Expanding June 10 shows unchecked marks on its header and both photos, but not on c at
        // position 4. The select bar appears, showing zero bytes.
        row(0).findViewById(R.id.expand_icon).performClick();
        assertEquals(R.drawable.uncheck_tm, mark(0));
        assertEquals(R.drawable.uncheck_tm, mark(1));
        assertEquals(R.drawable.uncheck_tm, mark(2));
        assertEquals(0, mark(4));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(size(0), sizeText());

        // Nothing selected: the upload does not start.
        activity.findViewById(R.id.upload_button).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Another day does not open while one is open.
        row(3).findViewById(R.id.expand_icon).performClick();
        assertEquals(0, mark(4));

        // Row 1 is b (3000 bytes). With only one of the day's two photos picked, the header stays
        // unchecked.
        row(1).performClick();
        assertEquals(R.drawable.check, mark(1));
        assertEquals(R.drawable.uncheck_tm, mark(0));
        assertEquals(size(3000), sizeText());
        // Adding a (1000 bytes) makes 4000 in all. With every photo of the day picked, the header
        // is checked too.
        row(2).performClick();
        assertEquals(R.drawable.check, mark(0));
        assertEquals(size(4000), sizeText());

        // Collapsing hides the marks and clears the selection.
        row(0).findViewById(R.id.expand_icon).performClick();
        assertEquals(0, mark(1));
        assertEquals(View.GONE, bar.getVisibility());

        // Now the other day opens; selecting it as a whole selects its photo.
        row(3).findViewById(R.id.expand_icon).performClick();
        assertEquals(size(0), sizeText());
        // Checking the June 9 header selects its only photo, c, so the size becomes 500.
        row(3).findViewById(R.id.check_icon).performClick();
        assertEquals(R.drawable.check, mark(4));
        assertEquals(size(500), sizeText());

        activity.findViewById(R.id.upload_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only c, whose path is PHOTOS.get(0)[0], must be in the upload list. The screen then
        // moves on to the progress activity.
        ArrayList<PhotoUpImageItem> selected = PhotoUploadList.getInstance().getSelectedItems();
        assertEquals(1, selected.size());
        assertEquals(PHOTOS.get(0)[0], selected.get(0).getImagePath());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadProgressActivity1.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tapOutsideSelectionOpensViewerOnThatPhoto() throws Exception {
        // The thumbnail shows the photo itself in place of the placeholder.
        ImageView thumb = (ImageView) row(4).findViewById(R.id.thumb_view);
        // Waits until the thumbnail decoded from c's file replaces the iv_moren placeholder.
        CloudMessageTest.waitFor(() -> shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.drawable.iv_moren);
        // With no day expanded, a tap opens the viewer. PhotoList then holds all three photos, not
        // just that day's.
        row(4).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoItemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, PhotoList.getInstance().getList().size());

        PhotoItemActivity viewer = Robolectric.buildActivity(PhotoItemActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.photo_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The photos are newest first, so the oldest one, c, is the last page.
        assertEquals(2, pager.getCurrentItem());
    }
}
