/*
 * Shows one slide of a permission onboarding pager. The slide index passed to newInstance picks a
 * title, description, image and background from four parallel arrays. Tapping the image or the
 * link text runs the permission step tied to that slide's title: a runtime phone-state request
 * through EasyPermissions, an overlay request through AppHelper, or opening an autostart or other
 * settings screen, where the screen-opening steps also set flags in preferences. The application
 * object carries an action id between slides. When a later slide becomes visible, it first replays
 * the id this fragment read at creation, then stores its own, and onDestroy clears the shared
 * value.
 */
package app.onboarding.permission;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.List;

import talvebex.bible.OverwhDaniel;
import talvebex.bible.R;
import talvebex.bible.gainshomer.Analytics;
import talvebex.bible.gainshomer.AppHelper;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionSlideFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Parallel to descriptionIds, imageIds and backgroundIds, and one position indexes all four,
     * so each needs seven entries and position must stay in 0..6 or onViewCreated throws. Entries
     * are also compared with specific string ids to decide which action a slide runs.
     */
    private static final int[] titleIds = {
            R.string.tcharginHonored,
            R.string.jdiligeNeithe,
            R.string.oproudlSacrifi,
            R.string.jposseZtyop,
            R.string.mgeshuriRiblah,
            R.string.cplainsHurried,
            R.string.vfoundeFutile};

    /**
     * Entries 4 and 5 are the same string, so those two slides differ only by title and image.
     */
    private static final int[] descriptionIds = {
            R.string.lpurifyChanged,
            R.string.pmiriamsDepart,
            R.string.ashrineAccep,
            R.string.xsavoryWorking,
            R.string.oshineEntice,
            R.string.oshineEntice,
            R.string.tcaptiviThirst};

    private static final int[] imageIds = {
            R.drawable.never_establi,
            R.drawable.medit_neigh,
            R.drawable.atwzm_spoke,
            R.drawable.still_through,
            R.drawable.guilty_sabbath,
            R.drawable.ishmael_dista,
            R.drawable.rehobo_sayin};

    /**
     * Every slide gets the same background, but it is still looked up by position like the other
     * arrays.
     */
    private static final int[] backgroundIds = {
            R.drawable.kissed_peopl,
            R.drawable.kissed_peopl,
            R.drawable.kissed_peopl,
            R.drawable.kissed_peopl,
            R.drawable.kissed_peopl,
            R.drawable.kissed_peopl,
            R.drawable.kissed_peopl, };

    private final Analytics tracker = Analytics.INSTANCE;
    private final AppHelper permissionHelper = AppHelper.INSTANCE;

    /**
     * Built with the fragment, so it binds to the looper of the thread that constructs the
     * fragment; pendingRunnable is removed from it on click, pause and destroy.
     */
    private final WeakHandler handler = new WeakHandler(this);
    private Runnable pendingRunnable;

    private SharedPreferences prefs;
    private int fontSize;
    private int position;
    /**
     * Action id read from the application in onCreate, with 0 meaning none. setUserVisibleHint
     * replays this stored copy, not a fresh read, so it reflects the slide visited before this
     * fragment was created.
     */
    private int triggeredAction = 0;

    /**
     * Puts the slide index and total count in the arguments bundle, which survives fragment
     * recreation where constructor fields would not; onCreate reads the index back.
     */
    public static PermissionSlideFragment newInstance(int position, int itemCount) {
        PermissionSlideFragment fragment = new PermissionSlideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("slider-position", position);
        bundle.putInt("slider-quantity", itemCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context and prefs stay null if the fragment is not yet attached. Later methods
        // dereference context without checking, so they rely on this branch having run.
        if ((context = getContext()) != null) {
            prefs = permissionHelper.getPreferences(context);
            fontSize = prefs.getInt("fontSize", 0);
        }

        // get the recent state
        OverwhDaniel app = ((OverwhDaniel)this.requireActivity().getApplication());
        // Snapshot of the shared value at creation; changes other slides make afterwards are not
        // seen here.
        triggeredAction = app.getTriggeredAction();

        if (getArguments() != null) {
            position = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.truths_portio, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // position indexes every array, e.g. position 6 takes the last title, description, image
        // and background.
        view.setBackground(ContextCompat.getDrawable(context, backgroundIds[position]));

        TextView title = view.findViewById(R.id.ntruthBasket);
        TextView description = view.findViewById(R.id.description);
        ImageView image = view.findViewById(R.id.nhkyqjUzfts);

        title.setText(titleIds[position]);
        description.setText(descriptionIds[position]);
        image.setImageResource(imageIds[position]);

        // trigger never show again setting if link text is clicked
        TextView dontShow = view.findViewById(R.id.dmadmannPohgd);
        // The link is hidden on the slide whose title is the first entry. On the slide whose title
        // is the last entry, its text is replaced with the string the click handler below tests
        // for.
        if (dontShow != null) {
            if (titleIds[position] == R.string.tcharginHonored) {
                dontShow.setVisibility(View.GONE);
            }
            else if (titleIds[position] == R.string.vfoundeFutile) {
                dontShow.setText(getString(R.string.pjerobTroop));
            }
        }

        if (dontShow != null)
            dontShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current text picks the branch: only the last slide's replaced text opens
                    // the confirmation dialog, and on any other slide the link acts like tapping
                    // the image.
                    if (dontShow.getText().toString().contentEquals(context.getText(R.string.pjerobTroop))) {
                        // Not cancelable, so the user must choose a button. Only the positive
                        // button stores neverPermissions as true and logs the event; the negative
                        // one just closes the dialog.
                        new AlertDialog.Builder(context, R.style.popupRationaleStyle)
                                .setTitle(context.getString(R.string.ovictimConfide))
                                .setMessage(context.getString(R.string.vkindneTroub))
                                .setCancelable(false)
                                .setPositiveButton(context.getString(R.string.deternMount), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (prefs != null)
                                            prefs.edit().putBoolean("neverPermissions", true).apply();
                                        tracker.logEvent(context, "Intro", "Click", "Never permissions");
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.xeducateBeelze), null)
                                .show(); // show dialog
                    } else
                        onActionClicked(position);
                }
            });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClicked(position);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Settings.canDrawOverlays needs API 23, so older versions ignore the result. The request
        // code is not checked: any result delivered here runs the check and shows a long toast if
        // overlays are still not allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.phopeMarve)), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint( isVisibleToUser );
        // position > 0 skips the first slide, which has no earlier action to replay. The order
        // matters: the previous slide's stored action is opened first, then the application's
        // value is overwritten with this slide's action so the next slide can replay it. Titles
        // not listed leave the shared value unchanged.
        if( isVisibleToUser && position > 0){
            // open permission on activities
            openSettingsForAction(triggeredAction);

            // set the triggered action
            if (titleIds[position] == R.string.jdiligeNeithe)
                ((OverwhDaniel) this.requireActivity().getApplication()).setTriggeredAction(R.string.jdiligeNeithe);
            else if (titleIds[position] == R.string.oproudlSacrifi)
                ((OverwhDaniel) this.requireActivity().getApplication()).setTriggeredAction(R.string.oproudlSacrifi);
            else if (titleIds[position] == R.string.jposseZtyop)
                ((OverwhDaniel) this.requireActivity().getApplication()).setTriggeredAction(R.string.jposseZtyop);
            else if (titleIds[position] == R.string.cplainsHurried)
                ((OverwhDaniel) this.requireActivity().getApplication()).setTriggeredAction(R.string.cplainsHurried);
            else if (titleIds[position] == R.string.mgeshuriRiblah)
                ((OverwhDaniel) this.requireActivity().getApplication()).setTriggeredAction(R.string.mgeshuriRiblah);
        }
    }

    /**
     * Mirrors onActionClicked but takes an action id instead of a slide position, and does not log
     * the overlay result. Ids that match no branch, including 0, do nothing.
     */
    private void openSettingsForAction(int actionId) {
        if (actionId == R.string.oproudlSacrifi)
            requestPhonePermission();
        else if (actionId == R.string.jposseZtyop)
            permissionHelper.requestOverlayPermission(context, this);
        else if (actionId == R.string.mgeshuriRiblah) {
            // Starts only the first intent the package manager can resolve, then sets two flags
            // and stops. If none resolve, nothing is started or stored.
            for (Intent intent : permissionHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);

                    if (prefs != null)
                        prefs.edit().putInt("chinesePermission", 1).apply();

                    // The outcome is written to the default SharedPreferences in addition to
                    // prefs.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        }
        else if (actionId == R.string.cplainsHurried) {
            // Targets an explicit component in another package and passes this app's package name
            // as an extra, so that screen opens for this app.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            startActivity(intent);

            if (prefs != null)
                prefs.edit().putInt("xiaomiPermission", 1).apply();

            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    public void onActionClicked(int position) {
        // Cancels any runnable pending on the shared handler before acting on the tap.
        if (pendingRunnable != null)
            handler.removeCallbacks(pendingRunnable);

        if (titleIds[position] == R.string.oproudlSacrifi)
            requestPhonePermission();
        else if (titleIds[position] == R.string.jposseZtyop) {
            // The overlay event is logged only when requestOverlayPermission returns true.
            if (permissionHelper.requestOverlayPermission(context, this))
                tracker.logEvent(context, "Permission", "Overlay", "Granted");
        }
        else if (titleIds[position] == R.string.mgeshuriRiblah) {
            for (Intent intent : permissionHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);

                    if (prefs != null)
                        prefs.edit().putInt("chinesePermission", 1).apply();

                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        }
        else if (titleIds[position] == R.string.cplainsHurried) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            startActivity(intent);

            if (prefs != null)
                prefs.edit().putInt("xiaomiPermission", 1).apply();

            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (context != null) {
            // Builds a decimal from the stored integer. fontSize 0 gives "1.0f", which parses to
            // 1.0, and fontSize 2 gives "1.2f", which parses to 1.2; Float.parseFloat accepts the
            // trailing f suffix.
            String sf = ("1." + String.valueOf(fontSize) + "f");
            permissionHelper.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat(sf));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Clearing the application's action means a slide created after this one is destroyed
        // reads 0 and replays nothing.
        super.onDestroy();

        // Removing callbacks stops the handler from running work for a destroyed fragment.
        if (pendingRunnable != null)
            handler.removeCallbacks(pendingRunnable);

        // reset the saved state
        triggeredAction = 0;
        ((OverwhDaniel)this.requireActivity().getApplication()).setTriggeredAction(0);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Also cleared on pause, so work posted while the slide was visible does not run after it
        // leaves the screen.
        if (pendingRunnable != null)
            handler.removeCallbacks(pendingRunnable);
    }

    private void requestPhonePermission() {
        // Requests only when the permission is missing, so an already granted permission brings no
        // dialog and no callback. Code 35 is the one the result callbacks log as State.
        if (!pub.devrel.easypermissions.EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(permissionHelper.createPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the raw result to EasyPermissions, which sorts the permissions and calls
        // onPermissionsGranted or onPermissionsDenied on this fragment.
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Code 25 is logged as Location and 35 as State; any other code logs nothing but still
        // shows the toast.
        if (requestCode == 25)
            tracker.logEvent(context, "Permission", "Location", "Denied");
        else if (requestCode == 35)
            tracker.logEvent(context, "Permission", "State", "Denied");

        Toast.makeText(context, String.valueOf(getResources().getText(R.string.phopeMarve)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Same code-to-label mapping as the denied case, with no toast.
        if (requestCode == 25)
            tracker.logEvent(context, "Permission", "Location", "Granted");
        else if (requestCode == 35)
            tracker.logEvent(context, "Permission", "State", "Granted");
    }

    /**
     * Static nested class holding a WeakReference, so a queued message does not keep the fragment
     * alive after it is destroyed; it adds no message handling of its own.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<PermissionSlideFragment> target;

        WeakHandler(PermissionSlideFragment target) {
            this.target = new WeakReference<>(target);
        }
    }
}
