/*
 * Snaps a RecyclerView so a chosen view settles in place after scrolling, leaving three choices to
 * subclasses: the snap view, its remaining distance, and a target position for a fling. Attaching
 * registers the helper as the fling listener and adds a scroll listener; when scrolling that
 * actually moved content comes to rest, snapToView smooth-scrolls by the subclass's distance. A
 * fling above the minimum velocity becomes a smooth scroll to the subclass's target position, and
 * the snap distance is applied once the target view is found. calculateFlingOffsets lets
 * subclasses estimate where a fling would end, using the decelerating Scroller created on attach.
 */
package unnamed;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ScrollSnapHelper extends RecyclerView.OnFlingListener {
    public RecyclerView recyclerView;
    public Scroller scroller;
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Set by any non-zero move, so a gesture that ends without movement doesn't snap; cleared
        // before snapping.
        public boolean scrolled = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled) {
                scrolled = false;
                snapToView();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0 || dy != 0) {
                scrolled = true;
            }
        }
    };

    public abstract int findTargetPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY);

    public RecyclerView.SmoothScroller createSmoothScroller(RecyclerView.LayoutManager layoutManager) {
        return createScroller(layoutManager);
    }

    /**
     * Expects recyclerView to be non-null; attachToRecyclerView calls it only when an old view is
     * held.
     */
    public final void detach() {
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.setOnFlingListener(null);
    }

    /**
     * Passing the same view does nothing, and passing null only detaches from the old one; after
     * attaching, the Scroller is created and the current position is snapped at once.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            return;
        }
        if (this.recyclerView != null) {
            detach();
        }
        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            attach();
            scroller = new Scroller(recyclerView.getContext(), new DecelerateInterpolator());
            snapToView();
        }
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return false;
        }
        int minFlingVelocity = recyclerView.getMinFlingVelocity();
        return (Math.abs(velocityY) > minFlingVelocity || Math.abs(velocityX) > minFlingVelocity) && startSnapScroll(layoutManager, velocityX, velocityY);
    }

    public abstract int[] calculateDistance(RecyclerView.LayoutManager layoutManager, View targetView);

    /**
     * Returns null when the layout manager can't report scroll directions, which startSnapScroll
     * treats as no snap.
     */
    @Deprecated
    public LinearSmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        }
        return new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel, giving 100 ms per inch of travel; e.g. at 400 dpi each
                // pixel takes 0.25 ms.
                return 100f / displayMetrics.densityDpi;
            }

            @Override
            public void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
                // The helper may have been detached while the scroll was running.
                if (recyclerView == null) {
                    return;
                }
                int[] snapDistances = calculateDistance(recyclerView.getLayoutManager(), targetView);
                final int dx = snapDistances[0];
                final int dy = snapDistances[1];
                // The time comes from the larger axis distance so both axes finish together; a
                // zero time leaves the action as it was.
                final int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
                if (time > 0) {
                    action.update(dx, dy, time, mDecelerateInterpolator);
                }
            }
        };
    }

    public final void attach() {
        if (recyclerView.getOnFlingListener() != null) {
            // A RecyclerView holds a single fling listener, so attaching fails instead of
            // replacing another one.
            throw new IllegalStateException("An instance of OnFlingListener already set.");
        }
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnFlingListener(this);
    }

    /**
     * Returns false, letting RecyclerView fling normally, when no scroller can be made or the
     * subclass finds no target position.
     */
    public final boolean startSnapScroll(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return false;
        }
        RecyclerView.SmoothScroller smoothScroller = createSmoothScroller(layoutManager);
        if (smoothScroller == null) {
            return false;
        }
        final int targetPosition = findTargetPosition(layoutManager, velocityX, velocityY);
        if (targetPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        smoothScroller.setTargetPosition(targetPosition);
        layoutManager.startSmoothScroll(smoothScroller);
        return true;
    }

    // Runs an unbounded virtual fling and returns where it would end
    public int[] calculateFlingOffsets(int velocityX, int velocityY) {
        int[] outDist = new int[2];
        // The bounds are the int extremes so the fling is never clipped, and with a start at 0,0
        // the final coordinates equal the travel on each axis.
        scroller.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        outDist[0] = scroller.getFinalX();
        outDist[1] = scroller.getFinalY();
        return outDist;
    }

    public abstract View findSnapView(RecyclerView.LayoutManager layoutManager);

    /**
     * Does nothing without a view, a layout manager or a snap view, and scrolls only for a
     * non-zero distance, so an already aligned view stays put.
     */
    public void snapToView() {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View snapView = findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }
        int[] snapDistance = calculateDistance(layoutManager, snapView);
        if (snapDistance[0] != 0 || snapDistance[1] != 0) {
            recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]);
        }
    }
}
