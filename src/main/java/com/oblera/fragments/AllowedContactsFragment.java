/*
 * Shows one of two lists on a single screen, chosen by the "contact_or_devices" argument: the
 * account's entities ("devices_list"), or the allowed-contacts white list of one device
 * ("allowed_contacts" or "allowed_contacts_app"). onCreate starts the network fetches,
 * onCreateView builds the list from data already held, and the WebService callbacks later fill the
 * adapters and enable or disable the Add and Done buttons from the device's pending action status.
 * The same callbacks also send saves, resets and resyncs. Every handler follows one pattern:
 * dismiss the spinner, offer a retry on a null or no-connection result, and on 403 log in again
 * with cached credentials and repeat the call, or clear the user and restart at StartActivity when
 * no credentials are cached. The target device id comes from the parcelled EntityDevice when there
 * is one, otherwise from element 0 of the static regObject array.
 */
package com.oblera.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblera.App;
import com.oblera.DevicesActivity;
import com.oblera.RegistrationActivity;
import com.oblera.StartActivity;
import com.oblera.adapters.AllowedContactsAdapter;
import com.oblera.adapters.WeGoContactsAdapter;
import com.oblera.cache.DataCache;
import com.oblera.dialogs.DiscardChangesCallbackClass;
import com.oblera.dialogs.DiscardChangesDialog;
import com.oblera.dialogs.ErrorDialog;
import com.oblera.dialogs.InfoDialog;
import com.oblera.dialogs.ProgressDialog;
import com.oblera.dialogs.RetryDialog;
import com.oblera.dialogs.TryAgainDialog;
import com.oblera.inteface.BaseHeaderListener;
import com.oblera.inteface.FragmentCallback;
import com.oblera.inteface.OnSideMenuCallback;
import com.oblera.log.Log;
import com.oblera.model.AllRequests;
import com.oblera.model.DeviceAction;
import com.oblera.model.Entity;
import com.oblera.model.EntityDevice;
import com.oblera.model.Requests;
import com.oblera.model.User;
import com.oblera.model.WhiteListDC;
import com.oblera.model.response.ContactWhiteListResponse;
import com.oblera.model.response.DeviceActionResponse;
import com.oblera.model.response.EntitiesResponse;
import com.oblera.model.response.LoginResponse;
import com.oblera.model.response.ProcessDeviceActionResponse;
import com.oblera.model.response.Response;
import com.oblera.networking.WebService;
import com.oblera.ui.BaseHeader;
import com.oblera.utils.Constants;
import com.oblera.utils.Fonts;
import com.priroro.oblera.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements every WebService handler interface it uses, so it passes itself as the callback to
 * each request. All results arrive on this one instance and share its fields, which makes the
 * order in which responses land matter. Typical examples are actionStatus, which is set by the
 * device-action response and read whenever the list is rebuilt, and the single progress dialog
 * that every response dismisses.
 */
public class AllowedContactsFragment extends Fragment implements BaseHeaderListener, View.OnClickListener,
        com.oblera.networking.WebService.ContactWhiteListHandler, com.oblera.networking.WebService.GetEntitiesHandler, com.oblera.networking.WebService.CompleteGuidedSetupHandler,
        com.oblera.networking.WebService.GetContactWhiteListHandler, com.oblera.networking.WebService.GetDeviceActionHandler, com.oblera.networking.WebService.ProcessDeviceActionHandler, com.oblera.networking.WebService.ResetWhiteListHandler {

    /**
     * Opens the add-new-contact screen. It is styled inactive when the list holds 21 or more rows,
     * and it is disabled outright while the device action status blocks changes. onClick checks
     * the row count again, so styling alone never decides whether a new contact can be added.
     */
    private Button add_btn;
    /**
     * The done_btn.
     */
    private Button done_btn;
    /**
     * Set in onAttach from the host activity and used for all forward (onNext) and back (onBack)
     * navigation. It stays null if the host does not implement FragmentCallback, because the cast
     * failure is only logged.
     */
    private FragmentCallback fragmentCallback;
    /**
     * The listener.
     */
    private OnSideMenuCallback sideMenuButtonCallback;
    /**
     * Created lazily by showProgressDialog and set back to null by dismisProgressDailog. A show
     * that follows a dismiss therefore always builds a fresh dialog. Two overlapping requests
     * share one instance, so whichever response arrives first closes the spinner.
     */
    private ProgressDialog progressDialog;
    /**
     * Mode string read from the arguments in onCreate; initUI, initList, initHeader and the click
     * handlers all branch on it. initList and the item listener call equals on it directly, so the
     * fragment must be created with a non-null mode.
     */
    private String listType;
    /**
     * Header view found in initHeader. Its left and right button clicks come back to this fragment
     * through BaseHeaderListener.
     */
    private BaseHeader bh;
    /**
     * Single list view shared by both modes; it gets either weGoAdapter or allowedAdapter,
     * depending on listType.
     */
    private ListView listView;
    /**
     * Entities for "devices_list" mode. In initList it is taken from the App cache when that cache
     * is non-empty, and the item listener reads it by tapped position.
     */
    private ArrayList<Entity> entities;
    /**
     * Device parcelled in by newInstance. When it is present, its id is preferred over regObject
     * in almost every request branch.
     */
    private EntityDevice device;
    /**
     * Adapter for the entity list. handleGetEntitiesResponse clears and refills it when initList
     * has built it; a list restored without a view only gets the App cache refreshed.
     */
    private WeGoContactsAdapter weGoAdapter;
    /**
     * Adapter built over whiteList in initList. Its row count drives the 21-row limit, and the
     * white-list responses add rows to it.
     */
    private AllowedContactsAdapter allowedAdapter;
    /**
     * Last AsyncTask handle stored by a request, cancelled in onPause. Only requests whose return
     * value is assigned here can be cancelled; the SetWhiteList and GetDeviceAction calls are not
     * assigned.
     */
    private AsyncTask<?, ?, ?> processing;
    /**
     * Whether unsaved edits exist. The header buttons and checkForChanges ask for confirmation
     * before leaving while it is true. initUI can copy it from the host activity.
     */
    private boolean changeOccured = false;
    /**
     * Contacts visible in the allowed list and the basis of every save or reset payload. initUI
     * may replace it with the host activity's updated list, and it is handed to the details and
     * add screens as element 4 of the navigation array.
     */
    private ArrayList<WhiteListDC> whiteList;
    /**
     * Entries that have a server id and are marked removed. initList takes them out of the visible
     * list but keeps them here, and every save or reset payload appends them after the visible
     * entries so the server still receives them.
     */
    private ArrayList<WhiteListDC> removedList;
    /**
     * The help_icon.
     */
    ImageView help_icon;
    /**
     * Highest index among visible entries, computed in initList. It keeps its default of 1 when
     * the list is empty.
     */
    int maxIndex = 1;
    /**
     * Highest index among entries held in removedList. It keeps its default of 1 when removedList
     * is empty.
     */
    int removedMaxIndex = 1;
    /**
     * Static array used when no EntityDevice is given. Element 0 is the device id, and elements 1
     * and 2 are the name and phone of the extra contact added in RegistrationActivity. Because it
     * is static, the last value set by newInstance stays in place for later instances of this
     * fragment.
     */
    private static Object regObject;
    /**
     * Full device-action result, stored when the device actions are loaded successfully.
     */
    DeviceActionResponse deviceActionResponse;
    /**
     * Device action whose request list held the type "131" request that last set actionStatus.
     */
    DeviceAction contactAction;
    /**
     * Pending action status as a string. It stays null until the device actions load, then holds
     * "1" to "6"; it is "55" after the user declines a failed resync or reset. initList disables
     * both buttons for null, "1", "2", "4", "5", "6" and "55".
     */
    String actionStatus;
    /**
     * The user.
     */
    private User user;
    /**
     * Set to a new empty list in the registration branch of handleGetContactWhiteListResponse.
     */
    ArrayList<WhiteListDC> arr;

    /**
     * Reads the mode and target device, then starts the fetches for that mode; the views are built
     * later in onCreateView. Mode "devices_list" loads entities. The two allowed-contacts modes
     * load the white list and the device action status together.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Collections are created before onCreateView, so initList can iterate them even if no
        // response has arrived yet.
        entities = new ArrayList<>();
        whiteList = new ArrayList<>();
        removedList = new ArrayList<>();
        // Current user, needed later for the account type in initSideMenu and for the user id sent
        // by CompleteGuidedSetup.
        user = ((App) getActivity().getApplication()).getCurrentUser();
        // Clears the host's saved updated list. Because onCreate runs before the first
        // onCreateView, the first initUI finds it null. Only a view rebuilt later without a new
        // onCreate, such as when this fragment is shown again from the back stack, picks up a list
        // the host stored in between.
        if (getActivity() instanceof DevicesActivity)
            ((DevicesActivity) getActivity()).setUpdatedWhiteList(null);
        else if (getActivity() instanceof RegistrationActivity)
            ((RegistrationActivity) getActivity()).setUpdatedWhiteList(null);
        // Arguments are absent only when the fragment is created without newInstance. In that case
        // listType stays null and none of the fetch branches below runs.
        if (getArguments() != null)
        {
            listType = getArguments().getString("contact_or_devices");
            device = getArguments().getParcelable("device");
        }
        // Entity mode: the stored task handle lets onPause cancel the fetch.
        if (listType != null && listType.equals("devices_list"))
        {
            showProgressDialog();
            processing = WebService.executeGetEntities(DataCache.getToken(getActivity()), this);
        }
        else if (listType != null && listType.equals("allowed_contacts"))
        {
            // Both requests go out at once, and only the white-list task is kept in processing.
            // Both responses dismiss the same spinner, so it closes when the first of them
            // returns.
            if (device != null)
            {
                showProgressDialog();
                processing = WebService.executeGetWhiteList(device.getId(), DataCache.getToken(getActivity()), this);
                WebService.executeGetDeviceAction(device.getId(), DataCache.getToken(getActivity()), this);

            }
            else if (regObject != null)
            {
                showProgressDialog();
                processing = WebService.executeGetWhiteList((String) ((Object[]) regObject)[0], DataCache.getToken(getActivity()), this);
                WebService.executeGetDeviceAction((String) ((Object[]) regObject)[0], DataCache.getToken(getActivity()), this);
            }
        }
        else if (listType != null && listType.equals("allowed_contacts_app"))
        {
            if (device != null)
            {
                showProgressDialog();
                processing = WebService.executeGetWhiteList(device.getId(), DataCache.getToken(getActivity()), this);
                WebService.executeGetDeviceAction(device.getId(), DataCache.getToken(getActivity()), this);
            }
        }
    }

    /**
     * Builds the view in a fixed order. initUI finds the buttons and calls initList, initHeader
     * then configures the header, initSideMenu relies on the callback cast in onAttach, and
     * setFonts needs the buttons found by initUI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.allowed_contacts_layout, container, false);
        initUI(view);
        initHeader(view);
        initSideMenu();
        setFonts();
        return view;
    }

    /**
     * Runs before onCreate, so the callbacks are in place before any request or click can use
     * them.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // If the host implements neither interface, the first cast throws and both fields stay
        // null. If it implements only FragmentCallback, sideMenuButtonCallback stays null, and
        // initSideMenu checks for that.
        try
        {
            fragmentCallback = (FragmentCallback) activity;
            sideMenuButtonCallback = (OnSideMenuCallback) activity;
        }
        catch (Exception e)
        {
            Log.info(getClass().getName(), "onAttach", e.getMessage());
        }
    }

    /**
     * Factory. obj is cast to String, so it must be one of the mode strings. An EntityDevice goes
     * into the argument bundle. An Object[] goes into the static regObject instead, so it is not
     * saved with the fragment's arguments. Any other device value is ignored.
     */
    public static AllowedContactsFragment newInstance(Object obj, Object device)
    {
        AllowedContactsFragment frag = new AllowedContactsFragment();
        Bundle args = new Bundle();
        args.putString("contact_or_devices", (String) obj);

        // The instanceof checks already reject null, so the explicit null tests change nothing.
        if (device != null && device instanceof EntityDevice)
            args.putParcelable("device", (EntityDevice) device);
        else if (device != null && device instanceof Object[])
            regObject = device;
        frag.setArguments(args);
        return frag;
    }

    /**
     * Finds the buttons and shows or hides them by mode, adopts any updated list held by the host,
     * and then builds the list.
     */
    private void initUI(View v)
    {
        // Reset first so that only a host-provided flag can mark pending edits on this view.
        changeOccured = false;
        add_btn = (Button) v.findViewById(R.id.add_btn);
        add_btn.setOnClickListener(this);
        done_btn = (Button) v.findViewById(R.id.done_btn);
        done_btn.setOnClickListener(this);
        help_icon = (ImageView) v.findViewById(R.id.help_icon);
        // The help icon opens a fixed info dialog. initList hides it in entity mode.
        help_icon.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                InfoDialog ed = new InfoDialog(getActivity(), false, getString(R.string.info), getString(R.string.allowed_info), true);
                ed.show();
            }
        });
        // The entity list is read-only, so both buttons are removed from the layout.
        if (listType != null && listType.equalsIgnoreCase("devices_list"))
        {
            add_btn.setVisibility(View.GONE);
            done_btn.setVisibility(View.GONE);

        }
        else if (listType != null && listType.equalsIgnoreCase("allowed_contacts_app"))
        {
            done_btn.setText(R.string.save);
            add_btn.setVisibility(View.VISIBLE);
        }
        // A non-null updated list from DevicesActivity or RegistrationActivity replaces whiteList,
        // and the host's change flag comes with it. This is how edits made on the details or add
        // screen reach this list.
        if (getActivity() instanceof DevicesActivity)
        {
            if (((DevicesActivity) getActivity()).getUpdatedWhiteList() != null)
            {
                whiteList = ((DevicesActivity) getActivity()).getUpdatedWhiteList();
                changeOccured = ((DevicesActivity) getActivity()).getChangesOccured();
            }
        }
        else if (getActivity() instanceof RegistrationActivity)
        {
            if (((RegistrationActivity) getActivity()).getUpdatedWhiteList() != null)
            {
                whiteList = ((RegistrationActivity) getActivity()).getUpdatedWhiteList();
                changeOccured = ((RegistrationActivity) getActivity()).getChangesOccured();
            }
        }

        // Runs last because it reads whiteList and the button references set above.
        initList(v);
    }

    /**
     * Fills the list view for the current mode. In the allowed modes it also splits out removed
     * entries, styles the buttons from the row count and actionStatus, and stores the highest
     * index in DataCache for new entries. listType must not be null here.
     */
    public void initList(View v)
    {
        if (listType.equals("devices_list"))
        {
            // Uses the App-wide entity cache only when it is non-empty; otherwise the empty list
            // waits for handleGetEntitiesResponse to fill the adapter.
            if (((App) getActivity().getApplication()).getEntities() != null && ((App) getActivity().getApplication()).getEntities().size() > 0)
                entities = ((App) getActivity().getApplication()).getEntities();
            weGoAdapter = new WeGoContactsAdapter(getActivity(), entities);

            listView = (ListView) v.findViewById(R.id.listView);
            listView.setOnItemClickListener(itemClickListener);
            listView.setAdapter(weGoAdapter);
            // The entity list gets zero margins, and the help icon is hidden for this mode.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
            mlp.setMargins(0, 0, 0, 0);
            help_icon.setVisibility(View.GONE);
        }
        else if (listType.equals("allowed_contacts"))
        {

            // Walks whiteList, deciding for each removed entry whether to drop it or move it. An
            // entry with id 0 has no server id and is simply dropped. An entry with a non-zero id
            // moves to removedList, so it is still sent to the server. The i-- keeps the loop on
            // the element that slides into the removed slot. Example: [A(id 5, removed), B(id 0,
            // removed), C]: A moves and the list becomes [B, C] with i back at 0; B is dropped,
            // leaving [C]; C stays.
            for (int i = 0; i < whiteList.size(); i++)
            {
                if (whiteList.get(i).getId() == 0 && whiteList.get(i).isRemoved())
                {
                    whiteList.remove(i);
                    i--;
                }
                else if (whiteList.get(i).getId() != 0 && whiteList.get(i).isRemoved())
                {
                    removedList.add(whiteList.get(i));
                    whiteList.remove(i);
                    i--;
                }
            }

            // The adapter is given the whiteList object itself, so rows and the list the click
            // handlers index into start out the same.
            allowedAdapter = new AllowedContactsAdapter(getActivity(), whiteList);
            listView = (ListView) v.findViewById(R.id.listView);
            listView.setOnItemClickListener(itemClickListener);
            listView.setAdapter(allowedAdapter);
            // At 21 or more rows the Add button looks inactive. It stays clickable, but onClick
            // refuses to open the add screen.
            if (allowedAdapter.getCount() >= 21)
            {
                add_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                add_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
            }
            else
            {
                add_btn.setBackgroundResource(R.drawable.connect_phones_button);
                add_btn.setTextColor(getResources().getColor(R.color.allowed_contacts_button_add_text));
            }

            // blocked is true when actionStatus is one of "1", "2", "4", "5", "6" or "55". compareTo
            // against false returns 0 only when blocked is false, so the buttons are enabled for any
            // other status. For example, "3" enables both and "55" disables both. Because this
            // styling runs after the row-count check, it decides the final look of the Add button.
            Boolean unblocked = new Boolean(false);
            Boolean blocked = new Boolean(false);
            if (actionStatus != null)
            {
                blocked = new Boolean(actionStatus.equalsIgnoreCase("1") || actionStatus.equalsIgnoreCase("2") || actionStatus.equalsIgnoreCase("4") || actionStatus.equalsIgnoreCase("5") || actionStatus.equalsIgnoreCase("6") || actionStatus.equalsIgnoreCase("55"));
                if (unblocked.compareTo(blocked) == 0)
                {
                    add_btn.setEnabled(true);
                    done_btn.setEnabled(true);
                    add_btn.setBackgroundResource(R.drawable.connect_phones_button);
                    done_btn.setBackgroundResource(R.drawable.connect_phones_button);
                    add_btn.setTextColor(getResources().getColor(R.color.allowed_contacts_button_add_text));
                    done_btn.setTextColor(getResources().getColor(R.color.allowed_contacts_button_add_text));
                }
                else
                {
                    add_btn.setEnabled(false);
                    done_btn.setEnabled(false);
                    add_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                    add_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
                    done_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                    done_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
                }
            }
            else
            {
                add_btn.setEnabled(false);
                done_btn.setEnabled(false);
                add_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                add_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
                done_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                done_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
            }
            // Finds the highest index among visible entries. For example, indexes 2, 5 and 3 give
            // 5.
            if (whiteList != null && whiteList.size() > 0)
            {
                maxIndex = whiteList.get(0).getIndex();
                for (int i = 0; i < whiteList.size(); i++)
                {
                    if (whiteList.get(i).getIndex() > maxIndex)
                        maxIndex = whiteList.get(i).getIndex();
                }
            }
            // Finds the same for removed entries, so their indexes are not reused for new
            // contacts.
            if (removedList != null && removedList.size() > 0)
            {
                removedMaxIndex = removedList.get(0).getIndex();
                for (int i = 0; i < removedList.size(); i++)
                {
                    if (removedList.get(i).getIndex() > removedMaxIndex)
                        removedMaxIndex = removedList.get(i).getIndex();
                }
            }

            // Stores the larger of the two maxima. For example, visible 5 and removed 7 store 7.
            // When both lists are empty, the stored value is 1.
            if (maxIndex >= removedMaxIndex)
            {
                DataCache.saveMaxIndex(getActivity(), maxIndex);
            }
            else
            {
                DataCache.saveMaxIndex(getActivity(), removedMaxIndex);
            }

        }
        else if (listType.equals("allowed_contacts_app"))
        {

            // Drops removed entries that have id 0 and moves removed entries that have a server id
            // into removedList, using i-- to stay on the shifted element, as in the branch above.
            for (int i = 0; i < whiteList.size(); i++)
            {
                if (whiteList.get(i).getId() == 0 && whiteList.get(i).isRemoved())
                {
                    whiteList.remove(i);
                    i--;
                }
                else if (whiteList.get(i).getId() != 0 && whiteList.get(i).isRemoved())
                {
                    removedList.add(whiteList.get(i));
                    whiteList.remove(i);
                    i--;
                }
            }
            allowedAdapter = new AllowedContactsAdapter(getActivity(), whiteList);
            listView = (ListView) v.findViewById(R.id.listView);
            listView.setOnItemClickListener(itemClickListener);
            listView.setAdapter(allowedAdapter);
            if (allowedAdapter.getCount() >= 21)
            {
                add_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                add_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
            }
            else
            {
                add_btn.setBackgroundResource(R.drawable.connect_phones_button);
                add_btn.setTextColor(getResources().getColor(R.color.allowed_contacts_button_add_text));
            }
            Boolean unblocked = new Boolean(false);
            Boolean blocked = new Boolean(false);
            if (actionStatus != null)
            {
                blocked = new Boolean(actionStatus.equalsIgnoreCase("1") || actionStatus.equalsIgnoreCase("2") || actionStatus.equalsIgnoreCase("4") || actionStatus.equalsIgnoreCase("5") || actionStatus.equalsIgnoreCase("6") || actionStatus.equalsIgnoreCase("55"));
                if (unblocked.compareTo(blocked) == 0)
                {
                    add_btn.setEnabled(true);
                    done_btn.setEnabled(true);
                    add_btn.setBackgroundResource(R.drawable.connect_phones_button);
                    done_btn.setBackgroundResource(R.drawable.connect_phones_button);
                    add_btn.setTextColor(getResources().getColor(R.color.allowed_contacts_button_add_text));
                    done_btn.setTextColor(getResources().getColor(R.color.allowed_contacts_button_add_text));
                }
                else
                {
                    add_btn.setEnabled(false);
                    done_btn.setEnabled(false);
                    add_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                    add_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
                    done_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                    done_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
                }
            }
            else
            {
                add_btn.setEnabled(false);
                done_btn.setEnabled(false);
                add_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                add_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
                done_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                done_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
            }
            if (whiteList != null && whiteList.size() > 0)
            {
                maxIndex = whiteList.get(0).getIndex();
                for (int i = 0; i < whiteList.size(); i++)
                {
                    if (whiteList.get(i).getIndex() > maxIndex)
                        maxIndex = whiteList.get(i).getIndex();
                }
            }
            if (removedList != null && removedList.size() > 0)
            {
                removedMaxIndex = removedList.get(0).getIndex();
                for (int i = 0; i < removedList.size(); i++)
                {
                    if (removedList.get(i).getIndex() > removedMaxIndex)
                        removedMaxIndex = removedList.get(i).getIndex();
                }
            }
            if (maxIndex >= removedMaxIndex)
            {
                DataCache.saveMaxIndex(getActivity(), maxIndex);
            }
            else
            {
                DataCache.saveMaxIndex(getActivity(), removedMaxIndex);
            }
        }
    }

    /**
     * Entity mode gets no back button. Both allowed modes get the back arrow, and every mode gets
     * the side-menu button on the right. The clicks arrive at onButtonLeftClick and
     * onButtonRightClick.
     */
    public void initHeader(View v)
    {
        bh = (BaseHeader) v.findViewById(R.id.header);
        if (listType != null && listType.equalsIgnoreCase("devices_list"))
            bh.setHeaderTitle(getString(R.string.devices_list_header_text));
        else
        {
            bh.setHeaderTitle(getString(R.string.allowed_contacts_header_text));
            bh.setHeaderLeftButton(getActivity().getResources().getDrawable(R.drawable.back_button));
        }
        bh.setHeaderRightButton(getActivity().getResources().getDrawable(R.drawable.side_menu_icon));
        bh.setClickListener(this);
    }

    /**
     * Clears the change flag of whichever activity hosts this list and copies it back here.
     */
    private void clearHostChanges()
    {
        if (getActivity() instanceof RegistrationActivity)
        {
            ((RegistrationActivity) getActivity()).setChangesOccured(false);
            changeOccured = ((RegistrationActivity) getActivity()).getChangesOccured();
        }
        else
        {
            ((DevicesActivity) getActivity()).setChangesOccured(false);
            changeOccured = ((DevicesActivity) getActivity()).getChangesOccured();
        }
    }

    /**
     * Toggles the side menu. With pending edits it first asks the user to discard them. Yes clears
     * the host activity's flag, copies it back here, and then opens the menu; No leaves everything
     * as it was.
     */
    @Override
    public void onButtonRightClick(View v)
    {
        if (changeOccured)
        {
            DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
            {
                @Override
                public void onDialogYesPressed(TextView yes)
                {
                    clearHostChanges();
                    sideMenuButtonCallback.onShowHide();
                }

                @Override
                public void onDialogNoPressed(TextView cancel)
                {

                }

            }, getResources().getString(R.string.save_cngs_title), getResources().getString(R.string.save_cngs_text), false);

            dialog.show();
        }
        else
            sideMenuButtonCallback.onShowHide();
    }

    /**
     * Goes back through fragmentCallback. With pending edits it first asks the user to discard
     * them, as the right button does. Only Yes clears the flag and navigates back.
     */
    @Override
    public void onButtonLeftClick(View v)
    {
        if (changeOccured)
        {
            DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
            {

                @Override
                public void onDialogYesPressed(TextView yes)
                {
                    clearHostChanges();
                    fragmentCallback.onBack(AllowedContactsFragment.this);
                }

                @Override
                public void onDialogNoPressed(TextView cancel)
                {

                }

            }, getResources().getString(R.string.save_cngs_title), getResources().getString(R.string.save_cngs_text), false);

            dialog.show();
        }
        else
            fragmentCallback.onBack(this);

    }

    /**
     * Rebuilds the side menu for this screen. The first item id is added only when the user's
     * account type matches acc_own, ignoring case. The ids are passed to the host unchanged.
     */
    public void initSideMenu()
    {
        if (sideMenuButtonCallback != null)
        {
            sideMenuButtonCallback.clearItems();
            if (user.getAccountType().equalsIgnoreCase(getString(R.string.acc_own)))
                sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_ADD_WEGO_PHONE);
            sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_MY_ACCOUNT);
            sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_CHANGE_PASSWORD);
            sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_SIGN_OUT);
        }
    }

    /**
     * Applies Arial Bold to both buttons; it must run after initUI has found them.
     */
    public void setFonts()
    {
        Fonts.setArialBold(getActivity(), add_btn);
        Fonts.setArialBold(getActivity(), done_btn);
    }

    /**
     * Routes a tapped row to the next screen. In entity mode the entity at that position is passed
     * on. In the allowed modes a five-element array is passed: [0] the details-screen constant,
     * [1] the tapped entry, [2] a device id, [3] actionStatus, [4] the whole whiteList. The
     * position indexes whiteList or entities directly, so rows must stay in the same order as
     * those lists.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
        {
            if (adapter.getItemAtPosition(position) instanceof WhiteListDC)
            {
                String phone = ((WhiteListDC) adapter.getItemAtPosition(position)).getPhone();
                // Taps on the entry whose phone matches the emergency number do nothing, so that
                // entry cannot be opened for editing.
                if (phone != null && phone.equalsIgnoreCase(getResources().getString(R.string.allowed_contacts_emergency_number)))
                {
                    // the emergency entry cannot be opened
                }
                else
                {
                    if (listType.equals("devices_list"))
                        fragmentCallback.onNext(AllowedContactsFragment.this, entities.get(position));
                    else if (listType.equals("allowed_contacts"))
                    {
                        Object[] obj = new Object[5];
                        obj[0] = Constants.ALLOWED_CONTACTS_DETAILS;
                        obj[1] = whiteList.get(position);
                        // Device id fallback order: the parcelled device's id, then the App's
                        // getCurrentDeviceId when it is not null, and "-1" when neither is set.
                        obj[2] = device != null ? device.getId() : (((App) getActivity().getApplication()).getCurrentDeviceId() != null ? ((App) getActivity().getApplication()).getCurrentDeviceId() : "-1");
                        obj[3] = actionStatus;
                        obj[4] = whiteList;
                        fragmentCallback.onNext(AllowedContactsFragment.this, obj);
                    }
                    else if (listType.equals("allowed_contacts_app"))
                    {
                        Object[] obj = new Object[5];
                        obj[0] = Constants.ALLOWED_CONTACTS_DETAILS;
                        obj[1] = whiteList.get(position);
                        // This mode has no App fallback: the id is either the parcelled device's
                        // id or "-1".
                        obj[2] = device != null ? device.getId() : "-1";
                        obj[3] = actionStatus;
                        obj[4] = whiteList;
                        fragmentCallback.onNext(AllowedContactsFragment.this, obj);
                    }
                }
            }
            else
            {
                if (listType.equals("devices_list"))
                    fragmentCallback.onNext(AllowedContactsFragment.this, entities.get(position));
                else if (listType.equals("allowed_contacts"))
                {
                    Object[] obj = new Object[5];
                    obj[0] = Constants.ALLOWED_CONTACTS_DETAILS;
                    obj[1] = whiteList.get(position);
                    obj[2] = device != null ? device.getId() : (((App) getActivity().getApplication()).getCurrentDeviceId() != null ? ((App) getActivity().getApplication()).getCurrentDeviceId() : "-1");
                    obj[3] = actionStatus;
                    obj[4] = whiteList;
                    fragmentCallback.onNext(AllowedContactsFragment.this, obj);
                }
                else if (listType.equals("allowed_contacts_app"))
                {
                    Object[] obj = new Object[5];
                    obj[0] = Constants.ALLOWED_CONTACTS_DETAILS;
                    obj[1] = whiteList.get(position);
                    obj[2] = device != null ? device.getId() : "-1";
                    obj[3] = actionStatus;
                    obj[4] = whiteList;
                    fragmentCallback.onNext(AllowedContactsFragment.this, obj);
                }
            }
        }
    };

    /**
     * Handles the Add and Done buttons. Header clicks arrive separately through the
     * BaseHeaderListener methods.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == add_btn.getId())
        {
            // The real 21-row limit: with 21 or more rows, a click on Add does nothing. The
            // navigation array matches the item listener's layout, except that element 1 is null
            // because the contact is new.
            if (allowedAdapter.getCount() < 21)
            {
                Object[] obj = new Object[5];
                obj[0] = Constants.ALLOWED_CONTACTS_ADD_NEW;
                obj[1] = null;
                if (listType != null && listType.equals("allowed_contacts"))
                    obj[2] = device == null ? ((App) getActivity().getApplication()).getCurrentDeviceId() : device.getId();
                else if (listType != null && listType.equals("allowed_contacts_app"))
                    obj[2] = device != null ? device.getId() : "-1";
                obj[3] = actionStatus;
                obj[4] = whiteList;
                fragmentCallback.onNext(AllowedContactsFragment.this, obj);
            }
        }
        else if (v.getId() == done_btn.getId())
        {
            // Builds the save payload: the visible entries minus the emergency entry (matched by
            // name or by phone, ignoring case), followed by the removed entries. For example,
            // visible [Mom, Emergency] and removed [Old] give [Mom, Old]. Every entry needs a
            // non-null name and phone for these comparisons. The result arrives at
            // handleContactWhiteListResponse.
            if (device != null)
            {
                ArrayList<WhiteListDC> temp = new ArrayList<WhiteListDC>();
                for (int i = 0; i < whiteList.size(); i++)
                {
                    if (!whiteList.get(i).getName().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency)) && !whiteList.get(i).getPhone().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency_number)))
                        temp.add(whiteList.get(i));
                }
                for (int i = 0; i < removedList.size(); i++)
                {
                    temp.add(removedList.get(i));
                }
                showProgressDialog();
                WebService.executeSetWhiteList(temp, device.getId(), DataCache.getToken(getActivity()), this);
            }
            else if (regObject != null)
            {

                ArrayList<WhiteListDC> temp = new ArrayList<WhiteListDC>();
                for (int i = 0; i < whiteList.size(); i++)
                {
                    if (!whiteList.get(i).getName().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency)) && !whiteList.get(i).getPhone().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency_number)))
                        temp.add(whiteList.get(i));
                }
                for (int i = 0; i < removedList.size(); i++)
                {
                    temp.add(removedList.get(i));
                }
                showProgressDialog();
                WebService.executeSetWhiteList(temp, (String) ((Object[]) regObject)[0], DataCache.getToken(getActivity()), this);
            }

        }
    }

    /**
     * Result of the entity fetch. On success it replaces the adapter's rows and the App cache. A
     * null result or no connection offers a retry. A 403 triggers a fresh login followed by a new
     * fetch.
     */
    @Override
    public void handleGetEntitiesResponse(EntitiesResponse result)
    {
        dismisProgressDailog();
        if (result == null)
        {
            GetTryAgainEntitiesDialog(getString(R.string.general_error_longer));
        }
        else if (result.isNoConnection())
        {
            String message = getString(R.string.internet_connection_problem);
            GetTryAgainEntitiesDialog(message);
        }
        else
        {

            if (result.getStatusCode() == 200)
            {
                ArrayList<Entity> entities = result.getEntities();
                ((App) getActivity().getApplication()).setEntities(entities);
                // A list restored under a deeper screen (e.g. after rotation) has no view, so no
                // adapter, yet; initList takes the rows from the App cache once its view is built.
                if (weGoAdapter != null)
                {
                    // Clears the adapter before refilling it, so a repeated fetch replaces the rows
                    // instead of appending to them.
                    weGoAdapter.clear();
                    for (int i = 0; i < entities.size(); i++)
                        weGoAdapter.add(entities.get(i));
                    weGoAdapter.notifyDataSetChanged();
                }
            }
            else
            {
                String message = getString(R.string.general_error_longer);
                // 403 is treated as an expired session. With a cached user name and password the
                // app logs in again silently; without them the user is logged out.
                if (result.getStatusCode() == 403)
                {
                    if (DataCache.getUserName(getActivity()) != null && DataCache.getPassword(getActivity()) != null)
                    {
                        showProgressDialog();
                        WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new WebService.LoginHandler()
                        {

                            @Override
                            public void handleLoginResponse(LoginResponse result)
                            {
                                dismisProgressDailog();
                                if (result == null)
                                {
                                    TryAgainLoginEntities(getString(R.string.login_error));

                                }
                                else
                                {
                                    if (result.isNoConnection())
                                    {
                                        String message = getString(R.string.internet_connection_problem);
                                        TryAgainLoginEntities(message);

                                    }
                                    else
                                    {
                                        if (result.getStatusCode() != 200)
                                        {
                                            String message = getString(R.string.login_error);
                                            TryAgainLoginEntities(message);
                                        }
                                        else
                                        {
                                            // The new session id is saved before the retry,
                                            // because the retry reads its token from DataCache.
                                            DataCache.saveToken(getActivity(), result.getSession().getId());
                                            showProgressDialog();
                                            processing = WebService.executeGetEntities(DataCache.getToken(getActivity()), AllowedContactsFragment.this);

                                        }

                                    }
                                }

                            }
                        });
                    }
                    else
                    {
                        ((App) getActivity().getApplication()).clearUser();
                        // Logging out clears the App user, marks the user logged out, opens
                        // StartActivity and finishes the current activity, so back navigation
                        // cannot return here.
                        DataCache.saveLoggedIn(getActivity(), false);
                        Intent in = new Intent(getActivity(), StartActivity.class);
                        getActivity().startActivity(in);
                        getActivity().finish();
                    }
                }
                else
                {
                    // Any other status offers the same retry-or-back dialog as a failed
                    // connection.
                    GetTryAgainEntitiesDialog(message);
                }

            }
        }
    }

    /**
     * Cancels only the task held in processing, which is the most recent stored request. Requests
     * that were not stored keep running, and their callbacks can still arrive after the pause.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (processing != null)
            processing.cancel(true);
    }

    /**
     * Show progress dialog.
     */
    public void showProgressDialog()
    {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(getActivity(), true);
        progressDialog.show();
    }

    /**
     * Dismiss progress dialog.
     */
    public void dismisProgressDailog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Exposes the mode string, which can be null if no arguments were given.
     */
    public String getListType()
    {
        return listType;
    }

    /**
     * Result of SetWhiteList, sent by Done or one of its retries. On success in
     * "allowed_contacts_app" mode (the Save label) it clears the host's change flag, as the list is
     * saved, and navigates back. Otherwise it continues by calling CompleteGuidedSetup with the
     * user's id, whose result arrives at handleCompleteGuidedSetupResponse.
     */
    @Override
    public void handleContactWhiteListResponse(ContactWhiteListResponse result)
    {
        dismisProgressDailog();
        if (result == null)
        {
            // A null result and a lost connection both open the same retry dialog, which sends the
            // list again.
            showTryAgainDialogWhiteList();
        }
        else if (result.isNoConnection())
        {
            showTryAgainDialogWhiteList();
        }
        else
        {
            if (result.getStatusCode() == 200)
            {
                // The button text is the mode signal here. Only initUI sets it to Save, and only
                // for "allowed_contacts_app".
                if (done_btn.getText().toString().equalsIgnoreCase(getString(R.string.save)))
                {
                    ((DevicesActivity) getActivity()).setChangesOccured(false);
                    fragmentCallback.onBack(this);
                }
                else
                {
                    showProgressDialog();
                    processing = WebService.executeCompleteGuidedSetup(DataCache.getToken(getActivity()), String.valueOf(user.getUserID()), this);
                }
            }
            else
            {
                // After a successful login, the payload is rebuilt from the current whiteList and
                // removedList, with the emergency entry filtered out as in onClick, and sent
                // again.
                if (result.getStatusCode() == 403)
                {
                    if (DataCache.getUserName(getActivity()) != null && DataCache.getPassword(getActivity()) != null)
                    {
                        showProgressDialog();
                        WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new WebService.LoginHandler()
                        {

                            @Override
                            public void handleLoginResponse(LoginResponse result)
                            {
                                dismisProgressDailog();
                                if (result == null)
                                {
                                    TryAgainLoginSetWhiteList(getString(R.string.login_error));

                                }
                                else
                                {
                                    if (result.isNoConnection())
                                    {
                                        String message = getString(R.string.internet_connection_problem);
                                        TryAgainLoginSetWhiteList(message);

                                    }
                                    else
                                    {
                                        if (result.getStatusCode() != 200)
                                        {
                                            String message = getString(R.string.login_error);
                                            TryAgainLoginSetWhiteList(message);
                                        }
                                        else
                                        {
                                            DataCache.saveToken(getActivity(), result.getSession().getId());
                                            if (device != null)
                                            {
                                                ArrayList<WhiteListDC> temp = new ArrayList<WhiteListDC>();
                                                for (int i = 0; i < whiteList.size(); i++)
                                                {
                                                    if (!whiteList.get(i).getName().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency)) && !whiteList.get(i).getPhone().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency_number)))
                                                        temp.add(whiteList.get(i));
                                                }
                                                for (int i = 0; i < removedList.size(); i++)
                                                {
                                                    temp.add(removedList.get(i));
                                                }
                                                showProgressDialog();
                                                WebService.executeSetWhiteList(temp, device.getId(), DataCache.getToken(getActivity()), AllowedContactsFragment.this);
                                            }
                                            else if (regObject != null)
                                            {
                                                ArrayList<WhiteListDC> temp = new ArrayList<WhiteListDC>();
                                                for (int i = 0; i < whiteList.size(); i++)
                                                {
                                                    if (!whiteList.get(i).getName().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency)) && !whiteList.get(i).getPhone().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency_number)))
                                                        temp.add(whiteList.get(i));
                                                }
                                                for (int i = 0; i < removedList.size(); i++)
                                                {
                                                    temp.add(removedList.get(i));
                                                }
                                                showProgressDialog();
                                                WebService.executeSetWhiteList(temp, (String) ((Object[]) regObject)[0], DataCache.getToken(getActivity()), AllowedContactsFragment.this);
                                            }

                                        }

                                    }
                                }

                            }
                        });
                    }
                    else
                    {
                        ((App) getActivity().getApplication()).clearUser();
                        // Without cached credentials a 403 ends the session and restarts at
                        // StartActivity.
                        DataCache.saveLoggedIn(getActivity(), false);
                        Intent in = new Intent(getActivity(), StartActivity.class);
                        getActivity().startActivity(in);
                        getActivity().finish();
                    }
                }
                else
                    showTryAgainDialogWhiteList();

            }

        }
    }

    /**
     * Result of CompleteGuidedSetup. Success hands the host a one-element array holding
     * ALLOWED_CONTACTS_DONE. Failures show an ErrorDialog carrying the server's error code, except
     * a 403, which logs in again and repeats the call.
     */
    @Override
    public void handleCompleteGuidedSetupResponse(Response result)
    {
        dismisProgressDailog();
        if (result == null)
        {
            // A null result has no error code to pass, so the dialog gets null for it.
            ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), getString(R.string.general_error_longer), true, null);
            ed.show();
        }
        else if (result.isNoConnection())
        {
            String message = getString(R.string.internet_connection_problem);
            ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), message, true, result.getErrorCode());
            ed.show();
        }
        else
        {
            if (result.getStatusCode() == 200)
            {
                Object[] object = new Object[1];
                object[0] = Constants.ALLOWED_CONTACTS_DONE;
                fragmentCallback.onNext(AllowedContactsFragment.this, object);
            }

            else
            {
                if (result.getStatusCode() == 403)
                {
                    // On 403 with cached credentials the app logs in again and then repeats
                    // CompleteGuidedSetup with the new token; the login's own failures go to
                    // TryAgainLoginComplete.
                    if (DataCache.getUserName(getActivity()) != null && DataCache.getPassword(getActivity()) != null)
                    {
                        showProgressDialog();
                        WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new WebService.LoginHandler()
                        {

                            @Override
                            public void handleLoginResponse(LoginResponse result)
                            {
                                dismisProgressDailog();
                                if (result == null)
                                {
                                    TryAgainLoginComplete(getString(R.string.login_error));

                                }
                                else
                                {
                                    if (result.isNoConnection())
                                    {
                                        String message = getString(R.string.internet_connection_problem);
                                        TryAgainLoginComplete(message);

                                    }
                                    else
                                    {
                                        if (result.getStatusCode() != 200)
                                        {
                                            String message = getString(R.string.login_error);
                                            TryAgainLoginComplete(message);
                                        }
                                        else
                                        {
                                            DataCache.saveToken(getActivity(), result.getSession().getId());
                                            showProgressDialog();
                                            processing = WebService.executeCompleteGuidedSetup(DataCache.getToken(getActivity()), String.valueOf(user.getUserID()), AllowedContactsFragment.this);

                                        }

                                    }
                                }

                            }
                        });
                    }
                    else
                    {
                        ((App) getActivity().getApplication()).clearUser();
                        DataCache.saveLoggedIn(getActivity(), false);
                        Intent in = new Intent(getActivity(), StartActivity.class);
                        getActivity().startActivity(in);
                        getActivity().finish();
                    }
                }
                else
                {
                    // Statuses other than 200 and 403 show the general error text with the
                    // server's error code.
                    String message = getString(R.string.general_error_longer);
                    ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), message, true, result.getErrorCode());
                    ed.show();
                }

            }
        }
    }

    /**
     * Result of the white-list fetch. On success it adds the server entries to the adapter. In
     * RegistrationActivity it then adds the contact carried in regObject, and in every case it
     * appends an emergency entry. All added entries have the four call and SMS permissions
     * switched on. It then stores a max index and applies the 21-row styling.
     */
    @Override
    public void handleGetContactWhiteListResponse(ContactWhiteListResponse result)
    {
        dismisProgressDailog();
        if (result == null)
        {
            GetTryAgainWhiteListDialog(getString(R.string.general_error_longer));
        }
        else
        {
            if (result.isNoConnection())
            {
                String message = getString(R.string.internet_connection_problem);
                GetTryAgainWhiteListDialog(message);
            }
            else
            {
                if (result.getStatusCode() == 200)
                {
                    // Each server entry is added through the adapter, so the rows appear in the
                    // order the server returns them. The stored max is raised to the highest
                    // server index, so the entries added below do not reuse one.
                    ArrayList<WhiteListDC> contacts = result.getWhiteList();
                    for (int i = 0; i < contacts.size(); i++)
                    {
                        allowedAdapter.add(contacts.get(i));
                        if (contacts.get(i).getIndex() > DataCache.getMaxIndex(getActivity()))
                            DataCache.saveMaxIndex(getActivity(), contacts.get(i).getIndex());
                    }
                    // During registration, a contact built from regObject's name (element 1) and
                    // phone (element 2) is added as a row. Its index is the stored max plus one,
                    // and it becomes the stored max; for example, a stored 4 gives 5.
                    if (getActivity() instanceof RegistrationActivity)
                    {
                        WhiteListDC whiteListDC = new WhiteListDC(new JSONObject());
                        whiteListDC.setInboundCall(true);
                        whiteListDC.setInboundSMS(true);
                        whiteListDC.setOutboundCall(true);
                        whiteListDC.setOutboundSMS(true);
                        whiteListDC.setName((String) ((Object[]) regObject)[1]);
                        whiteListDC.setPhone((String) ((Object[]) regObject)[2]);
                        whiteListDC.setIndex(DataCache.getMaxIndex(getActivity()) + 1);
                        arr = new ArrayList<WhiteListDC>();
                        if (regObject != null)
                            allowedAdapter.add(whiteListDC);
                        DataCache.saveMaxIndex(getActivity(), whiteListDC.getIndex());
                    }
                    // The emergency entry is built locally from string resources, not returned by
                    // the server. It is appended last, which is why the save payloads filter it
                    // out by name or phone before sending.
                    WhiteListDC whiteListDC = new WhiteListDC(new JSONObject());
                    whiteListDC.setInboundCall(true);
                    whiteListDC.setInboundSMS(true);
                    whiteListDC.setOutboundCall(true);
                    whiteListDC.setOutboundSMS(true);
                    whiteListDC.setName(getActivity().getResources().getString(R.string.allowed_contacts_emergency));
                    whiteListDC.setPhone(getActivity().getResources().getString(R.string.allowed_contacts_emergency_number));
                    whiteListDC.setIndex(DataCache.getMaxIndex(getActivity()) + 1);
                    contacts.add(whiteListDC);
                    allowedAdapter.add(whiteListDC);
                    // Only the inactive styling is applied here; the enabled state stays as
                    // initList or checkStatus left it.
                    if (allowedAdapter.getCount() >= 21)
                    {
                        add_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                        add_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
                    }
                    int index = 1;
                    if (allowedAdapter != null && allowedAdapter.getCount() > 0)
                    {
                        index = whiteList.get(0).getIndex();

                        for (int i = 0; i < allowedAdapter.getCount(); i++)
                        {
                            if (allowedAdapter.getItem(i).getIndex() > index)
                                index = whiteList.get(i).getIndex();
                        }
                    }
                    // The value stored here becomes the base for the index of the next new entry.
                    DataCache.saveMaxIndex(getActivity(), index);

                }

                else
                {
                    String message = getString(R.string.general_error_longer);
                    // On 403 the app logs in again and repeats the white-list fetch for the
                    // parcelled device, or for regObject's device id. Login failures go to
                    // TryAgainLoginGetWhiteList.
                    if (result.getStatusCode() == 403)
                    {
                        if (DataCache.getUserName(getActivity()) != null && DataCache.getPassword(getActivity()) != null)
                        {
                            showProgressDialog();
                            WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new WebService.LoginHandler()
                            {

                                @Override
                                public void handleLoginResponse(LoginResponse result)
                                {
                                    dismisProgressDailog();
                                    if (result == null)
                                    {
                                        TryAgainLoginGetWhiteList(getString(R.string.login_error));

                                    }
                                    else
                                    {
                                        if (result.isNoConnection())
                                        {
                                            String message = getString(R.string.internet_connection_problem);
                                            TryAgainLoginGetWhiteList(message);

                                        }
                                        else
                                        {
                                            if (result.getStatusCode() != 200)
                                            {
                                                String message = getString(R.string.login_error);
                                                TryAgainLoginGetWhiteList(message);
                                            }
                                            else
                                            {
                                                DataCache.saveToken(getActivity(), result.getSession().getId());
                                                if (device != null)
                                                {
                                                    showProgressDialog();
                                                    processing = WebService.executeGetWhiteList(device.getId(), DataCache.getToken(getActivity()), AllowedContactsFragment.this);
                                                }
                                                else if (regObject != null)
                                                {
                                                    showProgressDialog();
                                                    processing = WebService.executeGetWhiteList((String) ((Object[]) regObject)[0], DataCache.getToken(getActivity()), AllowedContactsFragment.this);
                                                }

                                            }

                                        }
                                    }

                                }
                            });
                        }
                        else
                        {
                            ((App) getActivity().getApplication()).clearUser();
                            DataCache.saveLoggedIn(getActivity(), false);
                            Intent in = new Intent(getActivity(), StartActivity.class);
                            getActivity().startActivity(in);
                            getActivity().finish();
                        }
                    }
                    else
                        GetTryAgainWhiteListDialog(message);
                }
            }
        }
    }

    /**
     * Retry dialog for a failed SetWhiteList. Yes sends the visible entries minus the emergency
     * entry, followed by removedList, to the parcelled device or to regObject's device id; No only
     * closes the dialog.
     */
    public void showTryAgainDialogWhiteList()
    {
        TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
        {

            @Override
            public void onDialogYesPressed(TextView yes)
            {
                if (device != null)
                {
                    showProgressDialog();
                    ArrayList<WhiteListDC> temp = new ArrayList<WhiteListDC>();
                    for (int i = 0; i < whiteList.size(); i++)
                    {
                        if (!whiteList.get(i).getName().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency)) && !whiteList.get(i).getPhone().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency_number)))
                            temp.add(whiteList.get(i));
                    }
                    for (int i = 0; i < removedList.size(); i++)
                    {
                        temp.add(removedList.get(i));
                    }
                    WebService.executeSetWhiteList(temp, device.getId(), DataCache.getToken(getActivity()), AllowedContactsFragment.this);
                }
                else if (regObject != null)
                {
                    ArrayList<WhiteListDC> temp = new ArrayList<WhiteListDC>();
                    for (int i = 0; i < whiteList.size(); i++)
                    {
                        if (!whiteList.get(i).getName().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency)) && !whiteList.get(i).getPhone().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency_number)))
                            temp.add(whiteList.get(i));
                    }
                    for (int i = 0; i < removedList.size(); i++)
                    {
                        temp.add(removedList.get(i));
                    }
                    showProgressDialog();
                    WebService.executeSetWhiteList(temp, (String) ((Object[]) regObject)[0], DataCache.getToken(getActivity()), AllowedContactsFragment.this);
                }

            }

            @Override
            public void onDialogNoPressed(TextView cancel)
            {
            }

        }, getString(R.string.error), getString(R.string.allowed_contacts_try_again), true);

        dialog.show();
    }

    /**
     * Result of the device-action fetch, which decides whether the list may be edited. On success
     * it derives actionStatus and hands it to checkStatus. Failures offer a retry, except a 403,
     * which logs in again and repeats the fetch.
     */
    @Override
    public void handleGetDeviceActionResponse(DeviceActionResponse result)
    {
        dismisProgressDailog();
        if (result == null)
        {
            String message = getString(R.string.eula_error);
            showTryAgainDialogAction(message);
        }
        else
        {
            if (result.isNoConnection())
            {
                String message = getString(R.string.internet_connection_problem);
                showTryAgainDialogAction(message);
            }
            else
            {
                if (result.getStatusCode() == 200)
                {

                    deviceActionResponse = result;
                    // Defaults to "3" when no type "131" request is found, and checkStatus treats
                    // that value as editable.
                    actionStatus = "3";
                    // For each device action, the first request of type "131" in its list sets
                    // contactAction and actionStatus. If several actions hold one, the last action
                    // in response order decides. setDefaultActionStatus folds unknown or null
                    // statuses into "3".
                    for (DeviceAction deviceAction : deviceActionResponse.getRequests())
                    {
                        AllRequests requests = deviceAction.getRequests();
                        ArrayList<Requests> arrayReq = requests.getRequests();
                        Requests lastRequest = arrayReq.isEmpty() ? null : arrayReq.get(arrayReq.size() - 1);

                        for (Requests req : arrayReq)
                        {
                            if (req.getActionRequestType().equalsIgnoreCase("131"))
                            {
                                contactAction = deviceAction;
                                actionStatus = setDefaultActionStatus(req.getStatus());
                                break;
                            }
                        }
                    }
                    // actionStatus always holds a digit string at this point, because
                    // setDefaultActionStatus returns "1" to "6" or "3", so Integer.valueOf cannot
                    // fail here.
                    checkStatus(Integer.valueOf(actionStatus));
                }
                else
                {
                    String message = getString(R.string.eula_error);
                    // Statuses other than 200 use the eula_error text for the retry dialog. A 403
                    // first tries a silent login with the cached credentials.
                    if (result.getStatusCode() == 403)
                    {
                        if (DataCache.getUserName(getActivity()) != null && DataCache.getPassword(getActivity()) != null)
                        {
                            showProgressDialog();
                            WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new WebService.LoginHandler()
                            {

                                @Override
                                public void handleLoginResponse(LoginResponse result)
                                {
                                    dismisProgressDailog();
                                    if (result == null)
                                    {
                                        TryAgainLoginAction(getString(R.string.login_error));

                                    }
                                    else
                                    {
                                        if (result.isNoConnection())
                                        {
                                            String message = getString(R.string.internet_connection_problem);
                                            TryAgainLoginAction(message);

                                        }
                                        else
                                        {
                                            if (result.getStatusCode() != 200)
                                            {
                                                String message = getString(R.string.login_error);
                                                TryAgainLoginAction(message);
                                            }
                                            else
                                            {
                                                DataCache.saveToken(getActivity(), result.getSession().getId());
                                                if (device != null)
                                                {
                                                    showProgressDialog();
                                                    WebService.executeGetDeviceAction(device.getId(), DataCache.getToken(getActivity()), AllowedContactsFragment.this);
                                                }
                                                else if (regObject != null)
                                                {
                                                    showProgressDialog();
                                                    WebService.executeGetDeviceAction((String) ((Object[]) regObject)[0], DataCache.getToken(getActivity()), AllowedContactsFragment.this);
                                                }

                                            }

                                        }
                                    }

                                }
                            });
                        }
                        else
                        {
                            ((App) getActivity().getApplication()).clearUser();
                            DataCache.saveLoggedIn(getActivity(), false);
                            Intent in = new Intent(getActivity(), StartActivity.class);
                            getActivity().startActivity(in);
                            getActivity().finish();
                        }
                    }
                    else
                        showTryAgainDialogAction(message);

                }
            }
        }
    }

    /**
     * Applies a device action status to the buttons and shows a follow-up dialog. Statuses 1 and 2
     * disable the buttons and show a notice (contact_process_action1). Status 3 enables both.
     * Statuses 4, 5 and 6 disable the buttons and offer the resync-or-reset choice in
     * showRetryDialog. Status 55 disables them and offers the device-action retry. Any other value
     * changes nothing.
     */
    public void checkStatus(int status)
    {
        switch (status)
        {
            case 1:
                add_btn.setEnabled(false);
                done_btn.setEnabled(false);
                add_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                add_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
                done_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                done_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
                ErrorDialog ed1 = new ErrorDialog(getActivity(), false, getString(R.string.notice), getString(R.string.contact_process_action1), true, null);
                ed1.show();
                break;
            case 2:
                add_btn.setEnabled(false);
                done_btn.setEnabled(false);
                add_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                add_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
                done_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                done_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
                ErrorDialog ed2 = new ErrorDialog(getActivity(), false, getString(R.string.notice), getString(R.string.contact_process_action1), true, null);
                ed2.show();
                break;
            // The only status that enables editing; both buttons get the active background and
            // text colour.
            case 3:
                add_btn.setEnabled(true);
                done_btn.setEnabled(true);
                add_btn.setBackgroundResource(R.drawable.connect_phones_button);
                done_btn.setBackgroundResource(R.drawable.connect_phones_button);
                add_btn.setTextColor(getResources().getColor(R.color.allowed_contacts_button_add_text));
                done_btn.setTextColor(getResources().getColor(R.color.allowed_contacts_button_add_text));
                break;
            case 4:
                add_btn.setEnabled(false);
                done_btn.setEnabled(false);
                add_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                add_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
                done_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                done_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
                showRetryDialog();
                break;
            case 5:
                add_btn.setEnabled(false);
                done_btn.setEnabled(false);
                add_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                add_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
                done_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                done_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
                showRetryDialog();
                break;
            case 6:
                add_btn.setEnabled(false);
                done_btn.setEnabled(false);
                add_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                add_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
                done_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                done_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
                showRetryDialog();
                break;
            // The caller in this class passes only values from setDefaultActionStatus, which never
            // returns 55, so this case is reached only through other calls to this method.
            case 55:
                add_btn.setEnabled(false);
                done_btn.setEnabled(false);
                add_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                add_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
                done_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                done_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
                String message = getString(R.string.eula_error);
                showTryAgainDialogAction(message);
                break;
            default:
                break;
        }
    }

    /**
     * Result of ResetContactWhiteList. On success it replaces the rows with the server's list and
     * moves the emergency-number entry to the end, then confirms with a toast. Failures offer a
     * retry of the reset, except a 403, which logs in again and repeats it.
     */
    @Override
    public void handleResetWhiteListResponse(ContactWhiteListResponse result)
    {
        dismisProgressDailog();
        if (result == null)
        {
            String message = getString(R.string.eula_error);
            showTryAgainDialogForReset(message);
        }
        else
        {
            if (result.isNoConnection())
            {
                String message = getString(R.string.internet_connection_problem);
                showTryAgainDialogForReset(message);
            }
            else
            {
                if (result.getStatusCode() == 200)
                {
                    allowedAdapter.clear();
                    ArrayList<WhiteListDC> contacts = result.getWhiteList();
                    // Records the position of the row whose phone matches the emergency number, so
                    // that row can be moved last.
                    int position = -1;
                    for (int i = 0; i < contacts.size(); i++)
                    {
                        if (contacts.get(i).getPhone().equalsIgnoreCase(getActivity().getResources().getString(R.string.allowed_contacts_emergency_number)))
                            position = i;
                        allowedAdapter.add(contacts.get(i));
                    }
                    // Swaps the emergency entry with the last entry and rebinds the list to a new
                    // adapter. For example, [E, A, B] with E at position 0 becomes [B, A, E].
                    if (position != -1)
                    {
                        WhiteListDC emergencyEntry = contacts.get(position);
                        contacts.set(position, contacts.get(contacts.size() - 1));
                        contacts.set(contacts.size() - 1, emergencyEntry);
                        allowedAdapter = new AllowedContactsAdapter(getActivity(), contacts);
                        listView.setAdapter(allowedAdapter);

                    }
                    allowedAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), getString(R.string.retry_succ), Toast.LENGTH_LONG).show();
                }
                else
                {
                    String message = getString(R.string.eula_error);
                    // On 403 with cached credentials, the reset payload (visible entries minus the
                    // emergency entry, followed by removedList) is rebuilt and sent again after
                    // the new token is saved.
                    if (result.getStatusCode() == 403)
                    {
                        if (DataCache.getUserName(getActivity()) != null && DataCache.getPassword(getActivity()) != null)
                        {
                            showProgressDialog();
                            WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new WebService.LoginHandler()
                            {

                                @Override
                                public void handleLoginResponse(LoginResponse result)
                                {
                                    dismisProgressDailog();
                                    if (result == null)
                                    {
                                        TryAgainLoginReset(getString(R.string.login_error));

                                    }
                                    else
                                    {
                                        if (result.isNoConnection())
                                        {
                                            String message = getString(R.string.internet_connection_problem);
                                            TryAgainLoginReset(message);

                                        }
                                        else
                                        {
                                            if (result.getStatusCode() != 200)
                                            {
                                                String message = getString(R.string.login_error);
                                                TryAgainLoginReset(message);
                                            }
                                            else
                                            {
                                                DataCache.saveToken(getActivity(), result.getSession().getId());
                                                if (device != null)
                                                {
                                                    ArrayList<WhiteListDC> temp = new ArrayList<WhiteListDC>();
                                                    for (int i = 0; i < whiteList.size(); i++)
                                                    {
                                                        if (!whiteList.get(i).getName().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency)) && !whiteList.get(i).getPhone().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency_number)))
                                                            temp.add(whiteList.get(i));
                                                    }
                                                    for (int i = 0; i < removedList.size(); i++)
                                                    {
                                                        temp.add(removedList.get(i));
                                                    }
                                                    showProgressDialog();
                                                    processing = WebService.executeResetContactWhiteList(temp, device.getId(), AllowedContactsFragment.this, DataCache.getToken(getActivity()));
                                                }
                                                else if (regObject != null)
                                                {
                                                    ArrayList<WhiteListDC> temp = new ArrayList<WhiteListDC>();
                                                    for (int i = 0; i < whiteList.size(); i++)
                                                    {
                                                        if (!whiteList.get(i).getName().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency)) && !whiteList.get(i).getPhone().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency_number)))
                                                            temp.add(whiteList.get(i));
                                                    }
                                                    for (int i = 0; i < removedList.size(); i++)
                                                    {
                                                        temp.add(removedList.get(i));
                                                    }
                                                    showProgressDialog();
                                                    processing = WebService.executeResetContactWhiteList(temp, (String) ((Object[]) regObject)[0], AllowedContactsFragment.this, DataCache.getToken(getActivity()));
                                                }

                                            }

                                        }
                                    }

                                }
                            });
                        }
                        else
                        {
                            ((App) getActivity().getApplication()).clearUser();
                            DataCache.saveLoggedIn(getActivity(), false);
                            Intent in = new Intent(getActivity(), StartActivity.class);
                            getActivity().startActivity(in);
                            getActivity().finish();
                        }
                    }
                    else
                        showTryAgainDialogForReset(message);
                }
            }

        }
    }

    /**
     * Result of the "GetAddress" device action started from the resync retry. Success only shows
     * the resync_succ toast; it does not fetch the action status again, so the buttons keep their
     * current state.
     */
    @Override
    public void handleProcessDeviceActionResponse(ProcessDeviceActionResponse result)
    {
        dismisProgressDailog();
        if (result == null)
        {
            String message = getString(R.string.eula_error);
            showTryAgainDialogForProcess(message);
        }
        else
        {
            if (result.isNoConnection())
            {
                String message = getString(R.string.internet_connection_problem);
                showTryAgainDialogForProcess(message);
            }
            else
            {
                if (result.getStatusCode() != 200)
                {
                    String message = getString(R.string.eula_error);
                    // On 403 the app logs in again and repeats "GetAddress" for the parcelled
                    // device or regObject's device id; login failures go to TryAgainLoginProcess.
                    if (result.getStatusCode() == 403)
                    {
                        if (DataCache.getUserName(getActivity()) != null && DataCache.getPassword(getActivity()) != null)
                        {
                            showProgressDialog();
                            WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new WebService.LoginHandler()
                            {

                                @Override
                                public void handleLoginResponse(LoginResponse result)
                                {
                                    dismisProgressDailog();
                                    if (result == null)
                                    {
                                        TryAgainLoginProcess(getString(R.string.login_error));

                                    }
                                    else
                                    {
                                        if (result.isNoConnection())
                                        {
                                            String message = getString(R.string.internet_connection_problem);
                                            TryAgainLoginProcess(message);

                                        }
                                        else
                                        {
                                            if (result.getStatusCode() != 200)
                                            {
                                                String message = getString(R.string.login_error);
                                                TryAgainLoginProcess(message);
                                            }
                                            else
                                            {
                                                DataCache.saveToken(getActivity(), result.getSession().getId());
                                                if (device != null)
                                                {
                                                    showProgressDialog();
                                                    processing = WebService.executeProcessDeviceAction(device.getId(), "GetAddress", AllowedContactsFragment.this, DataCache.getToken(getActivity()));
                                                }
                                                else if (regObject != null)
                                                {
                                                    showProgressDialog();
                                                    processing = WebService.executeProcessDeviceAction((String) ((Object[]) regObject)[0], "GetAddress", AllowedContactsFragment.this, DataCache.getToken(getActivity()));
                                                }

                                            }

                                        }
                                    }

                                }
                            });
                        }
                        else
                        {
                            ((App) getActivity().getApplication()).clearUser();
                            DataCache.saveLoggedIn(getActivity(), false);
                            Intent in = new Intent(getActivity(), StartActivity.class);
                            getActivity().startActivity(in);
                            getActivity().finish();
                        }
                    }
                    else
                        showTryAgainDialogForProcess(message);

                }
                else
                {
                    Toast.makeText(getActivity(), getString(R.string.resync_succ), Toast.LENGTH_LONG).show();

                }
            }
        }
    }

    /**
     * Retry dialog for the device-action fetch. Yes repeats the fetch, which is not stored in
     * processing; No only closes the dialog and leaves the buttons as they are.
     */
    public void showTryAgainDialogAction(String msg)
    {
        TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
        {

            @Override
            public void onDialogYesPressed(TextView yes)
            {
                if (device != null)
                {
                    showProgressDialog();
                    WebService.executeGetDeviceAction(device.getId(), DataCache.getToken(getActivity()), AllowedContactsFragment.this);
                }
                else if (regObject != null)
                {
                    showProgressDialog();
                    WebService.executeGetDeviceAction((String) ((Object[]) regObject)[0], DataCache.getToken(getActivity()), AllowedContactsFragment.this);
                }

            }

            @Override
            public void onDialogNoPressed(TextView cancel)
            {

            }

        }, getString(R.string.error), msg, true);

        dialog.show();
    }

    /**
     * Choice shown for statuses 4 to 6. Yes sends the "GetAddress" action, whose result arrives at
     * handleProcessDeviceActionResponse. No resets the device's white list to the current payload
     * (visible entries minus the emergency entry, followed by removedList), and that result
     * arrives at handleResetWhiteListResponse.
     */
    public void showRetryDialog()
    {
        RetryDialog dialog = new RetryDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
        {

            @Override
            public void onDialogYesPressed(TextView yes)
            {
                if (device != null)
                {
                    showProgressDialog();
                    processing = WebService.executeProcessDeviceAction(device.getId(), "GetAddress", AllowedContactsFragment.this, DataCache.getToken(getActivity()));
                }
                else if (regObject != null)
                {
                    showProgressDialog();
                    processing = WebService.executeProcessDeviceAction((String) ((Object[]) regObject)[0], "GetAddress", AllowedContactsFragment.this, DataCache.getToken(getActivity()));
                }

            }

            @Override
            public void onDialogNoPressed(TextView cancel)
            {
                if (device != null)
                {
                    ArrayList<WhiteListDC> temp = new ArrayList<WhiteListDC>();
                    for (int i = 0; i < whiteList.size(); i++)
                    {
                        if (!whiteList.get(i).getName().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency)) && !whiteList.get(i).getPhone().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency_number)))
                            temp.add(whiteList.get(i));
                    }

                    for (int i = 0; i < removedList.size(); i++)
                    {
                        temp.add(removedList.get(i));
                    }
                    showProgressDialog();
                    processing = WebService.executeResetContactWhiteList(temp, device.getId(), AllowedContactsFragment.this, DataCache.getToken(getActivity()));
                }
                else if (regObject != null)
                {
                    ArrayList<WhiteListDC> temp = new ArrayList<WhiteListDC>();
                    for (int i = 0; i < whiteList.size(); i++)
                    {
                        if (!whiteList.get(i).getName().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency)) && !whiteList.get(i).getPhone().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency_number)))
                            temp.add(whiteList.get(i));
                    }
                    for (int i = 0; i < removedList.size(); i++)
                    {
                        temp.add(removedList.get(i));
                    }
                    showProgressDialog();
                    processing = WebService.executeResetContactWhiteList(temp, (String) ((Object[]) regObject)[0], AllowedContactsFragment.this, DataCache.getToken(getActivity()));
                }

            }

        }, getString(R.string.error), getString(R.string.contact_process_action2), true);

        dialog.show();
    }

    /**
     * Retry dialog for a failed "GetAddress" request. Yes sends it again. No disables both buttons
     * and sets actionStatus to "55", so the next initList also keeps them disabled. The button
     * styling is not changed here.
     */
    public void showTryAgainDialogForProcess(String msg)
    {
        TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
        {

            @Override
            public void onDialogYesPressed(TextView yes)
            {
                if (device != null)
                {
                    showProgressDialog();
                    processing = WebService.executeProcessDeviceAction(device.getId(), "GetAddress", AllowedContactsFragment.this, DataCache.getToken(getActivity()));
                }
                else if (regObject != null)
                {
                    showProgressDialog();
                    processing = WebService.executeProcessDeviceAction((String) ((Object[]) regObject)[0], "GetAddress", AllowedContactsFragment.this, DataCache.getToken(getActivity()));
                }

            }

            @Override
            public void onDialogNoPressed(TextView cancel)
            {
                add_btn.setEnabled(false);
                done_btn.setEnabled(false);
                actionStatus = "55";
            }

        }, getString(R.string.error), msg, true);

        dialog.show();
    }

    /**
     * Retry dialog for a failed reset. Yes rebuilds and resends the reset payload. No blocks
     * editing the same way showTryAgainDialogForProcess does, by setting "55".
     */
    public void showTryAgainDialogForReset(String msg)
    {
        TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
        {

            @Override
            public void onDialogYesPressed(TextView yes)
            {
                if (device != null)
                {
                    ArrayList<WhiteListDC> temp = new ArrayList<WhiteListDC>();
                    for (int i = 0; i < whiteList.size(); i++)
                    {
                        if (!whiteList.get(i).getName().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency)) && !whiteList.get(i).getPhone().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency_number)))
                            temp.add(whiteList.get(i));
                    }

                    for (int i = 0; i < removedList.size(); i++)
                    {
                        temp.add(removedList.get(i));
                    }
                    showProgressDialog();
                    processing = WebService.executeResetContactWhiteList(temp, device.getId(), AllowedContactsFragment.this, DataCache.getToken(getActivity()));
                }
                else if (regObject != null)
                {
                    ArrayList<WhiteListDC> temp = new ArrayList<WhiteListDC>();
                    for (int i = 0; i < whiteList.size(); i++)
                    {
                        if (!whiteList.get(i).getName().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency)) && !whiteList.get(i).getPhone().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency_number)))
                            temp.add(whiteList.get(i));
                    }
                    for (int i = 0; i < removedList.size(); i++)
                    {
                        temp.add(removedList.get(i));
                    }
                    showProgressDialog();
                    processing = WebService.executeResetContactWhiteList(temp, (String) ((Object[]) regObject)[0], AllowedContactsFragment.this, DataCache.getToken(getActivity()));
                }

            }

            @Override
            public void onDialogNoPressed(TextView cancel)
            {
                add_btn.setEnabled(false);
                done_btn.setEnabled(false);
                actionStatus = "55";
            }

        }, getString(R.string.error), msg, true);

        dialog.show();
    }

    /**
     * Retry dialog for the white-list fetch. Like the other requests, it prefers the parcelled
     * device over regObject. No leaves the screen through onBack.
     */
    public void GetTryAgainWhiteListDialog(String msg)
    {
        TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
        {

            @Override
            public void onDialogYesPressed(TextView yes)
            {
                if (device != null)
                {
                    showProgressDialog();
                    processing = WebService.executeGetWhiteList(device.getId(), DataCache.getToken(getActivity()), AllowedContactsFragment.this);
                }
                else if (regObject != null)
                {
                    showProgressDialog();
                    processing = WebService.executeGetWhiteList((String) ((Object[]) regObject)[0], DataCache.getToken(getActivity()), AllowedContactsFragment.this);
                }
            }

            @Override
            public void onDialogNoPressed(TextView cancel)
            {
                fragmentCallback.onBack(AllowedContactsFragment.this);
            }

        }, getString(R.string.error), msg, true);

        dialog.show();
    }

    /**
     * Retry dialog for the entity fetch; No leaves the screen through onBack.
     */
    public void GetTryAgainEntitiesDialog(String msg)
    {
        TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
        {

            @Override
            public void onDialogYesPressed(TextView yes)
            {
                showProgressDialog();
                processing = WebService.executeGetEntities(DataCache.getToken(getActivity()), AllowedContactsFragment.this);

            }

            @Override
            public void onDialogNoPressed(TextView cancel)
            {
                fragmentCallback.onBack(AllowedContactsFragment.this);
            }

        }, getString(R.string.error), msg, true);

        dialog.show();
    }

    /**
     * Shown when the silent login before a "GetAddress" retry fails. Yes logs in again, and any
     * new failure reopens this same dialog with the new message, so the user can retry without
     * limit. On success the new token is saved and "GetAddress" is sent again. No logs the user
     * out and restarts at StartActivity.
     */
    public void TryAgainLoginProcess(String msg)
    {
        TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
        {

            @Override
            public void onDialogYesPressed(TextView yes)
            {
                showProgressDialog();
                WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new WebService.LoginHandler()
                {

                    @Override
                    public void handleLoginResponse(LoginResponse result)
                    {
                        dismisProgressDailog();
                        if (result == null)
                        {
                            TryAgainLoginProcess(getString(R.string.login_error));

                        }
                        else
                        {
                            if (result.isNoConnection())
                            {
                                String message = getString(R.string.internet_connection_problem);
                                TryAgainLoginProcess(message);

                            }
                            else
                            {
                                if (result.getStatusCode() != 200)
                                {
                                    String message = getString(R.string.login_error);
                                    TryAgainLoginProcess(message);
                                }
                                else
                                {
                                    DataCache.saveToken(getActivity(), result.getSession().getId());
                                    if (device != null)
                                    {
                                        showProgressDialog();
                                        processing = WebService.executeProcessDeviceAction(device.getId(), "GetAddress", AllowedContactsFragment.this, DataCache.getToken(getActivity()));
                                    }
                                    else if (regObject != null)
                                    {
                                        showProgressDialog();
                                        processing = WebService.executeProcessDeviceAction((String) ((Object[]) regObject)[0], "GetAddress", AllowedContactsFragment.this, DataCache.getToken(getActivity()));
                                    }

                                }

                            }
                        }

                    }
                });

            }

            @Override
            public void onDialogNoPressed(TextView cancel)
            {

                ((App) getActivity().getApplication()).clearUser();
                DataCache.saveLoggedIn(getActivity(), false);
                Intent in = new Intent(getActivity(), StartActivity.class);
                getActivity().startActivity(in);
                getActivity().finish();
            }

        }, getString(R.string.error), msg, true);

        dialog.show();
    }

    /**
     * Login-retry loop for the reset path. On success it rebuilds the reset payload from the
     * current lists and resends it; No logs the user out.
     */
    public void TryAgainLoginReset(String msg)
    {
        TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
        {

            @Override
            public void onDialogYesPressed(TextView yes)
            {
                showProgressDialog();
                WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new WebService.LoginHandler()
                {

                    @Override
                    public void handleLoginResponse(LoginResponse result)
                    {
                        dismisProgressDailog();
                        if (result == null)
                        {
                            TryAgainLoginReset(getString(R.string.login_error));

                        }
                        else
                        {
                            if (result.isNoConnection())
                            {
                                String message = getString(R.string.internet_connection_problem);
                                TryAgainLoginReset(message);

                            }
                            else
                            {
                                if (result.getStatusCode() != 200)
                                {
                                    String message = getString(R.string.login_error);
                                    TryAgainLoginReset(message);
                                }
                                else
                                {
                                    DataCache.saveToken(getActivity(), result.getSession().getId());
                                    if (device != null)
                                    {
                                        ArrayList<WhiteListDC> temp = new ArrayList<WhiteListDC>();
                                        for (int i = 0; i < whiteList.size(); i++)
                                        {
                                            if (!whiteList.get(i).getName().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency)) && !whiteList.get(i).getPhone().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency_number)))
                                                temp.add(whiteList.get(i));
                                        }
                                        for (int i = 0; i < removedList.size(); i++)
                                        {
                                            temp.add(removedList.get(i));
                                        }
                                        showProgressDialog();
                                        processing = WebService.executeResetContactWhiteList(temp, device.getId(), AllowedContactsFragment.this, DataCache.getToken(getActivity()));
                                    }
                                    else if (regObject != null)
                                    {
                                        ArrayList<WhiteListDC> temp = new ArrayList<WhiteListDC>();
                                        for (int i = 0; i < whiteList.size(); i++)
                                        {
                                            if (!whiteList.get(i).getName().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency)) && !whiteList.get(i).getPhone().equalsIgnoreCase(getString(R.string.allowed_contacts_emergency_number)))
                                                temp.add(whiteList.get(i));
                                        }
                                        for (int i = 0; i < removedList.size(); i++)
                                        {
                                            temp.add(removedList.get(i));
                                        }
                                        showProgressDialog();
                                        processing = WebService.executeResetContactWhiteList(temp, (String) ((Object[]) regObject)[0], AllowedContactsFragment.this, DataCache.getToken(getActivity()));
                                    }

                                }

                            }
                        }

                    }
                });

            }

            @Override
            public void onDialogNoPressed(TextView cancel)
            {

                ((App) getActivity().getApplication()).clearUser();
                DataCache.saveLoggedIn(getActivity(), false);
                Intent in = new Intent(getActivity(), StartActivity.class);
                getActivity().startActivity(in);
                getActivity().finish();
            }

        }, getString(R.string.error), msg, true);

        dialog.show();
    }

    /**
     * Login-retry loop for the device-action fetch. On success it repeats GetDeviceAction with the
     * new token; No logs the user out.
     */
    public void TryAgainLoginAction(String msg)
    {
        TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
        {

            @Override
            public void onDialogYesPressed(TextView yes)
            {
                showProgressDialog();
                WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new WebService.LoginHandler()
                {

                    @Override
                    public void handleLoginResponse(LoginResponse result)
                    {
                        dismisProgressDailog();
                        if (result == null)
                        {
                            TryAgainLoginAction(getString(R.string.login_error));

                        }
                        else
                        {
                            if (result.isNoConnection())
                            {
                                String message = getString(R.string.internet_connection_problem);
                                TryAgainLoginAction(message);

                            }
                            else
                            {
                                if (result.getStatusCode() != 200)
                                {
                                    String message = getString(R.string.login_error);
                                    TryAgainLoginAction(message);
                                }
                                else
                                {
                                    DataCache.saveToken(getActivity(), result.getSession().getId());
                                    if (device != null)
                                    {
                                        showProgressDialog();
                                        WebService.executeGetDeviceAction(device.getId(), DataCache.getToken(getActivity()), AllowedContactsFragment.this);
                                    }
                                    else if (regObject != null)
                                    {
                                        showProgressDialog();
                                        WebService.executeGetDeviceAction((String) ((Object[]) regObject)[0], DataCache.getToken(getActivity()), AllowedContactsFragment.this);
                                    }
                                }

                            }
                        }

                    }
                });

            }

            @Override
            public void onDialogNoPressed(TextView cancel)
            {
                ((App) getActivity().getApplication()).clearUser();
                DataCache.saveLoggedIn(getActivity(), false);
                Intent in = new Intent(getActivity(), StartActivity.class);
                getActivity().startActivity(in);
                getActivity().finish();
            }

        }, getString(R.string.error), msg, true);

        dialog.show();
    }

    /**
     * Login-retry loop for the white-list fetch. On success it repeats GetWhiteList for the
     * parcelled device, or for regObject's device id; No logs the user out.
     */
    public void TryAgainLoginGetWhiteList(String msg)
    {
        TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
        {

            @Override
            public void onDialogYesPressed(TextView yes)
            {
                showProgressDialog();
                WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new WebService.LoginHandler()
                {

                    @Override
                    public void handleLoginResponse(LoginResponse result)
                    {
                        dismisProgressDailog();
                        if (result == null)
                        {
                            TryAgainLoginGetWhiteList(getString(R.string.login_error));

                        }
                        else
                        {
                            if (result.isNoConnection())
                            {
                                String message = getString(R.string.internet_connection_problem);
                                TryAgainLoginGetWhiteList(message);

                            }
                            else
                            {
                                if (result.getStatusCode() != 200)
                                {
                                    String message = getString(R.string.login_error);
                                    TryAgainLoginGetWhiteList(message);
                                }
                                else
                                {
                                    DataCache.saveToken(getActivity(), result.getSession().getId());
                                    if (device != null)
                                    {
                                        showProgressDialog();
                                        processing = WebService.executeGetWhiteList(device.getId(), DataCache.getToken(getActivity()), AllowedContactsFragment.this);
                                    }
                                    else if (regObject != null)
                                    {
                                        showProgressDialog();
                                        processing = WebService.executeGetWhiteList((String) ((Object[]) regObject)[0], DataCache.getToken(getActivity()), AllowedContactsFragment.this);
                                    }
                                }

                            }
                        }

                    }
                });

            }

            @Override
            public void onDialogNoPressed(TextView cancel)
            {
                ((App) getActivity().getApplication()).clearUser();
                DataCache.saveLoggedIn(getActivity(), false);
                Intent in = new Intent(getActivity(), StartActivity.class);
                getActivity().startActivity(in);
                getActivity().finish();
            }

        }, getString(R.string.error), msg, true);

        dialog.show();
    }

    /**
     * Login-retry loop for the entity fetch. On success it repeats GetEntities with the new token;
     * No logs the user out.
     */
    public void TryAgainLoginEntities(String msg)
    {
        TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
        {

            @Override
            public void onDialogYesPressed(TextView yes)
            {
                showProgressDialog();
                WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new WebService.LoginHandler()
                {

                    @Override
                    public void handleLoginResponse(LoginResponse result)
                    {
                        dismisProgressDailog();
                        if (result == null)
                        {
                            TryAgainLoginEntities(getString(R.string.login_error));

                        }
                        else
                        {
                            if (result.isNoConnection())
                            {
                                String message = getString(R.string.internet_connection_problem);
                                TryAgainLoginEntities(message);

                            }
                            else
                            {
                                if (result.getStatusCode() != 200)
                                {
                                    String message = getString(R.string.login_error);
                                    TryAgainLoginEntities(message);
                                }
                                else
                                {
                                    DataCache.saveToken(getActivity(), result.getSession().getId());
                                    showProgressDialog();
                                    processing = WebService.executeGetEntities(DataCache.getToken(getActivity()), AllowedContactsFragment.this);
                                }

                            }
                        }

                    }
                });

            }

            @Override
            public void onDialogNoPressed(TextView cancel)
            {
                ((App) getActivity().getApplication()).clearUser();
                DataCache.saveLoggedIn(getActivity(), false);
                Intent in = new Intent(getActivity(), StartActivity.class);
                getActivity().startActivity(in);
                getActivity().finish();
            }

        }, getString(R.string.error), msg, true);

        dialog.show();
    }

    /**
     * Login-retry loop for CompleteGuidedSetup. On success it resends the user id with the new
     * token; No logs the user out.
     */
    public void TryAgainLoginComplete(String msg)
    {
        TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
        {

            @Override
            public void onDialogYesPressed(TextView yes)
            {
                showProgressDialog();
                WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new WebService.LoginHandler()
                {

                    @Override
                    public void handleLoginResponse(LoginResponse result)
                    {
                        dismisProgressDailog();
                        if (result == null)
                        {
                            TryAgainLoginComplete(getString(R.string.login_error));

                        }
                        else
                        {
                            if (result.isNoConnection())
                            {
                                String message = getString(R.string.internet_connection_problem);
                                TryAgainLoginComplete(message);

                            }
                            else
                            {
                                if (result.getStatusCode() != 200)
                                {
                                    String message = getString(R.string.login_error);
                                    TryAgainLoginComplete(message);
                                }
                                else
                                {
                                    DataCache.saveToken(getActivity(), result.getSession().getId());
                                    showProgressDialog();
                                    processing = WebService.executeCompleteGuidedSetup(DataCache.getToken(getActivity()), String.valueOf(user.getUserID()), AllowedContactsFragment.this);

                                }

                            }
                        }

                    }
                });

            }

            @Override
            public void onDialogNoPressed(TextView cancel)
            {
                ((App) getActivity().getApplication()).clearUser();
                DataCache.saveLoggedIn(getActivity(), false);
                Intent in = new Intent(getActivity(), StartActivity.class);
                getActivity().startActivity(in);
                getActivity().finish();
            }

        }, getString(R.string.error), msg, true);

        dialog.show();
    }

    /**
     * Login-retry loop for the save. After a new token it sends the edited list again as Done
     * does. No logs the user out.
     */
    public void TryAgainLoginSetWhiteList(String msg)
    {
        TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
        {

            @Override
            public void onDialogYesPressed(TextView yes)
            {
                showProgressDialog();
                WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new WebService.LoginHandler()
                {

                    @Override
                    public void handleLoginResponse(LoginResponse result)
                    {
                        dismisProgressDailog();
                        if (result == null)
                        {
                            TryAgainLoginSetWhiteList(getString(R.string.login_error));

                        }
                        else
                        {
                            if (result.isNoConnection())
                            {
                                String message = getString(R.string.internet_connection_problem);
                                TryAgainLoginSetWhiteList(message);

                            }
                            else
                            {
                                if (result.getStatusCode() != 200)
                                {
                                    String message = getString(R.string.login_error);
                                    TryAgainLoginSetWhiteList(message);
                                }
                                else
                                {
                                    DataCache.saveToken(getActivity(), result.getSession().getId());
                                    // Sends the edited list again, as Done does.
                                    onClick(done_btn);

                                }

                            }
                        }

                    }
                });

            }

            @Override
            public void onDialogNoPressed(TextView cancel)
            {
                ((App) getActivity().getApplication()).clearUser();
                DataCache.saveLoggedIn(getActivity(), false);
                Intent in = new Intent(getActivity(), StartActivity.class);
                getActivity().startActivity(in);
                getActivity().finish();
            }

        }, getString(R.string.error), msg, true);

        dialog.show();
    }

    /**
     * Normalises a request status: "1" through "6" pass through unchanged, and anything else,
     * including null and "55", becomes "3". For example, "7" gives "3", so checkStatus then
     * enables editing.
     */
    public String setDefaultActionStatus(String status)
    {
        String s;
        if (status != null)
        {
            if (status.equalsIgnoreCase("1") || status.equalsIgnoreCase("2") || status.equalsIgnoreCase("3") || status.equalsIgnoreCase("4") || status.equalsIgnoreCase("5") || status.equalsIgnoreCase("6"))
                s = status;
            else
                s = "3";
        }
        else
        {
            s = "3";
        }
        return s;
    }

    /**
     * Records whether edits are pending and leaves the screen. With edits pending it first asks
     * the user to discard them, and only Yes clears the host flag and calls onBack. Without edits
     * it goes back at once.
     */
    public void checkForChanges(boolean change)
    {
        changeOccured = change;
        if (changeOccured)
        {
            DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
            {
                @Override
                public void onDialogYesPressed(TextView yes)
                {
                    clearHostChanges();
                    fragmentCallback.onBack(AllowedContactsFragment.this);
                }

                @Override
                public void onDialogNoPressed(TextView cancel)
                {
                }
            }, getResources().getString(R.string.save_cngs_title), getResources().getString(R.string.save_cngs_text), false);

            dialog.show();
        }
        else
            fragmentCallback.onBack(this);
    }
}
