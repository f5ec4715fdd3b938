/*
 * Checks two helpers under Robolectric. ItemDragHelperCallback drives an ItemTouchHelper drag
 * whose moves reach an OnItemMoveListener adapter. The Glide disk cache is built from the manifest
 * module, and its private fields are read through reflection. No window draws these views, so the
 * test measures and lays out the RecyclerView by hand after each step.
 */
package com.wellebex.main.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainUtilsTest {

    /** Rows of one type, 100 px high; a move swaps two rows, as the listener's users do. */
    static class MoveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemMoveListener {
        /**
         * Kept in a mutable ArrayList because onItemMove swaps entries in place.
         */
        final List<String> rows = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // Each row is 100 px high, so row i spans y 100·i to 100·i+99; a touch at y 50 lands
            // on row 0, "a".
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(rows.get(position));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            Collections.swap(rows, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Test
    public void dragMovesARowTwoPlacesDown() {
        RecyclerView recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        recyclerView.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // Without an item animator a move is applied at once, with no animation frames that would
        // never run here.
        recyclerView.setItemAnimator(null);
        MoveAdapter adapter = new MoveAdapter();
        recyclerView.setAdapter(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(new ItemDragHelperCallback());
        helper.attachToRecyclerView(recyclerView);
        layOut(recyclerView);

        // the finger goes down on row "a" (y 50), the drag starts there and moves two rows down
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
        helper.startDrag(recyclerView.findViewHolderForAdapterPosition(0));
        // Ten moves from y 50 to 275 in steps of 25, laying out after each so the helper sees the
        // rows' new positions. The dragged row ends 225 px lower, past "b" and "c" but not "d",
        // which gives b, c, a, d.
        for (int y = 50; y <= 275; y += 25) {
            recyclerView.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
            layOut(recyclerView);
        }
        // Lifting the finger ends the drag; the order is checked only after that.
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 10, 275, 0));

        assertEquals(Arrays.asList("b", "c", "a", "d"), adapter.rows);
    }

    /**
     * Exactly 480 by 800 px, tall enough that all four 100 px rows are laid out and findable by
     * position.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void glideBuildsItsDiskCacheFromTheManifestModule() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Walks Glide's private fields, engine and then diskCacheProvider. It then calls
        // getDiskCache, so the cache is built and its settings can be read back.
        Object engine = read(Glide.get(context), "engine");
        Object provider = read(engine, "diskCacheProvider");
        Method getDiskCache = provider.getClass().getMethod("getDiskCache");
        getDiskCache.setAccessible(true);
        Object diskCache = getDiskCache.invoke(provider);

        assertEquals(new File(context.getCacheDir(), "image_manager_disk_cache"), read(diskCache, "directory"));
        // 100 MiB, that is 104857600 bytes.
        assertEquals(100L * 1024 * 1024, read(diskCache, "maxSize"));
    }

    /**
     * getDeclaredField looks only at the object's own class, so the field must be declared there
     * and not in a superclass.
     */
    private static Object read(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
