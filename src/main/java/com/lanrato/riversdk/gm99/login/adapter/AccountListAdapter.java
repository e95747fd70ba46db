/*
 * Adapter over the saved-account list passed in; the list is changed in place, not copied. Each
 * row shows a username and a delete icon. Deleting first hands the position to OnDeleteCallback,
 * then removes that entry and refreshes the list, and calls empty once no account remains.
 */
package com.lanrato.riversdk.gm99.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.login.model.UserInfo;

import java.util.List;

/**
 * 已保存账号的下拉列表，每行可删除
 */
public class AccountListAdapter extends BaseAdapter {

    private Context mContext;
    private List<UserInfo> mAccountList;
    private OnDeleteCallback mCallback;

    public AccountListAdapter(Context context, List<UserInfo> accountList, OnDeleteCallback callback) {
        mContext = context;
        mAccountList = accountList;
        mCallback = callback;
    }

    @Override
    public int getCount() {
        return mAccountList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAccountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids shift whenever a row above is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated once and reused. The text and the click listener are set again on
            // every call, so a reused row never keeps an old position.
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "a1_sdk_item_account"), parent, false);
        }
        TextView tvUsername = convertView.findViewById(ResourceUtils.getResourceId(mContext, "tvUsername"));
        tvUsername.setText(mAccountList.get(position).getUsername());
        convertView.findViewById(ResourceUtils.getResourceId(mContext, "ivDelete")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先回调删除本地记录，再从列表移除
                mCallback.delete(position);
                mAccountList.remove(position);
                notifyDataSetChanged();
                // empty fires only when this delete removed the last remaining account.
                if (mAccountList.isEmpty()) {
                    mCallback.empty();
                }
            }
        });
        return convertView;
    }

    public interface OnDeleteCallback {
        void delete(int position);

        void empty();
    }
}
