/*
 * Searches groups and contacts by the typed key and, depending on mode, opens a chat with the
 * tapped match or shares content into one. Each text change stores the key and starts a CMContacts
 * quick search, with CMContacts built around this fragment. On OnUpdateDataFinish the adapter is
 * rebuilt from the group entries for the same key plus the contacts held by CMContacts, sorted by
 * name length. Mode 0 opens the chat as a dialog fragment. Mode 1 first shows a confirm dialog
 * with a message box, then pushes a chat carrying this fragment's arguments, sets the activity
 * result OK and closes.
 */
package com.soldenor.mlplayer.hudong;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMContacts;
import com.soldenor.mlplayer.business.CMGroup;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TContactsItem;
import com.soldenor.mlplayer.business.TGroupInfoItem;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.mlplayer.ui.alertdialog.SweetAlertDialog;
import com.soldenor.sxzh.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.maxwin.view.XListView;

public class CMInteractiveSearchFragment extends BaseFragment implements IMCommon.IMUpdateDataListener,View.OnClickListener,android.widget.AdapterView.OnItemClickListener,BaseActivity.OnFragmentResultListener{
    AutoCompleteTextView mEdit = null;
    ImageButton mBtnClear = null;
    Button mBtnBack = null;
    View mContent = null;
    XListView mList = null;
    View titleBar = null;
    /**
     * Latest text from the edit box, updated on every change.
     */
    String mSearchKey = "";
    /**
     * Read from the arguments; onItemClick handles 0 (open chat) and 1 (share), and any other
     * value makes taps do nothing.
     */
    private int mode = 0;
    private CMGroup mGroup = null;
    private CMContacts cmContacts = null;
    private ContactsAdapter mAdapter = null;

    /**
     * Besides "mode", a caller's bundle carries the share fields read in mode 1: image, desc or
     * question, title or name, and qaimage.
     */
    public static CMInteractiveSearchFragment newInstance(int mode, Bundle bun) {

        CMInteractiveSearchFragment f = new CMInteractiveSearchFragment();

        if (bun != null) {
            bun.putInt("mode", mode);
            f.setArguments(bun);
        }
        else {
            Bundle b = new Bundle();
            b.putInt("mode", mode);
            f.setArguments(b);
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_interactive_search, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mode = getArguments().getInt("mode");
        titleBar = getView().findViewById(R.id.titlebar);
        mEdit = (AutoCompleteTextView) getView().findViewById(R.id.edit);
        mBtnClear = (ImageButton) getView().findViewById(R.id.editClear);
        mBtnClear.setOnClickListener(this);
        mBtnClear.setVisibility(View.GONE);
        mBtnBack = (Button) getView().findViewById(R.id.back);
        mBtnBack.setOnClickListener(this);
        mContent = getView().findViewById(R.id.content);
        mContent.setOnClickListener(this);
        mList = (XListView) getView().findViewById(R.id.listSearch);
        // Only load-more paging is used; onRefresh in the adapter is empty.
        mList.setPullLoadEnable(true);
        mList.setPullRefreshEnable(false);
        // The list is made visible here only when the box already holds text; otherwise the text
        // watcher shows it.
        if (mEdit.getText().length() > 0) {
            mList.setVisibility(View.VISIBLE);
        }
        // The adapter shares this CMContacts instance, so its size and get reflect the latest
        // search.
        cmContacts = new CMContacts(this);
        mAdapter = new ContactsAdapter(getActivity(),cmContacts);
        mList.setXListViewListener(mAdapter);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                // 在这里可以获得当前输入的String信息做相应的处理
                mSearchKey = s.toString();
                // An empty key hides the list, the empty view and the clear button only in mode 0;
                // in any other mode an empty key still runs a search.
                if (s.length() == 0 && mode == 0) {
                        mList.setVisibility(View.GONE);
                        getEmptyLayout(1).setVisibility(View.GONE);
                        if (mBtnClear.getVisibility() == View.VISIBLE) {
                            mBtnClear.setVisibility(View.GONE);
                        }
                }
                else {
                    if(mBtnClear.getVisibility() == View.GONE){//如果为gone则显示
                        mBtnClear.setVisibility(View.VISIBLE);
                    }
                    if (mList.getVisibility() == View.GONE) {
                        mList.setVisibility(View.VISIBLE);
                    }
                    // Results arrive asynchronously through OnUpdateDataFinish, not as a return
                    // value.
                    QuikeRequestSearch(mSearchKey);
                }
            }
        });
        
        // The edit box and back button stand in for the title bar here.
        titleBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached before super.onDestroyView; mList is nulled, so callbacks must
        // check the view first.
        if (mList!=null)
        {
            mList.setAdapter(null);
            mList = null;
        }

        super.onDestroyView();
    }

    private void QuikeRequestSearch(String key) {
        cmContacts.QuickSearch(key);
    }

    public void OnUpdateDataProgress(int nPercent) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void OnUpdateDataFinish(int Result) {
        // A search can finish after the view is gone; without this check mList would be null.
        if (getView() != null) {

            mList.stopRefresh();
            mList.stopLoadMore();

            showCallbackMsg(Result);
            // Rebuilds from the box's current text, so the group part matches what is typed now.
            mAdapter.setData(mEdit.getText().toString());
            // The empty view is attached only after a result arrives, so no empty notice shows
            // before the first search.
            mList.setEmptyView(getEmptyLayout(1));
        }

    }
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the content area outside the list closes the screen, the same as back.
            case R.id.content:
                finish();
                finishAnim();
                break;
    
            case R.id.editClear:
                // Clearing the text runs the text watcher with an empty key.
                mEdit.setText("");
                break;
    
            case R.id.back:
                finish();
                finishAnim();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        finish();
        finishAnim();
        return true;
    }

    private void finishAnim() {
        // Zero resources turn off the activity transition animation.
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Holds a mixed list of TContactsItem and TGroupInfoItem rows, and keeps the context only
     * through a weak reference.
     */
    public static class ContactsAdapter extends BaseAdapter implements XListView.IXListViewListener{
        private CMContacts mContacts = null;
        private List<Object> mList = null;
        private WeakReference<Context> mWeak;
        public ContactsAdapter(Context context,CMContacts contacts) {
            mContacts = contacts;
            mWeak = new WeakReference<Context>(context);
            mList = new ArrayList<Object>();
        }
    
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and tags a holder only for new rows; recycled rows reuse the tagged holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(mWeak.get()).inflate(R.layout.li_contact, parent, false);
    
                holder = new ViewHolder();
    
                holder.image = (ImageView) convertView.findViewById(R.id.leftimage);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.phone = (TextView) convertView.findViewById(R.id.phone);
                holder.org = (TextView) convertView.findViewById(R.id.org_dep);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
    
            if (getItem(position) instanceof TContactsItem) {
                TContactsItem item = (TContactsItem) getItem(position);
                WebImageCache.getInstance().loadBitmap(holder.image, item.GetIcon(),
                        R.drawable.image_defuser);
    
                holder.name.setText(item.GetName());
                holder.phone.setText(item.GetMobilenumber());
                holder.org.setText(item.GetOrg() + " " + item.GetDep());
            } else if (getItem(position) instanceof TGroupInfoItem) {
                TGroupInfoItem item = (TGroupInfoItem) getItem(position);
                // A null group icon URL is passed as an empty string, and the default user image
                // is the fallback.
                WebImageCache.getInstance().loadBitmap(holder.image, item.GetIconUrl() == null ? "" : item.GetIconUrl(), R.drawable.image_defuser);
    
                holder.name.setText(item.GetName());
                // Group rows have no phone, so the org line shows the group label instead.
                holder.phone.setText("");
                holder.org.setText(mWeak.get().getString(R.string.group));
            }
    
            return convertView;
        }
    
        @Override
        public int getCount() {
            return mList.size();
        }
    
        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }
    
        @Override
        public long getItemId(int position) {
            // onItemClick uses the id as the adapter index, since with header views the click
            // position is shifted by the header count while the id comes from this adapter.
            return position;
        }
    
        public static class ViewHolder {
            ImageView image;
            TextView name;
            TextView phone;
            TextView org;
        }
        @Override
        public void onRefresh() {
    
        }
        @Override
        public void onLoadMore() {
            // Asks CMContacts for the next page of results.
            if (mContacts.RequestMore()) {
    
            }
        }
        @Override
        public boolean hasMore() {
            // No more pages when there is no contacts object or CMContacts reports its end.
            return mContacts != null && !mContacts.IsEnd();
        }
        public void setData(String key) {
            mList.clear();
            // Group matches are added first, then all contacts loaded so far.
            mList.addAll(CMMyGroup.getInstance().getGroupList(key));      
            // 合并群组和联系人搜索结果
            for (int i = 0; i < mContacts.size(); i++) {
                mList.add(mContacts.get(i));
            }            
            // Collections.sort is stable, so names of equal length keep groups ahead of contacts;
            // a 2-letter contact still sorts before a 4-letter group.
            Collections.sort(mList, new ComparatorSearch());
            notifyDataSetChanged();
        }
        public static class ComparatorSearch implements Comparator<Object> {

            @Override
            public int compare(Object lhs, Object rhs) {
                String lhsStr="";
                String rhsStr="";
                if (lhs instanceof TGroupInfoItem) {
                    lhsStr=((TGroupInfoItem)lhs).GetName();
                } else if (lhs instanceof TContactsItem) {
                    lhsStr=((TContactsItem)lhs).GetName();
                }            
                // A null name counts as length 0, as does any object that is neither item type.
                if (lhsStr==null) {
                    lhsStr = "";
                }
                if (rhs instanceof TGroupInfoItem) {
                    rhsStr=((TGroupInfoItem)rhs).GetName();
                } else if (rhs instanceof TContactsItem) {
                    rhsStr=((TContactsItem)rhs).GetName();
                }
                if (rhsStr==null) {
                    rhsStr = "";
                }
                return lhsStr.length() < rhsStr.length() ? -1 : (lhsStr.length()==rhsStr.length() ? 0 : 1); /// 名称越短，排前面
            }
    
        }
    }
         
    @Override
    @SuppressLint("InflateParams")
    public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
        String jid = null;
        RoomInfoWrap infoWrap = null;
        int chatMode = 0;

        // The id is the adapter index; see getItemId.
        final Object item = mAdapter.getItem((int) id);
        if (item != null) {
            if (this.mode == 0)
            {
                if (item instanceof TContactsItem) {
                    // Records the contact in the recent list once; repeated taps don't add
                    // duplicates.
                    if (!cmContacts.isAdded((TContactsItem) item)) {
                        cmContacts.addRecentContact((TContactsItem) item);
                    }
                    CMUser user = CMUser.getOrCreateFromDB((TContactsItem) item);
                    jid = user.jid;
                    chatMode = 0;
                } else if (item instanceof TGroupInfoItem) {
                    infoWrap = new RoomInfoWrap((TGroupInfoItem) item);
                    chatMode = 1;
                }

                // chatMode 0 carries a jid and a null room; chatMode 1 carries a room wrapper and
                // a null jid. The result listener is this fragment, whose onFragmentResult does
                // nothing.
                CMChatFragment fragment = CMChatFragment.newInstance(chatMode, jid, infoWrap);
                ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, 0, this);

            } else if (this.mode == 1){
                // Inflated message box added to the confirm dialog for the text sent along with
                // the share.
                final EditText editText =(EditText) LayoutInflater.from(getActivity()).inflate(R.layout.edit_applygroup, null);
                editText.setFocusable(true);
                editText.requestFocus();
                editText.setHint(getString(R.string.speakingsomething));

                // The presence of the "qaimage" key, not its value, picks the QA share placeholder
                // image.
                boolean isQAShare = getArguments().containsKey("qaimage");

                // 根据控制参数，获取标题，描述等信息
                String title = "";
                String desc = "";
                String imagestr = getArguments().getString("image");

                // The description falls back to "question", and the title falls back to "name"
                // plus the QA detail string.
                if (getArguments().containsKey("desc")) {
                    desc = getArguments().getString("desc");
                }
                else {
                    desc = getArguments().getString("question");
                }

                if (getArguments().containsKey("title")) {
                    title = getArguments().getString("title");
                }
                else {
                    title = getArguments().getString("name") + getString(R.string.qadetail);
                }

                new SweetAlertDialog(getActivity(), SweetAlertDialog.CUSTOM_IMAGE_TYPE).setCustomImageUrl(imagestr, isQAShare ? R.drawable.image_chatqashare_fg : R.drawable.image_defcoursebig)
                .setTitleText(title)
                .setContentText(desc)
                .addView(editText)
                .setCancelText(getString(R.string.cancel))
                .setConfirmText(getString(R.string.OK))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        String jid = null;
                        RoomInfoWrap infoWrap = null;
                        int chatMode = 0;

                        // The item is looked up again by id when the dialog is confirmed.
                        Object item = mAdapter.getItem((int) id);
                        if (item instanceof TContactsItem) {
                            CMUser user = CMUser.getOrCreateFromDB((TContactsItem) item);
                            if (!cmContacts.isAdded((TContactsItem) item)) {
                                cmContacts.addRecentContact((TContactsItem) item);
                            }
                            jid = user.jid;
                            chatMode = 0;
                        } else if (item instanceof TGroupInfoItem) {
                            infoWrap = new RoomInfoWrap((TGroupInfoItem) item);
                            chatMode = 1;
                        }

                        CMChatFragment fragment = CMChatFragment.newInstance(chatMode, jid, infoWrap);
                        Bundle bundle = fragment.getArguments();
                        // putAll also copies this fragment's "mode" (1) over the chat's, which is
                        // why mode is reset to chatMode after it.
                        bundle.putAll(getArguments());
                        // Sends the typed text, or an empty string when nothing was entered.
                        bundle.putString("content", (!editText.getText().toString().equalsIgnoreCase(""))&&(editText.getText() != null) ?  editText.getText().toString() : "");
                        bundle.putInt("mode", chatMode);
                        fragment.setArguments(bundle);
                        ((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
                        ((BaseActivity) getActivity()).setResult(BaseActivity.RESULT_OK);
                        // The OK result is set before closing, so the opener sees it after this
                        // fragment finishes.
                        finish();
                    }
                })
                .show();
            }
        }
    }
    
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {

    }
}
