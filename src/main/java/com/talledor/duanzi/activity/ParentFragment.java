/*
 * Base fragment that reports pause and resume of the host activity to MobclickAgent, so subclasses
 * get this tracking by extending it.
 */
package com.talledor.duanzi.activity;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public class ParentFragment extends Fragment {

	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
        MobclickAgent.onError(getActivity());
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
    }
}
