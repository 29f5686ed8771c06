/*
 * Action-bar provider whose view is a fixed-width "发送" text button. A tap posts a new
 * LocationSendEvent on the default EventBus instead of acting itself, so any subscriber registered
 * for that event handles the send.
 */
package com.smart.webclient.map;

import android.content.Context;
import android.view.ActionProvider;
import android.view.Gravity;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.android.event.BaseEvent;
import com.smart.webclient.R;

import org.greenrobot.eventbus.EventBus;

public class LocationProvider extends ActionProvider {
    private Context context;

    public LocationProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {

        TextView tv = new TextView(context);
        tv.setTextColor(context.getResources().getColor(R.color.local_adapter_select_color));
        tv.setText("发送");
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER);

        // The width of 160 is in pixels rather than dp, so the button's physical width varies with
        // screen density.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(160, ViewGroup.LayoutParams.MATCH_PARENT);
        tv.setLayoutParams(params);

        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new BaseEvent.LocationSendEvent());
            }
        });
        return tv;

    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {

    }
}
