/*
 * Shows agent messages in a ListView using the platform's two-line list item. The first line holds
 * the sender id and the time, separated by two spaces, and the second holds the text. The list is
 * held by reference, so callers change it and then notify the adapter.
 */
package com.wellebex.qualerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellebex.qualerex.entity.BopVideoMess;

import java.util.List;

/**
 * 坐席消息列表：每行是发送者与时间，下面是消息内容
 */
public class BopMessAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<BopVideoMess> mList;

    public BopMessAdapter(Context context, List<BopVideoMess> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; a recycled row is refilled with this position's
        // message.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    android.R.layout.simple_list_item_2, parent, false);
        }
        BopVideoMess mess = mList.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mess.userId + "  " + mess.time);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(mess.mess);
        return convertView;
    }
}
