/*
 * Builds a search screen with a keyword box, a clear button, a dropdown of recent keys and a grid
 * of suggested course keys that loads asynchronously. onActivityCreated wires the views and starts
 * the key request through CMSearchCourse. Its listener callback OnUpdateDataFinish refreshes the
 * grid once the data arrives. onResume re-reads recent keys from CMSearch into the dropdown list
 * each time the fragment resumes. Submitting typed text, picking a recent key and tapping a grid
 * cell each build a TYPE_COURSE CMSearchListFragment and push it with
 * PushFragmentToDetailsWithPopAll.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMSearch;
import com.soldenor.mlplayer.business.CMSearchCourse;
import com.soldenor.mlplayer.business.CMcourseSeachitem;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.sxzh.R;

import java.util.ArrayList;

public class CMSearchNewFragment extends BaseFragment implements IMCommon.IMUpdateDataListener
{
    private AutoCompleteTextView mEditKey = null;
    private GridView gridview = null;
    private GridViewAdapter gridAdapter = null;
    private CMSearchCourse mSearchCourse = null;
    private CMSearch mSearch = null;
    ImageButton mBtnClear = null;
    private MyArrayAdapter<String> mEditAdapter;
    private ArrayList<String> mList = null;

    /**
     * Packs sCourse into the fragment arguments under the key "sCourse", which the framework keeps
     * when it recreates the fragment.
     */
    public static CMSearchNewFragment newInstance(String sCourse) {
        CMSearchNewFragment instance = new CMSearchNewFragment();

        Bundle args = new Bundle();
        args.putString("sCourse", sCourse);
        instance.setArguments(args);
        return instance;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passes false for attachToRoot because the fragment manager adds the returned view to
        // container itself.
        View v = inflater.inflate(R.layout.ui_search_new, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CMGeneral general = new CMGeneral();
        // When offline, finish() is called and a toast is shown, built by formatting networkerr
        // with the search label; the rest of this method still runs afterwards.
        if(general.IsOffline()) {
            finish();
            Toast.makeText(getActivity(), String.format(getString(R.string.networkerr), getString(R.string.search)), Toast.LENGTH_SHORT).show();
        }
        setTitle(R.string.search);
        setLeftBack();
        setRightNaviNone();
        // CMSearch is given this fragment here and is created again on every onResume.
        mSearch = new CMSearch(this);
        mSearchCourse = new CMSearchCourse();
        // The listener must be set before loadData() below, since the key list arrives through
        // OnUpdateDataFinish.
        mSearchCourse.SetListener(this);

        // The edit box and grid are found through the activity window, while the clear and back
        // buttons are found through the fragment's own view.
        mEditKey = (AutoCompleteTextView) getActivity().findViewById(R.id.edit);
        mEditKey.setHint(getString(R.string.keywords));
        mBtnClear = (ImageButton) getView().findViewById(R.id.editClear);
        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mEditKey.setText("");
            }
        });
        // Starts hidden; the TextWatcher below shows it only while the box holds text.
        mBtnClear.setVisibility(View.GONE);

        getView().findViewById(R.id.back).setVisibility(View.GONE);

        gridview = (GridView) getActivity().findViewById(R.id.gridview);
        // The adapter field outlives a view rebuild, so an existing adapter is reused instead of
        // replaced.
        if (gridAdapter == null) {
            gridAdapter = new GridViewAdapter(getActivity());
        }
        gridview.setAdapter(gridAdapter);
        // loadData only calls GetCourseKey; getCount reads mSearchCourse.size(), and the grid
        // redraws only when OnUpdateDataFinish calls notifyDataSetChanged.
        gridAdapter.loadData();
        // Every editor action, whatever its actionId, hides the keyboard and returns true, so the
        // IME does not handle it further.
        mEditKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager m = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(mEditKey.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // Whitespace-only input counts as empty: "  " trims to length 0, so only the
                // search_empty toast appears.
                if (mEditKey.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.search_empty),
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    CMSearchListFragment pageFragment = CMSearchListFragment.newInstance(
                            CMSearchListFragment.TYPE_COURSE, mEditKey.getText().toString().trim(),
                            "");
                    // Clearing the box also hides the clear button, through the TextWatcher.
                    mEditKey.setText("");
                    ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(pageFragment);

                }
                return true;
            }
        });
        mEditKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the untrimmed length, so a single space shows the clear button even though
                // submitting it is rejected as empty.
                if (s.toString().length() == 0) {
                    mBtnClear.setVisibility(View.GONE);
                }
                else {
                    mBtnClear.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mSearch = new CMSearch(this);
        int count = mSearch.GetRecentKeyCount();
        if (mList == null) {
            mList = new ArrayList<String>();
        }
        // The same list instance backs mEditAdapter, so it is cleared and refilled in place, for
        // indexes 0 to count-1, rather than replaced.
        mList.clear();
        for (int i = 0; i < count; i++) {
            mList.add(mSearch.GetRecentKeyItem(i));
        }

        // The adapter and its listeners are attached once per fragment instance; later resumes
        // only refresh the data.
        if (mEditAdapter == null) {
            mEditAdapter = new MyArrayAdapter<String>(getActivity(), R.layout.li_edithistory, mList);
            mEditKey.setAdapter(mEditAdapter);
            mEditKey.setDropDownBackgroundResource(R.drawable.list_bg_light);
            // With a threshold of 1, suggestions appear after the first typed character.
            mEditKey.setThreshold(1);
            mEditKey.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the box text rather than the clicked position, because
                    // AutoCompleteTextView has already put the chosen item into the text by the
                    // time this listener runs.
                    CMSearchListFragment pageFragment = CMSearchListFragment.newInstance(
                            CMSearchListFragment.TYPE_COURSE, mEditKey.getText().toString().trim(),
                            "");
                    ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(pageFragment);

                }
            });
        }
        mEditAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private class GridViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        public GridViewAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public void loadData() {
            mSearchCourse.GetCourseKey();
        }

        public int getCount() {
            // The null check covers calls made before onActivityCreated creates mSearchCourse.
            return (mSearchCourse == null) ? 0 : mSearchCourse.size();
        }

        public Object getItem(int position) {
            return (mSearchCourse == null) ? null : mSearchCourse.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled views are re-bound on every call, so the click listener is set again each time
         * to capture the current position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.li_search_new, parent, false);
            }
            // The cast on the next line requires the root of li_search_new to be a TextView.
            final CMcourseSeachitem item = mSearchCourse.get(position);
            ((TextView) convertView).setText(item.GetTitle());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Fetches the item again at click time by its captured position; its ID
                    // becomes the search key and its title is passed as the third argument.
                    CMcourseSeachitem item = mSearchCourse.get(position);
                    CMSearchListFragment pageFragment = CMSearchListFragment.newInstance(
                            CMSearchListFragment.TYPE_COURSE, item.GetID(), item.GetTitle());
                    ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(pageFragment);
                }
            });
            return convertView;
        }
    }

    @Override
    public void OnUpdateDataProgress(int nPercent) {

    }

    @Override
    public void OnUpdateDataFinish(int Result) {
        // The callback can arrive after the view is destroyed; returning early keeps the code from
        // updating the grid or showing a toast for a detached fragment.
        if (getView() == null) {
            return;
        }
        gridAdapter.notifyDataSetChanged();
        // 0 is success, 4 means the result is empty
        if ((Result == 0)
                || (Result == 4)) {
            // Only Result 4 shows a toast; Result 0 just leaves the refreshed grid.
            if ((Result == 4)) {
                Toast.makeText(getActivity(), getString(R.string.category_empty), Toast.LENGTH_SHORT)
                        .show();
            }
        }
        else {
            // Any other code, such as 1 or 5, is passed to showCallbackMsg.
            showCallbackMsg(Result);
        }

    }

}
