/*
 * Wraps an in-app billing helper for one activity: it sets up the billing connection, queries
 * owned items and prices, launches purchase flows, consumes one-time items and keeps a
 * per-purchase status list that callers can poll. setupPayment must come first; its asynchronous
 * callback registers a purchases-updated receiver and starts queryInventory, whose listener fills
 * the SKU detail map and records owned purchases. New purchases pass through
 * mPurchaseFinishedListener and, for consumables, mConsumeFinishedListener, which move
 * PurchaseStatus entries between processing and valid. destroyPayment nulls the helper, and each
 * callback checks for that so late results are ignored. Results reach the caller only through
 * OnPaymentListener.
 */
package mobi.melvevo.cloudvpn.payment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.melvevo.cloudvpn.core.CoreApp;
import mobi.melvevo.cloudvpn.debug.DebugLog;
import mobi.melvevo.cloudvpn.util.Constants;
import mobi.melvevo.cloudvpn.util.IabBroadcastReceiver;
import mobi.melvevo.cloudvpn.util.IabBroadcastReceiver.IabBroadcastListener;
import mobi.melvevo.cloudvpn.util.IabHelper;
import mobi.melvevo.cloudvpn.util.IabHelper.IabAsyncInProgressException;
import mobi.melvevo.cloudvpn.util.IabHelper.QueryInventoryFinishedListener;
import mobi.melvevo.cloudvpn.util.IabResult;
import mobi.melvevo.cloudvpn.util.Inventory;
import mobi.melvevo.cloudvpn.util.Purchase;
import mobi.melvevo.cloudvpn.util.SkuDetails;

public class PaymentManager
{
	OnPaymentListener	mOnPaymentListener;
	
	/**
	 * Filled by fillSkuDetails after a successful query and null until then, so getSkuDetail must
	 * not be called earlier.
	 */
	private HashMap<String, SkuDetails>	mapSkuDetails;
	
	private IabBroadcastReceiver mBroadcastReceiver;
	private IabBroadcastListener mBroadcastListener;
	
	private Activity	mActivity;
	IabHelper			mIabHelper;
	
	/**
	 * Detail-valid turns true only after a successful inventory query. Querying stays true from
	 * queryInventory until its listener runs or the start fails.
	 */
	boolean	isPaymentDetailValid;
	boolean	isPaymentDetailQuerying;
	
	/**
	 * isPaymentSetupCompleted turns true when the setup callback runs, whether setup succeeded or
	 * not.
	 */
	private boolean	isPaymentValid,
					isPaymentSetupCompleted;
	
	/**
	 * Gets one entry per putPurchase call, in call order. Duplicates are kept, so re-querying the
	 * same purchase appends another entry, and lookups by order id only ever touch the first
	 * match.
	 */
	private ArrayList<PurchaseStatus> listPurchaseStatus;

	public PaymentManager(Activity activity, IabBroadcastListener broadcastListener, OnPaymentListener onPaymentListener)
	{
		mActivity = activity;
		mOnPaymentListener = onPaymentListener;
		mBroadcastListener = broadcastListener;
		listPurchaseStatus = new ArrayList<>();
	}
	
	public void setupPayment()
	{
		try
		{
			// A new helper is built on each call. An exception from the constructor or from
			// startSetup lands in the catch below and is reported as a setup failure.
			mIabHelper = new IabHelper(mActivity, Constants.getBase64Code());
			mIabHelper.enableDebugLogging(true);
			
			// The flags are reset before the asynchronous setup starts, so anything polling sees
			// an incomplete state until the callback runs.
			isPaymentValid = false;
			isPaymentDetailValid = false;
			isPaymentSetupCompleted = false;
			mIabHelper.startSetup(result -> {
				// Set before the success check, so "completed" means the callback ran, not that
				// setup succeeded.
				isPaymentSetupCompleted = true;
				if(!result.isSuccess())
				{
					isPaymentValid = false;
					DebugLog.e("Payment setup failed");
					mOnPaymentListener.onPaymentSetupFailed("Payment setup failed");
					return;
				}
				
				// Have we been disposed of in the meantime? If so, quit.
				if(mIabHelper == null)
					return;
				
				// Registered only after a successful setup while the helper is still alive.
				// destroyPayment unregisters it only if this line has run.
				mBroadcastReceiver = new IabBroadcastReceiver(mBroadcastListener);
				IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				mActivity.registerReceiver(mBroadcastReceiver, broadcastFilter);
				
				// The listener hears "completed" before isPaymentValid is set and before the
				// inventory query starts.
				mOnPaymentListener.onPaymentSetupCompleted();
				isPaymentValid = true;
				queryInventory();
			});
		}catch (Exception e)
		{
			isPaymentValid = false;
			DebugLog.e("Payment setup failed");
			mOnPaymentListener.onPaymentSetupFailed("Payment setup failed");
		}
	}
	
	/**
	 * Requires mIabHelper from setupPayment. It runs automatically after a successful setup but is
	 * public so callers can refresh.
	 */
	public void queryInventory()
	{
		try
		{
			isPaymentDetailQuerying = true;
			// The true argument requests SKU details as well as owned purchases, which
			// fillSkuDetails relies on.
			mIabHelper.queryInventoryAsync(true, Payment.LIST_CONSUME_SKUS, Payment.LIST_SUBSCRIPTION_SKUS, mGotInventoryListener);
		}catch (IabAsyncInProgressException e)
		{
			DebugLog.e("Error querying inventory. Another async operation in progress.");
			// Cleared here because the listener will never run for a query that failed to start.
			isPaymentDetailQuerying = false;
			mOnPaymentListener.onPaymentSetupFailed("Error querying inventory. Another async operation in progress.");
		}
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
	private QueryInventoryFinishedListener mGotInventoryListener = new QueryInventoryFinishedListener()
	{
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			// Cleared first so every branch leaves the flag down; each branch also calls
			// onPaymentQueryCompleted so the caller can stop waiting.
			isPaymentDetailQuerying = false;
			// Have we been disposed of in the meantime? If so, quit.
			if(mIabHelper == null)
			{	
				mOnPaymentListener.onPaymentQueryCompleted();
				return;
			}
			
			// Is it a failure?
			if (result.isFailure())
			{
				mOnPaymentListener.onPaymentQueryCompleted();
				mOnPaymentListener.onPaymentMessage("Failed to query inventory: " + result);
				return;
			}
			
			// Set only after a successful result, just before the details are copied.
			isPaymentDetailValid = true;
			
			// fill sku details
			fillSkuDetails(inventory);
			
			// Consume any owned consumable items
			for (String sku : Payment.LIST_CONSUME_SKUS)
			{
				// An owned consumable is recorded, marked processing, then consumed; the consume
				// listener later marks it valid or failed.
				Purchase purchase = inventory.getPurchase(sku);
				if(purchase != null)
				{
					putPurchase(purchase);
					startCheckValidPurchase(purchase);
					
					try
					{
						mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
					}catch (IabAsyncInProgressException e)
					{
						// failCheckValidPurchase matches by SKU, so it resets the first entry with
						// this SKU, which may be an older entry than the one just added.
						failCheckValidPurchase(purchase);
						mOnPaymentListener.onPaymentMessage("Error consuming : " + purchase.getSku());
					}
				}
			}
			
			// Do we have the subscription
			Purchase purchase = inventory.getPurchase("mobi.melvevo.cloudvpn.subscribe_monthly");
			// The subscription is looked up only by its fixed SKU and counts as valid at once,
			// with no consume step.
			if(purchase != null)
			{
				DebugLog.d("Subscription monthly :\n" + purchase);
				putPurchase(purchase);
				successCheckValidPurchase(purchase);
			}
			
			mOnPaymentListener.onPaymentQueryCompleted();
		}
	};
	
	// Callback for when a purchase is finished
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			DebugLog.d("Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if(mIabHelper == null)
			{
				return;
			}

			if(result.isFailure())
			{
				mOnPaymentListener.onPaymentMessage("Error purchasing: " + result);
				return;
			}
			if(!verifyDeveloperPayload(purchase))
			{
				mOnPaymentListener.onPaymentMessage("Error purchasing. Authenticity verification failed.");
				return;
			}
			
			// Recorded before the SKU switch so both branches can find the entry by order id.
			putPurchase(purchase);
			
			String sku = purchase.getSku();
			// Check if the purchase is consumable
			switch (sku)
			{
				case "mobi.melvevo.cloudvpn.subscribe_monthly":
					successCheckValidPurchase(purchase);
					DebugLog.d("Buy subscription success!");
					mOnPaymentListener.onPaymentSuccess(purchase);
					break;
				default:
					try
					{
						startCheckValidPurchase(purchase);
						DebugLog.d("Buy item success : " + purchase);
						mOnPaymentListener.onPaymentSuccess(purchase);
						mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
					}catch (IabAsyncInProgressException e)
					{
						mOnPaymentListener.onPaymentMessage("Error consuming item. Another async operation in progress.");
					}
					break;
			}
		}
	};
	
	// Called when consumption of an item finishes
	IabHelper.OnConsumeFinishedListener	mConsumeFinishedListener	= new IabHelper.OnConsumeFinishedListener()
	{
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			// if we were disposed of in the meantime, quit.
			if(mIabHelper == null)
			{				
				return;
			}
			
			// A successful consume marks the entry valid by order id; a failed one is matched by
			// SKU instead.
			if(result.isSuccess())
			{
				successCheckValidPurchase(purchase);
				DebugLog.d("consume success : " + purchase);
				mOnPaymentListener.onPaymentConsumeSuccess(purchase);
			}else
			{
				failCheckValidPurchase(purchase);
				mOnPaymentListener.onPaymentMessage("Error while consuming: " + result);
			}
		}
	};
	
	// The developer payload is read but not verified; every purchase is accepted.
	final boolean verifyDeveloperPayload(Purchase p)
	{
		p.getDeveloperPayload();

		return true;
	}
	
	/**
	 * Callers must forward their activity results here; the helper's boolean answer is returned
	 * unchanged. Requires a non-null helper.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return mIabHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	public void subscribeMonthlyItem(String subId)
	{
		// The value from CoreApp.getUUID() is sent as the developer payload, which
		// verifyDeveloperPayload reads back.
		String payload = CoreApp.getUUID();
		try
		{
			// Both purchase flows use the same request code, so results from either arrive under
			// one code in onActivityResult.
			mIabHelper.launchSubscriptionPurchaseFlow(mActivity, subId, 10001, mPurchaseFinishedListener, payload);
		}catch (IabAsyncInProgressException e)
		{
			mOnPaymentListener.onPaymentMessage("Error launching purchase flow. Another async operation in progress.");
		}
	}
	
	public void buyItemConsumeItem(String itemId)
	{
		String payload = CoreApp.getUUID();
		try
		{
			mIabHelper.launchPurchaseFlow(mActivity, itemId, 10001, mPurchaseFinishedListener, payload);
		}catch (IabAsyncInProgressException e)
		{
			mOnPaymentListener.onPaymentMessage("Error launching purchase flow. Another async operation in progress.");
		}
	}
	
	public void destroyPayment()
	{
		// Each step is skipped when its object was never created, for example after a failed
		// setup.
		if(mBroadcastReceiver != null)
		{
			mActivity.unregisterReceiver(mBroadcastReceiver);
		}
		
		if(mIabHelper != null)
		{
			try
			{
				// Nulling the helper is what makes pending callbacks return early; if disposal
				// throws, the helper stays set.
				mIabHelper.disposeWhenFinished();
				mIabHelper = null;
			}catch(Exception e)
			{
				mOnPaymentListener.onPaymentMessage("Payment dispose error!");
			}
		}
	}
	
	final void fillSkuDetails(Inventory inventory)
	{
		// The map is replaced on each successful query, never merged, and holds an entry for every
		// listed SKU, including SKUs the inventory returned nothing for.
		mapSkuDetails = new HashMap<>();
		for(String sku : Payment.LIST_SUBSCRIPTION_SKUS)
		{
			mapSkuDetails.put(sku, inventory.getSkuDetails(sku));
		}
		for(String sku : Payment.LIST_CONSUME_SKUS)
		{
			mapSkuDetails.put(sku, inventory.getSkuDetails(sku));
		}
	}
	
	SkuDetails getSkuDetail(String itemId)
	{
		return mapSkuDetails.get(itemId);
	}
	
	final void putPurchase(Purchase purchase)
	{
		listPurchaseStatus.add(new PurchaseStatus(purchase));
	}
	
	/**
	 * Stops at the first entry with the same order id. A purchase with no entry leaves the list
	 * unchanged; the same holds for the success matcher below.
	 */
	final void startCheckValidPurchase(Purchase purchase)
	{
		for (PurchaseStatus ps : listPurchaseStatus) 
		{
			if(purchase.getOrderId().equals(ps.purchase.getOrderId()))
			{
				ps.isProcessing = true;
				break;
			}
		}				
	}
	
	final void successCheckValidPurchase(Purchase purchase)
	{
		for (PurchaseStatus ps : listPurchaseStatus) 
		{
			if(purchase.getOrderId().equals(ps.purchase.getOrderId()))
			{
				ps.isProcessing = false;
				ps.isValid = true;
				break;
			}
		}	
	}
	
	/**
	 * Matches by SKU, unlike the order-id matchers above, and stops at the first match.
	 */
	final void failCheckValidPurchase(Purchase purchase)
	{
		for (PurchaseStatus ps : listPurchaseStatus) 
		{
			if(purchase.getSku().equals(ps.purchase.getSku()))
			{
				ps.isProcessing = false;
				ps.isValid = false;
				break;
			}
		}
	}
	
	/**
	 * True while an inventory query is outstanding or any entry is still processing, for example a
	 * consumable awaiting its consume result.
	 */
	public boolean isAnyPaymentInQuery()
	{
		if(isPaymentDetailQuerying)
			return true;
		
		boolean isAnyItemProcessing = false;
		for (PurchaseStatus ps : listPurchaseStatus) 
		{
			if(ps.isProcessing)
			{
				isAnyItemProcessing = true;
				break;
			}
		}
		
		return isAnyItemProcessing;
	}

	public boolean containSaleItem()
	{
		for (PurchaseStatus ps : listPurchaseStatus)
		{
			// Only valid entries count, and a SKU containing either sale marker anywhere in it
			// matches.
			if(ps.isValid && (ps.purchase.getSku().contains("sale20") || ps.purchase.getSku().contains("sale50")))
				return true;
		}
		return false;
	}
	
	public String getPurchasesJsonData()
	{
		// Joins each valid purchase's original JSON into an array. With valid entries A and B, the
		// loop yields "[A,B,", the trailing comma is cut and the result is "[A,B]"; with no valid
		// entries the result is "[]".
		String output = "[";
		for (PurchaseStatus ps : listPurchaseStatus) 
		{
			if(ps.isValid)
				output += ps.purchase.getOriginalJson() + ",";
		}
		
		if (output.endsWith(","))
		{
			output = output.substring(0, output.length() - 1);
		}
		
		output += "]";
		
		return output;
	}
	
	public void clearPurchases()
	{
	    // Drops every status, including ones still processing. Later callbacks for those purchases
	    // then find no entry and change nothing.
	    listPurchaseStatus.clear();
	}
	
	public boolean isPaymentDetailValid()
	{
		return isPaymentDetailValid;
	}
	
	public boolean isPaymentSetupCompleted()
	{
		return isPaymentSetupCompleted;
	}
	
}
