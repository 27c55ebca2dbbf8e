/*
 * Each page builds its own list. It opens a StartupHelper, reads every header row, hands the rows
 * to a RingtoneAdapter bound to the hosting MainActivity, and closes the helper. getRingtones
 * returns a plain list built from the cursor, so the rows stay intact after the close.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrinor.funny.ringtone.MainActivity;
import com.dalrinor.funny.ringtone.R;

/**
 * A page of the main pager: the bundled ringtones from the database, as RingtoneAdapter rows.
 */
public class RingtoneListFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_ringtones, container, false);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        StartupHelper helper = new StartupHelper(getActivity());
        // The cast requires the host activity to be MainActivity.
        list.setAdapter(new RingtoneAdapter((MainActivity) getActivity(), helper.getRingtones()));
        helper.close();
        return list;
    }
}
