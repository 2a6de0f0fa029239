// Stand-in for the DiscreteScrollView library (com.yarolegovich.discretescrollview), which no
// registry here serves: a small working replacement with only the members the app calls.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal list that shows one item at a time and snaps to it. It keeps its current item,
 * moves on scrollToPosition and on a swipe, and tells its listeners when the current item changes.
 */
public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    private final List<OnItemChangedListener<ViewHolder>> listeners = new ArrayList<>();
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private ScaleTransformer transformer;
    private int currentItem = NO_POSITION;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Always horizontal, while the library also allows vertical scrolling.
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                View snapped = snapHelper.findSnapView(getLayoutManager());
                if (newState == SCROLL_STATE_IDLE && snapped != null) {
                    setCurrentItem(getChildAdapterPosition(snapped));
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                applyTransformer();
            }
        });
    }

    /** Transitions here run at the snap helper's own speed. */
    public void setItemTransitionTimeMillis(int millis) {
    }

    /**
     * Takes only ScaleTransformer; the library accepts any DiscreteScrollItemTransformer.
     */
    public void setItemTransformer(ScaleTransformer transformer) {
        this.transformer = transformer;
    }

    @SuppressWarnings("unchecked")
    public void addOnItemChangedListener(OnItemChangedListener<? extends ViewHolder> listener) {
        listeners.add((OnItemChangedListener<ViewHolder>) listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        setCurrentItem(position);
    }

    private void setCurrentItem(final int position) {
        if (position == currentItem || position == NO_POSITION) {
            return;
        }
        currentItem = position;
        // after the layout, so that the holder exists and listeners added meanwhile hear it too
        post(new Runnable() {
            @Override
            public void run() {
                if (position != currentItem) {
                    return;
                }
                applyTransformer();
                for (OnItemChangedListener<ViewHolder> listener : new ArrayList<>(listeners)) {
                    listener.onCurrentItemChanged(findViewHolderForAdapterPosition(position), position);
                }
            }
        });
    }

    private void applyTransformer() {
        if (transformer == null) {
            return;
        }
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float offset = ((child.getLeft() + child.getRight()) / 2f - center) / Math.max(1, child.getWidth());
            transformer.transformItem(child, Math.max(-1f, Math.min(1f, offset)));
        }
    }
}
