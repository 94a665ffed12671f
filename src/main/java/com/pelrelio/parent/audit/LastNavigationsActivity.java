/*
 * Shows the browsing history recorded for the currently selected sync target as a list, and lets
 * the parent open, whitelist, blacklist, inspect or delete an entry from a context menu. Data
 * arrives in two steps: refreshHistory requests fresh history through SyncRequests.fetchHistory,
 * and on success loadHistory reads entries through HistoryLoader into filterHistory and rebuilds
 * the adapter. The two steps share the loading flag and progressHelper, so the spinner stays up
 * until the fetch ends. A sync listener is added in onResume and removed in onPause; it triggers
 * further refreshes when data changes and shows or hides a connectivity notice.
 */
package com.pelrelio.parent.audit;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelrelio.midessparentalinteraction.R;
import com.pelrelio.parent.AccountManager;
import com.pelrelio.parent.devices.DeviceDialog;
import com.pelrelio.parent.internetperms.InternetPermsStore;
import com.pelrelio.parent.utils.BackNavigationListener;
import com.pelrelio.parent.utils.ConnectivityHelper;
import com.pelrelio.parent.utils.ConnectivityUtils;
import com.pelrelio.parent.utils.ProgressHelper;
import com.pelrelio.parent.utils.UiUtils;
import com.pelrelio.parent.utils.UiUtils.DialogListener;
import com.pelrelio.sync.ConfirmCallback;
import com.pelrelio.sync.SyncCallback;
import com.pelrelio.sync.SyncListener2;
import com.pelrelio.sync.SyncManager2;
import com.pelrelio.sync.SyncRequests;
import com.pelrelio.sync.SyncTarget;
import com.pelrelio.sync.SyncAction;
import com.pelrelio.sync.SyncTask;
import com.pelrelio.sync.SyncUtils;

import java.util.ArrayList;

/**
 * Acts as its own list click handler and as the back-navigation listener, whose onCloseRequested
 * finishes the activity.
 */
public class LastNavigationsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, BackNavigationListener {

    /**
     * Backs the list rows and is replaced on every loadHistory call; context actions index into it
     * with the menu position, so it must match the adapter currently set on listView.
     */
    private ArrayList<DataFilterHistory> filterHistory;
    private HistoryAdapter adapter;
    private ListView listView;
    /**
     * seeBlockItem is reassigned each time a context menu is built; loadMenuItem is the toolbar
     * load action.
     */
    private MenuItem seeBlockItem, loadMenuItem;

    private TextView statusView;
    private final int maxEntries = 7;
    /**
     * One-element array whose element 0 serves as the context menu group id and as the mode given
     * to HistoryAdapter; because it is an array, any value that loader.load or deleteHistory
     * stores into element 0 is seen here. The see-blocked option is shown only when it is above
     * zero.
     */
    protected int menuGroup [] = {0};
    private ProgressHelper progressHelper = null;
    private ConnectivityHelper connectivityHelper = null;
    /**
     * Set true in onResume; connectivity changes are shown only once it is set.
     */
    private boolean resumed = false;
    private SyncManager2 syncManager = null;
    /**
     * True while a fetch started by refreshHistory is in flight; it blocks a second fetch and
     * keeps loadHistory from hiding the progress spinner early.
     */
    private boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        syncManager = SyncManager2.getInstance(this);
        connectivityHelper = new ConnectivityHelper(this, this);

        if (syncManager != null) {
            setContentView(R.layout.todo_tab);
            listView = findViewById(R.id.listaHistorial);

            progressHelper = new ProgressHelper(this, this);

            statusView = UiUtils.setupToolbar(null, this, getString(R.string.analysis_browsinghistory), dialogListener);
            updateStatus();

            // Fetching starts only when the device is online; the callback starts the fetch and
            // also loads entries at once, without waiting for the fetch to finish.
            SyncUtils.runIfOnline(this, new ConfirmCallback() {
                @Override
                public boolean onCancel() {
                    return false;
                }

                @Override
                public void onConfirm() {
                    refreshHistory();
                    loadHistory();
                }
            });
        } else {
            // Without a sync manager the screen is not set up, as in SettingsActivity.
            return;
        }

        // The list and adapter start empty and are then filled by loadHistory; later loads replace
        // both.
        filterHistory = new ArrayList<>();
        adapter = new HistoryAdapter(LastNavigationsActivity.this, filterHistory, 2);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);

        loadHistory();

    }

    DialogListener dialogListener = new DialogListener() {
        @Override
        public void onClose() {

        }

        @Override
        public void onDeviceSelectorClicked() {
            try {
                DeviceDialog dialog = new DeviceDialog(LastNavigationsActivity.this);

                if (dialog.canShow()) {
                    dialog.show();
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        try {
            resumed = true;
            // Registering here and unregistering in onPause binds the context menu and sync
            // listener only while the activity is in the foreground.
            registerForContextMenu(listView);

            UiUtils.onActivityResumed(this);

            // Shown at resume when the device is already offline, independent of any later
            // onConnectionChanged call.
            if (!ConnectivityUtils.isConnected(this)) {
                connectivityHelper.show();
            }

            syncManager.addListener(syncListener);
        }catch (Exception e){}
    }

    @Override
    public void onPause(){
        super.onPause();

        try {
            unregisterForContextMenu(listView);
            syncManager.removeListener(syncListener);
        }catch (Exception e){}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Hides the spinner so it does not outlive the activity window.
            progressHelper.hide(true);
        }catch (Exception e){}
    }

    private void updateStatus(){
        try{
            // The status text shows the display name of the selected target and is refreshed again
            // on every onDataChanged.
            String referrer = AccountManager.getInstance(this).getDisplayName(SyncTarget.SELECTED);
            UiUtils.setStatusText(this, statusView, referrer, false);
        }catch (Exception e){
        }

    }

    private void refreshHistory() {
        // Guards against overlapping fetches: a tap on the load action while a fetch is running
        // does nothing.
        if (!loading) {
            loading = true;

            progressHelper.show();

            SyncRequests.fetchHistory(this, SyncTarget.SELECTED, new SyncCallback() {
                @Override
                public void onSuccess() {
                    try {
                        loading = false;
                        // Clearing loading before loadHistory lets that method's own deferred hide
                        // run as well; the extra deferred hide here is posted after it.
                        loadHistory();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    progressHelper.hide(true);
                                }catch (Exception e){}
                            }
                        }, 0);

                    }catch (Exception e){}
                }

                @Override
                public void onFailure() {
                    try{
                        // On failure the list is left as it was and only the spinner is removed.
                        loading = false;
                        progressHelper.hide(true);
                    }catch (Exception e){}
                }
            });
        }
    }

    public void loadHistory() {

        try{
            // A fresh loader is built on every call; load receives menuGroup, and element 0 after
            // the call picks the adapter mode and the context menu group.
            HistoryLoader loader = new HistoryLoader(LastNavigationsActivity.this, SyncTarget.SELECTED, 0);
            filterHistory = loader.load(menuGroup);

            adapter = new HistoryAdapter(LastNavigationsActivity.this, filterHistory, menuGroup[0]);
            listView.setAdapter(adapter);

            // The hide is deferred so it runs after the new adapter is set, and is left to the fetch
            // while one is running. The catch hides it at once so a failed load does not leave the
            // spinner up.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!loading) progressHelper.hide(true);
                }
            }, 0);
        }catch (Exception e){
            progressHelper.hide(true);
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public void onCloseRequested() {
        finish();
    }

    @Override
    public void finish() {
        // Back, close requests and up navigation all end in this override, so each exit gets the
        // left-to-right slide animation.
        super.finish();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AccountManager accountManager = AccountManager.getInstance(this);

        // All items are added under the current menuGroup[0] group id, which onContextItemSelected
        // checks before acting.
        menu.add(menuGroup[0], R.id.mnuAbrir, 0, getString(R.string.analysis_opennav));
        MenuItem addToWhiteList = menu.add(menuGroup[0], R.id.mnuAddToWhiteList, 0, getString(R.string.analysis_addtowhitelist));
        MenuItem addToBlackList = menu.add(menuGroup[0], R.id.mnuAddToBlackList, 0, getString(R.string.analysis_addtoblacklist));
        MenuItem blockedPages = menu.add(menuGroup[0], R.id.mnuVerBloq, 0, getString(R.string.analysis_seeblock));
        menu.add(menuGroup[0], R.id.mnuDelete, 0, getString(R.string.delete));

        setSeeBlockItem(blockedPages);

        // The see-blocked option is offered only when menuGroup[0] is positive, e.g. 0 hides it
        // and 1 shows it.
        if(menuGroup[0]>0){
            getSeeBlockItem().setEnabled(true);
            getSeeBlockItem().setVisible(true);
        }
        else{
            getSeeBlockItem().setEnabled(false);
            getSeeBlockItem().setVisible(false);
        }

        // Filter mode 0 hides both list options; any other mode leaves them visible.
        if (accountManager.getFilterMode(SyncTarget.SELECTED) == 0){
            addToWhiteList.setVisible(false);
            addToWhiteList.setEnabled(false);
            addToBlackList.setVisible(false);
            addToBlackList.setEnabled(false);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hist_internet, menu);

        // The shared menu layout also holds save and history actions that this screen hides,
        // leaving only the load action.
        menu.findItem(R.id.mnuGuardar).setVisible(false);
        menu.findItem(R.id.mnuHistorial).setVisible(false);

        loadMenuItem = menu.findItem(R.id.mnuCargar);
        loadMenuItem.setEnabled(true);
        // Tints the load icon with the primary color.
        DrawableCompat.setTint(this.loadMenuItem.getIcon(), ContextCompat.getColor(this, R.color.colorPrimary));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The load action starts a fetch, which reloads the list on success.
        if (item.getItemId() == R.id.mnuCargar) {
            refreshHistory();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        try {
            // Items from another group id are left for other handlers, which covers menus built
            // while menuGroup[0] had a different value.
            if (item.getGroupId() != menuGroup[0]) {
                return false;
            }

            int optionSelected = item.getItemId();
            InternetPermsStore store;
            // info.position is the row that opened the menu and indexes filterHistory.
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            switch (optionSelected) {

                case R.id.mnuAbrir:

                    String url = filterHistory.get(info.position).getUrl().startsWith("http") ? filterHistory.get(info.position).getUrl() : String.format("http://%s", filterHistory.get(info.position).getUrl());
                    Uri uri = Uri.parse(url);

                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(viewIntent);

                    break;
                case R.id.mnuAddToWhiteList:
                case R.id.mnuAddToBlackList:

                    try {
                        // 0 selects the whitelist store and 1 the blacklist store.
                        int listaDest = -1;
                        if (optionSelected == R.id.mnuAddToWhiteList) {
                            listaDest = 0;
                        }
                        else if (optionSelected == R.id.mnuAddToBlackList) {
                            listaDest = 1;
                        }

                        store = new InternetPermsStore(this, SyncTarget.SELECTED, listaDest);

                        // The URL is normalised before the checks, e.g. " Example.com " becomes
                        // "example.com"; an empty result, one containing a space, or one the store
                        // already holds is not sent.
                        String thisUrl = filterHistory.get(info.position).getUrl().toLowerCase().trim();
                        boolean isValid = !thisUrl.equals("");

                        if (thisUrl.contains(" "))
                            isValid = false;

                        if (isValid && store.contains(thisUrl))
                            isValid = false;

                        if (isValid) {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(thisUrl.toLowerCase());

                            // The URL is saved to the local store only after the sync call
                            // succeeds, and the history is then refetched; on failure nothing is
                            // stored.
                            SyncTask.addUrls(SyncTarget.SELECTED, store, null, list, new SyncCallback() {
                                @Override
                                public void onSuccess() {
                                    store.add(thisUrl);
                                    store.save();

                                    refreshHistory();
                                }

                                @Override
                                public void onFailure() {

                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.d("LastNavigationsActivity", e.toString());
                    }

                    break;

                case R.id.mnuVerBloq:
                    try{
                        // Mostrar un diálogo con las palabras bloqueadas de esta URL completa
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // getTipoFiltro values 1, 2 and 3 pick the blacklist, web list or URL list
                        // tab name for the title, with getValbloq as the message; for other values
                        // the dialog is built with neither.
                        switch (filterHistory.get(info.position).getTipoFiltro()) {

                            case 1:
                                builder.setTitle(String.format("%s: %s",getString(R.string.internetPermissions_blockedwordtitle), getString(R.string.internetPermissions_blacklisttab)));
                                builder.setMessage(filterHistory.get(info.position).getValbloq());
                                builder.setCancelable(true);
                                break;

                            case 2:
                                builder.setTitle(String.format("%s: %s",getString(R.string.internetPermissions_blockedwordtitle), getString(R.string.internetPermissions_weblisttab)));
                                builder.setMessage(filterHistory.get(info.position).getValbloq());
                                builder.setCancelable(true);
                                break;

                            case 3:
                                builder.setTitle(String.format("%s: %s",getString(R.string.internetPermissions_blockedwordtitle), getString(R.string.internetPermissions_urllisttab)));
                                builder.setMessage(filterHistory.get(info.position).getValbloq());
                                builder.setCancelable(true);
                                break;
                        }
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }catch (Exception e){
                        Log.d("Genio", e.toString());
                    }
                    break;

                case R.id.mnuDelete:

                    // The entry is taken when Delete is picked, so a reload while the dialog is
                    // open does not change which entry is deleted.
                    final DataFilterHistory toDelete = filterHistory.get(info.position);
                    // The confirmation reuses the new-record dialog layout with its text input
                    // hidden and a transparent window background.
                    final Dialog dialog = new Dialog(this);
                    Window window = dialog.getWindow();
                    window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.dialogo_nuevoregistro);

                    TextView txtTitulo = dialog.findViewById(R.id.txtTitulo);
                    txtTitulo.setText(R.string.confirm);

                    TextView txtMsg = dialog.findViewById(R.id.txtMsg);
                    txtMsg.setText(R.string.areyousure);

                    EditText edtInput = dialog.findViewById(R.id.nuevoRegistro);
                    edtInput.setVisibility(View.GONE);

                    ImageButton btnOK = dialog.findViewById(R.id.btnOk);
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog closes before the delete request; deleteHistory gets a
                            // fresh loader and menuGroup, and a confirmed delete triggers a
                            // refetch.
                            dialog.dismiss();

                            HistoryLoader loader = new HistoryLoader(LastNavigationsActivity.this, SyncTarget.SELECTED, 0);

                            SyncRequests.deleteHistory(LastNavigationsActivity.this, SyncTarget.SELECTED, loader, toDelete, menuGroup, new ConfirmCallback() {
                                @Override
                                public boolean onCancel() {
                                    return false;
                                }

                                @Override
                                public void onConfirm() {

                                    try{
                                        refreshHistory();
                                    }catch (Exception e){}

                                }
                            });
                        }
                    });

                    ImageButton btnCancel = dialog.findViewById(R.id.btnCancel);
                    // Both buttons are tinted with the primary color.
                    DrawableCompat.setTint(btnOK.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
                    DrawableCompat.setTint(btnCancel.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                    break;
                default:
                    // Unknown ids within this group fall through to the default handling.
                    return super.onContextItemSelected(item);
            }

            return true;
        } catch (Exception e) {
            // Any exception thrown by an action reports the item as not handled.
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        filterHistory.get(position).getTipoFiltro();
        try {
            // A plain tap opens the same context menu as a long press.
            openContextMenu(view);
        }catch (Exception e){}

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        try {
            closeContextMenu();
        } catch (Exception e) {
        }

        // Returning false leaves the long press unconsumed, so the registered context menu still
        // opens once any open one has been closed.
        return false;
    }

    SyncListener2 syncListener = new SyncListener2() {

        @Override
        public void onConnectionChanged(boolean connected) {
            try {
                // Changes are ignored until the activity has resumed once, and also when no helper
                // exists.
                if (connectivityHelper != null && resumed) {
                    if (!connected) {
                        connectivityHelper.show();
                    } else {
                        connectivityHelper.hide(true);
                    }
                }

            }catch (Exception e){}
        }

        @Override
        public void onSyncProblem() {
            try {
                // Sync problems are passed to UiUtils along with this activity and the sync
                // manager.
                UiUtils.handleSyncProblem(LastNavigationsActivity.this, syncManager);
            } catch (Exception e) {
            }
        }

        @Override
        public void onDataChanged() {
            try {
                // Updates happen only when UiUtils.canUpdate allows; the status text is then
                // refreshed, a SyncAction runs for the selected target, and the history is
                // refetched.
                if (UiUtils.canUpdate(LastNavigationsActivity.this)) {
                    updateStatus();
                    new SyncAction(LastNavigationsActivity.this, SyncTarget.SELECTED).execute(LastNavigationsActivity.this);

                    refreshHistory();
                }
            } catch (Exception e) {
            }
        }

    };


    /**
     * Holds the see-blocked item of the latest context menu; onCreateContextMenu sets it and reads
     * it back to set its visibility.
     */
    public MenuItem getSeeBlockItem() {
        return seeBlockItem;
    }

    public void setSeeBlockItem(MenuItem seeBlockItem) {
        this.seeBlockItem = seeBlockItem;
    }
}
