/*
 * Shows the service and support screen: it sets the title and back navigation, writes the support
 * phone number after its title label, and makes the phone button dial that same number through
 * CMGlobal.MakeCall.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldenor.sxzh.R;

public class CMServiceAndSupportFragment extends BaseFragment
{
    public static CMServiceAndSupportFragment newInstance() {
        CMServiceAndSupportFragment instance = new CMServiceAndSupportFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.ui_servicesuport, container, false);
        return v;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.servicesupport);
		setLeftBack();
		setRightNaviNone();
		// Declared final so the click listener can capture it; the label and the call use the same
		// string.
		final String phone = getString(R.string.service_phone_detail);
		Button button = (Button) getView().findViewById(R.id.phone);
		((TextView)getView().findViewById(R.id.text_phone)).setText(getString(R.string.service_phone_title) + phone);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CMGlobal.getInstance().MakeCall(getActivity(), phone);
            }
        });
	}
}
