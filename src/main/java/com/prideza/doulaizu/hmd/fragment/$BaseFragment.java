/*
 * Base fragment that forwards loading-indicator calls to its host activity and hides the indicator
 * whenever the fragment pauses.
 */
package com.prideza.doulaizu.hmd.fragment;

import android.support.v4.app.Fragment;

import com.prideza.doulaizu.hmd.$BaseFragmentActivity;

public class $BaseFragment extends Fragment {
	
	public $BaseFragmentActivity getFragmentActivity(){
		// getActivity() is null when detached, and every caller checks for that before use.
		return ($BaseFragmentActivity) getActivity();
	}
	public void showLoading(){
		$BaseFragmentActivity activity=getFragmentActivity();
		if(activity!=null){
			activity.showLoading();
		}
	}
	public void closeLoading(int delay){
		$BaseFragmentActivity activity=getFragmentActivity();
		if(activity!=null){
			activity.closeLoading(delay);
		}
	}
	public void closeLoading(){
		$BaseFragmentActivity activity=getFragmentActivity();
		if(activity!=null){
			activity.closeLoading();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		closeLoading();
	}
}
