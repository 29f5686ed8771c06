/*
 * Renders a list of Addr entries as rows of title and address, with at most one row marked as
 * selected. The selected index lives in mPosition. A caller changes it with setSelectPosition and
 * then calls notifyDataSetChanged so the visible rows run getView again. Passing -1, as the search
 * list does, marks no row.
 */
package com.smart.webclient.map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.webclient.R;
import com.smart.webclient.entity.Addr;

import java.util.ArrayList;

public class AddrAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Index of the highlighted row; any value outside 0..count-1 highlights nothing.
     */
    private int     mPosition;
    private ArrayList<Addr> mAddrs;
    
    public AddrAdapter(Context context, ArrayList<Addr> addrs, int selectPosition) {
        super();
        this.mContext = context;
        // The caller's list is kept by reference, so getCount and getView always read its current
        // contents.
        this.mAddrs = addrs;
        this.mPosition= selectPosition;
    }

    public void setSelectPosition(int position)
    {
        mPosition = position;
    }
    
    @Override
    public int getCount() {
        return mAddrs.size();
    }

    @Override
    public Object getItem(int position) {
        return mAddrs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a row only while the list order
        // is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: the holder caches the three child views on first inflation, so later
        // calls skip the lookups by id.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.local_addr_adapter, null);
            holder.mTitle = convertView.findViewById(R.id.local_addr_adapter_title_tv);
            holder.mAddr = convertView.findViewById(R.id.local_addr_adapter_addr_tv);
            holder.mSelectIv = convertView.findViewById(R.id.local_addr_adapter_select_iv);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        Addr addr = mAddrs.get(position);
        holder.mAddr.setText(addr.getAddr());
        holder.mTitle.setText(addr.getTitle());
        
        // Both branches set visibility and both colours, because a recycled row may still carry
        // the selected look from another position.
        if(position == mPosition)
        {
            holder.mSelectIv.setVisibility(View.VISIBLE);
            holder.mTitle.setTextColor(mContext.getResources().getColor(R.color.local_adapter_select_color));
            holder.mAddr.setTextColor(mContext.getResources().getColor(R.color.local_adapter_select_color));
        }
        else
        {
            holder.mSelectIv.setVisibility(View.INVISIBLE);
            holder.mTitle.setTextColor(mContext.getResources().getColor(R.color.local_adapter_name_color));
            holder.mAddr.setTextColor(mContext.getResources().getColor(R.color.local_adapter_addr_color));
        }
        
        return convertView;
    }
    
    public static class ViewHolder {
        TextView mTitle;
        TextView mAddr;
        ImageView mSelectIv;
    }
}
