package com.cn19.p8kuai8;

import android.support.v7.widget.RecyclerView;

import java.util.List;

import org.json.JSONObject;

/**
 * App admin: the coupon goods (Dataoke/list), each row setting or unsetting the recommendation.
 */
public class DataokeAdminFragment extends DataokeDelFragment {

    @Override
    RecyclerView.Adapter newAdapter(List<JSONObject> dataList) {
        return new RecyclerViewAdapterDataokeAdminList(getActivity(), dataList);
    }
}
