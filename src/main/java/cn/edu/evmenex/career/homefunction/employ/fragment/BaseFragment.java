/*
 * Template for the job pages: onCreateView inflates the subclass's layout id without attaching it
 * and passes the view to initView. EmployActivity calls OnFragmentSelect when the page is
 * selected.
 */
package cn.edu.evmenex.career.homefunction.employ.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.edu.evmenex.career.homefunction.employ.activity.EmployActivity;

/**
 * 就业中心各页的基类
 */
public abstract class BaseFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(getResourceId(), container, false);
		initView(view);
		return view;
	}

	protected abstract int getResourceId();

	protected abstract void initView(View view);

	/**
	 * 该页被选中时调用
	 */
	public abstract void OnFragmentSelect();

	public EmployActivity getEmployActivity()
	{
		// The cast works only while the fragment is hosted by EmployActivity, and getActivity
		// returns null before attach.
		return (EmployActivity) getActivity();
	}
}
