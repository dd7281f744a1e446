/*
 * Abstract activity that hosts a navigation drawer and, depending on an in-app purchase, either
 * shows or hides a banner ad. The subclass supplies the drawer adapter through createAdapter, and
 * each list position picks a fragment that is swapped into the content frame. onCreate binds to
 * the in-app billing service. The ServiceConnection stores the binder in billingService and then
 * calls hasPurchased, which decides whether to hide the ad holder or call loadAds.
 * launchPurchaseFlow starts a purchase with request code 1001, and onActivityResult reports its
 * outcome with a toast.
 */
package src.schimi.basicslidingmenuapp;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import src.schimi.basicslidingmenuapp.ui.fragments.SlidingListViewAdapter;
import src.schimi.basicslidingmenuapp.ui.fragments.Tools;

abstract public class BasicSlidingMenuApp extends ActionBarActivity {

	/**
	 * Caches a positive ownership result. Once it is true, hasPurchased returns at once without
	 * querying the billing service, and nothing here sets it back to false.
	 */
	private boolean purchased = false;

	public DrawerLayout drawerLayout;
	private ListView drawerList;
	/**
	 * Links the drawer's open/closed state to the action bar's home icon; it is fed drawer events,
	 * configuration changes and home clicks below.
	 */
	public ActionBarDrawerToggle drawerToggle;

	private AdView adView;
	/**
	 * Filled lazily by getAdapter from the subclass's createAdapter, so only the first call builds
	 * it.
	 */
	protected SlidingListViewAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, which runs further down;
		// requesting them afterwards makes Android throw.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.requestWindowFeature(Window.FEATURE_PROGRESS);

		super.onCreate(savedInstanceState);

		// Make sure AsyncTask is loaded on the main thread
		try {
			// Any failure to load the class is swallowed, so onCreate continues either way.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {

		}

		Log.d("BasicSlidingMenuApp", "bind billing");

		Intent serviceIntent = null;

		// Resolve the billing service to an explicit intent
		List<ResolveInfo> intentServices = getApplicationContext()
				.getPackageManager().queryIntentServices(
						new Intent(
								"com.android.vending.billing.InAppBillingService.BIND"),
						0);

		// An explicit intent is built only when exactly one service matches; with none or several,
		// serviceIntent stays null.
		if (intentServices != null && intentServices.size() == 1) {
			ResolveInfo service = intentServices.get(0);
			String packageName = service.serviceInfo.packageName;
			String className = service.serviceInfo.name;
			ComponentName component = new ComponentName(packageName, className);

			serviceIntent = new Intent();
			serviceIntent.setComponent(component);
		}

		// Binding is asynchronous, so billingService is still null here; ad and purchase handling
		// waits for onServiceConnected.
		bindService(serviceIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);

		this.setProgressBarVisibility(false);

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setHomeButtonEnabled(true);

		this.setProgressBarIndeterminateVisibility(true);

		setContentView(R.layout.activity_main);

		AppRater.registerLaunch(this.getApplicationContext());

		AppRater.showRateDialogIfNeeded(this);

		this.setProgressBarIndeterminateVisibility(false);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);

		// The first getAdapter call creates the adapter via createAdapter.
		drawerList.setAdapter(this.getAdapter());

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		drawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		drawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		);
		drawerLayout.setDrawerListener(drawerToggle);

		drawerList.setOnItemClickListener(new DrawerItemClickListener());

		// Shows the first drawer entry's fragment on every onCreate.
		selectItem(0);
	}

	/**
	 * Forwards the clicked list position straight to selectItem, so list positions must line up
	 * with the adapter's fragment list.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			selectItem(position);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// adView stays null until loadAds has run (only after billing connects without a
		// purchase), so the lifecycle calls are guarded.
		if(adView!=null) {
			adView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(adView!=null) {
			adView.resume();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		drawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Swaps fragments in the main content view
	 */
	public final void selectItem(int position) {
		// position is used directly as an index into the adapter's fragments, so it must be within
		// that list.
		Fragment fragment = getAdapter().getFragments().get(position);

		// Insert the fragment by replacing any existing fragment
		this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();

		// Highlight the selected item and close the drawer
		drawerList.setItemChecked(position, true);
		// Rebuilds the action bar menu for the newly shown fragment.
		this.supportInvalidateOptionsMenu();
		drawerLayout.closeDrawer(drawerList);
	}

	/**
	 * Builds a smart-banner AdView with the unit id from resources, logs load failures through a
	 * listener, requests an ad and appends the view to ad_holder. Each call creates a new AdView,
	 * and the field keeps only the latest one for pause, resume and destroy.
	 */
	public void loadAds() {
		Log.d("BasicSlidingMenuApp", "load admob");
		// Create the adView
		final String adUnitId = Tools.getStringResource(this, R.string.admob_unit_id);
		adView = new AdView(this);
		adView.setAdUnitId(adUnitId);
		adView.setAdSize(AdSize.SMART_BANNER);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Log.d("BasicSlidingMenuApp", "could not load ad: :/ ad id: "
						+ adUnitId
						+ " error_code: " + getErrorMessage(errorCode));
			}
		});

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("83B26B020FFD67D92A3C4A7A9169CE7D")
				.addTestDevice("EE8C0D9C7975429F36390F0559259F3C").build();

		adView.loadAd(adRequest);

		RelativeLayout adHolder = (RelativeLayout) findViewById(R.id.ad_holder);
		adHolder.addView(adView);
		// Asks the holder's parent to lay out again so space is made for the banner just added.
		adHolder.getParent().requestLayout();
	}

	/**
	 * Maps the four AdRequest error codes to short text for logging; any other code yields an
	 * empty string. For example, ERROR_CODE_NO_FILL gives "No fill".
	 */
	public static String getErrorMessage(int errorCode) {
		String message = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			message = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			message = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			message = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			message = "No fill";
			break;
		}
		return message;
	}


	/***** INAPP ******/

	protected IInAppBillingService billingService;

	/**
	 * ServiceConnection callbacks run on the main thread, which is what allows onServiceConnected
	 * to touch views and add the AdView.
	 */
	protected ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Once cleared, hasPurchased returns false unless the flag was already cached.
			// launchPurchaseFlow then ends in its NullPointerException handler and shows an error
			// toast.
			billingService = null;
			Log.d("BasicSlidingMenuApp", "billing v3 service connection disconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d("BasicSlidingMenuApp", "billing v3 service connection connected");
			billingService = IInAppBillingService.Stub.asInterface(service);

			// A purchase hides the ad holder entirely (GONE); otherwise a banner is loaded into
			// it.
			if (hasPurchased()) {
				RelativeLayout adHolder = (RelativeLayout) findViewById(R.id.ad_holder);
				adHolder.setVisibility(View.GONE);
			} else {
				loadAds();
			}
		}
	};

	/**
	 * Asks the billing service (API version 3, type "inapp") for a buy intent for the SKU in
	 * resources. It then starts the returned PendingIntent's sender with request code 1001, which
	 * onActivityResult matches. A missing service or a bundle without BUY_INTENT raises a
	 * NullPointerException, which is caught and shown as an error like the other failures.
	 */
	public final void launchPurchaseFlow() {
		try {
			String sku = getResources().getString(R.string.inapp_sku);

			String signatureBase64 = "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ";

			Bundle buyIntentBundle = billingService.getBuyIntent(3,
					Tools.getAppPackageName(getApplicationContext()), sku, "inapp",
					signatureBase64);

			PendingIntent pendingIntent = buyIntentBundle
					.getParcelable("BUY_INTENT");
			((ActionBarActivity) this).startIntentSenderForResult(pendingIntent
					.getIntentSender(), 1001, new Intent(), Integer.valueOf(0),
					Integer.valueOf(0), Integer.valueOf(0));

		} catch (RemoteException e) {
			e.printStackTrace();
			showError(e);
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
			showError(e);
		} catch (NullPointerException e) {
			e.printStackTrace();
			showError(e);
		}
	}

	/**
	 * Logs the exception and shows a short toast; an exception without a message shows "Error:
	 * null".
	 */
	private void showError(Exception e) {
		Log.d("BasicSlidingMenuApp", "error: " + e.toString());
		Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Checks in order: the cached flag, then whether the service is bound, then the owned "inapp"
	 * items from getPurchases with a null continuation token. Only the first match against the
	 * inapp_sku resource sets the flag. Remote failures and missing bundle lists both return
	 * false.
	 */
	public final boolean hasPurchased() {
		if (purchased == true) {
			return true;
		}

		if (this.billingService == null) {
			return false;
		}
		// Get a list of purchases made by user
		Bundle ownedItems;
		try {
			ownedItems = this.billingService.getPurchases(3,
					Tools.getAppPackageName(this.getApplicationContext()), "inapp", null);

			// the response code, which is 0 if everything is OK
			int response = ownedItems.getInt("RESPONSE_CODE");
			// Any non-zero response code falls through to the final return false.
			if (response == 0) {
				// item lists:
				ArrayList<String> ownedSkus = ownedItems
						.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = ownedItems
						.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems
						.getStringArrayList("INAPP_DATA_SIGNATURE");

				String continuationToken = ownedItems
						.getString("INAPP_CONTINUATION_TOKEN");

				// The purchase-data and SKU lists are parallel, so the same index i selects
				// matching entries from both.
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					String purchaseData = purchaseDataList.get(i);
					String sku = ownedSkus.get(i);

					Log.d("BasicSlidingMenuApp", "sku: " + sku);

					String thanks = getResources().getString(
							R.string.inapp_sku);

					if (sku.equals(thanks)) {
						Log.d("BasicSlidingMenuApp", "Thanks for buying my app!");
						purchased = true;
						return true;
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * Handles only request code 1001. When the result is RESULT_OK, purchase data parsed as JSON
	 * with a productId gives a success toast; unparseable data or a missing productId gives the
	 * failure toast. The purchased flag and the ad holder are not changed here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001) {
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			if (resultCode == RESULT_OK) {
				// Alert the user that the purchase has succeeded.
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");

					Toast.makeText(getApplicationContext(), R.string.purchase_success,
							Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(),
							R.string.purchase_failed, Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Called once, lazily, through getAdapter during onCreate; the adapter's fragments back the
	 * drawer entries.
	 */
	abstract public SlidingListViewAdapter createAdapter();


	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (adView != null) {
			adView.destroy();
		}

		if (serviceConnection != null) {
			try {
				// unbindService throws IllegalArgumentException when no binding is held, for
				// instance when binding never succeeded; that case is only logged.
				unbindService(serviceConnection);
			}catch (IllegalArgumentException e) {
				Log.d("BasicSlidingMenuApp", "Service nicht verbunden :)");
			}
		}
	}

	private SlidingListViewAdapter getAdapter() {
		if(this.adapter == null){
			this.adapter = createAdapter();
		}

		return adapter;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home-button clicks go to the toggle, which opens or closes the drawer, and its
			// result is returned unchanged.
			return drawerToggle.onOptionsItemSelected(item);
		}

		return super.onOptionsItemSelected(item);
	}

}
