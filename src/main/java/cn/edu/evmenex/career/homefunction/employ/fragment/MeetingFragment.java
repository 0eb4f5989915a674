/*
 * Tab fragment that only supplies the employ_meeting layout; its setup and selection hooks do
 * nothing.
 */
package cn.edu.evmenex.career.homefunction.employ.fragment;

import android.view.View;

import cn.edu.evmenex.career.R;

public class MeetingFragment extends BaseFragment
{
	private static final String TAG = MeetingFragment.class.getSimpleName();

	@Override
	protected void initView(View view)
	{

	}

	@Override
	public void OnFragmentSelect()
	{

	}

	@Override
	protected int getResourceId()
	{
		return R.layout.employ_meeting;
	}
}
