/*
 * Robolectric tests that run the paused main looper by hand to check timed UI pieces: a dot
 * progress view, a property that sets alpha across a group's children, a snap helper completed by
 * a small subclass, and holders that keep the application context and one store. The shared
 * helpers idleFor and laidOutList advance time and build a laid-out list. The tests read
 * package-visible fields such as currentDot, handler and tickRunnable directly.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrinor.funny.ringtone.ProgressView;
import com.dalrinor.funny.ringtone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    /**
     * Advances the main looper clock by millis and runs every message due by then, so idleFor(0)
     * runs only what is already due.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void progressViewBouncesEndToEndEvery300MillisStaysOnASingleDotAndStopsWhileDetached() {
        Context context = RuntimeEnvironment.getApplication();
        // No root is given, so the view has no parent here, yet the loop below still expects the
        // dots to advance.
        ProgressView view = (ProgressView) LayoutInflater.from(context).inflate(R.layout.recycler_child, null);
        int[] seen = new int[9];
        for (int i = 0; i < seen.length; i++) {
            // The first sample is taken at 0 ms and the rest 300 ms apart, so nine samples cover
            // one trip from dot 0 up to dot 4 and back to 0.
            idleFor(i == 0 ? 0 : 300);
            seen[i] = view.currentDot;
        }
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 3, 2, 1, 0}, seen);

        // A single dot leaves nowhere to bounce to, so three ticks must keep currentDot at 0.
        view.setDotsCount(1);
        view.startAnimation();
        for (int i = 0; i < 3; i++) {
            idleFor(300);
            assertEquals(0, view.currentDot);
        }

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view);
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.removeView(view);
        // Detaching must drop the pending tick, and reattaching must post it again.
        assertFalse(view.handler.hasCallbacks(view.tickRunnable));
        parent.addView(view);
        assertTrue(view.handler.hasCallbacks(view.tickRunnable));
    }

    @Test
    public void childrenAlphaSetsEveryChildAndReadsBackWhatItSet() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout group = new LinearLayout(context);
        group.addView(new View(context));
        group.addView(new View(context));
        // Fresh children have alpha 1, so get reads 1 before any set.
        assertEquals(1f, ChildrenAlphaProperty.childrenAlpha.get(group), 0f);
        ChildrenAlphaProperty.childrenAlpha.set(group, 0.25f);
        assertEquals(0.25f, group.getChildAt(0).getAlpha(), 0f);
        assertEquals(0.25f, group.getChildAt(1).getAlpha(), 0f);
        assertEquals(0.25f, ChildrenAlphaProperty.childrenAlpha.get(group), 0f);
    }

    /** The caller's part: snaps the first visible row to the top, and a fling to row 5. */
    static class TopSnapHelper extends ScrollSnapHelper {
        @Override
        public int findTargetPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
            // The target is row 5 whatever the fling velocity.
            return 5;
        }

        @Override
        public int[] calculateDistance(RecyclerView.LayoutManager layoutManager, View targetView) {
            // The vertical distance is the target's top, so a row at top -30 is scrolled by -30
            // and lands at 0.
            return new int[]{0, targetView.getTop()};
        }

        @Override
        public View findSnapView(RecyclerView.LayoutManager layoutManager) {
            // The first child in layout order is the row that is partly scrolled off the top.
            return layoutManager.getChildAt(0);
        }
    }

    static RecyclerView laidOutList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // Rows are 100 px in a 300 px list, so about three rows show and twenty items
                // leave room to reach row 5.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        // Lets the first layout pass run so that children exist before scrolling.
        idleFor(100);
        return list;
    }

    @Test
    public void scrollSnapHelperSnapsOnAttachAndOnAFastFlingOnly() {
        RecyclerView list = laidOutList();
        list.scrollBy(0, 30);
        // After a 30 px scroll, the first row's top sits 30 px above the list.
        assertEquals(-30, list.getChildAt(0).getTop());
        ScrollSnapHelper helper = new TopSnapHelper();
        helper.attachToRecyclerView(list);
        // Attaching snaps at once, and 2000 ms lets the smooth scroll back to top 0 finish.
        idleFor(2000);
        assertEquals(0, list.getChildAt(0).getTop());

        // Just under the minimum fling velocity, onFling declines, while the maximum velocity
        // makes it handle the fling and scroll to row 5.
        assertFalse(helper.onFling(0, list.getMinFlingVelocity() - 1));
        assertTrue(helper.onFling(0, list.getMaxFlingVelocity()));
        idleFor(3000);
        assertEquals(0, list.findViewHolderForAdapterPosition(5).itemView.getTop());

        RecyclerView other = laidOutList();
        other.setOnFlingListener(new TopSnapHelper());
        // A fling listener that is already set makes a second attach throw.
        assertThrows(IllegalStateException.class, () -> new TopSnapHelper().attachToRecyclerView(other));
    }

    @Test
    public void applicationContextAndStoreAreKeptOnceForAnyContext() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears the static so that the first-call rule of init can be seen in this test.
        AppContextHolder.appContext = null;
        AppContextHolder.init(activity);
        // A second init from another activity must leave the first application context in place.
        AppContextHolder.init(Robolectric.buildActivity(Activity.class).setup().get());
        assertSame(activity.getApplicationContext(), AppContextHolder.appContext);

        AppStore store = AppStoreProvider.getStore(activity);
        // The store fetched through the activity and the one fetched through the application are
        // the same object.
        assertSame(store, AppStoreProvider.getStore(RuntimeEnvironment.getApplication()));
        assertSame(activity.getApplicationContext(), store.context);
    }
}
