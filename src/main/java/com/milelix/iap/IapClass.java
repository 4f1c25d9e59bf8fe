/*
 * Runs a Google Play billing session and reports one result message to the registered IapCallBack.
 * IapStart sets up IabHelper and queries unconsumed purchases. Any purchases found are consumed
 * one at a time and sent to the server. Otherwise, in recharge mode, an order number is fetched
 * over HTTP and the purchase flow is launched with it as developer payload. Every outcome ends in
 * processCallBack, which finishes in CallBackRootClass. registerCallBack must be called before
 * IapStart, and the host activity must forward onActivityResult to IapActivityResult.
 */
package com.milelix.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.milelix.httpconn.CreateURL;
import com.milelix.httpconn.HttpConnect;
import com.milelix.httpconn.HttpListener;
import com.milelix.httpconn.RequestHandle;
import com.milelix.main.MilelixService;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.ADTracker;
import com.milelix.tools.FParame;
import com.milelix.tools.SqlLiteComm;
import com.milelix.util.IabBroadcastReceiver;
import com.milelix.util.IabHelper;
import com.milelix.util.IabHelper.IabAsyncInProgressException;
import com.milelix.util.IabResult;
import com.milelix.util.Inventory;
import com.milelix.util.Purchase;

import java.util.List;

public class IapClass {
	public static final String TAG = "IapClass";	
	/**
	 * Static inputs set by the caller before IapStart; product_mark is read when fetching the
	 * order number and launching the purchase, and it is cleared in CallBackRootClass.
	 */
	public static String product_mark = null;
	public static String cooperorderCode = null;
	public static String FunmilyorderNo;
	public static String _Price;
	Activity activity;
	IabHelper mHelper;
	IabBroadcastReceiver mBroadcastReceiver;
	/**
	 * Mode from IapStart: 1 is a recharge, which may start a new purchase; any other value only
	 * consumes and reports pending purchases.
	 */
	int p_stat;
	IapCallBack iCallBack;//回傳值
	boolean isGoogleNoService=false;//Google Play Service有沒有啟動
	/**
	 * With pending purchases it records their count and consumes only the first, and SendPurchase
	 * re-queries while more remain. For example, three pending purchases take three
	 * query–consume–send rounds, with the count going 3, 2, 1.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		//取得所有購買結果
		@Override
		public void onQueryInventoryFinished(IabResult result,Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");					
			// CallBackRootClass nulls the helper, so a result arriving after the session ended is
			// dropped.
			if (mHelper == null) return;
			if (result.isFailure()) {
				processCallBack("儲值錯誤！",0);
			} else {
				List<Purchase> purchaseList = inventory.getAllPurchases();//取得所有未消耗的購買紀錄
				if(purchaseList.isEmpty() || purchaseList.size()==0){//錯誤或已沒有可消耗的購買紀錄					
					// A new recharge needs product_mark; without it the session ends with an
					// error.
					if(p_stat == 1){//如果是儲值
						if(product_mark==null)
							processCallBack("儲值錯誤！",0);
						else
							GetInvoiceNum();//向Funmily要求訂單代碼
					}else{//其他狀況
						processCallBack("",0);
					}
				}else{//有可消耗的購買紀錄(消耗第一筆)
					PurchaseCount = 0;//重置購買次數
					PurchaseCount = purchaseList.size();
					Purchase TmpPurchase = purchaseList.get(0);
					ConsumePurchase(TmpPurchase);//消耗			
				}				
			}
		}
	};
	
//	取得消耗的購買結果
	IabHelper.OnConsumeFinishedListener mTConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {			
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				Log.d(TAG, "消耗成功 result = " + result.toString() + " purchase ="+purchase);
				SendPurchase(purchase);
			} else {
				Log.d(TAG, "消耗失敗  " + result.toString());
				processCallBack(" 連接 Google Play 失敗，請稍將重新嘗試 ",0);
			}
		}
	};	
	
	/**
	 * Only a successful purchase whose SKU equals product_mark and whose payload equals
	 * FunmilyorderNo, the value given to launchPurchaseFlow, is consumed; other successful results
	 * make no call here.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 	{			
			if (result.isFailure()) {
				Log.d(TAG, "錯誤 " + result + " purchase " + purchase);				
				processCallBack("儲值取消 ",0);
				return;
			} else if (purchase.getSku().equals(product_mark)) {				
				String Payload = purchase.getDeveloperPayload();
				if (Payload.equals(FunmilyorderNo)) {
					Log.d(TAG, "成功  purchase = " + purchase);
					ConsumePurchase(purchase);
				}
			}			
		}
		};

	/**
	 * Count of pending purchases from the last inventory query; it stays 0 on a fresh instance
	 * whose purchase came through the purchase flow, and SendPurchase uses it to choose the
	 * message.
	 */
	int PurchaseCount;
	/**
	 * An ErrorCode above 0, or a response that RequestHandle rejects, ends the session with
	 * FParame.ErrorString; otherwise the Google purchase flow starts.
	 */
	HttpListener InvoiceListener = new HttpListener() {
		@Override
		public void onRequest(String Request, int ErrorCode) {
			Log.d(TAG, Request);
			if (ErrorCode > 0) {
				processCallBack(FParame.ErrorString,0);
			} else {
				if (RequestHandle.RequestInvoiceNumHandleDo(Request)) {
					start_Purchase();
				} else
					processCallBack(FParame.ErrorString,0);
			}
		}
	};
	
	/**
	 * Request code given to launchPurchaseFlow; IabHelper matches it when IapActivityResult passes
	 * the activity result on.
	 */
	static final int RC_REQUEST = 1985214785;		
		
//	開始儲值服務(Main Class)
	public void IapStart(Activity _activity, int type) {
		p_stat = type;
		activity = _activity;
		StartUpIabService();
	}
	
//	連接Google Play Service，查詢購買結果
	public void StartUpIabService(){
		mHelper = new IabHelper(activity);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				// A failed setup sets isGoogleNoService, so CallBackRootClass skips dispose on
				// this helper.
				if (!result.isSuccess()) {
					isGoogleNoService=true;
					processCallBack(" 連接 Google Play 失敗 或你的手機沒有安裝 Google Play Service，請稍後重新嘗試 ",0);
					return;
				}
				try {
					mHelper.queryInventoryAsync(mGotInventoryListener);
		        } catch (IabAsyncInProgressException e) {
					processCallBack("Error querying inventory. Another async operation in progress.",0);
		        }
	        }
		});		
	}
	
//	消耗購買物品
	protected void ConsumePurchase(Purchase _purchase){		
		// Only one IabHelper async operation may run at a time; an overlapping call throws
		// IabAsyncInProgressException, which is reported as a failure.
		try {
			mHelper.consumeAsync(_purchase,mTConsumeFinishedListener);
		} catch (IabAsyncInProgressException e) {
			  e.printStackTrace();
			  processCallBack("儲值錯誤！",0);
		}
	}
	
//	向Google請求購買
	protected void start_Purchase() {
			try {				
				mHelper.launchPurchaseFlow(activity, product_mark, RC_REQUEST, mPurchaseFinishedListener, FunmilyorderNo);
			} catch (IabAsyncInProgressException e) {
			    e.printStackTrace();
			    processCallBack("儲值錯誤！",0);
			}
	}
	
	String tmpId;
	Purchase tmp_Purchase;
	
//	向Funmily發送購買採證
	private void SendPurchase(Purchase purchase) {				
		final String googleSign = purchase.getSignature();
		String purchaseText=purchase.toString();		
		// The receipt is the JSON part of purchase.toString(), taken from the first '{' to the
		// end.
		int index= purchaseText.indexOf("{");				
		final String googleReceipt=purchaseText.substring(index,purchase.toString().length());
		// The receipt is stored locally under a Unix-time id before sending, and the same id is
		// sent as tmpid.
		tmpId=FParame.getThisUnixTime();
		SqlLiteComm.Iapinsertdata(googleSign,googleReceipt,purchase.getSku(),tmpId);		
		// Brace-wrapped key:value list; receipt and signature are URL-encoded, the login fields
		// come from FParame._LoginData, and status is always 0.
		final String parame="{receipt:"+ FParame.UREncode(googleReceipt)+",sign:"+FParame.UREncode(googleSign)+
				",sid:"+FParame._LoginData.get("sid")+",uid:"+FParame._LoginData.get("user_id")+",productmark:"+purchase.getSku()+
				",gameaccount:"+FParame._LoginData.get("game_account")+",mode:"+FParame._LoginData.get("mode")+",tmpid:"+
				tmpId+",status:"+0+"}";
		
		// The server call runs off the UI thread. In the final round the result is reported as
		// type 1 whether or not sendIAP succeeded; the send result only changes the wording.
		Thread IapThread = new Thread() {
			public void run() {
				boolean ret=MilelixService.sendIAP(parame);
				// A failed send calls MilelixService.StartIAP, and the user is told the points
				// will arrive later.
				if(!ret)
					MilelixService.StartIAP();   
				// More pending purchases remain, so the inventory is queried again to consume the
				// next one.
				if (PurchaseCount > 1) {
					 try {
							mHelper.queryInventoryAsync(mGotInventoryListener);
				        } catch (IabAsyncInProgressException e) {
				        	Looper.prepare();
							processCallBack("Error querying inventory. Another async operation in progress.",0);
							Looper.loop();
				        }
				} else {
					 Looper.prepare();
					// One pending purchase from inventory was consumed, so it is reported as a
					// restored product.
					if(PurchaseCount ==1 )
						 processCallBack("產品已恢服 ",1);
					else{
						if(ret)
							processCallBack("儲值完成 ",1);
						else
							processCallBack("儲值完成，點數稍后將會發送至游戲中",1);
					}					
					Looper.loop();					
				}
			}
		};
		IapThread.start();		
	}
//	向Funmily取得訂單編號
	public void GetInvoiceNum() {
		// The listener and URL go into HttpConnect's static fields before Gethttp issues the
		// request.
		HttpConnect.register_Listener(InvoiceListener);
		HttpConnect.sUrl = CreateURL.CreateInvoiceNumURL(product_mark,cooperorderCode);
		HttpConnect.Gethttp("IapClass");
	}
	
	public boolean isDialog=false;//判斷是否需要以Dialog呈現結果
	/**
	 * Single exit for every outcome; type is 1 for success and 0 for failure or cancel. It is
	 * posted to the UI thread because dialogs, toasts and the caller's callback follow, and
	 * SendPurchase calls it from a worker thread.
	 */
	private void processCallBack(String message,int type){
		final String Message=message;
		final int CheckRecharge=type;
		Activity act = activity;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isDialog){//特定UI逆要與Dialog方式呈現結果
					processCallBackToDialog(Message,CheckRecharge);
				}else{
					if(p_stat == 1){//如果是儲值						
						Funmilyframework.onRecharge(CheckRecharge);//儲值成功或失敗(1:成功,0:失敗或取消)												
						MessageDialog(Message);//Dialog式呈現(OK後回到Main Class)																												
					}else{//其他狀況
						CallBackRootClass(Message);
					}
				}				
			}
		});	
	}
		
	/**
	 * With isDialog set, a recharge result is shown as a toast and the caller is called back at
	 * once, not after an OK press.
	 */
	private void processCallBackToDialog(String message,int type){
		final String Message=message;
		if(p_stat == 1){//如果是儲值						
			Funmilyframework.onRecharge(type);//儲值成功或失敗(1:成功,0:失敗或取消)																								
			ShowToast(Message);
		}		
		CallBackRootClass(Message);
	}
//	顯示結果到玩家
	public void MessageDialog(String message) {
			final String Message = message;			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(Message);
			builder.setCancelable(false);
			builder.setPositiveButton("O K",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							CallBackRootClass(Message);
						}
					});
			builder.create().show();
	}
//	回到Main Class
	public void CallBackRootClass(String messString) {
			// Disposes the helper unless setup failed, then nulls it, so late listeners return
			// early and IapActivityResult returns false.
			if (mHelper != null) {
				try {
					if(!isGoogleNoService)
						mHelper.dispose();
					mHelper = null;
				} catch (IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}
			// Sends a tracking event when both product and price are set, then clears
			// product_mark, so a later recharge needs a new one.
			if(product_mark!=null&&_Price!=null)
				ADTracker.SendGooglePURCHASED(product_mark,_Price);
			product_mark = null;
			iCallBack.IapFinish(messString);
	}	
//	對Main Class宣告回傳方式
	public void registerCallBack(IapCallBack mListener){
		this.iCallBack = mListener;
	}	
//	Google Play回來的code(檢查購買結果)
	public boolean IapActivityResult(int requestCode, int resultCode,Intent data) {
		if (mHelper != null) {		
			return mHelper.handleActivityResult(requestCode, resultCode, data);
		} else {
			return false;
		}
	}	
	
	public void ShowToast(String txt){
		if(activity!=null){
			Toast.makeText(activity, txt, Toast.LENGTH_LONG).show();
		}
	}
}
