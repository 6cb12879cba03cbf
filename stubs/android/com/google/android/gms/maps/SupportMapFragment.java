package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps SupportMapFragment (Google Maps Android SDK, not served by any
 * registry here). A support-library fragment whose view is a plain light-coloured FrameLayout
 * with a {@link GoogleMap} behind it. It can be declared in a layout with
 * {@code <fragment class="com.google.android.gms.maps.SupportMapFragment" .../>} or added with
 * {@link #newInstance()}. Callbacks given to {@link #getMapAsync} are posted to the main thread
 * once the fragment's view (and so its map) exists; a new view gets a new map.
 */
public class SupportMapFragment extends Fragment {

    private static final int BACKGROUND = 0xFFEDEAE2;

    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (map == null) {
                return;
            }
            List<OnMapReadyCallback> ready = new ArrayList<>(pending);
            pending.clear();
            for (OnMapReadyCallback callback : ready) {
                callback.onMapReady(map);
            }
        }
    };
    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null");
        }
        pending.add(callback);
        if (map != null) {
            mainHandler.removeCallbacks(deliver);
            mainHandler.post(deliver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(BACKGROUND);
        map = new GoogleMap(view);
        if (!pending.isEmpty()) {
            mainHandler.removeCallbacks(deliver);
            mainHandler.post(deliver);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        mainHandler.removeCallbacks(deliver);
        map = null;
        super.onDestroyView();
    }
}
