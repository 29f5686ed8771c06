/*
 * Shows an upgrade prompt as a dialog and reports the user's answer as a
 * BaseEvent.UpgradeFragmentEvent on the default EventBus. The update button posts true. The cancel
 * button posts false, and so does destroying the fragment without any button press. The message
 * and the force flag travel through the arguments Bundle from newInstance to onCreate. A forced
 * upgrade hides the cancel button and makes the dialog non-cancelable.
 */
package com.smart.webclient.util.upgrade;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.android.event.BaseEvent;
import com.smart.android.util.DisplayUtil;
import com.smart.webclient.R;

import org.greenrobot.eventbus.EventBus;

public class UpgradeFragment extends DialogFragment{
	
	private String mText;
	private View mRootView;
	private Button updateBtn,cancelBtn;
	private boolean forceUdpate;
	/**
	 * Set by either button before dismissing; onDestroy reads it to decide whether a fallback
	 * false result still has to be posted.
	 */
	public boolean isClickBtn = false;

	/**
	 * Values go into the arguments Bundle so they are still there when the system recreates the
	 * fragment.
	 */
	public static UpgradeFragment newInstance(String text, boolean forceUpdate){
		UpgradeFragment fragment = new UpgradeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("text", text);
		bundle.putBoolean("forceUpdate",forceUpdate);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		int width = DisplayUtil.getScreenWidth(getActivity());
		int height = DisplayUtil.getScreenHeight(getActivity());
		// Sizes the window to half the screen width and two fifths of its height, e.g. 1080x1920
		// gives 540x768; the dialog window exists by onResume.
		getDialog().getWindow().setLayout(width/2, 2 * height/5);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mText = getArguments().getString("text");
		forceUdpate = getArguments().getBoolean("forceUpdate");
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.UpgradeDialog);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.upgrade_fragment_layout, null);
		TextView textTv = mRootView.findViewById(R.id.dialog_text_tv);
		textTv.setText(mText);
		initButton();
		// Returning false leaves every key, including back, to the dialog's default handling,
		// which setCancelable governs.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {	
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return false;
			}
		});
		return mRootView;
	}  
	
	
	private void initButton() {
		updateBtn = mRootView.findViewById(R.id.dialog_left_btn);
		updateBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Flagged before the dismiss so onDestroy does not post a second, false result
				// after this true one.
				isClickBtn = true;
				BaseEvent.UpgradeFragmentEvent event = new BaseEvent.UpgradeFragmentEvent();
				event.setResult(true);
				EventBus.getDefault().post(event);
				UpgradeFragment.this.dismiss();
				Toast.makeText(getActivity().getApplicationContext(), "更新开始，开始自动刷新。", Toast.LENGTH_LONG).show();
			}
		});
		cancelBtn = mRootView.findViewById(R.id.dialog_right_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				isClickBtn = true;
				BaseEvent.UpgradeFragmentEvent event = new BaseEvent.UpgradeFragmentEvent();
				event.setResult(false);
				EventBus.getDefault().post(event);
				UpgradeFragment.this.dismiss();
			}
		});	
		if(!forceUdpate)
			cancelBtn.setVisibility(View.VISIBLE);
		else{
			cancelBtn.setVisibility(View.GONE);
			this.setCancelable(false);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(!isClickBtn){
			BaseEvent.UpgradeFragmentEvent event = new BaseEvent.UpgradeFragmentEvent();
			event.setResult(false);
			EventBus.getDefault().post(event);
		}
	}
}
