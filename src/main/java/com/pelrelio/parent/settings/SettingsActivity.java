/*
 * Shows the settings menu as a four-row list and sends each tap to a screen, a web page or a
 * dialog. loadOptions rebuilds the rows and a new AdvancedOptionsAdapter whenever it runs: from
 * onCreate, from onResume, after a pull-to-refresh that passes the online check, and from the sync
 * listener's data-change callback. The sync listener is added in onCreate and onResume and removed
 * in onPause and onDestroy. While the screen is active, the listener shows or hides the offline
 * cover in lockHelper as connectivity changes. Taps on settings, devices and help open their
 * target only after SyncUtils.runIfOnline confirms, while About opens its dialog at once. Most
 * lifecycle and callback bodies catch and drop exceptions, so a failing step silently skips the
 * rest of its block.
 */
package com.pelrelio.parent.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrelio.midessparentalinteraction.R;
import com.pelrelio.parent.AccountManager;
import com.pelrelio.parent.DeviceUtils;
import com.pelrelio.parent.devices.DeviceDialog;
import com.pelrelio.parent.utils.BackNavigationListener;
import com.pelrelio.parent.utils.ConnectivityHelper;
import com.pelrelio.parent.utils.ConnectivityUtils;
import com.pelrelio.parent.utils.ProgressHelper;
import com.pelrelio.parent.utils.UiUtils;
import com.pelrelio.parent.utils.UiUtils.DialogListener;
import com.pelrelio.sync.ConfirmCallback;
import com.pelrelio.sync.SyncListener2;
import com.pelrelio.sync.SyncManager2;
import com.pelrelio.sync.SyncUtils;

import java.util.ArrayList;

/**
 * The activity is its own refresh, item-click and back-navigation listener; loadOptions attaches
 * the item-click listener to listView, and it is attached again when the About dialog is
 * dismissed.
 */
public class SettingsActivity extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, BackNavigationListener {

    /**
     * Holds the view returned by UiUtils.setupToolbar in onCreate, which updateTitle writes into;
     * it stays null if onCreate returns early.
     */
    private TextView _titleTextView = null;

    private ListView listView;
    private AdvancedOptionsAdapter adapter;
    /**
     * Backing list shared with the adapter; loadOptions clears and refills this same object, and
     * onItemClick indexes it by row position, so its order must match the rows shown.
     */
    private ArrayList<AdvancedOptions> options;
    private SwipeRefreshLayout swipeRefreshLayout;

    // La lista de opciones que presentará el menú
    private final int optionSettings = 0; // ajustes
    /**
     * Matched against each row's optionId in onItemClick; being final ints with constant
     * initialisers makes them usable as switch case labels, and loadOptions gives one to each row.
     */
    private final int optionDevices = 1; // ajustes de equipo
    private final int optionHelp = 2; // ayuda
    private final int optionAbout = 3; // acerca de ...

    /**
     * Taken from SyncManager2 in onCreate; if it is null, onCreate returns before the layout,
     * toolbar or list is set up.
     */
    private SyncManager2 syncManager = null;
    private ProgressHelper progressHelper = null;
    private ConnectivityHelper lockHelper = null;

    /**
     * Registered with syncManager; each callback catches its own exceptions, so a failure inside
     * one is not passed back to the manager.
     */
    SyncListener2 syncListener = new SyncListener2() {
	    @Override
	    public void onConnectionChanged(boolean result)
	    {
		    try {
			    // Connectivity changes are ignored while paused; while active, result false shows
			    // the cover and true hides it.
			    if ((lockHelper != null) && (_active)) {
				    if (!result) {
					    lockHelper.show();
				    } else {
					    lockHelper.hide(true);
				    }
			    }
		    } catch (Exception e) {
		    }
	    }
	    @Override
	    public void onSyncProblem()
	    {
		    try {
			    UiUtils.handleSyncProblem(SettingsActivity.this, syncManager);
		    } catch (Exception e) {
		    }
	    }
	    @Override
	    public void onDataChanged()
	    {
		    try {
			    // On a data change, refreshes the title, starts a sync for the selected target,
			    // then rebuilds the list so the device row's name is read again.
			    updateTitle();

			    // Sincronizar datos no sincronizados
			    new com.pelrelio.sync.SyncAction(SettingsActivity.this, com.pelrelio.sync.SyncTarget.SELECTED).execute(
					    SettingsActivity.this);
			    // Lleno la lista
			    loadOptions();
		    } catch (Exception e) {
		    }
	    }
    };

    /**
     * Set in onResume, cleared in onPause and read by onConnectionChanged to decide whether the
     * cover may change.
     */
    private boolean _active = false;

    @Override
    public void finish()
    {
        super.finish();
        // Applied after super.finish, so every path that calls finish, including back and the up
        // arrow, slides out to the right, mirroring the slide-in used to open child screens.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // Returning true tells the toolbar the up action was handled.
        finish();
        return true;
    }

    // Listener de la barra superior: abre la ventana de dispositivos
    UiUtils.DialogListener dialogListener = new DialogListener() {

        @Override
        public void onClose()
	{
        }

        @Override
        public void onDeviceSelectorClicked()
	{
            try {
                // A new device picker is built on each tap and shown only when canShow allows, so
                // a tap may do nothing.
                DeviceDialog deviceDialog = new DeviceDialog(SettingsActivity.this);
                if (deviceDialog.canShow()) {
                    deviceDialog.show();
                }
            } catch (Exception e) {
            }
        }
    };

    private void openDeviceSettings()
    {
        startActivity(new Intent(SettingsActivity.this, DeviceSettingsActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openHelp()
    {
        try {
            // Opens the help page in whichever app handles a view intent; if none can,
            // startActivity throws and the failure is only logged.
            Intent helpIntent = new Intent(Intent.ACTION_VIEW);
            helpIntent.setData(Uri.parse("https://vendor.example/redirections/?kind=help&product=midess&role=3"));
            startActivity(helpIntent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (Exception e) {
            Log.d("SettingsActivity", e.toString());
        }
    }

    private void openMySettings()
    {
        startActivity(new Intent(SettingsActivity.this, MySettingsActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCloseRequested()
    {
        // Close requests from the back-navigation helper end the screen with the same exit
        // transition as the up arrow.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        syncManager = SyncManager2.getInstance(this);
        // Created before the null check below, so the offline cover helper exists even when setup
        // stops early.
        lockHelper = new ConnectivityHelper(this, this);

        // Si hubo problema en la instancio, salgo ...
        if (null == syncManager) {
            return;
        }
        // Order matters here: the layout must be set before the toolbar and list are looked up,
        // and listView and options must both exist before loadOptions, which clears options and
        // sets the adapter on listView.
        try {
            // Cargo las propiedades
            AccountManager.getInstance(SettingsActivity.this);

            // agregar el listener de sincronización
            syncManager.addListener(syncListener);

            // Establezco la vista
            setContentView(R.layout.activity_ajustes_avanzados);

            // Created once the layout is set; syncAndReload and onDestroy hide it.
            progressHelper = new ProgressHelper(this, this);

            // Lleno la barra superior
            _titleTextView = UiUtils.setupToolbar(null, this, getString(R.string.mainmenu_settings),
                    dialogListener);

            // Actualizar título
            updateTitle();

            // Lleno la lista
            listView = findViewById(R.id.listaAjusAvan);
            swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(this);

            options = new ArrayList<>();
            loadOptions();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Hiding progress and removing the listener share one try block, so if progressHelper is
        // null the listener is not removed here.
        try {
            progressHelper.hide(true);
            // remuevo el listener
            syncManager.removeListener(syncListener);
        } catch (Exception e) {
        }
        try {
            _active = true;
            UiUtils.onActivityDestroyed(this);
            // Shows the offline cover when ConnectivityUtils reports no connection at destruction
            // time.
            if (ConnectivityUtils.isConnected(this) == false)
                lockHelper.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id)
    {
        // Only taps from this screen's list are handled.
        if (adapterView == listView) {
            // Obtenemos la opción elegida
            int opc = (int) adapterView.getItemIdAtPosition(pos);

            ConfirmCallback confirm;

            // opc comes from getItemIdAtPosition, which for an ArrayAdapter is the row position;
            // tapping the third row gives index 2, whose optionId is optionHelp.
            switch (options.get(opc).optionId) {
                // In each of these three callbacks onCancel only returns false, so a failed online
                // check opens nothing.
                case optionHelp:
                    confirm = new ConfirmCallback() {
                        @Override
                        public boolean onCancel()
                        {
                            return false;
                        }

                        @Override
                        public void onConfirm()
                        {
                            openHelp();
                        }
                    };
                    break;
                case optionDevices:
                    confirm = new ConfirmCallback() {
                        @Override
                        public boolean onCancel()
                        {
                            return false;
                        }

                        @Override
                        public void onConfirm()
                        {
                            openDeviceSettings();
                        }
                    };
                    break;
                case optionSettings:
                    confirm = new ConfirmCallback() {
                        @Override
                        public boolean onCancel()
                        {
                            return false;
                        }

                        @Override
                        public void onConfirm()
                        {
                            openMySettings();
                        }
                    };
                    break;

                case optionAbout:
                    // About opens directly, without the online check used by the other three rows.
                    showAboutDialog();
                    return;

                default:
                    // An unknown optionId does nothing.
                    return;
            }
            // Only settings, devices and help reach this point. Their target opens from onConfirm,
            // so it opens only when runIfOnline reports online.
            SyncUtils.runIfOnline(this, confirm);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        try {
            // Cleared first so a connectivity callback arriving during the pause no longer toggles
            // the cover; the cover is then hidden as the screen leaves the front.
            _active = false;
            syncManager.removeListener(syncListener);
            lockHelper.hide(true);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        try {
            // Rebuilds title and list on every return to the screen, and re-adds the listener that
            // onPause removed; the offline cover may change again while the screen is in front.
            _active = true;
            updateTitle();
            loadOptions();
            listView.setAdapter(adapter);

            syncManager.addListener(syncListener);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRefresh()
    {
        try {
            // Pull-to-refresh entry point; the spinner is stopped only inside the callbacks of
            // syncAndReload.
            syncAndReload();
        } catch (Exception e) {
        }
    }

    /*********************************************************************************************
     * Helpers
     ********************************************************************************************/

    private void syncAndReload()
    {
        // The list reloads only when runIfOnline confirms; on cancel just the spinner stops, and
        // on confirm progress and spinner are cleared before the rows are rebuilt.
        SyncUtils.runIfOnline(this, new ConfirmCallback() {
            @Override
            public boolean onCancel()
	    {
                swipeRefreshLayout.setRefreshing(false);
                return false;
            }

            @Override
            public void onConfirm()
	    {
                progressHelper.hide(true);
                swipeRefreshLayout.setRefreshing(false);
                loadOptions();
            }
        });
    }

    private void showAboutDialog()
    {
        Dialog dialog = new Dialog(this);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_acercade);
        TextView txtVersion = dialog.findViewById(R.id.txtV);
        String pkg = null;
        TextView txtWeb = dialog.findViewById(R.id.txtWeb);
        TextView txtPlayStore = dialog.findViewById(R.id.txtPS);
        TextView txtTerms = dialog.findViewById(R.id.txtTerms);
        TextView txtPrivacy = dialog.findViewById(R.id.txtPrivacy);
        TextView txtMarc = dialog.findViewById(R.id.txtMarca);
        TextView txtFunc = dialog.findViewById(R.id.txtFunc);

        // Reads this app's own version and package name; if the lookup fails, the package falls
        // back to an empty string and the store text still shows, with an empty id.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            String mensaje = String.format("%s: %s", getString(R.string.settings_version), info.versionName);
            txtVersion.setText(mensaje);
            pkg = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            pkg = "";
        }
        String strPlayStore;
        txtWeb.setText(getString(R.string.settings_weblink));
        String strURL = "https://play.google.com/store/apps/details?id=" + pkg;
        strPlayStore = String.format("%s: %s", getString(R.string.settings_seeinplaystore), strURL);
        txtPlayStore.setText(strPlayStore);

        String t1 = getString(R.string.settings_msgterms);
        String t2 = getString(R.string.settings_msgprivacy);
        // Underlines the whole terms text, from index 0 to its length; the privacy text below gets
        // the same span.
        SpannableString content = new SpannableString(t1);
        content.setSpan(new UnderlineSpan(), 0, t1.length(), 0);
        txtTerms.setText(content);

        SpannableString content2 = new SpannableString(t2);
        content2.setSpan(new UnderlineSpan(), 0, t2.length(), 0);
        txtPrivacy.setText(content2);

        txtTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
	    {
                showTermsDialog();
            }
        });
        txtPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
	    {
                showPrivacyDialog();
            }
        });
        // The product name is passed as the format argument of the trademark string.
        txtMarc.setText(getString(R.string.settings_trademark, "midess"));

        txtFunc.setText(getString(R.string.settings_licensedfunctions));
        dialog.setCancelable(true);
        dialog.show();
        // When the dialog is dismissed, this activity is set again as the list's click listener;
        // attaching the dismiss listener after show still catches the later dismissal.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog)
	    {
                listView.setOnItemClickListener(SettingsActivity.this);
            }
        });
    }

    private void showPrivacyDialog()
    {
        final Dialog dialog = new Dialog(this);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            Log.d("SettingsActivity", Log.getStackTraceString(e));
        }
        // requestWindowFeature has to run before setContentView, since Android rejects window
        // features once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back and taps outside do nothing; with the cancel button hidden
        // below, OK is the only way to close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialogo_termsandprivacy);

        TextView mensaje = dialog.findViewById(R.id.txtMsg3);
        mensaje.setVisibility(View.GONE);

        WebView mensajeHtml = dialog.findViewById(R.id.webviewHtml);
        String text;

        // The privacy HTML is split over four string resources, joined in this order.
        text = getResources().getString(R.string.textprivacy1)
                + getResources().getString(R.string.textprivacy2)
                + getResources().getString(R.string.textprivacy3)
                + getResources().getString(R.string.textprivacy4);

        // Loaded as UTF-8 HTML with empty base and history URLs.
        mensajeHtml.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");

        /* Botones */
        ImageButton btnA = dialog.findViewById(R.id.btnOk);
        ImageButton btnC = dialog.findViewById(R.id.btnCancel);

        // Both buttons get the primary tint, though the cancel one is then hidden, leaving OK as
        // the only control.
        Drawable drawableGuardar = btnA.getDrawable();
        DrawableCompat.setTint(drawableGuardar, ContextCompat.getColor(this,
		R.color.colorPrimary));
        Drawable drawableCancelar = btnC.getDrawable();
        DrawableCompat.setTint(drawableCancelar, ContextCompat.getColor(this,
		R.color.colorPrimary));

        btnC.setVisibility(View.GONE);

        // BTN Aceptar
        btnA.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
	    {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showTermsDialog()
    {
        final Dialog dialog = new Dialog(this);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            Log.d("SettingsActivity", Log.getStackTraceString(e));
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialogo_termsandprivacy);

        TextView mensaje = dialog.findViewById(R.id.txtMsg3);
        mensaje.setVisibility(View.GONE);

        String text;
        WebView mensajeHtml = dialog.findViewById(R.id.webviewHtml);

        // Same dialog as the privacy one, with the terms HTML joined from two string resources.
        text = getResources().getString(R.string.textterms) + getResources().getString(R.string.textterms2);

        mensajeHtml.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");

        /* Botones */
        ImageButton btnA = dialog.findViewById(R.id.btnOk);
        ImageButton btnC = dialog.findViewById(R.id.btnCancel);

        Drawable drawableGuardar = btnA.getDrawable();
        DrawableCompat.setTint(drawableGuardar, ContextCompat.getColor(this,
		R.color.colorPrimary));
        Drawable drawableCancelar = btnC.getDrawable();
        DrawableCompat.setTint(drawableCancelar, ContextCompat.getColor(this,
		R.color.colorPrimary));

        btnC.setVisibility(View.GONE);

        // BTN Aceptar
        btnA.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
	    {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // Actualizar Título
    private void updateTitle()
    {
        try {
            // Shows the display name of the selected sync target as the toolbar status text; if
            // any step throws, the previous title stays.
            String strPre = AccountManager.getInstance(this).getDisplayName(
		    com.pelrelio.sync.SyncTarget.SELECTED);

            UiUtils.setStatusText(
                    this, _titleTextView, strPre, false);
        } catch (Exception e) {
        }
    }

    public void loadOptions()
    {
        try {
            // Clearing and re-adding keeps the same list object, so two calls in a row still give
            // four rows, not eight.
            options.clear();

            // Agrego cada opción y seteo adapter
            AdvancedOptions optionSettings = new AdvancedOptions(
			getString(R.string.settings_yoursettings),
			R.drawable.open_devices,
			2,
			this.optionSettings
	    );
            // Every row passes check state 2, which the adapter treats as neither checked (1),
            // unchecked (0) nor disabled (11): no check mark and no grey background. None of these
            // icons is one of the adapter's four list icons, so each gets the selected-device
            // tint.
            options.add(optionSettings);

            // The row text includes the current device name from DeviceUtils, read again on each
            // reload.
            AdvancedOptions optionDevice = new AdvancedOptions(
			getString(R.string.settings_devicesettings, DeviceUtils.getDeviceName(SettingsActivity.this)),
			R.drawable.supervision_history,
			2,
			this.optionDevices
	    );
            options.add(optionDevice);

            AdvancedOptions optionHelp = new AdvancedOptions(
			getString(R.string.settings_help),
			R.drawable.info_advanced,
			2,
			this.optionHelp
	    );
            options.add(optionHelp);

            AdvancedOptions optionAbout = new AdvancedOptions(
			getString(R.string.settings_about, "midess"),
			R.drawable.settings_about,
			2,
			this.optionAbout
	    );
            options.add(optionAbout);


            // Each call makes a new adapter and sets it with this activity as click listener; the
            // add order above fixes the positions that onItemClick maps back to.
            adapter = new AdvancedOptionsAdapter(SettingsActivity.this, options);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(SettingsActivity.this);
        } catch (Exception e) {
            // Failures, such as options or listView not being set yet, are only logged.
            Log.d("SettingsActivity", Log.getStackTraceString(e));
        }
    }
}
