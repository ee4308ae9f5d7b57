package com.eltetor.ui.main;

import android.support.v4.app.Fragment;

/**
 * 
 * @类说明：能处理返回键的 Fragment
 */
public abstract class BackHandledFragment extends Fragment {

	/**
	 * 返回键按下时调用
	 * 
	 * @return true 表示已经处理, 不再向下传递
	 */
	protected abstract boolean onBackPressed();
}
