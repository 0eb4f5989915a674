/*
 * Intern variant of the job list; the filter keeps "实习" entries.
 */
package cn.edu.evmenex.career.homefunction.employ.fragment;

public class InternFragment extends EmployListFragment
{
	@Override
	protected boolean isFullTimeEmploy() {
		return false;
	}
}
