/*
 * Shows one allowed contact's name, phone and four on/off permissions (incoming call, outgoing
 * call, received SMS, sent SMS), and lets the user save or delete it. The result goes back to the
 * host activity through FragmentCallback as part of a contact list. newInstance packs the device
 * id, contact, action status and list into arguments. onCreate unpacks them, or builds a blank
 * contact when none was passed, and onCreateView wires the views. onResume then redraws them from
 * the contact. Toggle taps write straight into whiteListDC and raise changeOccured; that flag
 * drives the discard prompt on back and is the first element of every onNext payload.
 */
package com.oblera.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblera.App;
import com.oblera.cache.DataCache;
import com.oblera.dialogs.DiscardChangesCallbackClass;
import com.oblera.dialogs.DiscardChangesDialog;
import com.oblera.dialogs.ErrorDialog;
import com.oblera.dialogs.ProgressDialog;
import com.oblera.inteface.BaseHeaderListener;
import com.oblera.inteface.FragmentCallback;
import com.oblera.log.Log;
import com.oblera.model.WhiteListDC;
import com.oblera.ui.BaseHeader;
import com.oblera.utils.Fonts;
import com.priroro.oblera.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Serves as its own header listener (back button) and as the click listener for the save and
 * delete buttons; onClick tells those two apart by view id.
 */
public class AllowedContactDetailsFragment extends Fragment implements BaseHeaderListener
,View.OnClickListener{

    /**
     * Set in onAttach and left null if the activity is not a FragmentCallback; every back, save
     * and delete path calls through it.
     */
    private FragmentCallback fragmentCallback;
    /**
     * Created on first showProgressDialog and set back to null on dismissal, so the next show
     * builds a fresh dialog.
     */
    private ProgressDialog progressDialog;
    private BaseHeader bh;
    private TextView name_lbl;
    private TextView name_value;
    private TextView phone_lbl;
    EditText phone_value;
    private TextView incom_call_lbl;
    private TextView incom_call_value;
    private TextView outgoing_call_lbl;
    private TextView rcv_sms_lbl;
    private TextView send_sms_lbl;
    private Button save_btn;
    private Button delete_btn;
    private TextView outgoing_call_value;
    private TextView rcv_sms_value;
    private TextView send_sms_value;
    /**
     * Raised by any toggle tap, by initUI for a new contact, by the name and phone comparisons and
     * by a matched delete; no code in this class sets it back to false. getDiscardLabel exposes
     * it, and onNext receives it as the first element of its payload.
     */
    private boolean changeOccured = false;
    /**
     * The contact being edited. Toggle taps update its four permission flags at once, but its name
     * and phone are only overwritten when a save passes validation.
     */
    private WhiteListDC whiteListDC;
    private String deviceId;
    /**
     * True when no contact came in the arguments. It changes the save label, hides delete, starts
     * all toggles on, and makes save append rather than replace.
     */
    private boolean newContact;
    /**
     * Status code from the arguments; null or one of the codes listed in initUI and onClick locks
     * the form.
     */
    private String actionStatus;
    /**
     * The full contact list, edited in place by save and delete and handed back through onNext; it
     * is only assigned when arguments exist.
     */
    private ArrayList<WhiteListDC> updatedAllowedContacts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null when newInstance was given a null device id, because the bundle is
        // only attached in that case; every field then keeps its default.
        if(getArguments() !=null) {
            deviceId = getArguments().getString("device_id");
            whiteListDC = getArguments().getParcelable("white_list_contact_details");
            actionStatus = getArguments().getString("actionStatus");
            updatedAllowedContacts = getArguments()
                    .getParcelableArrayList("contacts");

        }

        // Reached when there were no arguments or the passed contact was null. The blank contact
        // gets the index after the cache's current maximum: with a maximum of 7 it gets 8.
        if(whiteListDC == null){
            newContact = true;
            whiteListDC = new WhiteListDC(new JSONObject());
            whiteListDC.setIndex(DataCache.getMaxIndex(getActivity()) + 1);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.allowed_contact_details_layout, container, false);

        // initUI must run first: it finds the views that setFonts styles, and it reads newContact,
        // which onCreate has already set.
        initUI(view);
        initHeader(view);

        setFonts();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the form from whiteListDC on every resume. A non-null stored name or phone
        // therefore replaces whatever text was typed into those fields before the pause.
        updateUI();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A ClassCastException from an activity that does not implement FragmentCallback is caught
        // and only logged.
        try{
            fragmentCallback = (FragmentCallback) activity;
        }catch(Exception ex)
        {
            Log.info(this.getClass().getName(), "onAttach", ex.getMessage());
        }
    }


    /**
     * Builds the fragment with its arguments. When deviceId is null no bundle is set at all, so
     * the contact, status and list are dropped too, and onCreate treats the screen as a new
     * contact.
     */
    public static AllowedContactDetailsFragment newInstance(String deviceId,WhiteListDC whiteListDC,
                                                            String actionStatus,ArrayList<WhiteListDC> contacts)
    {
        AllowedContactDetailsFragment frag = new AllowedContactDetailsFragment();

        if(deviceId != null)
        {
            Bundle args = new Bundle();
            args.putString("device_id", deviceId);
            args.putParcelable("white_list_contact_details",whiteListDC);
            args.putString("actionStatus", actionStatus);
            args.putParcelableArrayList("contacts",contacts);
            frag.setArguments(args);
        }

        return frag;
    }


    /**
     * InitUI method - called to initialize fragment components.
     *
     * @param v Base view.
     */
    private void initUI(View v)
    {
        // The save button.
        save_btn = (Button) v.findViewById(R.id.save_btn);
        // Both buttons report to this fragment's onClick, which checks the clicked view's id.
        save_btn.setOnClickListener(this);
        // A new contact starts with changeOccured raised, so backing out asks about discarding
        // even if nothing was touched.
        if(newContact){
            save_btn.setText( R.string.allowed_contact_det_add_cont);
            changeOccured = true;
        }

        // The delete button.
        delete_btn = (Button) v.findViewById(R.id.delete_btn);
        delete_btn.setOnClickListener(this);
        if(newContact){
            delete_btn.setVisibility(View.GONE);
        }
        // Accounts whose type matches the acc_user string, ignoring case, never see the delete
        // button, whether or not the contact is new.
        if(((App)getActivity().getApplication()).getCurrentUser().getAccountType()
                .equalsIgnoreCase(getString(R.string.acc_user))){
            delete_btn.setVisibility(View.GONE);
        }

        name_lbl = (TextView) v.findViewById(R.id.name_txt);
        phone_lbl = (TextView) v.findViewById(R.id.phone_txt);
        incom_call_lbl = (TextView) v.findViewById(R.id.incom_call_txt);
        outgoing_call_lbl = (TextView) v.findViewById(R.id.outgoing_call_txt);
        rcv_sms_lbl = (TextView) v.findViewById(R.id.recieve_sms_txt);
        send_sms_lbl = (TextView) v.findViewById(R.id.send_sms_txt);

        name_value = (TextView) v.findViewById(R.id.name_value);
        phone_value = (EditText) v.findViewById(R.id.phone_value);
        // Digit keyboard and a 30-character cap; onClick still accepts only exactly 10 characters,
        // so the cap alone does not make a number valid.
        phone_value.setInputType(InputType.TYPE_CLASS_NUMBER);
        phone_value.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(30) });

        incom_call_value = (TextView) v.findViewById(R.id.incom_call_value);
        outgoing_call_value = (TextView) v.findViewById(R.id.outgoing_call_value);
        rcv_sms_value = (TextView) v.findViewById(R.id.recieve_sms_value);
        send_sms_value = (TextView) v.findViewById(R.id.send_sms_value);

        // Each value view acts as a toggle: a tap calls the no-argument onCheck variant, which
        // flips the view and the model flag and marks a change.
        incom_call_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckIncomCall();
            }
        });

        outgoing_call_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckOutgoingCall();
            }
        });

        rcv_sms_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckRcvSMS();
            }
        });

        send_sms_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckSendSMS();
            }
        });

        // A new contact starts with every permission on, in both the views and whiteListDC. The
        // boolean variants do not touch changeOccured, which was already raised above.
        if(newContact){
            onCheckOutgoingCall(true);
            onCheckIncomCall(true);
            onCheckRcvSMS(true);
            onCheckSendSMS(true);
        }


        // The form is locked (fields disabled, buttons greyed) when actionStatus is null or one of
        // "1", "2", "4", "5", "6", "55". blocked is true exactly for those codes, so comparing it
        // with false is non-zero only then. Other codes leave the form editable.
        if(actionStatus != null){

            Boolean unblocked = new Boolean(false);
            Boolean blocked = new Boolean(
                    actionStatus.equalsIgnoreCase("1") ||
                            actionStatus.equalsIgnoreCase("2") ||
                            actionStatus.equalsIgnoreCase("4") ||
                            actionStatus.equalsIgnoreCase("5") ||
                            actionStatus.equalsIgnoreCase("6") ||
                            actionStatus.equalsIgnoreCase("55")
            );
            if(unblocked.compareTo(blocked) != 0){
                name_value.setEnabled(false);
                phone_value.setEnabled(false);
                incom_call_value.setEnabled(false);
                outgoing_call_value.setEnabled(false);
                rcv_sms_value.setEnabled(false);
                send_sms_value.setEnabled(false);

                // The buttons stay enabled and only look inactive; onClick ignores them for the
                // same status codes. The toggles, by contrast, are disabled, so their click
                // listeners do not fire.
                save_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                save_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));

                delete_btn.setBackgroundResource(R.drawable.delete_unactive_button);
                delete_btn.setTextColor(getResources().getColor(R.color.disabled_delete_button_color));
            }
        }
        else{
            // A null status locks the form just as a listed code does.
            name_value.setEnabled(false);
            phone_value.setEnabled(false);
            incom_call_value.setEnabled(false);
            outgoing_call_value.setEnabled(false);
            rcv_sms_value.setEnabled(false);
            send_sms_value.setEnabled(false);

            save_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
            save_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));

            delete_btn.setBackgroundResource(R.drawable.delete_unactive_button);
            delete_btn.setTextColor(getResources().getColor(R.color.disabled_delete_button_color));
        }
    }

    /**
     * InitHeader method - called to initialize header.
     *
     * @param v Base view.
     */
    public void initHeader(View v)
    {
        // The header shows the screen title and a back arrow; taps on that arrow arrive in
        // onButtonLeftClick.
        bh = (BaseHeader) v.findViewById(R.id.header);
        bh.setHeaderTitle(getString(R.string.allowed_contacts_header_text));
        // The back button.
        bh.setHeaderLeftButton(getActivity().getResources().getDrawable(R.drawable.back_button));
        // Implementing buttons clicks.
        bh.setClickListener(this);
    }


    /**
     * Relies on initUI having found every view; called from onCreateView right after the view
     * lookups.
     */
    public void setFonts()
    {
        Fonts.setArialBold(getActivity(), save_btn);
        Fonts.setArialBold(getActivity(), delete_btn);
        // Container labels and values
        Fonts.setArialRegular(getActivity(), name_lbl);
        Fonts.setArialRegular(getActivity(), name_value);
        Fonts.setArialRegular(getActivity(), phone_lbl);
        Fonts.setArialRegular(getActivity(), phone_value);
        Fonts.setArialRegular(getActivity(), incom_call_lbl);
        Fonts.setArialRegular(getActivity(), incom_call_value);
        Fonts.setArialRegular(getActivity(), outgoing_call_lbl);
        Fonts.setArialRegular(getActivity(), outgoing_call_value);
        Fonts.setArialRegular(getActivity(), send_sms_lbl);
        Fonts.setArialRegular(getActivity(), send_sms_value);
        Fonts.setArialRegular(getActivity(), rcv_sms_lbl);
        Fonts.setArialRegular(getActivity(), rcv_sms_value);
    }

    /**
     * Left empty because initHeader sets no right-hand header button.
     */
    @Override
    public void onButtonRightClick(View v)
    {

    }
    /**
     * Adds name or phone edits to the change flag, then either confirms the discard or leaves at
     * once. Comparison ignores case, so a stored "Ann" with "ann" typed counts as unchanged. A
     * null stored value never equals the typed text, so it always counts as changed.
     */
    @Override
    public void onButtonLeftClick(View v)
    {
        if(!name_value.getText().toString().equalsIgnoreCase(whiteListDC.getName())
                ){
            changeOccured = true;
        }
        if(!phone_value.getText().toString().equalsIgnoreCase(whiteListDC.getPhone())
                ){
            changeOccured = true;
        }


        // "Yes" leaves through onBack without saving anything; "No" keeps the user on the form.
        if(changeOccured) {
            DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(),
                    false, new DiscardChangesCallbackClass.SaveChanges() {

                @Override
                public void onDialogYesPressed(TextView yes) {
                    fragmentCallback.onBack(AllowedContactDetailsFragment.this);

                }

                @Override
                public void onDialogNoPressed(TextView cancel) {
                }

            },getResources().getString(R.string.save_cngs_title),
                    getResources().getString(R.string.save_cngs_text),
                    false);
            dialog.show();
        }
        else{
            fragmentCallback.onBack(this);
        }
    }
    /**
     * Decides the new state from the view's displayed text. Only text equal to the "on" string,
     * ignoring case, turns the toggle off; any other text, empty included, turns it on. The model
     * flag is updated with it.
     */
    public void onCheckIncomCall(){
        changeOccured = true;
        if(incom_call_value.getText().toString().
                equalsIgnoreCase(getResources().getString(R.string.allowed_contact_det_on))){
            incom_call_value.setText(getResources().getString(
                    R.string.allowed_contact_det_off));
            incom_call_value.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
            incom_call_value.setBackgroundResource(R.drawable.off_toggle);
            incom_call_value.setTextColor(Color.WHITE);
            whiteListDC.setInboundCall(false);
        }else{
            incom_call_value.setText(getResources().getString(
                    R.string.allowed_contact_det_on));
            incom_call_value.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
            incom_call_value.setBackgroundResource(R.drawable.on_toggle);
            incom_call_value.setTextColor(getResources().
                    getColor(R.color.allowed_contact_det_container_value));
            whiteListDC.setInboundCall(true);
        }
    }
    /**
     * Sets an explicit state in both the view and the model without raising changeOccured; initUI
     * uses it for a new contact's defaults.
     */
    public void onCheckIncomCall(boolean on){

        if(on){
            incom_call_value.setText(getResources().getString(
                    R.string.allowed_contact_det_on));
            incom_call_value.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
            incom_call_value.setBackgroundResource(R.drawable.on_toggle);
            incom_call_value.setTextColor(getResources().getColor
                    (R.color.allowed_contact_det_container_value));
            whiteListDC.setInboundCall(true);
        }else{
            incom_call_value.setText(getResources().getString(
                    R.string.allowed_contact_det_off));
            incom_call_value.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
            incom_call_value.setBackgroundResource(R.drawable.off_toggle);
            incom_call_value.setTextColor(Color.WHITE);
            whiteListDC.setInboundCall(false);
        }
    }
    /**
     * Same flip as onCheckIncomCall, applied to the outgoing-call view and the model's
     * outbound-call flag.
     */
    public void onCheckOutgoingCall(){
        changeOccured = true;
        if(outgoing_call_value.getText().toString().
                equalsIgnoreCase(getResources().getString(R.string.allowed_contact_det_on))){
            outgoing_call_value.setText(getResources().getString(
                    R.string.allowed_contact_det_off));
            outgoing_call_value.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
            outgoing_call_value.setBackgroundResource(R.drawable.off_toggle);
            outgoing_call_value.setTextColor(Color.WHITE);
            whiteListDC.setOutboundCall(false);
        }else{
            outgoing_call_value.setText(getResources().getString(
                    R.string.allowed_contact_det_on));
            outgoing_call_value.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
            outgoing_call_value.setBackgroundResource(R.drawable.on_toggle);
            outgoing_call_value.setTextColor(getResources().getColor
                    (R.color.allowed_contact_det_container_value));
            whiteListDC.setOutboundCall(true);
        }
    }
    /**
     * Explicit-state form for outgoing calls; leaves changeOccured untouched.
     */
    public void onCheckOutgoingCall(boolean on){
        if(on){
            outgoing_call_value.setText(getResources().getString(
                    R.string.allowed_contact_det_on));
            outgoing_call_value.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
            outgoing_call_value.setBackgroundResource(R.drawable.on_toggle);
            outgoing_call_value.setTextColor(getResources().getColor
                    (R.color.allowed_contact_det_container_value));
            whiteListDC.setOutboundCall(true);
        }else{
            outgoing_call_value.setText(getResources().getString(
                    R.string.allowed_contact_det_off));
            outgoing_call_value.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
            outgoing_call_value.setBackgroundResource(R.drawable.off_toggle);
            outgoing_call_value.setTextColor(Color.WHITE);
            whiteListDC.setOutboundCall(false);
        }
    }
    /**
     * Same flip for the received-SMS view, writing the model's inbound-SMS flag.
     */
    public void onCheckRcvSMS(){
        changeOccured = true;
        if(rcv_sms_value.getText().toString().
                equalsIgnoreCase(getResources().getString(R.string.allowed_contact_det_on))){
            rcv_sms_value.setText(getResources().getString(
                    R.string.allowed_contact_det_off));
            rcv_sms_value.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
            rcv_sms_value.setBackgroundResource(R.drawable.off_toggle);
            rcv_sms_value.setTextColor(Color.WHITE);
            whiteListDC.setInboundSMS(false);
        }else{
            rcv_sms_value.setText(getResources().getString(
                    R.string.allowed_contact_det_on));
            rcv_sms_value.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
            rcv_sms_value.setBackgroundResource(R.drawable.on_toggle);
            rcv_sms_value.setTextColor(getResources().getColor
                    (R.color.allowed_contact_det_container_value));
            whiteListDC.setInboundSMS(true);
        }
    }
    /**
     * Explicit-state form for received SMS; leaves changeOccured untouched.
     */
    public void onCheckRcvSMS(boolean on){
        if(on){
            rcv_sms_value.setText(getResources().getString(
                    R.string.allowed_contact_det_on));
            rcv_sms_value.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
            rcv_sms_value.setBackgroundResource(R.drawable.on_toggle);
            rcv_sms_value.setTextColor(getResources().getColor
                    (R.color.allowed_contact_det_container_value));
            whiteListDC.setInboundSMS(true);
        }else{
            rcv_sms_value.setText(getResources().getString(
                    R.string.allowed_contact_det_off));
            rcv_sms_value.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
            rcv_sms_value.setBackgroundResource(R.drawable.off_toggle);
            rcv_sms_value.setTextColor(Color.WHITE);
            whiteListDC.setInboundSMS(false);
        }
    }
    /**
     * Same flip for the sent-SMS view, writing the model's outbound-SMS flag.
     */
    public void onCheckSendSMS(){
        changeOccured = true;
        if(send_sms_value.getText().toString().
                equalsIgnoreCase(getResources().getString(R.string.allowed_contact_det_on))){
            send_sms_value.setText(getResources().getString(
                    R.string.allowed_contact_det_off));
            send_sms_value.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
            send_sms_value.setBackgroundResource(R.drawable.off_toggle);
            send_sms_value.setTextColor(Color.WHITE);
            whiteListDC.setOutboundSMS(false);
        }else{
            send_sms_value.setText(getResources().getString(
                    R.string.allowed_contact_det_on));
            send_sms_value.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
            send_sms_value.setBackgroundResource(R.drawable.on_toggle);
            send_sms_value.setTextColor(getResources().getColor
                    (R.color.allowed_contact_det_container_value));
            whiteListDC.setOutboundSMS(true);
        }
    }
    /**
     * Explicit-state form for sent SMS; leaves changeOccured untouched.
     */
    public void onCheckSendSMS(boolean on){
        if(on){
            send_sms_value.setText(getResources().getString(
                    R.string.allowed_contact_det_on));
            send_sms_value.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
            send_sms_value.setBackgroundResource(R.drawable.on_toggle);
            send_sms_value.setTextColor(getResources().getColor
                    (R.color.allowed_contact_det_container_value));
            whiteListDC.setOutboundSMS(true);
        }else{
            send_sms_value.setText(getResources().getString(
                    R.string.allowed_contact_det_off));
            send_sms_value.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
            send_sms_value.setBackgroundResource(R.drawable.off_toggle);
            send_sms_value.setTextColor(Color.WHITE);
            whiteListDC.setOutboundSMS(false);
        }
    }
    /**
     * Only redraws the view: "on" is left-aligned on the on_toggle background in the value color,
     * while "off" is right-aligned with white text. It neither writes the model nor marks a
     * change, so updateUI can mirror the stored flags.
     */
    public void setCheckIncomCall(boolean value){
        if (!value) {
            incom_call_value.setText(getResources().getString(
                    R.string.allowed_contact_det_off));
            incom_call_value.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            incom_call_value.setBackgroundResource(R.drawable.off_toggle);
            incom_call_value.setTextColor(Color.WHITE);
        } else {
            incom_call_value.setText(getResources().getString(
                    R.string.allowed_contact_det_on));
            incom_call_value.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            incom_call_value.setBackgroundResource(R.drawable.on_toggle);
            incom_call_value.setTextColor(getResources().
                    getColor(R.color.allowed_contact_det_container_value));
        }
    }
    /**
     * Display-only counterpart for outgoing calls.
     */
    public void setCheckOutgoingCall(boolean value) {
        if (!value) {
            outgoing_call_value.setText(getResources().getString(
                    R.string.allowed_contact_det_off));
            outgoing_call_value.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            outgoing_call_value.setBackgroundResource(R.drawable.off_toggle);
            outgoing_call_value.setTextColor(Color.WHITE);
        } else {
            outgoing_call_value.setText(getResources().getString(
                    R.string.allowed_contact_det_on));
            outgoing_call_value.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            outgoing_call_value.setBackgroundResource(R.drawable.on_toggle);
            outgoing_call_value.setTextColor(getResources().
                    getColor(R.color.allowed_contact_det_container_value));
        }
    }
    /**
     * Display-only counterpart for received SMS.
     */
    public void setCheckRcvSMS(boolean value){
        if (!value){
            rcv_sms_value.setText(getResources().getString(
                    R.string.allowed_contact_det_off));
            rcv_sms_value.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            rcv_sms_value.setBackgroundResource(R.drawable.off_toggle);
            rcv_sms_value.setTextColor(Color.WHITE);
        } else {
            rcv_sms_value.setText(getResources().getString(
                    R.string.allowed_contact_det_on));
            rcv_sms_value.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            rcv_sms_value.setBackgroundResource(R.drawable.on_toggle);
            rcv_sms_value.setTextColor(getResources().
                    getColor(R.color.allowed_contact_det_container_value));
        }
    }
    /**
     * Display-only counterpart for sent SMS.
     */
    public void setCheckSendSMS(boolean value){
        if (!value) {
            send_sms_value.setText(getResources().getString(
                    R.string.allowed_contact_det_off));
            send_sms_value.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            send_sms_value.setBackgroundResource(R.drawable.off_toggle);
            send_sms_value.setTextColor(Color.WHITE);
        } else {
            send_sms_value.setText(getResources().getString(
                    R.string.allowed_contact_det_on));
            send_sms_value.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            send_sms_value.setBackgroundResource(R.drawable.on_toggle);
            send_sms_value.setTextColor(getResources().
                    getColor(R.color.allowed_contact_det_container_value));
        }
    }
    /**
     * Save and delete are ignored when actionStatus is null or is "1", "2", "4", "5", "6" or "55",
     * the same codes for which initUI greys the form.
     */
    @Override
    public void onClick(View v) {
        if(actionStatus == null || (actionStatus.equalsIgnoreCase("1") ||
                actionStatus.equalsIgnoreCase("2") ||
                actionStatus.equalsIgnoreCase("4") ||
                actionStatus.equalsIgnoreCase("5") ||
                actionStatus.equalsIgnoreCase("6") ||
                actionStatus.equalsIgnoreCase("55")
        )
                ){
            return;
        }
        // Save runs the checks in a fixed order, and the first failure shows its error and stops.
        // The order is: both fields filled, phone all digits, name characters allowed, name at
        // most 20 characters, phone exactly 10 characters, at least one permission on.
        if(v.getId() == save_btn.getId()){
            // An empty name or phone shows the same message as a contact with every permission
            // off.
            if(phone_value.getText().toString().length() == 0
                    || name_value.getText().toString().length() == 0){
                ErrorDialog ed = new ErrorDialog(getActivity(), false,
                        getString(R.string.error),
                        getString(R.string.disabled_contact_error), true,
                        null);
                ed.show();
            }
            else{
                // Only ASCII digits pass here, so "555-1234" is rejected even though it fits the
                // length cap.
                if(!validateNumber(phone_value.getText().toString())){
                    ErrorDialog ed = new ErrorDialog(getActivity(), false,
                            getString(R.string.error),
                            getString(R.string.invalid_phone), true,
                            null);
                    ed.show();
                }
                else if(!validateName(name_value.getText().toString())){
                    ErrorDialog ed = new ErrorDialog(getActivity(), false,
                            getString(R.string.error),
                            getString(R.string.invalid_name), true,
                            null);
                    ed.show();
                }
                else if(name_value.getText().toString().length() > 20){
                    ErrorDialog ed = new ErrorDialog(getActivity(), false,
                            getString(R.string.error),
                            getString(R.string.name_error), true,
                            null);
                    ed.show();
                }
                else if (phone_value.getText().toString().length() == 10){
                    // A contact with all four permissions off cannot be saved.
                    if (whiteListDC.isInboundCall() ||
                            whiteListDC.isInboundSMS() ||
                            whiteListDC.isOutboundCall() ||
                            whiteListDC.isOutboundSMS()){

                        // Must run before the two setters below. Once the typed text is copied
                        // into whiteListDC, the comparison would always find them equal and never
                        // raise the flag.
                        checkChengesForNameAndPhone();

                        whiteListDC.setName(name_value.getText().toString());
                        whiteListDC.setPhone(phone_value.getText().toString());
                        boolean emergencyExist = false;

                        // Make sure the emergency contact is in the list.
                        for(int i=0;i<updatedAllowedContacts.size();i++){
                            // An entry counts as the emergency contact only if both its name and
                            // its phone equal the emergency strings, ignoring case.
                            if(updatedAllowedContacts.get(i).getName().equalsIgnoreCase
                                    (getString(R.string.allowed_contacts_emergency)) &&
                                    updatedAllowedContacts.get(i).getPhone().equalsIgnoreCase
                                            (getString(R.string.allowed_contacts_emergency_number))){
                                emergencyExist = true;
                                break;
                            }
                        }
                        if(!emergencyExist){
                            // Built on an empty JSON object with all four permissions on. With a
                            // cached maximum of 7 and the edited contact at index 8, it gets index
                            // 9.
                            WhiteListDC emergencyContact = new WhiteListDC(new JSONObject());
                            emergencyContact.setInboundCall(true);
                            emergencyContact.setInboundSMS(true);
                            emergencyContact.setOutboundCall(true);
                            emergencyContact.setOutboundSMS(true);

                            // The next index after both the cached maximum and this contact's
                            // own, so a new contact (cached maximum plus one) keeps its index.
                            emergencyContact.setIndex(Math.max(DataCache.getMaxIndex(getActivity()),
                                    whiteListDC.getIndex())+1);
                            emergencyContact.setName(getActivity().getResources().getString(
                                    R.string.allowed_contacts_emergency
                            ));
                            emergencyContact.setPhone(getActivity().getResources().getString(
                                    R.string.allowed_contacts_emergency_number
                            ));

                            // Added before the edited contact is placed; the swap further down
                            // moves it to the end either way.
                            updatedAllowedContacts.add(emergencyContact);
                        }


                        // An existing contact replaces the list entry with the same id and index
                        // (added contacts all have id 0). If none matches, the list is left
                        // without it. A new contact is always appended.
                        if(!newContact){
                            for (int i=0;i<updatedAllowedContacts.size();i++){
                                // Matches on id and index together and stops at the first hit.
                                if(whiteListDC.getId() == updatedAllowedContacts.get(i).getId()
                                        && whiteListDC.getIndex() == updatedAllowedContacts.get(i).getIndex()){
                                    updatedAllowedContacts.set(i, whiteListDC);
                                    break;
                                }
                            }
                        }
                        else{
                            // Appended after any emergency entry added above, which is why the
                            // swap below is needed.
                            updatedAllowedContacts.add(whiteListDC);
                        }

                        // Move the emergency contact to the end of the list.
                        WhiteListDC emergencyEntry = null;
                        int pos=0;

                        // Finds the first emergency entry using the same name-and-phone test as
                        // above.
                        for(int i=0;i<updatedAllowedContacts.size();i++){
                            if(updatedAllowedContacts.get(i).getName().equalsIgnoreCase
                                    (getString(R.string.allowed_contacts_emergency)) &&
                                    updatedAllowedContacts.get(i).getPhone().equalsIgnoreCase
                                            (getString(R.string.allowed_contacts_emergency_number))){

                                emergencyEntry = updatedAllowedContacts.get(i);
                                pos=i;
                                break;
                            }
                        }
                        // A swap, not a shift: the emergency entry and the last entry trade
                        // places. [A, E, B] becomes [A, B, E], and [E, A, B] becomes [B, A, E]. If
                        // the entry is already last, it is written onto itself.
                        if(emergencyEntry != null){
                            WhiteListDC lastEntry = updatedAllowedContacts.get(updatedAllowedContacts.size()-1);
                            updatedAllowedContacts.set(updatedAllowedContacts.size()-1,emergencyEntry);
                            updatedAllowedContacts.set(pos, lastEntry);
                        }

                        // The host reads the payload by position: a Boolean change flag first,
                        // then the edited list.
                        Object[] obj = {changeOccured,
                                updatedAllowedContacts};

                        fragmentCallback.onNext(this, obj);
                    }
                    else{
                        // Shown when name and phone are valid but every permission is off.
                        new ErrorDialog(getActivity(), false,
                                getString(R.string.error),
                                getString(R.string.disabled_contact_error), true,
                                null).show();
                    }
                }
                else{
                    // Reached when the phone is all digits but not exactly 10 characters long.
                    new ErrorDialog(getActivity(), false,
                            getString(R.string.error),
                            getString(R.string.phone_error1), true,
                            null).show();
                }
            }
        }
        else if(v.getId() == delete_btn.getId()){
            // Delete only opens the confirmation; the list changes in that dialog's "yes" handler.
            showDeleteDialog();
        }
    }


    /**
     * UpdateUI method - called when UI needs update.
     */
    private void updateUI()
    {
        // Null name or phone leaves the field's current text in place. The toggles go through the
        // setCheck variants so that redrawing never marks a change.
        if(whiteListDC != null){
            String name = whiteListDC.getName();
            String phoneVal = whiteListDC.getPhone();
            boolean allowIncomingCall = whiteListDC.isInboundCall();
            boolean allowOutgoingCall = whiteListDC.isOutboundCall();
            boolean allowIncomingSMS = whiteListDC.isInboundSMS();
            boolean allowOutgoingSMS = whiteListDC.isOutboundSMS();

            if(name != null){
                name_value.setText(name);
            }
            if(phoneVal != null){
                phone_value.setText(phoneVal);
            }

            setCheckIncomCall(allowIncomingCall);
            setCheckOutgoingCall(allowOutgoingCall);
            setCheckRcvSMS(allowIncomingSMS);
            setCheckSendSMS(allowOutgoingSMS);
        }
    }


    /**
     * Reuses the current dialog if one exists; otherwise builds a new one.
     */
    public void showProgressDialog()
    {
        if(progressDialog == null)
        {
            progressDialog = new ProgressDialog(getActivity(), true);
        }
        progressDialog.show();
    }


    /**
     * Clearing the reference lets the next showProgressDialog create a fresh dialog.
     */
    public void dismisProgressDailog()
    {
        if(progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * CheckForChanges method.
     * Flags a change if name or phone differ from the contact, then asks
     * whether to discard the changes or goes back directly.
     */
    public void checkForChanges()
    {
        // Same comparison and prompt as onButtonLeftClick: case-insensitive, and a null stored
        // value always counts as changed.
        if(!name_value.getText().toString().equalsIgnoreCase(whiteListDC.getName())
                ){
            changeOccured = true;
        }
        if(!phone_value.getText().toString().equalsIgnoreCase(whiteListDC.getPhone())
                ){
            changeOccured = true;
        }

        if(changeOccured)
        {
            DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(),
                    false, new DiscardChangesCallbackClass.SaveChanges() {

                @Override
                public void onDialogYesPressed(TextView yes) {
                    fragmentCallback.onBack(AllowedContactDetailsFragment.this);

                }

                @Override
                public void onDialogNoPressed(TextView cancel) {
                }

            },getResources().getString(R.string.save_cngs_title),
                    getResources().getString(R.string.save_cngs_text),
                    false);
            dialog.show();
        }
        else
        {
            fragmentCallback.onBack(this);
        }
    }

    /**
     * True means leaving the screen should ask before discarding.
     */
    public boolean getDiscardLabel()
    {
        return changeOccured;
    }

    /**
     * Requires one or more ASCII digits: "123" passes, while "12a" and "" fail. The pattern is
     * compiled on every call.
     */
    public boolean validateNumber(String number)
    {
        boolean isValid = false;

        // Number Validation
        // Pattern class contains matcher() method to find matching between given pattern and regular expression
        Pattern p = Pattern.compile("^[0-9]+$", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(number);
        if (m.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * The star allows an empty name, but onClick rejects empty names before calling this. Letters
     * A–Z, digits, space, dot, apostrophe and hyphen pass, so "Mary-Jo O'Neil" is valid and "Zoë"
     * is not.
     */
    public boolean validateName(String name){
        boolean isValid = false;

        // Pattern class contains matcher() method to find matching between given pattern and regular expression
        Pattern p = Pattern.compile("^[A-Z0-9a-z. '-]*$", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(name);
        if (m.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Asks for confirmation; the dialog's last argument is true here, while the discard prompts
     * pass false.
     */
    public void showDeleteDialog(){

        DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(),
                false, new DiscardChangesCallbackClass.SaveChanges() {

            @Override
            public void onDialogYesPressed(TextView yes) {
                // Flagged before the loop, so the entry written into the list already carries the
                // removed mark. It stays in the list rather than being taken out.
                whiteListDC.setRemoved(true);

                for(int i=0;i<updatedAllowedContacts.size();i++){

                    // Unlike save, this matches on id, stored name and stored phone.
                    // TextUtils.equals treats two nulls as equal and compares case-sensitively.
                    // The typed text plays no part in the match.
                    if(whiteListDC.getId() == updatedAllowedContacts.get(i).getId()
                            && TextUtils.equals(whiteListDC.getName(), updatedAllowedContacts.get(i).getName())
                            && TextUtils.equals(whiteListDC.getPhone(), updatedAllowedContacts.get(i).getPhone())
                            ){

                        // The change flag is raised only when a matching entry is found; onNext is
                        // called either way.
                        changeOccured = true;
                        updatedAllowedContacts.set(i, whiteListDC);
                        break;
                    }
                }


                // Compares the typed text with the stored values, which delete does not overwrite,
                // so unsaved edits still raise the flag.
                checkChengesForNameAndPhone();

                Object[] obj = {changeOccured,
                        updatedAllowedContacts};

                // Same payload layout as save: change flag first, then the list.
                fragmentCallback.onNext(AllowedContactDetailsFragment.this, obj);

            }

            @Override
            public void onDialogNoPressed(TextView cancel) {
            }

        },getString(R.string.save_cngs_title),
                getString(R.string.delete_contact_msg),
                true);
        dialog.show();

    }

    /**
     * Only ever raises changeOccured, never clears it; save and delete both call it.
     */
    public void checkChengesForNameAndPhone(){

        if(!name_value.getText().toString().equalsIgnoreCase(whiteListDC.getName())){
            changeOccured = true;
        }
        if(!phone_value.getText().toString().equalsIgnoreCase(whiteListDC.getPhone())) {
            changeOccured = true;
        }
    }
}
