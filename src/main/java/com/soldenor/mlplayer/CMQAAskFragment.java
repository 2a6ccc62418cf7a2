/*
 * Screen for composing and sending a question. The user types up to 500 characters, picks a
 * category from a drop-down of top-level and child categories, may attach one picture, may mention
 * experts as coloured "@name" spans, and may offer a reward that cannot exceed their own value.
 * Expert mentions live in two places that are kept in step: expertList, and spans in mText tagged
 * with each expert's id. A text watcher and a key listener drop list entries when a span is edited
 * or deleted. The draft is written to the "expertData" preferences in onPause and reloaded by
 * initExpertData. OnRequestFinish handles the send result.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMQACategory;
import com.soldenor.mlplayer.business.CMQACategoryItem;
import com.soldenor.mlplayer.business.CMQAList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.GridViewCustom;
import com.soldenor.mlplayer.ui.MyForegroundColorSpan;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.mlplayer.utils.GetPictureUtils;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.sxzh.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CMQAAskFragment extends BaseFragment implements IMCommon.IMSimpleResultListener,
        IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener, OnClickListener,
        GetPictureUtils.OnSelectPicFinishListener {

    /**
     * Parcelable pair of expert display name and id. equals compares expertId only, so two beans
     * with the same id and different names count as one expert; the duplicate check in
     * onFragmentResult relies on this.
     */
    public static class ExpertBean implements Parcelable {
        public String expertName;
        public String expertId;

        @Override
        public String toString() {
            return "ExpertBean [userName=" + expertName + ", fullName=" + expertId + "]";
        }

        @Override
        public boolean equals(Object o) {
            return (o instanceof ExpertBean)
                    && ((ExpertBean)o).expertId.equals(expertId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order (name, then id) must match the read order in createFromParcel, or
            // the two fields come back swapped.
            dest.writeString(expertName);
            dest.writeString(expertId);
        }

        public static final Parcelable.Creator<ExpertBean> CREATOR = new Parcelable.Creator<ExpertBean>() {
            @Override
            public ExpertBean[] newArray(int size) {
                return new ExpertBean[size];
            }

            @Override
            public ExpertBean createFromParcel(Parcel source) {
                // Reads the fields in the same order writeToParcel wrote them.
                ExpertBean bean = new ExpertBean();
                bean.expertName = source.readString();
                bean.expertId = source.readString();
                return bean;
            }
        };
    }

    /**
     * When checked, this becomes the anonymity flag 1 passed to AskQuestion at commit; unchecked
     * gives 0.
     */
    private CheckBox anonymit;
    private EditText mText = null;
    /**
     * Id of the chosen category, or "" when none is chosen. It is set by the popup adapters, saved
     * in onPause and restored in initExpertData.
     */
    private String mCategory = new String();
    private Bitmap bitmap;
    /**
     * Path of the picked picture file; null or "" means no attachment. The file is deleted on a
     * new pick, after a successful send, and in onDestroyView.
     */
    private String imgPath = null;
    /**
     * Reward chosen in the reward grid, 0 when none. The commit check rejects it if it exceeds
     * mMyValue.
     */
    private int mValue = 0;
    /**
     * Display text of the chosen reward cell, or null. RewardGridAdapter compares it with each
     * cell's text to mark the chosen cell as selected.
     */
    private String rewardNewValue = null;
    /**
     * The user's own value from CMMyInfo. It is read again each time the reward dialog opens and
     * is the upper bound for mValue.
     */
    int mMyValue = 0;
    private PopupWindow mPopupWindow;
    private Button buttonquestion;
    private CMQACategory cmqaCategory;
    private ImageView pictureimg;
    LinearLayout popup_parent;
    private PopupListViewAdapter mPopupListViewAdapter;
    private Button expertButton, rewardButton;
    /**
     * Holds 5dp converted to pixels. It is used as the vertical offset when the category popup
     * drops below buttonquestion, not as a height.
     */
    private int mPopupWindowHeight;
    private TextView countText = null;
    private Dialog popUplodImageSelect = null;
    private SharedPreferences share = null;
    CMQAList mQaList = null;

    /**
     * Experts mentioned so far, in the order they were added. Each entry should match one
     * MyForegroundColorSpan in mText whose tag is its expertId.
     */
    private List<ExpertBean> expertList = null;
    /**
     * When text grows with the cursor inside a mention span, the span is unlinked: its expert
     * leaves expertList, but the typed characters stay as plain text. In either case the
     * remaining-character counter is refreshed.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        String temp = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // Snapshot of the text before the change, so afterTextChanged can tell an insertion
            // from a deletion by comparing lengths.
            temp = s.toString();
        }

        public void afterTextChanged(Editable s) {
            // Only growth is handled here; deleting a mention is handled by mOnKeyListener, which
            // removes the whole "@name" at once.
            if (s.length() > temp.length()) {
                int selectIndex = mText.getSelectionStart();
                Editable editable = mText.getText();
                if (selectIndex <= 0) {
                    return;
                }
                ForegroundColorSpan[] spans = editable.getSpans(0,
                        selectIndex,
                        ForegroundColorSpan.class);
                // Only the last span returned for the range from 0 to the cursor is checked, which
                // is taken as the one nearest the cursor.
                if (spans.length > 0) {
                    ForegroundColorSpan span = spans[spans.length - 1];
                    // Example: the span "@Ann" covers 0..4. Typing at index 2 stretches the span
                    // to 0..5 and leaves the cursor at 3, so the test holds and the mention is
                    // unlinked. Typing just after the span leaves it at 0..4 with the cursor at 5,
                    // because the span end is exclusive, so the mention is kept.
                    if (editable.getSpanStart(span) < selectIndex
                            && editable.getSpanEnd(span) >= selectIndex) {
                        removeSpan(editable, span);
                    }
                }
            }

            // Example: 480 characters typed shows 20 left. The count goes negative past 500 and is
            // not capped here; the commit check enforces the limit instead.
            int number = mAskmax - s.length();
            countText.setText(String.format(getString(R.string.content_continue), number));
        }
    };
    View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = false;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        int selectIndex = mText.getSelectionStart();
                        Editable editable = mText.getText();
                        if (selectIndex <= 0) {
                            return false;
                        }

                        // 获取ForegroundColorSpan类型的span
                        ForegroundColorSpan[] spans = editable.getSpans(0,
                                selectIndex,
                                ForegroundColorSpan.class);
                        if (spans.length > 0) {
                            ForegroundColorSpan span = spans[spans.length - 1];
                            // Example: the span "@Bob" covers 0..4 and the cursor is at 4, so the
                            // whole mention goes in one press. With the cursor at 5, after the
                            // trailing space (which lies outside the span), the end 4 is below 5,
                            // so only the space is deleted first.
                            if (editable.getSpanStart(span) < selectIndex
                                    && editable.getSpanEnd(span) >= selectIndex) {
                                // 如果span不为空，解开span并删除对应的内容
                                removeEdit(editable, span);
                                result = true;
                            }
                        }
                    }
                    break;

                default:
                    break;
            }

            return result;
        }
    };
    /**
     * Validates in order: category chosen, text not empty, text no longer than 500 after trimming,
     * reward within the user's own value. It shows the first failing message and stops there. If
     * all pass, it joins the expert ids and sends the question; startWait is matched by cancelWait
     * in OnRequestFinish.
     */
    private View.OnClickListener mCommitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String expert = null; // 设置专家ID
            String sText = mText.getText().toString().trim();
            int isAnonymouse = anonymit.isChecked() ? 1 : 0;

            // 隐藏输入法
            CMGlobal.HideIME(getActivity(), mText);
            // buttonquestion keeps showing the choose-category prompt until a category is picked,
            // so equal text means no category has been chosen yet.
            if (buttonquestion != null
                    && buttonquestion.getText().equals(
                            getActivity().getString(R.string.qachoicecate))) {
                Toast.makeText(getActivity(),
                        getText(R.string.qachoicecatenotice).toString(),
                        Toast.LENGTH_SHORT)
                        .show();
            } else
            if (sText.length() == 0) {
                Toast.makeText(getActivity(),
                        getText(R.string.content_isempty).toString(),
                        Toast.LENGTH_SHORT)
                        .show();
                mText.setFocusable(true);
            } else if (sText.length() > mAskmax) {
                Toast.makeText(getActivity(),
                        String.format(getString(R.string.content_over), mAskmax),
                        Toast.LENGTH_SHORT).show();
                mText.setFocusable(true);
            } else if (mValue > mMyValue) {
                Toast.makeText(getActivity(),
                        getString(R.string.wanttoomore), Toast.LENGTH_SHORT).show();
                mText.setFocusable(true);
            } else {
                // Builds a comma-separated id list. Example: ids 7 and 9 give "7,9", and a single
                // id 7 gives "7". With an empty list the loop never runs and expert stays null,
                // which is sent as "".
                for (int i = 0; i < expertList.size(); i++) {
                    expert = expert == null ? "" : expert;
                    if (i == expertList.size() - 1) {
                        expert += expertList.get(i).expertId;
                        break;
                    }
                    expert += expertList.get(i).expertId + ",";
                }

                // 发送提问
                // 如果有图片上传，就上传图片。并发送提问;否则，直接发送提问
                if (imgPath == null || imgPath.equals("")) {
                    mQaList.AskQuestion(
                            mCategory,
                            isAnonymouse,
                            mValue,
                            sText,
                            "",
                            expert == null ? "" : expert);
                } else {
                    mQaList.AskQuestion(
                            mCategory,
                            isAnonymouse,
                            mValue,
                            sText,
                            imgPath,
                            expert == null ? "" : expert);
                }
                startWait();
            }
        }
    };
    /**
     * Character limit shared by the hint, the remaining counter and the commit check.
     */
    private static final int mAskmax = 500;

    static CMQAAskFragment newInstance() {
        CMQAAskFragment f = new CMQAAskFragment();

        return f;
    }

    /**
     * Created lazily by the first onClick, with this fragment as the receiver of selectPicFinish.
     */
    private GetPictureUtils mGetPic = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_qaask, container, false);

        return v;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The views must be found before initExpertData writes spans into mText and sets the
        // category title. cmqaCategory must also be assigned before it, since initExpertData reads
        // it. initPopupWindow comes last and waits for layout.
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.quesqa);
        setLeftBack();
        setRightNaviTxt(getString(R.string.commit));
        setRightOnClick(mCommitListener);
        expertList = new ArrayList<CMQAAskFragment.ExpertBean>();
        mQaList = new CMQAList();
        // This fragment receives the send result through OnRequestFinish; its own update-data
        // callbacks are empty.
        mQaList.SetListener(this, this, null);
        expertButton = (Button)getView().findViewById(R.id.expert);
        expertButton.setOnClickListener(this);
        rewardButton = (Button)getView().findViewById(R.id.reward);
        rewardButton.setOnClickListener(this);
        // 大分类,按钮
        buttonquestion = (Button)getView().findViewById(R.id.buttonquestion);
        buttonquestion.setOnClickListener(this);
        // 图片
        pictureimg = (ImageView)getView().findViewById(R.id.picture_image);
        pictureimg.setOnClickListener(this);

        popup_parent = (LinearLayout)getView().findViewById(R.id.popup_parent);

        // Bottom sheet offering album, camera and cancel. It spans the full width with wrapped
        // height, sits at the bottom, and closes on an outside touch; its buttons are routed to
        // onClick.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_uplod_select, null);
        popUplodImageSelect = new Dialog(getActivity(), R.style.FullHeightDialog);
        Window window = popUplodImageSelect.getWindow();
        window.setGravity(Gravity.BOTTOM);
        popUplodImageSelect.setCanceledOnTouchOutside(true);
        popUplodImageSelect.setContentView(view);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        Button albumButton = (Button)view.findViewById(R.id.button_album);
        albumButton.setOnClickListener(this);
        Button photographButton = (Button)view.findViewById(R.id.button_photograph);
        photographButton.setOnClickListener(this);

        Button cancelButton = (Button)view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(this);

        Button takepicture = (Button)getView().findViewById(R.id.takepicture);
        takepicture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popUplodImageSelect.show();
            }
        });

        anonymit = (CheckBox)getView().findViewById(R.id.anonymity);
        mText = (EditText)getView().findViewById(R.id.edit);

        countText = (TextView)getView().findViewById(R.id.edittext);
        mText.addTextChangedListener(mTextWatcher);
        mText.setOnKeyListener(mOnKeyListener);
        mText.setHint(String.format(getString(R.string.ask_content_over), mAskmax));
        cmqaCategory = CMQACategory.GetInstance();
        // Once category data finishes loading, sets the button title for a restored mCategory,
        // covering the case where initExpertData ran before the categories were available.
        // Top-level items are searched by index up to GetItemCount.
        cmqaCategory.SetListener(new IMCommon.IMUpdateDataListener() {
            @Override
            public void OnUpdateDataProgress(int nPercent) {
            }

            @Override
            public void OnUpdateDataFinish(int Result) {
                int count;
                if (!mCategory.equals("")) {
                    count = cmqaCategory.GetItemCount();
                    for (int i = 0; i < count; i++) {

                        CMQACategoryItem item = cmqaCategory.GetTopItem(i);
                        if (mCategory.equals(item.GetID())) {
                            buttonquestion.setText(item.GetCategoryTitle());
                            break;
                        }
                    }
                }
            }
        });
        // Data is fetched only when the shared instance is empty; otherwise the already loaded
        // categories are used, and initExpertData can resolve the title at once.
        if (cmqaCategory.GetItemCount() == 0) {
            cmqaCategory.UpdateData();
        }
        // Toggles the soft keyboard 100 ms later, from the Timer's own thread, after the screen
        // has been set up.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager)mText
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();
        mDisplay.getMetrics(mDisplayMetrics);
        // Example: at a display density of 2.0, 5dp becomes 10 pixels.
        mPopupWindowHeight = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, mDisplayMetrics);

        initExpertData();
        initPopupWindow();
    }

    /**
     * The tag (the expert id) is read and the list updated first. The span's start and end are
     * then used to delete its text, and finally the span itself is removed. The cast requires
     * every ForegroundColorSpan in mText to be a MyForegroundColorSpan.
     */
    private void removeEdit(Editable editable, ForegroundColorSpan span) {
        removeList((String)((MyForegroundColorSpan)span).getTag());
        editable.delete(editable.getSpanStart(span), editable.getSpanEnd(span));
        editable.removeSpan(span);
    }

    /**
     * Keeps the characters but drops the link and the list entry, so the edited text is sent as
     * plain text and not as an expert.
     */
    private void removeSpan(Editable editable, ForegroundColorSpan span) {
        removeList((String)((MyForegroundColorSpan)span).getTag());
        editable.removeSpan(span);
    }

    /**
     * 根据专家ID从列表中删除专家
     * 
     * @param str
     */
    private void removeList(String str) {
        if (expertList != null) {
            int index = -1;
            for (int i = 0, count = expertList.size(); i < count; i++) {
                ExpertBean bean = expertList.get(i);

                if (str.equals(bean.expertId)) {
                    index = i;
                    break;
                }
            }

            if (index >= 0) {
                expertList.remove(index);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the draft as parallel comma lists. Example: [(Ann,3),(Bo,8)] becomes expertId
        // "3,8" and expertName "Ann,Bo". Each "@name" is removed from the saved text, because
        // initExpertData rebuilds the mentions as spans and would otherwise duplicate them.
        String expertArray = "";
        String expertNameArray = "";
        String sText = mText.getText().toString().trim();

        for (int i = 0; i < expertList.size(); i++) {
            if (i == expertList.size() - 1) {
                expertArray += expertList.get(i).expertId;
                expertNameArray += expertList.get(i).expertName;
            } else {
                expertArray += expertList.get(i).expertId + ",";
                expertNameArray += expertList.get(i).expertName + ",";
            }

            // 去掉文本中的@专家名，恢复时会重新插入
            sText = sText.replace("@" + expertList.get(i).expertName, "");
        }

        // share is assigned in initExpertData, so onPause depends on onActivityCreated having run.
        // commit writes synchronously before returning.
        SharedPreferences.Editor editor = share.edit();
        editor.putString("expertId", expertArray);
        editor.putString("expertName", expertNameArray);
        editor.putString("text", sText);
        editor.putString("categoryId", mCategory);
        editor.commit();
    }

    /**
     * 把在数据全局保存的编辑内容回填到输入框
     */
    private void initExpertData() {
        if (share == null)
            share = getActivity().getSharedPreferences("expertData", Context.MODE_PRIVATE);
        String expertId = share.getString("expertId", "");
        String expertName = share.getString("expertName", "");
        String sText = share.getString("text", "");
        mCategory = share.getString("categoryId", "");

        ExpertBean bean;
        if (expertList == null)
            expertList = new ArrayList<CMQAAskFragment.ExpertBean>();

        if (!expertId.equalsIgnoreCase("") && !expertName.equalsIgnoreCase("")) {
            String[] names = expertName.split(",");
            String[] ids = expertId.split(",");

            for (int i = 0; i < names.length; i++) {
                bean = new ExpertBean();
                bean.expertId = ids[i];
                bean.expertName = names[i];
                expertList.add(bean);

                SpannableString ss = new SpannableString("@" + bean.expertName + " "); // 临时借用的空格,表示不算是前缀,可以接前缀进行编辑
                MyForegroundColorSpan span = new MyForegroundColorSpan(
                        getActivity().getResources()
                                .getColor(R.color.theme_normal));
                span.setTag(bean.expertId);
                // The span covers "@name" but not the trailing space (length - 1), and its end is
                // exclusive, so text typed after the mention is not coloured.
                ss.setSpan(
                        span,
                        0,
                        ss.length() - 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                // 处理光标位置
                Editable editable = mText.getEditableText();
                int selectedIndex = mText.getSelectionStart();

                // getSelectionStart gives -1 when the field has no cursor; the mention is then
                // appended instead of inserted.
                if (selectedIndex < 0) {
                    editable.append(ss);
                } else {
                    editable.insert(selectedIndex, ss);
                }
            }
        }

        // If the categories are not loaded yet, TopItemCount finds nothing here, and the update
        // listener set up in onActivityCreated fills in the title later.
        if (!mCategory.equals("")) {
            int topCount = cmqaCategory.TopItemCount();

            for (int i = 0; i < topCount; i++) {
                CMQACategoryItem item = cmqaCategory.GetTopItem(i);
                if (mCategory.equals(item.GetID())) {
                    buttonquestion.setText(item.GetCategoryTitle());

                    break;
                }
            }
        }
        // The saved text is appended after the restored mentions, so after a restore the mentions
        // come first.
        sText = sText.trim();

        SpannableString spannableText = new SpannableString(sText);
        mText.getEditableText().insert(mText.getEditableText().length(), spannableText);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The picked picture file is deleted here, on a new pick, and after a successful send.
     * imgPath is treated as a file this screen may remove.
     */
    @Override
    public void onDestroyView() {
        if (mGetPic != null) {
            mGetPic = null;
        }
        if (imgPath != null && imgPath.length() > 0) {
            File f = new File(imgPath);
            if (f.exists()) {
                f.delete();
            }
        }
        super.onDestroyView();
        if (cmqaCategory != null)
            cmqaCategory.Cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5) {
                imgPath = "";
                // 关闭删除图片窗口；删除数据pictureimg
                pictureimg.destroyDrawingCache();
                pictureimg.setVisibility(View.GONE);
            }
            if (requestCode == 4) {
                // The picker returns a Bundle under the "name" extra, holding the keys "expertId"
                // and "expertName".
                Bundle bundle = data.getBundleExtra("name");

                String expertId = bundle.getString("expertId");
                String expertName = bundle.getString("expertName");

                ExpertBean bean = new ExpertBean();
                bean.expertId = expertId;
                bean.expertName = expertName;

                boolean isExist = false;

                if (expertList == null)
                    expertList = new ArrayList<CMQAAskFragment.ExpertBean>();

                // The loop only sets a flag and does not stop at the first match; any match
                // prevents a second span for the same id.
                for (int i = 0, count = expertList.size(); i < count; i++) {
                    ExpertBean temp = expertList.get(i);

                    if (temp.equals(bean))
                        isExist = true;
                }

                if (!isExist) {
                    expertList.add(bean);

                    SpannableString ss = new SpannableString("@" + bean.expertName + " "); // 临时借用的空格,表示不算是前缀,可以接前缀进行编辑
                    MyForegroundColorSpan span = new MyForegroundColorSpan(
                            getActivity().getResources()
                                    .getColor(R.color.theme_normal));
                    span.setTag(expertId);
                    ss.setSpan(
                            span,
                            0,
                            ss.length() - 1,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    // 处理光标位置
                    Editable editable = mText.getEditableText();
                    int selectedIndex = mText.getSelectionStart();

                    if (selectedIndex < 0) {
                        editable.append(ss);
                    } else {
                        editable.insert(selectedIndex, ss);
                    }
                }
            }
        }
    }

    /**
     * 根据byte数组，生成Bitmap
     * 
     * @param bytes
     *            生成Bitmap用到的byte数组
     */
    public Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        if (bytes != null)
            if (opts != null) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            } else {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        return null;
    }

    /**
     * 从输入流中获取字节数组
     * 
     * @param inStream
     * @return
     * @throws Exception
     */
    public byte[] readStream(InputStream inStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inStream.close();
        return data;
    }

    /**
     * imgPath is set only when the file decodes. The full bitmap is recycled once its 150x150
     * thumbnail is shown, unless it is that thumbnail, so only the thumbnail stays on screen.
     */
    private void getImage(String string) {
        if (string != null && string.length() > 0) {
            bitmap = WebImageCache.getBitmapFromFile(string);
            if (bitmap == null) {
                Toast.makeText(getActivity(), R.string.getpic_error, Toast.LENGTH_SHORT).show();
            } else {
                // extractThumbnail centre-crops and scales the picture to 150 by 150 pixels for
                // the preview.
                Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(bitmap, 150, 150);
                pictureimg.destroyDrawingCache();
                pictureimg.setImageBitmap(resizeBmp);
                pictureimg.setVisibility(View.VISIBLE);
                imgPath = string;
                if (resizeBmp != bitmap)
                    bitmap.recycle();
            }
        }
    }

    /**
     * Builds the category popup on the first global layout of buttonquestion, when its width is
     * known, so the popup can match that width. The listener is removed on entry, so the popup is
     * built only once.
     */
    private void initPopupWindow() {
        ViewTreeObserver vto = buttonquestion.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                Utils.removeOnGlobalLayoutListener(buttonquestion, this);
                // popup_parent supplies layout parameters only; false keeps the inflated view
                // detached until the popup shows it.
                View v = LayoutInflater.from(getActivity()).inflate(
                        R.layout.pop_qa_classify, popup_parent, false);
                mPopupWindow = new PopupWindow(v, buttonquestion.getWidth(),
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                mPopupWindow.setOutsideTouchable(true);
                // 解决点击popupwindow以外区域取得返回按钮焦点的问题
                ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
                mPopupWindow.setBackgroundDrawable(dw);

                ListView listView = (ListView)v.findViewById(R.id.pop_listview);
                // Taps on the empty area inside the popup also close it.
                v.findViewById(R.id.empty_layout).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mPopupWindow != null)
                                    mPopupWindow.dismiss();
                            }
                        });
                mPopupListViewAdapter = new PopupListViewAdapter();
                listView.setAdapter(mPopupListViewAdapter);
                // Clears the pressed look that onClick set with setSelected(true) when the popup
                // opened.
                mPopupWindow.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        buttonquestion.setSelected(false);
                    }
                });
            }
        });
    }

    /**
     * Runs on both success and failure. The picture file is deleted on success only, so a retry
     * after a failure still sends it. On success, mText and expertList are emptied before finish.
     * That way the onPause that follows writes an empty draft over the cleared preferences.
     */
    @Override
    public void OnRequestFinish(int Result) {
        cancelWait();
        // A null view means the screen is already gone, so no UI work is done. Result 0 is treated
        // as success.
        if (getView() != null) {
            if (Result == 0 && imgPath != null && imgPath.length() > 0) {
                File f = new File(imgPath);
                if (f.exists()) {
                    f.delete();
                }
            }
            // Re-enables input on both outcomes; showCallbackMsg also runs for both.
            mText.setEnabled(true);
            if (Result == 0) {
                // After a successful ask the user's info is reloaded from CMMyInfo, and the
                // previous screen is told to refresh through RESULT_OK.
                CMMyInfo.GetInstance().UpdateData();

                // 发送成功后，关闭本界面，并设置上一级界面的刷新标志
                ((BaseActivity)getActivity()).setFragmentResult(Activity.RESULT_OK);

                Toast.makeText(getActivity(), getString(R.string.sendsuccess),
                        Toast.LENGTH_SHORT).show();

                mText.getEditableText().clear();
                expertList.clear();
                share.edit().clear().commit();
                this.finish();
            }

            showCallbackMsg(Result);
        }
    }

    @Override
    public void OnUpdateDataProgress(int nPercent) {
    }

    @Override
    public void OnUpdateDataFinish(int Result) {
    }

    @SuppressLint("InflateParams")
    @Override
    public void onClick(View v) {
        // One GetPictureUtils is kept for the fragment's life; album and camera results come back
        // through selectPicFinish.
        if (mGetPic == null) {
            mGetPic = new GetPictureUtils(getActivity(), this);
        }
        switch (v.getId()) {
            case R.id.button_album:
                mGetPic.getPicWithAlbum(false);
                popUplodImageSelect.dismiss();
                break;
            case R.id.button_photograph:
                mGetPic.getPicWithPhotograph(false);
                popUplodImageSelect.dismiss();
                break;
            case R.id.button_cancel:
                if (popUplodImageSelect.isShowing()) {
                    popUplodImageSelect.dismiss();
                }
                break;
            case R.id.buttonquestion:
                buttonquestion.setSelected(true);
                if (mPopupWindow != null) {
                    // The popup exists only after the first layout pass; a click before then only
                    // marks the button as selected.
                    mPopupWindow.showAsDropDown(v, 0, mPopupWindowHeight);
                }
                break;
            case R.id.picture_image:
                pictureimg.destroyDrawingCache();
                BaseFragment fragment = CMQdeletImageFragement.newInstance("file://" + imgPath);

                ((BaseActivity)getActivity()).startDialogFragmentForResult(fragment, 5, this);
                break;
            case R.id.expert:
                // Opens the expert picker; its choice comes back to onFragmentResult as request 4.
                BaseFragment expertFragment = CMContactsFragment.newInstance(new Bundle(), 1);
                ((BaseActivity)getActivity()).startDialogFragmentForResult(expertFragment, 4, this);
                break;
            case R.id.reward:
                // The reward dialog and its grid are built once and reused. Only the user's value
                // label is refreshed on each open.
                if (mPopReward == null) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_qa, null);
                    mPopReward = new Dialog(getActivity(), R.style.FullHeightDialog);
                    Window window = mPopReward.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    mPopReward.setCanceledOnTouchOutside(true);
                    mPopReward.setContentView(view);
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(params);

                    myValueText = (TextView)view.findViewById(R.id.math);
                    GridView gridView = (GridView)view.findViewById(R.id.qagridview);

                    RewardGridAdapter rewardAdapter = new RewardGridAdapter();
                    gridView.setAdapter(rewardAdapter);
                    gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    gridView.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
                            // Reads the tapped cell's label and removes the choicescore text from
                            // it. The remainder must parse as an integer, or parseInt throws
                            // NumberFormatException.
                            GridView gridView = (GridView)parent;
                            LinearLayout layout = (LinearLayout)gridView.getChildAt(position);
                            TextView mTextView = (TextView)layout.findViewById(R.id.gridTextview);
                            String oldValue = getActivity().getResources().getString(
                                    R.string.choicescore);
                            int value = Integer.parseInt(mTextView.getText().toString().trim()
                                    .replace(oldValue, ""));

                            // A reward above the user's own value is refused, and the dialog
                            // closes without changing mValue.
                            if (value > mMyValue) {
                                Toast.makeText(getActivity(), getString(R.string.wanttoomore),
                                        Toast.LENGTH_SHORT).show();
                                mPopReward.dismiss();
                            } else {
                                rewardNewValue = mTextView.getText().toString().trim();
                                // Tapping the reward that is already chosen turns it off. Example:
                                // with mValue 20, tapping 20 resets it to 0 and restores the
                                // button; tapping 50 sets mValue to 50 and shows it on the button.
                                if (value == mValue) {
                                    layout.setSelected(false);
                                    rewardButton.setText(getString(R.string.wantedvalue));
                                    rewardButton.setTextColor(getResources().getColor(
                                            R.color.text_dark));
                                    rewardNewValue = null;
                                    // 还原设置数值为0
                                    mValue = 0;
                                } else {
                                    mValue = value;
                                    rewardButton.setText(getString(R.string.reward, rewardNewValue));
                                    rewardButton.setTextColor(getResources().getColor(
                                            R.color.theme_normal));
                                }
                                mPopReward.dismiss();
                            }
                        }
                    });
                }
                // Read fresh on each open, so the limit follows the latest CMMyInfo value.
                mMyValue = CMMyInfo.GetInstance().GetValue();
                // 显示当前拥有的数值
                myValueText.setText(mMyValue + "");

                mPopReward.show();
                break;
            default:
                break;
        }
    }

    /**
     * The previous picture file is deleted before the new one is loaded, so at most one picked
     * file is kept; the code argument is not used.
     */
    @Override
    public void selectPicFinish(int code, String file) {
        if (imgPath != null && imgPath.length() > 0) {
            File f = new File(imgPath);
            if (f.exists()) {
                f.delete();
            }
        }
        getImage(file);
    }

    /**
     * Grid of the child categories under one top-level category, captured at construction. Tapping
     * a child sets the button title and mCategory to that child's ID, then closes the popup.
     */
    private class PopupGridViewAdapter extends BaseAdapter {
        CMQACategoryItem parentCategory;

        public PopupGridViewAdapter(int position) {
            parentCategory = cmqaCategory.GetTopItem(position);
        }

        @Override
        public int getCount() {
            return parentCategory.ChildItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyWrapper wrapper = null;

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.pop_qa_classify_gi, parent, false);
                wrapper = new MyWrapper();
                wrapper.tv_title = (TextView)convertView.findViewById(R.id.tv_title);

                convertView.setTag(wrapper);
            } else {
                wrapper = (MyWrapper)convertView.getTag();
            }

            // Title and click listener are reapplied on every bind, because recycled cells may
            // have shown another child. A null child or null title leaves the old text in place.
            final CMQACategoryItem childItem = parentCategory.GetChildItem(position);

            if (childItem != null && childItem.GetCategoryTitle() != null) {
                wrapper.tv_title.setText(childItem.GetCategoryTitle());

            }
            wrapper.tv_title.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String qaCategoryName = childItem.GetCategoryTitle();
                    buttonquestion.setText(qaCategoryName.trim());
                    mCategory = parentCategory.GetChildItem(position).GetID();
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                }
            });
            return convertView;
        }

        /**
         * 内部类，适配器的缓存优化
         * 
         */
        private class MyWrapper {
            TextView tv_title;
        }
    }

    /**
     * One row per top-level category, counted live from cmqaCategory. Each row shows its title and
     * a grid of its children. Tapping the row's layout picks the top-level category itself.
     */
    private class PopupListViewAdapter extends BaseAdapter {
        public PopupListViewAdapter() {
        }

        @Override
        public int getCount() {
            return cmqaCategory.TopItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyWrapper wrapper = null;

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.pop_qa_classify_li, parent, false);
                wrapper = new MyWrapper();
                wrapper.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
                wrapper.gv_classify = (GridViewCustom)convertView.findViewById(R.id.gv_classify);
                wrapper.ly_classify = (LinearLayout)convertView.findViewById(R.id.ly_classify);

                convertView.setTag(wrapper);
            } else {
                wrapper = (MyWrapper)convertView.getTag();
            }

            String title = cmqaCategory.GetTopItem(position).GetCategoryTitle().trim();
            if (title != null) {
                wrapper.tv_title.setText(title);
            }

            wrapper.gv_classify.setVisibility(View.VISIBLE);

            // A new grid adapter is made on each bind, because a recycled row may now belong to a
            // different top-level category.
            PopupGridViewAdapter adapter = new PopupGridViewAdapter(position);
            wrapper.gv_classify.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            wrapper.ly_classify.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String qaCategoryName = cmqaCategory.GetTopItem(position).GetCategoryTitle()
                            .trim();
                    buttonquestion.setText(qaCategoryName);
                    mCategory = cmqaCategory.GetTopItem(position).GetID();
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                }
            });
            return convertView;
        }

        /**
         * 内部类，适配器的缓存优化
         * 
         */
        private class MyWrapper {
            TextView tv_title;
            GridViewCustom gv_classify;
            LinearLayout ly_classify;
        }
    }

    /**
     * Assigned when the reward dialog is first built, and used to show the user's current value.
     */
    private TextView myValueText = null;
    /**
     * Built lazily on the first reward click and kept for reuse.
     */
    private Dialog mPopReward = null;

    /**
     * Reward options come from the qavalues string array. Each cell's text is formatted with
     * rewardscore, and a cell is marked selected when that text equals rewardNewValue, so the
     * current choice stays highlighted.
     */
    private class RewardGridAdapter extends BaseAdapter {

        private String[] sArray = null;
        public String value = null;

        public RewardGridAdapter() {
            sArray = getResources().getStringArray(R.array.qavalues);
        }

        @Override
        public int getCount() {
            return sArray.length;
        }

        @Override
        public Object getItem(int position) {
            return sArray[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContentHolder holder;
            if (convertView == null) {
                holder = new ContentHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.li_qascore,
                        parent, false);
                holder.textView = (TextView)convertView.findViewById(R.id.gridTextview);
                convertView.setTag(holder);
            } else
                holder = (ContentHolder)convertView.getTag();

            String rewardScore = getItem(position).toString().trim();
            // Compares formatted text, not numbers; rewardNewValue holds the trimmed label that
            // was stored when the cell was tapped.
            if (rewardNewValue != null
                    && rewardNewValue.equals(getString(R.string.rewardscore, rewardScore))) {
                holder.textView.setSelected(true);
            } else
                holder.textView.setSelected(false);
            holder.textView.setText(getString(R.string.rewardscore, rewardScore));
            return convertView;
        }

        class ContentHolder {
            TextView textView;
        }
    };
}
