package com.wellebex.main.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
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

@RunWith(RobolectricTestRunner.class)
public class MainUtilsTest {

    /** Items 0 and 1 are of type 0, item 2 of type 1; a move is recorded as "from>to". */
    static class MoveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemMoveListener {
        String moved = "";

        @Override
        public int getItemViewType(int position) {
            return position < 2 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("item " + position);
        }

        @Override
        public int getItemCount() {
            return 3;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            moved += fromPosition + ">" + toPosition;
        }
    }

    @Test
    public void dragMovesWithinOneViewTypeOnly() {
        RecyclerView recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        recyclerView.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        MoveAdapter adapter = new MoveAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
        ItemDragHelperCallback callback = new ItemDragHelperCallback();
        RecyclerView.ViewHolder first = recyclerView.findViewHolderForAdapterPosition(0);

        assertTrue(callback.onMove(recyclerView, first, recyclerView.findViewHolderForAdapterPosition(1)));
        assertFalse(callback.onMove(recyclerView, first, recyclerView.findViewHolderForAdapterPosition(2)));
        assertEquals("0>1", adapter.moved);
        // a list drags up and down only, never swipes
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0),
                callback.getMovementFlags(recyclerView, first));
    }

    @Test
    public void glideBuildsItsDiskCacheFromTheManifestModule() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Object engine = read(Glide.get(context), "engine");
        Object provider = read(engine, "diskCacheProvider");
        Method getDiskCache = provider.getClass().getMethod("getDiskCache");
        getDiskCache.setAccessible(true);
        Object diskCache = getDiskCache.invoke(provider);

        assertEquals(new File(context.getCacheDir(), "image_manager_disk_cache"), read(diskCache, "directory"));
        assertEquals(100L * 1024 * 1024, read(diskCache, "maxSize"));
    }

    private static Object read(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
