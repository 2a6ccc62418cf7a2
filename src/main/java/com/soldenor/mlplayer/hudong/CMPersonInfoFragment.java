/*
 * Shows one contact's profile and offers chat, call and SMS actions for it. If a contact item was
 * handed in through newInstance, its details are drawn at once. Otherwise CMContacts looks the
 * contact up by the "to" argument while a wait indicator shows, and OnUpdateDataFinish draws the
 * first result it returns. The content area and the three number buttons stay hidden until data is
 * present. Each button appears only when its number is non-empty. Calling or texting records the
 * contact as recent before handing the number to CMGlobal.
 */
package com.soldenor.mlplayer.hudong;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMContacts;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TContactsItem;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.sxzh.R;

public class CMPersonInfoFragment extends BaseFragment implements
        IMCommon.IMUpdateDataListener, View.OnClickListener {
    /**
     * Created in onActivityCreated with this fragment as its listener. It runs the lookup by jid,
     * holds the result read in OnUpdateDataFinish, and keeps the recent-contact list.
     */
    private CMContacts cmContacts = null;
    /**
     * Set either by newInstance before the fragment is attached or from the first lookup result.
     * It is null while the lookup is pending, which is why the click handlers test it.
     */
    private TContactsItem contactsItem = null;
    private TextView tv_title = null;
    private TextView tv_sex = null;
    private TextView tv_mobile = null;
    private TextView tv_phone = null;

    private TextView tv_userroled = null;
    private TextView tv_pos = null;
    private TextView tv_dep = null;

    private Button phone_phone = null;
    private Button mobile_sms = null;
    private Button mobile_phone = null;
    private Button save = null;
    /**
     * Hidden in initView and shown only by setViewData once a contact exists, so no empty profile
     * shows while waiting.
     */
    LinearLayout contentLayout = null;


    /**
     * "to" is the jid used for the lookup when item is null, and "beChat" selects what the save
     * button does. The item goes into a field, not into the argument bundle.
     */
    public static CMPersonInfoFragment newInstance(String to, boolean beChat,TContactsItem item) {
        CMPersonInfoFragment f = new CMPersonInfoFragment();
        f.setContactsItem(item);
        Bundle b = new Bundle();
        b.putString("to", to);
        b.putBoolean("beChat", beChat);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_personinfo, container, false);
        return v;
    }

    /**
     * initView has to run before setViewData, because setViewData writes to the views that
     * initView looks up. cmContacts has to exist before the lookup request is sent.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftBack();
        setRightNaviNone();

        initView();

        cmContacts = new CMContacts(this);
        
        if(contactsItem == null){
            cmContacts.RequestByJid(getArguments().getString("to"));
            // The wait indicator stays up until OnUpdateDataFinish calls cancelWait.
            startWait();
        }else{
            setViewData();
        }
    }

    private void initView() {
        View view = getView();
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_sex = (TextView) view.findViewById(R.id.tv_sex);
        tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);

        tv_pos = (TextView) view.findViewById(R.id.tv_pos);
        tv_dep = (TextView) view.findViewById(R.id.tv_dep);
        
        tv_userroled = (TextView) view.findViewById(R.id.tv_userroled);
        save = (Button) view.findViewById(R.id.save);
        
        // Boolean.parseBoolean returns false for null or any text other than "true" (ignoring
        // case). So the save button is hidden unless the property is exactly that.
        boolean hasInvi = Boolean.parseBoolean(CMGlobal.getInstance().readPropertiesURL("hasInvi"));
        if(!hasInvi){
            save.setVisibility(View.GONE);
        }
        
        phone_phone = (Button) view.findViewById(R.id.phone_phone);
        mobile_sms = (Button) view.findViewById(R.id.mobile_sms);
        mobile_phone = (Button) view.findViewById(R.id.mobile_phone);
        // All three action buttons start hidden, and setViewData reveals each one only when the
        // number behind it is present.
        phone_phone.setVisibility(View.GONE);
        mobile_sms.setVisibility(View.GONE);
        mobile_phone.setVisibility(View.GONE);
        contentLayout = (LinearLayout) getView().findViewById(R.id.content);
        contentLayout.setVisibility(View.GONE);
        
        save.setOnClickListener(this);
        phone_phone.setOnClickListener(this);
        mobile_sms.setOnClickListener(this);
        mobile_phone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.save:
            // When beChat is true, the save button only closes this fragment.
            if(this.getArguments().getBoolean("beChat")){
                finish();
            }else{
                // Otherwise it ensures a user record for the contact and adds the contact to
                // recents only if it is not already there. It then pushes a chat fragment for the
                // contact's jid into the details area.
                CMUser.getOrCreateFromDB(contactsItem);
                if(!cmContacts.isAdded(contactsItem)){
                    cmContacts.addRecentContact(contactsItem);
                }
                CMChatFragment f = CMChatFragment.newInstance(0, contactsItem.GetJid(), null);
                ((BaseActivity)getActivity()).PushFragmentToDetails(f);
            }
            break;
        case R.id.mobile_sms:
            // The number is checked again on click, so an empty or missing number does nothing.
            if (contactsItem != null && !TextUtils.isEmpty(contactsItem.GetMobilenumber())) {
                SendMsg(contactsItem.GetMobilenumber());
            }
            break;
        case R.id.mobile_phone:
            if (contactsItem != null && !TextUtils.isEmpty(contactsItem.GetMobilenumber())) {
                CallPhone(contactsItem.GetMobilenumber());
            }
            break;
        case R.id.phone_phone:
            if (contactsItem != null && !TextUtils.isEmpty(contactsItem.GetPhonenumber())) {
                CallPhone(contactsItem.GetPhonenumber());
            }
            break;

        default:
            break;
        }
    }

    /**
     * The null checks skip recording the recent contact rather than stopping the call. The call is
     * placed either way.
     */
    private void CallPhone(String phoneNumber){
        if(cmContacts != null && contactsItem != null){
            cmContacts.addRecentContact(contactsItem);
        }
        CMGlobal.getInstance().MakeCall(getActivity(), phoneNumber);
    }
    private void SendMsg(String phoneNumber){
        if(cmContacts != null && contactsItem != null){
            cmContacts.addRecentContact(contactsItem);
        }
        CMGlobal.getInstance().OpenSMSG(getActivity(), phoneNumber);
    }
    private void setViewData() {
        // Returns silently when the view is gone, for example if the lookup finishes after the
        // view was destroyed, or when there is no contact yet.
        if (getView() != null && contactsItem != null) {
            contentLayout.setVisibility(View.VISIBLE);
            if (contactsItem.GetName() != null) {
                setTitle(contactsItem.GetName());
            }

            WebImageCache.getInstance().loadBitmap(
                    (ImageView) getView().findViewById(R.id.leftimage),
                    contactsItem.GetIcon(), R.drawable.image_defuserbig);
            // Each null or empty field shows the justempty string resource instead of a blank
            // line.
            tv_title.setText(TextUtils.isEmpty(contactsItem.GetName()) ? getString(R.string.justempty) : contactsItem.GetName());
            tv_sex.setText(TextUtils.isEmpty(contactsItem.GetSex()) ? getString(R.string.justempty) : contactsItem.GetSex());
            tv_mobile.setText(TextUtils.isEmpty(contactsItem.GetMobilenumber()) ? getString(R.string.justempty) : contactsItem.GetMobilenumber());
            tv_phone.setText(TextUtils.isEmpty(contactsItem.GetPhonenumber()) ? getString(R.string.justempty) : contactsItem.GetPhonenumber());

            tv_pos.setText(TextUtils.isEmpty(contactsItem.GetPosition()) ? getString(R.string.justempty) : contactsItem.GetPosition());
            tv_dep.setText(TextUtils.isEmpty(contactsItem.GetDep()) ? getString(R.string.justempty) : contactsItem.GetDep());
            tv_userroled.setText(TextUtils.isEmpty(contactsItem.Getserrole()) ? getString(R.string.justempty) : contactsItem.Getserrole());
            // The landline number drives phone_phone. The mobile number drives both the SMS button
            // and the mobile call button.
            if (!TextUtils.isEmpty(contactsItem.GetPhonenumber())) {
                phone_phone.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(contactsItem.GetMobilenumber())) {
                mobile_sms.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(contactsItem.GetMobilenumber())) {
                mobile_phone.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void OnUpdateDataProgress(int nPercent) {

    }

    @Override
    public void OnUpdateDataFinish(int Result) {
        // The callback can arrive after the fragment is detached, when getActivity returns null.
        // Returning early avoids touching views and resources.
        if (getActivity() == null) {
            return;
        }
        cancelWait();
        // A Result of 0 means success, and the first contact from the lookup is shown.
        // showCallbackMsg runs for every result, including 0.
        if (Result == 0) {
            contactsItem = cmContacts.get(0);
            setViewData();
        }
        showCallbackMsg(Result); // 显示错误消息
    }
    /**
     * Has to be called before onActivityCreated to skip the network lookup. newInstance does this.
     */
    public void setContactsItem(TContactsItem contactsItem) {
        this.contactsItem = contactsItem;
    }

}
