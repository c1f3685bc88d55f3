/*
 * Empty support-library Fragment subclass that BookFragment extends without adding behaviour.
 */
package com.ny33333.xinhua.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{
	
}
