/*
 * Drives a RecyclerView list of header rows (type 0) and child rows (type 1) held in one static
 * list. Tapping a header expands or collapses its children by moving them between the list and
 * that header's children list, and the expanded array, indexed by row position, marks the open
 * header. A header's play button plays a raw sound through the static player on MainActivity; the
 * static playingFile path, compared with each item's path during binding, decides which header
 * shows the pause look. Audio focus is requested before each start and given back on stop or
 * completion. An interstitial ad is built and loaded in the constructor, shown after a child tap
 * opens the details screen, and reloaded once dismissed.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrinor.funny.ringtone.MainActivity;
import com.dalrinor.funny.ringtone.R;
import com.dalrinor.funny.ringtone.Ringtone_DetailsActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so every adapter and any other reader share one list; rows are removed and
     * re-inserted here on collapse and expand, which shifts positions.
     */
    public static List<RingtoneItem> items;
    public MainActivity activity;
    /**
     * Set when a sound starts and set to null when it is stopped from its header.
     */
    public static String playingFile;
    public Context context;
    /**
     * One flag per row position, sized from the list at construction; its length stays fixed while
     * rows are inserted and removed.
     */
    public boolean[] expanded;
    /**
     * Assigned on each play tap; null until the first one.
     */
    public AudioManager audioManager;
    /**
     * The listener of the last focus request, given back when that sound is stopped or ends.
     */
    public AudioManager.OnAudioFocusChangeListener focusListener;
    public InterstitialAd interstitialAd;

    /**
     * A new adapter replaces the shared static list for all readers. initAd must run before
     * loadAd, which does nothing while the ad is null.
     */
    public RingtoneAdapter(MainActivity activity, List<RingtoneItem> items) {
        this.context = activity;
        RingtoneAdapter.items = items;
        this.expanded = new boolean[items.size()];
        new StartupHelper(context);
        this.activity = activity;
        initAd(this.activity);
        loadAd();
    }

    /**
     * Reached from the ad listener when the interstitial closes, so a fresh ad is fetched for the
     * next showing.
     */
    public static void onAdDismissed(RingtoneAdapter ringtoneAdapter) {
        ringtoneAdapter.loadAd();
    }

    /**
     * The placement id comes from the fbintertital3 string of the given context, while the ad is
     * built with the adapter's stored context; only dismissal is acted on, and the other callbacks
     * do nothing.
     */
    public final void initAd(Context context) {
        this.interstitialAd = new InterstitialAd(this.context, context.getResources().getString(R.string.fbintertital3));
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                RingtoneAdapter.onAdDismissed(RingtoneAdapter.this);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's type doubles as the view type, matching the two cases in onCreateViewHolder.
        return items.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 0 and 1 produce a holder; any other type yields null.
        switch (viewType) {
            case 0:
                return new HeaderViewHolder(((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recycle_header, parent, false));
            case 1:
                return new ChildViewHolder(((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recycler_child, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final RingtoneItem item = items.get(position);
        switch (item.type) {
            case 0:
                final HeaderViewHolder header = (HeaderViewHolder) holder;
                header.item = item;
                header.titleView.setText(item.title);
                // Reset to the idle look first, because a recycled holder may still show the
                // playing look of another row.
                header.equalizerView.stopBars();
                header.equalizerView.setVisibility(View.GONE);
                header.playButton.setImageResource(R.drawable.ic_play);
                header.moreButton.setVisibility(View.VISIBLE);
                // MainActivity.player must exist whenever a header binds; equals is reached only
                // while the player is playing.
                if (MainActivity.player.isPlaying() && RingtoneAdapter.playingFile.equals(item.path)) {
                    header.equalizerView.animateBars();
                    header.equalizerView.setVisibility(View.VISIBLE);
                    header.playButton.setImageResource(R.drawable.ic_pause);
                    header.moreButton.setVisibility(View.GONE);
                }
                header.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int selectedPosition;
                        // children is null while this header's rows sit in the list, so the tap
                        // collapses it; a non-null list means collapsed, and the tap expands.
                        if (item.children == null) {
                            // Collapse: move the child rows following this header back into the item
                            item.children = new ArrayList<>();
                            selectedPosition = items.indexOf(header.item);
                            int count = 0;
                            // The index is reset to the slot after the header on each pass because
                            // remove shifts the next child into that slot; the loop stops at the
                            // list end or at the first non-child row. Example: a header at 2 with
                            // children at 3 and 4 and a header at 5 removes two rows, count 2,
                            // reported as removed from position 3.
                            for (int i = selectedPosition + 1; RingtoneAdapter.items.size() > i && RingtoneAdapter.items.get(i).type == 1; i = selectedPosition + 1) {
                                item.children.add(RingtoneAdapter.items.remove(i));
                                count++;
                            }
                            notifyItemRangeRemoved(selectedPosition + 1, count);
                            expanded[selectedPosition] = false;
                            return;
                        }
                        // Collapse every other expanded header first
                        for (int rowIndex = 0; rowIndex < expanded.length; rowIndex++) {
                            RingtoneItem parent = RingtoneAdapter.items.get(rowIndex);
                            if (expanded[rowIndex]) {
                                parent.children = new ArrayList<>();
                                int count = 0;
                                for (int childIndex = rowIndex + 1; items.size() > childIndex && items.get(childIndex).type == 1; childIndex = rowIndex + 1) {
                                    parent.children.add(items.remove(childIndex));
                                    count++;
                                }
                                notifyItemRangeRemoved(rowIndex + 1, count);
                                expanded[rowIndex] = false;
                            }
                        }
                        // Expand: insert the stored child rows after this header
                        int parentIndex = items.indexOf(header.item);
                        int startPosition = parentIndex + 1;
                        int endPosition = startPosition;
                        Iterator<RingtoneItem> it = item.children.iterator();
                        while (it.hasNext()) {
                            RingtoneItem child = it.next();
                            RingtoneAdapter.items.add(endPosition, child);
                            endPosition++;
                        }
                        // (endPosition - parentIndex) - 1 is the number of children inserted; e.g.
                        // a header at 1 with three children gives endPosition 5, so three rows are
                        // reported inserted from position 2.
                        notifyItemRangeInserted(startPosition, (endPosition - parentIndex) - 1);
                        // Null marks the rows as being in the list, which the next tap reads as a
                        // collapse.
                        item.children = null;
                        expanded[parentIndex] = true;
                    }
                });
                header.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the header of the sound now playing stops it; any other tap
                        // starts this header's sound.
                        if (MainActivity.player.isPlaying() && RingtoneAdapter.playingFile.equals(item.path)) {
                            RingtoneAdapter.playingFile = null;
                            MainActivity.player.stop();
                            audioManager.abandonAudioFocus(focusListener);
                            header.equalizerView.stopBars();
                            header.equalizerView.setVisibility(View.GONE);
                            header.playButton.setVisibility(View.VISIBLE);
                            header.moreButton.setVisibility(View.VISIBLE);
                            ((ImageView) view).setImageResource(R.drawable.ic_play);
                            // Rebinds every row so each header redraws its idle or playing look
                            // from the new state.
                            notifyDataSetChanged();
                            return;
                        }
                        // Set before the player is built, since the raw resource name is derived
                        // from it.
                        RingtoneAdapter.playingFile = item.path;
                        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        // The previous player is stopped and released before a new one takes its
                        // place.
                        if (MainActivity.player != null) {
                            MainActivity.player.stop();
                            MainActivity.player.reset();
                            MainActivity.player.release();
                        }
                        // The raw resource name is the file name without its extension
                        MainActivity.player = MediaPlayer.create(context, context.getResources().getIdentifier(RingtoneAdapter.playingFile.substring(0, RingtoneAdapter.playingFile.lastIndexOf('.')), "raw", context.getPackageName()));
                        // Focus is requested before start; playback begins whatever the returned
                        // grant.
                        requestFocus();
                        MainActivity.player.start();
                        notifyDataSetChanged();
                        // On completion, focus is given back and all rows rebind, so this header
                        // goes back to its play look.
                        MainActivity.player.setOnCompletionListener(new CompletionListener());
                    }

                    public final boolean requestFocus() {
                        // Requests lasting focus on the music stream and tells whether it was
                        // granted.
                        focusListener = new AudioFocusListener();
                        return RingtoneAdapter.this.audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
                    }

                    // Reacts to any focus change, loss or gain alike, by hiding this header's
                    // equalizer and showing its more button; the player itself keeps running.
                    class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
                        @Override
                        public void onAudioFocusChange(int focusChange) {
                            header.equalizerView.stopBars();
                            header.equalizerView.setVisibility(View.GONE);
                            header.moreButton.setVisibility(View.VISIBLE);
                        }
                    }

                    class CompletionListener implements MediaPlayer.OnCompletionListener {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            audioManager.abandonAudioFocus(focusListener);
                            notifyDataSetChanged();
                        }
                    }
                });
                break;
            case 1:
                // A child row opens the details screen with its bound position as the position
                // extra, finishes the list activity, then shows the interstitial if one is loaded.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(RingtoneAdapter.this.activity, Ringtone_DetailsActivity.class);
                        intent.putExtra("position", position);
                        activity.startActivity(intent);
                        activity.finish();
                        showAd();
                    }
                });
                break;
            default:
        }
    }

    /**
     * Starts a load only when no ad is ready, so repeated calls don't fetch again over a loaded
     * ad.
     */
    public final void loadAd() {
        if (this.interstitialAd != null && !this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.loadAd();
        }
    }

    /**
     * Does nothing until an ad has finished loading; closing a shown ad triggers the next load
     * through the listener.
     */
    public void showAd() {
        if (this.interstitialAd != null && this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.show();
        }
    }

    /**
     * Child rows need no view lookups, so the holder only carries the inflated view.
     */
    public static class ChildViewHolder extends RecyclerView.ViewHolder {
        public ChildViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Keeps the header's views and the item last bound to it; the expand handler uses that item to
     * find the header's current position.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public RingtoneItem item;
        public RelativeLayout container;
        public TextView titleView;
        public EqualizerView equalizerView;
        public ImageView playButton;
        public ImageView moreButton;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.header_title);
            container = itemView.findViewById(R.id.relativeFull);
            playButton = itemView.findViewById(R.id.btn_play);
            equalizerView = itemView.findViewById(R.id.equalizer_view);
            moreButton = itemView.findViewById(R.id.moreImg);
        }
    }
}
