/*
 * Shows status videos in a two-column grid, with a full-width placeholder at each position
 * divisible by five, and opens the player when a video is tapped. newInstance packs the list and a
 * downloader flag into arguments, and onCreate unpacks them. onCreateView builds the grid: it
 * sorts the videos newest first and copies them, with placeholders, into tempList, which is what
 * the adapter displays. On each resume, entries whose files no longer exist are dropped and
 * tempList is rebuilt. The host activity must implement OnFragmentInteractionListener.
 */
package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.status;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.Common;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.R;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.adapters.OnItemClickListener;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.adapters.VideoListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoListFragment extends Fragment implements OnItemClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private List<StatusModel> mediaInfoList;
    private RecyclerView recyclerView_videosList;
    private VideoListAdapter adapter;
    private View rootView;
    private Context context;
    private boolean statusDownloader;
    private List<StatusModel> tempList;
    RelativeLayout layoutNotFound;

    public VideoListFragment() {
        // Required empty public constructor

    }

    /**
     * Create the fragment through this method: onCreate builds tempList only when arguments are
     * present, and onResume and the grid setup both use it.
     */
    public static VideoListFragment newInstance(ArrayList<StatusModel> mediaInfoList, boolean statusDownloader) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("ARG_MEDIA_LIST", mediaInfoList);
        args.putBoolean("KEY_STATUS_DOWNLOADER", statusDownloader);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tempList = new ArrayList<>();
            mediaInfoList = getArguments().getParcelableArrayList("ARG_MEDIA_LIST");
            // A missing flag defaults to true; it is passed unchanged to the video player on each
            // tap.
            statusDownloader = getArguments().getBoolean("KEY_STATUS_DOWNLOADER", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_media_list, container, false);
        layoutNotFound = rootView.findViewById(R.id.not_found_layout);
        context = getActivity();
        init();
        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks the listener fails right at attach time with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference on detach turns onButtonPressed into a no-op until the fragment
        // is attached again.
        mListener = null;
    }

    @Override
    public void onItemClick(StatusModel mediaInfo) {
        Common.startVideoPlayerActivity(getContext(), mediaInfo, statusDownloader);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The index moves on only when an entry is kept, because remove shifts the next entry into
        // slot i; with A, B (missing), C, i stays at 1 after B is removed and then checks C.
        for (int i = 0; i < mediaInfoList.size(); ) {
            File file = new File(mediaInfoList.get(i).getPath());
            if (!file.exists()) {
                mediaInfoList.remove(i);
            } else {
                i++;
            }
        }
        // The adapter shows tempList, so it is laid out again from the kept entries, with a
        // placeholder at every fifth position as in setup_recyclerView_videosList.
        tempList.clear();
        Common.addWithAdSlots(tempList, mediaInfoList);
        adapter.notifyDataSetChanged();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void init() {
        recyclerView_videosList = rootView.findViewById(R.id.recyclerViewVideosList);
        setup_recyclerView_videosList();
    }

    private void setup_recyclerView_videosList() {
        // Without arguments there is no list, so the grid gets no layout manager or adapter.
        if (mediaInfoList == null) return;


        // The not-found view is chosen from the list of videos before any placeholders are added.
        if (mediaInfoList.size() == 0) {
            layoutNotFound.setVisibility(View.VISIBLE);
        } else {
            layoutNotFound.setVisibility(View.GONE);
        }

        // Orders oldest first by returning only the sign of the lastModified difference; for
        // example, 2000 against 1500 gives 1 and equal times give 0.
        Collections.sort(mediaInfoList, new Comparator<StatusModel>() {
                @Override
                public int compare(StatusModel lhs, StatusModel rhs) {
                        File lhsFile = new File(lhs.getPath());
                        File rhsFile = new File(rhs.getPath());
                        long result = lhsFile.lastModified() - rhsFile.lastModified();
                        if (result > 0) {
                        return 1;
                        } else if (result == 0) {
                        return 0;
                        } else {
                        return -1;
                        }
                        }
                });
        // Reversing the ascending sort puts the most recently modified video first.
        Collections.reverse(mediaInfoList);

            // A placeholder StatusModel goes at every index divisible by 5. With 8 videos,
            // placeholders land at 0 and 5 and videos at 1–4 and 6–9, giving 10 rows. An empty
            // list leaves tempList empty.
            Common.addWithAdSlots(tempList, mediaInfoList);

            Log.i("TAG", "final list : "+tempList.size());




        GridLayoutManager lLayout = new GridLayoutManager(context, 2);
        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Placeholder positions are those divisible by 5, so they take both columns;
                // position 5 spans 2, while positions 6 and 7 share a row.
                if (position % 5 == 0) {
                    return 2;
                }
                return 1;
            }
        });

        // The adapter is given tempList, the same list that onResume later clears and refills
        // before calling notifyDataSetChanged.
        adapter = new VideoListAdapter(context, tempList, this/*onItemClickListener*/);
        recyclerView_videosList.setLayoutManager(lLayout);
        recyclerView_videosList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }
}
