package com.cn19.p8kuai8;

import android.support.v7.widget.RecyclerView;

import java.util.List;

import org.json.JSONObject;

/**
 * App admin: the taobaoke goods (TaobaokeGoods/list), each row setting or unsetting the
 * recommendation.
 */
public class TaobaokeAdminFragment extends TaobaokeDelFragment {

    @Override
    String listUrl() {
        return "https://shop.example/api/TaobaokeGoods/list";
    }

    @Override
    RecyclerView.Adapter newAdapter(List<JSONObject> dataList) {
        return new RecyclerViewAdapterTaobaokeAdminList(getActivity(), dataList);
    }
}
