/*
 * Lists the audit history entries of filter type 11 for the selected account and lets the parent
 * act on them. onCreate sets up the toolbar and list and fills the list through loadHistory. When
 * the device is online it also starts requestReload, which fetches fresh history and then calls
 * loadHistory again. The syncing flag stops requestReload from starting a second fetch while one
 * is running, and it decides which code hides the progress indicator. Tapping a row opens a
 * context menu that opens the URL, adds it to the allow or block list, or deletes the entry; each
 * server step ends in another reload.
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.pelrelio.sync.SyncUtils;
import com.pelrelio.sync.SyncCallback;
import com.pelrelio.sync.SyncRequests;
import com.pelrelio.sync.SyncManager2;
import com.pelrelio.sync.SyncListener2;
import com.pelrelio.sync.SyncTarget;
import com.pelrelio.sync.SyncAction;
import com.pelrelio.sync.SyncTask;

import java.util.ArrayList;

public class LastVideosActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
                                                                         AdapterView.OnItemLongClickListener, 
																		 BackNavigationListener{
        
	/*-----------------------------------------
	 * Fields
	 *-----------------------------------------*/
	private ListView historyList;
	private HistoryAdapter adapter;
	private ArrayList<DataFilterHistory> historyItems;
	private MenuItem seeBlockItem;
	private MenuItem loadItem;
	/**
	 * Toolbar status line that shows the selected account's display name; it is filled by
	 * updateStatusText.
	 */
	private TextView statusText;
	
    private final int defaultType = 7;
    /**
     * The single filter type used throughout the screen. It selects which entries HistoryLoader
     * returns, it is passed to HistoryAdapter as its mode, and it is the group id of every context
     * menu item, which onContextItemSelected checks.
     */
    protected int[] filterTypes = {11};

	private ProgressHelper progress = null;
	private ConnectivityHelper offlineNotifier = null;

	/**
	 * Set in onResume; connection changes are shown only once the screen has been resumed.
	 */
	private boolean resumed = false;
	private SyncManager2 syncManager = null;
	/**
	 * True while a fetch started by requestReload is in flight. It blocks a second fetch and tells
	 * loadHistory to leave hiding the progress indicator to the fetch callback.
	 */
	private boolean syncing = false;

	/**
	 * Receives sync events from the sync manager. It is added in onResume and removed in onPause,
	 * so events arrive only while the screen is in front.
	 */
	SyncListener2 syncListener = new SyncListener2() {
		@Override
		public void onConnectionChanged(boolean connected) {
			try {
				// The offline banner shows when the connection is lost and hides when it comes
				// back, but only after onResume has run.
				if (offlineNotifier != null && resumed) {
					if (!connected) offlineNotifier.show();
					else offlineNotifier.hide(true);
				}
			} catch (Exception ex) {}
		}
		
		@Override
		public void onSyncProblem() {
			try {
				UiUtils.handleSyncProblem(LastVideosActivity.this, syncManager);
		    } catch (Exception e) {
		    }
		}
		
		@Override
		public void onDataChanged() {
			try {
				// When data changes while this screen is in front, the selected account is
				// synced and the list is then reloaded.
				if (UiUtils.canUpdate(LastVideosActivity.this)) {
					updateStatusText();
					SyncAction sa = new SyncAction(LastVideosActivity.this, SyncTarget.SELECTED);
					sa.execute(LastVideosActivity.this);
					requestReload();
				}
			} catch (Exception e) {}
		}

	};
	
	/**
	 * Toolbar callbacks: the device selector opens the device dialog only when canShow allows it,
	 * and closing needs no action.
	 */
	DialogListener dialogListener = new DialogListener() {
		@Override public void onDeviceSelectorClicked() {
			try {
				DeviceDialog d = new DeviceDialog(LastVideosActivity.this);
				if (d.canShow()) d.show();
		    } catch (Exception e) {
		    }
		}
		
		@Override public void onClose() {};
	};

    private void updateStatusText() {
        try {
        	// The selected account's display name goes into the toolbar status text; on any
        	// failure the text is left as it was.
        	String accountText = AccountManager.getInstance(this).getDisplayName(SyncTarget.SELECTED);
            UiUtils.setStatusText(this, statusText, accountText, false);
        } catch (Exception e) {}
    }

	/**
	 * Starts a server fetch of the selected account's history unless one is already running; for
	 * example, a second tap on Load during a fetch does nothing. On success the flag is cleared
	 * before loadHistory runs, so loadHistory's own deferred hide also runs. On failure the flag
	 * is cleared and the indicator hidden, and the list stays unchanged.
	 */
	private void requestReload() {
		try {
			if (!this.syncing) {
				this.syncing = true;
				this.progress.show();
				SyncRequests.fetchHistory(this, SyncTarget.SELECTED, new SyncCallback() {
					@Override public void onSuccess() {
						try {
							LastVideosActivity.this.syncing = false;
							LastVideosActivity.this.loadHistory();
							// postDelayed with 0 queues the hide behind work already posted to
							// this thread's looper instead of running it at once.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									try {
										LastVideosActivity.this.progress.hide(true);
								    } catch (Exception e) {}
								}
							}, 0);
					    } catch (Exception e) {}
					}
					
					@Override public void onFailure() {
						try {
							LastVideosActivity.this.syncing = false;
							LastVideosActivity.this.progress.hide(true);
					    } catch (Exception e) {}
					}
				});
			}
	    } catch (Exception e) {}
	}

	/*-----------------------------------------
	 * Activity methods
	 *-----------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// offlineNotifier is created before the sync manager check, so it exists whether or not
		// the screen is set up.
		this.syncManager = SyncManager2.getInstance(this);
		this.offlineNotifier = new ConnectivityHelper(this, this);
		// The layout, the progress helper and the first online reload are only set up when a sync
		// manager instance is returned; without one the screen is not set up at all.
		if (this.syncManager != null) {
		    setContentView(R.layout.todo_tab);
			this.historyList = findViewById(R.id.listaHistorial);
			this.progress = new ProgressHelper(this, this);

			// setupToolbar returns the status TextView that updateStatusText writes to.
			this.statusText = UiUtils.setupToolbar(null, this, getString(R.string.analysis_lastvideos), dialogListener);
			updateStatusText();
			
			// With onCancel returning false, the reload starts without a prompt whenever the
			// device is online.
			SyncUtils.runIfOnline(this, new ConfirmCallback() {
				@Override public boolean onCancel() { return false; }
				@Override public void onConfirm() {
					requestReload();
				}
			});
		} else {
			return;
		}
		// An empty list and adapter are attached first. loadHistory then replaces both with the
		// entries HistoryLoader returns, so the list has content before any fetch finishes.
		this.historyItems = new ArrayList<DataFilterHistory>();
		this.adapter = new HistoryAdapter(this, historyItems, 2);
		// Click listeners are set here, while the context menu itself is registered in onResume.
		this.historyList.setOnItemClickListener(this);
		this.historyList.setOnItemLongClickListener(this);
		historyList.setAdapter(this.adapter);
		loadHistory();
	}
	
	/**
	 * Rebuilds the list from HistoryLoader for filterTypes and binds a new adapter over that same
	 * list. historyItems and the rows shown therefore share positions, which the context menu
	 * relies on through info.position.
	 */
	public void loadHistory() {
		try {
			/** Load audit entries */
			this.historyItems = new HistoryLoader(this, SyncTarget.SELECTED, 0).load(this.filterTypes);

			this.adapter = new HistoryAdapter(this, this.historyItems, filterTypes[0]);
			this.historyList.setAdapter(this.adapter);

    		// The deferred hide is left to the reload while one is running.
    		new Handler().postDelayed(new Runnable() {
    			public void run() {
    				if (!LastVideosActivity.this.syncing) LastVideosActivity.this.progress.hide(true);
    		    }
    		}, 0);
    	} catch (Exception e) { 
    		// On a load error the indicator is hidden at once, whatever the fetch state.
    		this.progress.hide(true);
        }	    
	}
	
	@Override public void onCloseRequested() {
	    finish();
	}
	
	/**
	 * Every closing path (close request, Up and Back) ends here, so all of them get the slide-out
	 * animation.
	 */
	@Override public void finish() {
	    super.finish();
	    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override public boolean onSupportNavigateUp() {
	    finish();
	    return true;
	}
	
	@Override public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Of this menu resource only Load is kept: save and history are hidden, while Load is
	    // enabled and its icon tinted.
	    getMenuInflater().inflate(R.menu.menu_hist_internet, menu);
	    menu.findItem(R.id.mnuGuardar).setVisible(false);
	    menu.findItem(R.id.mnuHistorial).setVisible(false);
	    this.loadItem = menu.findItem(R.id.mnuCargar);
	    this.loadItem.setEnabled(true);
	    DrawableCompat.setTint(this.loadItem.getIcon(), ContextCompat.getColor(this, R.color.colorPrimary));
	    return true;
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.mnuCargar:
	            // Load triggers the same fetch as the automatic reload and does nothing while a
	            // fetch is running.
	            requestReload();
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override protected void onDestroy() {
	    super.onDestroy();
		try {
		    // Hides the progress indicator so that it does not outlive the activity.
		    this.progress.hide(true);
		} catch (Exception e) {}
	}
	
	/*-----------------------------------------
	 * Methods from AdapterView.OnItemClickListener
	 *-----------------------------------------*/
	public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
		historyItems.get(pos).getTipoFiltro(); 
		try {
		    // A plain tap opens the same context menu as a long press, which works because the
		    // list is registered for context menus in onResume.
		    openContextMenu(view);
		} catch (Exception e) {}
	}

	@Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			closeContextMenu();
	    } catch (Exception e) {}
		// Returning false leaves the long press unconsumed, so the list goes on to show the
		// context menu registered in onResume; closeContextMenu first drops any menu still open.
		return false;
	}
	
    @Override public void onResume() {
		super.onResume();
		try {
			this.resumed = true;
			// Context menu registration and the sync listener are added here and removed in
			// onPause, which ties both to the screen being in front.
			registerForContextMenu(historyList);
			UiUtils.onActivityResumed(this);
			// The offline banner is shown on resume without waiting for a connection change event.
			if (!ConnectivityUtils.isConnected(this)) {
				this.offlineNotifier.show();
			}
			this.syncManager.addListener(this.syncListener);
	    } catch (Exception e) {}
	}
	
    @Override public void onPause() {
		super.onPause();
		try {
		    unregisterForContextMenu(historyList);
			this.syncManager.removeListener(this.syncListener);
	    } catch (Exception e) {}
	}
    
	@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    final AccountManager am = AccountManager.getInstance(this);
		// Each item is put in group filterTypes[0] so that onContextItemSelected can ignore items
		// from other menus.
		menu.add(filterTypes[0], R.id.mnuAbrir, 0, getString(R.string.analysis_openvideo));
		MenuItem mnuAgregarWhiteList = menu.add(filterTypes[0], R.id.mnuAddToWhiteList, 0, getString(R.string.analysis_addtowhitelist));
		MenuItem mnuAgregarBlackList = menu.add(filterTypes[0], R.id.mnuAddToBlackList, 0, getString(R.string.analysis_addtoblacklist));
		MenuItem mnuVerBlock = menu.add(filterTypes[0], R.id.mnuVerBloq, 0, getString(R.string.analysis_seeblock));		
		menu.add(filterTypes[0], R.id.mnuDelete, 0, getString(R.string.delete));
		// The see-block item is kept in seeBlockItem but is hidden and disabled, so this menu does
		// not offer it.
		setSeeBlockItem(mnuVerBlock);
		getSeeBlockItem().setEnabled(false);
		getSeeBlockItem().setVisible(false);
		// In filter mode 0 the allow and block actions are hidden and disabled, as on the
		// browsing history.
		if (am.getFilterMode(SyncTarget.SELECTED) == 0) {
			mnuAgregarWhiteList.setVisible(false);
			mnuAgregarWhiteList.setEnabled(false);
			mnuAgregarBlackList.setVisible(false);
			mnuAgregarBlackList.setEnabled(false);
		}
	}  
	
	@Override public boolean onContextItemSelected(final MenuItem item) {
	    try {
			// Items from any other group are reported as not handled.
			if (item.getGroupId() != filterTypes[0]) return false;
			// info.position is the pressed row, and it indexes historyItems directly.
			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			switch (item.getItemId()) {
			    case R.id.mnuAbrir:
			    	Uri uri = Uri.parse(historyItems.get(info.position).getUrl().startsWith("http") ? historyItems.get(info.position).getUrl() : String.format("http://%s", historyItems.get(info.position).getUrl()));
	                startActivity(new Intent(Intent.ACTION_VIEW, uri));
	                return true;
			    case R.id.mnuVerBloq:
			    	try {        	
        	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	    		// Types 1, 2 and 3 each title the dialog with the list the blocked value
        	    		// came from and show that value. Any other type reaches show with neither
        	    		// a title nor a message set.
        	    		switch(historyItems.get(info.position).getTipoFiltro()){
        	    		case 1: // lista negra
        	    			builder.setTitle(String.format("%s: %s", getString(R.string.internetPermissions_blockedwordtitle), getString(R.string.internetPermissions_blacklisttab)));
        	    			builder.setMessage(historyItems.get(info.position).getValbloq());
        	    			builder.setCancelable(true);    			
        	    			break;
        	    		case 2:	// lista de web
        	    			builder.setTitle(String.format("%s: %s", getString(R.string.internetPermissions_blockedwordtitle), getString(R.string.internetPermissions_weblisttab)));
        	    			builder.setMessage(historyItems.get(info.position).getValbloq());
        	    			builder.setCancelable(true);    			
        	    			break;
        	    		case 3:
        	    			builder.setTitle(String.format("%s: %s", getString(R.string.internetPermissions_blockedwordtitle), getString(R.string.internetPermissions_urllisttab)));
        	    			builder.setMessage(historyItems.get(info.position).getValbloq());
        	    			builder.setCancelable(true);    			
        	    			break;
        	    		}
        	    		builder.create().show();
        	        } catch (Exception e) { 
        	        	Log.d("Genio", e.toString());
        	        }
	                return true;
			    case R.id.mnuAddToWhiteList:
			    	try {
						// This case uses the InternetPermsStore with list argument 0; the block
						// case below uses 1.
						final InternetPermsStore store = new InternetPermsStore(this, SyncTarget.SELECTED, 0);
						// The URL is lowercased and trimmed before the checks, so " Example.com "
						// is stored as "example.com".
						final String url1 = historyItems.get(info.position).getUrl().toLowerCase().trim();
						boolean isValid = true;
						if (url1.equals("")) isValid = false;
						if (url1.contains(" ")) isValid = false;
						// The condition is true only for a valid URL that is not yet in the store.
						// An empty URL, one with a space, or a duplicate is skipped without any
						// message.
						if (isValid ? !store.contains(url1) : isValid) {
							ArrayList<String> items = new ArrayList<String>();
							items.add(url1);
							// The server is updated first. Only on success is the URL added to the
							// local store, saved, and the list reloaded; a failure changes nothing
							// locally.
							SyncTask.addUrls(SyncTarget.SELECTED, store, null, items, new SyncCallback() {
								@Override public void onSuccess() {
									store.add(url1.toLowerCase());
									store.save();
									LastVideosActivity.this.requestReload();
								}

								@Override public void onFailure() {}
							});
						}
			    	} catch (Exception e) {
	    	        	Log.d("LastBlocksActivity", e.toString());
	    	        }
			    	return true;
			    case R.id.mnuAddToBlackList:
			    	try {
						// Same steps as the allow case, run against the store for list 1.
						final InternetPermsStore store = new InternetPermsStore(this, SyncTarget.SELECTED, 1);
						final String url1 = historyItems.get(info.position).getUrl().toLowerCase().trim();
						boolean isValid = true;
						if (url1.equals("")) isValid = false;
						if (url1.contains(" ")) isValid = false;
						if (isValid ? !store.contains(url1) : isValid) {
							ArrayList<String> items = new ArrayList<String>();
							items.add(url1);
							SyncTask.addUrls(SyncTarget.SELECTED, store, null, items, new SyncCallback() {
								@Override public void onSuccess() {
									store.add(url1.toLowerCase());
									store.save();
									LastVideosActivity.this.requestReload();
								}

								@Override public void onFailure() {}
							});
			    		}
	    			} catch (Exception e) {
	    	        	Log.d("LastBlocksActivity", e.toString());
	    	        }
			    	return true;
			    case R.id.mnuDelete:
			    	// The confirmation reuses the new-record dialog layout, with its text box
			    	// hidden and a transparent window background.
			    	final Dialog dialog = new Dialog(this);
		    		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    		dialog.setCancelable(true);
		    		dialog.setContentView(R.layout.dialogo_nuevoregistro);
		    		// The entry is taken when Delete is picked, so a reload while the dialog is open
		    		// does not change which entry is deleted.
		    		final DataFilterHistory toDelete = historyItems.get(info.position);
		    		TextView txt = dialog.findViewById(R.id.txtTitulo);
		    		txt.setText(R.string.confirm);
		    		txt = dialog.findViewById(R.id.txtMsg);
		    		txt.setText(R.string.areyousure);
		    		EditText box = dialog.findViewById(R.id.nuevoRegistro);
		    		box.setVisibility(View.GONE);
		    		final ImageButton btnOk = dialog.findViewById(R.id.btnOk);
		    	    btnOk.setOnClickListener(new OnClickListener() {
		            	public void onClick(View v) {
		                    dialog.dismiss();
		                    // On OK the dialog closes, then deleteHistory removes toDelete through
		                    // a fresh HistoryLoader for the same filter types, and the list is
		                    // reloaded once deletion is confirmed.
		                    HistoryLoader historyLoader = new HistoryLoader(LastVideosActivity.this, SyncTarget.SELECTED, 0);
		                    SyncRequests.deleteHistory(
	                    	   LastVideosActivity.this, 
	                    	   SyncTarget.SELECTED, historyLoader, toDelete, LastVideosActivity.this.filterTypes, new ConfirmCallback() {
								@Override public boolean onCancel() { return false; }
								@Override public void onConfirm() {
									try {
										LastVideosActivity.this.requestReload();
								    } catch (Exception e) {}
								}
							});
		            	}
		            });
		            final ImageButton btnCancel = dialog.findViewById(R.id.btnCancel);
		            DrawableCompat.setTint(btnOk.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
		            DrawableCompat.setTint(btnCancel.getDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
		            btnCancel.setOnClickListener(new OnClickListener() {
		            	public void onClick(View v) {
		                    dialog.dismiss();
		            	}
		            });
		    		dialog.show();
			    	return true;
			}
			// Items in this group with any other id go to the default handling.
			return super.onContextItemSelected(item);
		} catch (Exception e) {
		    // Any exception while handling a selection reports the item as not handled.
		    return false;
		}
	}	

	/**
	 * The see-block item of the most recently built context menu, set by onCreateContextMenu.
	 */
	public MenuItem getSeeBlockItem() {
		return seeBlockItem;
	}

	public void setSeeBlockItem(MenuItem seeBlockItem) {
		this.seeBlockItem = seeBlockItem;
	}
}
