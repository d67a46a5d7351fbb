/*
 * Callback contract for switching to the fragment at a position.
 */
package com.lorsanex.cloudread.util;

public interface IChangeFragment {
	
	public void changeFragment(int position);

}
