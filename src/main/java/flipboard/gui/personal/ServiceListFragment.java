/*
 * Shows one service's index of feeds and folders, lets the user open either, and offers a sign-out
 * dialog. newInstance stores the service id, page key and title as arguments, and onCreateView
 * reads them back, binds the views, and requests the index asynchronously. A successful response
 * fills the list, and a failure only stops its loading state. The service id read in onCreateView
 * is reused by the click and sign-out handlers.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.activities.SectionTabletActivity;
import flipboard.app.R;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.EditableListView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.io.UsageEventV1;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.ActivityUtil;
import flipboard.util.Format;

import java.util.List;

public class ServiceListFragment extends FlipboardFragment implements AdapterView.OnItemClickListener {
    /**
     * One static Bundle with source "toc" is shared by every feed intent this class builds.
     */
    private static final Bundle toSourceExtras = new Bundle();
    static {
        toSourceExtras.putString("source", "toc");
    }

    /**
     * Set in onCreateView and read later by onSignOutClicked and its dialog listeners, so they
     * assume the view was created first.
     */
    String serviceId;
    private boolean googleReaderDisabled;

    FLActionBar actionBar;
    EditableListView serviceList;
    Button signOutButton;

    /**
     * The argument keys here must match those read in onCreateView. A null title falls back to the
     * service's name.
     */
    public static ServiceListFragment newInstance(String serviceId, String pageKey, String title) {
        Bundle args = new Bundle();
        args.putString("service_id", serviceId);
        args.putString("pageKey", pageKey);
        args.putString("title", title);
        ServiceListFragment fragment = new ServiceListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContentDrawerView contentDrawerView = (ContentDrawerView) View.inflate(getActivity(), R.layout.fragment_service_list, null);
        // Must run before the field accesses below, which depend on the injected views.
        ButterKnife.inject(this, contentDrawerView);

        signOutButton.setVisibility(View.VISIBLE);

        actionBar.setUpEnabled(true, false);

        Bundle args = getArguments();
        serviceId = args.getString("service_id");
        ConfigService service = FlipboardManager.instance.getConfigService(serviceId);

        serviceList.setOnItemClickListener(this);

        String title = args.getString("title");
        if (title == null) {
            title = service.getName();
        }

        ((FLTextIntf)actionBar.findViewById(R.id.title)).setText(title);

        // True only for the "googlereader" service when the config flag is set, and it switches
        // both the button label and the dialog shown.
        googleReaderDisabled = serviceId.equals("googlereader") &&
                FlipboardManager.instance.getConfigSetting().GoogleReaderDisabled;
        if (googleReaderDisabled) {
            signOutButton.setText(getActivity().getString(R.string.google_reader_disabled));
        } else {
            signOutButton.setText(getActivity().getString(R.string.sign_out));
        }

        String pageKey = args.getString("pageKey");

        User user = FlipboardManager.instance.user;
        FlipboardManager.instance.getFlap().getServiceIndex(user, service, pageKey, new ServiceIndexCallback() {
            @Override
            public void ok(List<ContentDrawerListItem> list) {
                // The list is filled only from this callback, whenever the index arrives.
                serviceList.setItems(list);
            }

            @Override
            public void fail(String errorMessage) {
                serviceList.stopLoading();
            }
        });

        return contentDrawerView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SectionListItem sectionListItem = (SectionListItem) serviceList.getItemAtPosition(position);
        if (sectionListItem.type.equals("feed")) {
            // An existing section with the same remote id is reused, and a new one is added only
            // when missing, so repeated clicks add no duplicates.
            Section section = FlipboardManager.instance.user.getSection(sectionListItem.remoteid.toString());
            if (section == null) {
                section = new Section(sectionListItem);
                FlipboardManager.instance.user.addSection(section);
            }

            Intent intent = new Intent(getActivity(), SectionTabletActivity.class);
            intent.putExtra("extra_content_discovery_from_source", toSourceExtras);
            intent.putExtra("sid", section.meta.remoteid);
            startActivity(intent);
        } else if (sectionListItem.type.equals("folder")) {
            String pageKey = sectionListItem.pageKey;
            // Folders without a page key are ignored, and every other item type does nothing.
            if (pageKey != null) {
                String serviceId = sectionListItem.service;
                ConfigService service = FlipboardManager.instance.getConfigService(serviceId);
                ActivityUtil.openServiceFolder(getActivity(), service, pageKey, sectionListItem.getTitle());
            }
        }
    }

    /**
     * Does nothing when FlipboardManager.instance.isBusy() is true. Otherwise it shows one of three dialogs:
     * disabled Google Reader, the Flipboard account, or any other service.
     */
    public void onSignOutClicked() {
        // While FlipboardManager reports busy, the click is dropped without any dialog.
        if (!FlipboardManager.instance.isBusy()) {
            String serviceName = FlipboardManager.instance.getConfigService(serviceId).getName();
            FlipboardActivity activity = (FlipboardActivity) getActivity();
            FLAlertDialogFragment frag = new FLAlertDialogFragment();
            frag.setTitleId(R.string.sign_out_title);
            if (googleReaderDisabled) {
                frag.message = activity.getString(R.string.google_reader_disabled_message);
                frag.notice = activity.getString(R.string.google_reader_disabled_content_tab_notice);
                frag.setPositiveButtonId(R.string.google_reader_disabled);
                frag.listener = new FLDialogAdapter() {
                    @Override
                    public void onPositiveClick(DialogFragment dialog) {
                        dialog.dismiss();
                        UsageEventV1.logConfigure("logout", 0L, serviceId, null, null);
                    }
                };
            } else {
                frag.message = Format.format(activity.getString(R.string.sign_out_message), serviceName);
                frag.setPositiveButtonId(R.string.sign_out);
                // Only the "flipboard" service gets the database notice and the adapter that
                // finishes the activity and logs out.
                if (serviceId != null && serviceId.equals("flipboard")) {
                    frag.setNoticeId(R.string.sign_out_keep_database_message);
                    frag.listener = new SignOutDialogAdapter(this, activity);
                } else {
                    frag.notice = Format.format(activity.getString(R.string.sign_out_content_tab_notice), serviceName);
                    // For other services, confirming dismisses the dialog and logs a "logout"
                    // usage event; nothing else happens in this class.
                    frag.listener = new FLDialogAdapter() {
                        @Override
                        public void onPositiveClick(DialogFragment dialog) {
                            dialog.dismiss();
                            UsageEventV1.logConfigure("logout", 0L, serviceId, null, null);
                        }
                    };
                }
            }
            // Every branch shares the one dialog, tagged "sign_out".
            frag.show(activity, "sign_out");
        }
    }
}
