/*
 * Contract for a parcelable selection of type S, read as a whole, as ranges, or as single days.
 */
package unnamed;

import android.os.Parcelable;

import androidx.core.util.Pair;

import java.util.Collection;

public interface DateSelector<S> extends Parcelable {
    S getSelection();

    Collection<Pair<Long, Long>> getSelectedRanges();

    void select(long selection);

    Collection<Long> getSelectedDays();
}
