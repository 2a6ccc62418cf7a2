/*
 * Edits a group's name (mode 0) or its description (other modes) for the group id passed as "sid".
 * The edit box is prefilled from the "update" argument and capped at 20 or 150 characters, with a
 * live counter of characters left. The right navigation button rejects blank or emoji-containing
 * text, then sends the trimmed text through TGroupInfoItem and shows a wait indicator.
 * TGroupInfoItem reports back through OnUpdateDataFinish, which on success marks the activity
 * result OK and closes the fragment.
 */
package com.soldenor.mlplayer.hudong;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TGroupInfoItem;
import com.soldenor.mlplayer.utils.EmojiFilter;
import com.soldenor.sxzh.R;

public class CMUpdateGroupInfoFragment extends BaseFragment implements
        IMCommon.IMUpdateDataListener {
    /**
     * Character limits for the name and the description. They are applied both through the
     * LengthFilter and through the counter text.
     */
    private static final int MAX_NAME_LENGTH = 20;
    private static final int MAX_DESC_LENGTH = 150;
    private TGroupInfoItem infoItem;
    private EditText editText;// name desc
    private TextView textInfo;
    /**
     * 0 edits the name and 1 the description. Any other value gets the description limit, but the
     * confirm button sends neither update.
     */
    private int mode;
    private int maxLength = 0;

    public static CMUpdateGroupInfoFragment newInstance(String title,
            String update, int mode, String sid) {
        CMUpdateGroupInfoFragment f = new CMUpdateGroupInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("update", update);
        bundle.putInt("mode", mode);
        bundle.putString("sid", sid);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_groupinfo_update, container,
                false);
        return v;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(getArguments().getString("title"));
        setLeftBack();
        setRightNaviTxt(getString(R.string.succefulldelete));
        mode = getArguments().getInt("mode");
        // An existing infoItem is reused, but its id and listener are set on every call, so the
        // results of this fragment's update reach OnUpdateDataFinish.
        if (infoItem == null) {
            infoItem = new TGroupInfoItem();
        }
        infoItem.SetID(getArguments().getString("sid"));
        infoItem.SetListener(this, null);

        // Checks run in order. Null or whitespace-only text shows a toast built from the title
        // argument. Text with emoji shows groupname_error. Anything else is sent trimmed.
        setRightOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editText.getText() != null
                        && editText.getText().toString().trim().length() != 0) {
                    if (EmojiFilter.containsEmoji(editText.getText().toString()
                            .trim())) {

                        Toast.makeText(getActivity(),
                                getString(R.string.groupname_error),
                                Toast.LENGTH_SHORT).show();

                    } else if (mode == 0
                            && EmojiFilter.containsEmoji(editText.getText()
                                    .toString())) {

                        Toast.makeText(getActivity(),
                                getString(R.string.groupname_error),
                                Toast.LENGTH_SHORT).show();

                    } else {
                        if (mode == 0) {
                            infoItem.updateGruopInfoWithName(editText.getText()
                                    .toString().trim());
                        } else if (mode == 1) {
                            infoItem.updateGruopInfoWithDesc(editText.getText()
                                    .toString().trim());
                        }

                        // Paired with cancelWait in OnUpdateDataFinish, which runs whatever the
                        // result.
                        startWait();
                    }

                } else {
                    Toast.makeText(
                            getActivity(),
                            String.format(
                                    getString(R.string.updategroupinfo),
                                    getArguments().getString("title")),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The limit has to be chosen before the filter and the counter below are built from it.
        if (mode == 0) {
            maxLength = MAX_NAME_LENGTH;
        } else {
            maxLength = MAX_DESC_LENGTH;
        }
        editText = (EditText) getView().findViewById(R.id.edit);
        textInfo = (TextView) getView().findViewById(R.id.descInfo);

        // setFilters replaces any filters from the layout, so this length cap is the only input
        // filter.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                maxLength) });
        // The watcher is attached before setText, so the prefilled text updates the counter at
        // once. For example, a 40-character description shows 110 left.
        editText.addTextChangedListener(mEditWatcher);
        // Shows the full limit until setText below fires the watcher.
        textInfo.setText(String.format(getString(R.string.content_continue),
                maxLength));
        editText.setText(getArguments().getString("update"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * onTextChanged receives the whole current text, so maxLength minus its length is the number
     * of characters left. For example, a seven-character name gives 20 - 7 = 13.
     */
    private TextWatcher mEditWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            textInfo.setText(String
                    .format(getString(R.string.content_continue), maxLength
                            - s.length()));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void OnUpdateDataProgress(int nPercent) {

    }

    /**
     * Returns early when detached. On a Result of 0 it shows a toast, sets RESULT_OK on the
     * hosting activity and closes. Any other result shows the error and keeps the editor open so
     * the text can be sent again.
     */
    @Override
    public void OnUpdateDataFinish(int Result) {
        if (getActivity() == null) {
            return;
        }
        cancelWait();
        if (Result == 0) {

            Toast.makeText(getActivity(), getString(R.string.succefullupdate),
                    Toast.LENGTH_SHORT).show();
            ((BaseActivity) getActivity()).setResult(Activity.RESULT_OK);
            finish();

        } else {
            showCallbackMsg(Result); // 显示错误消息
        }

    }

}
