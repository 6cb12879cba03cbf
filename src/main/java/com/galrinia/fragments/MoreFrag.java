/*
 * Inflates the More tab's layout and turns taps on its three rows into launches of the profile,
 * invite and about screens. The fragment itself is the click listener for all three rows, and
 * onClick tells them apart by view id; any other id falls to the default case and does nothing.
 */
package com.galrinia.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrinia.driverapp.AboutActivity;
import com.galrinia.driverapp.InviteActivity;
import com.galrinia.driverapp.ProfileActivity;
import com.galrinia.driverapp.R;

/**
 * The More tab: opens the profile, invite and about screens.
 */
public class MoreFrag extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View v = inflater.inflate(R.layout.frag_more, container, false);
        v.findViewById(R.id.tv_profile).setOnClickListener(this);
        v.findViewById(R.id.tv_invite).setOnClickListener(this);
        v.findViewById(R.id.tv_about).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_profile:
                startActivity(new Intent(getActivity(), ProfileActivity.class));
                break;
            case R.id.tv_invite:
                startActivity(new Intent(getActivity(), InviteActivity.class));
                break;
            case R.id.tv_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            default:
                break;
        }
    }
}
