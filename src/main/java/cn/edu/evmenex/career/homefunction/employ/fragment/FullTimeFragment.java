/*
 * Full-time variant of the job list; the filter keeps full-time entries.
 */
package cn.edu.evmenex.career.homefunction.employ.fragment;

public class FullTimeFragment extends EmployListFragment
{
	@Override
	protected boolean isFullTimeEmploy() {
		return true;
	}
}
