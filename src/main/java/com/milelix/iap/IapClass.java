/*
 * Drives an in-app billing round through IabHelper: setup, an inventory query, and then one of two
 * paths. Purchases already owned are consumed. In recharge mode, an invoice-number request goes to
 * the server, followed by the purchase flow and consumption of the new item. Each consumed
 * purchase is stored locally, reported to advertising, and posted to MilelixService on a worker
 * thread. The product, order number and price live in static fields that callers set before
 * IapStart, and registerCallBack must come first because every path ends in processCallBack, which
 * shows a dialog or goes straight to CallBackRootClass to release the helper and notify the
 * caller. The host Activity must forward its results to IapActivityResult.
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
import com.milelix.tools.FParame;
import com.milelix.tools.MilelixAdvertising;
import com.milelix.tools.SqlLiteComm;
import com.milelix.util.IabBroadcastReceiver;
import com.milelix.util.IabHelper;
import com.milelix.util.IabResult;
import com.milelix.util.Inventory;
import com.milelix.util.Purchase;

import java.util.List;

public class IapClass {

	/**
	 * Order number passed to the purchase flow as developer payload; a finished purchase is
	 * consumed only when its payload equals this value.
	 */
	public static String FunmilyorderNo=null;
	public static String cooperorderCode=null;
	/**
	 * SKU of the product to buy; when it is null a recharge ends in an error, and
	 * CallBackRootClass clears it at the end of every round.
	 */
	public static String product_mark=null;
	public static String _Price=null;
	
	/**
	 * GetInvoiceNum resets it to 0; while it is nonzero, InvoiceListener gives no callback for a
	 * failed invoice response.
	 */
	public static int iserrorProcess=0;//防止連續捉錯
	
	Activity activity;
	
	public static final String TAG = "IapClass";
	
	// Request code for the purchase flow
    static final int RC_REQUEST =1985214785;
    String tmpId;
    
    Purchase tmp_Purchase;
	
	/***
	 * p_stat:
	 * 
	 * 1: 普通充值,直接調起Google Paly Activity 
	 * 2: 僅查詢庫存,補發未消耗商品  
	 */
	int p_stat;
	
	/**
	 * Mode and activity must be set before setup because every callback reads them; status 1 buys
	 * product_mark, and any other value only handles purchases already owned.
	 */
	public void IapStart(Activity _activity,int status){
		 p_stat=status;
		 activity =_activity;
		 StartUpIabService();

	}
	
	
	
	
	/**
	 * A new helper is created on each call; a setup failure sets isGoogleNoService so that
	 * CallBackRootClass skips dispose on a helper that never connected.
	 */
	public void StartUpIabService(){
		mHelper = new IabHelper(activity);
		 mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	            public void onIabSetupFinished(IabResult result) {
	                if (!result.isSuccess()) {
	                	isGoogleNoService = true;
	                	processCallBack(" 連接 Google Play 失敗 或你的手機沒有安裝 Google Play Service，請稍後重新嘗試 ",0);
	                    return;
	                }else{
	                	try {
							mHelper.queryInventoryAsync(mGotInventoryListener);
						} catch (IabHelper.IabAsyncInProgressException e) {
							processCallBack("Error querying inventory. Another async operation in progress.",0);
						}
	                }
	            }
	        });
	}
	
	
    //選取庫存商品
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {
            Log.d(TAG,"Query inventory finished.");
            // CallBackRootClass nulls the helper, so a result arriving after the round has ended
            // is dropped here.
            if (mHelper == null) return;
            
            if (result.isFailure()) {
            	processCallBack("儲值錯誤！",0);
                return;
            }

            //檢查未加入listener的資料 進行消耗動作
            List<Purchase> allPurchases= inventory.getAllPurchases();
            // Owned purchases are handled one per query: only the first is consumed, and
            // PurchaseCount keeps the total so SendPurchase knows to query again. For example,
            // with three owned items the counts 3, 2 and 1 are seen in turn, and the last one
            // reports the product as restored.
            if(!allPurchases.isEmpty()&&allPurchases.size()!=0){
            	PurchaseCount=0;
            	PurchaseCount= allPurchases.size();
                ConsumePurchase(allPurchases.get(0));
            }else{
            	// With nothing owned, recharge mode goes on to fetch an invoice number, and any
            	// other mode ends with an empty message.
            	if(p_stat==1){
            		if(product_mark!=null){
                		GetInvoiceNum();
                	}else{
                		processCallBack("儲值錯誤！",0);
                		return;
                	}
            	}else{
            		processCallBack("",0);
            	}
            }
        
        }

    };
    /**
     * Keeps its last value across queries; it is 0 unless this instance has found owned purchases.
     */
    int PurchaseCount;
    protected void ConsumePurchase(Purchase p) {
        try {
			mHelper.consumeAsync(p, mTConsumeFinishedListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
			processCallBack("儲值錯誤！",0);
		}

    }

    //設置消耗商品listener

    IabHelper.OnConsumeFinishedListener mTConsumeFinishedListener=new IabHelper.OnConsumeFinishedListener() {

		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// Reporting happens only after a successful consume, so an item whose consume fails
			// stays owned and is found by the next inventory query.
			if (result.isSuccess()) {
               Log.d(TAG,"消耗成功 result = " + result.toString()+" purchase ="+ purchase);
               
               SendADPURCHASED();
               
               SendPurchase(purchase);
            } else {
                Log.d(TAG,"消耗失敗  "+result.toString());     
                processCallBack("[1009] 連接 Google Play 失敗，請稍將重新嘗試 ",0);
            }	
		}
    };
    

    protected void start_Purchase() {
    	try {
			mHelper.launchPurchaseFlow(activity,product_mark,RC_REQUEST, mPurchaseFinishedListener, FunmilyorderNo);
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
			processCallBack("儲值錯誤！",0);
		}
    }
	
	 	//發起購買請求
	 	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener= new IabHelper.OnIabPurchaseFinishedListener() {
	
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			
			if (result.isFailure()) {
                Log.d(TAG, "錯誤 " + result + " purchase "+ purchase);
                processCallBack("儲值取消 ",0);
                return;
            }else if (purchase.getSku().equals(product_mark)&&purchase.getDeveloperPayload().equals(FunmilyorderNo)) {
                
                Log.d(TAG, "成功  purchase = " + purchase);
                
                ConsumePurchase(purchase);
            }
			
		}
	};
	
	
	boolean isGoogleNoService =false;
    /**
     * Saves the purchase locally under a timestamp id and sends the same id with the receipt to
     * the server, so the stored row and the request share a key.
     */
    private void SendPurchase(Purchase p){
    	
    	String signature = p.getSignature();	//簽名
    	String receipt =p.toString();
    	// Keeps the text from the first brace of p.toString() to its end, so that string must
    	// contain a '{' or substring throws.
    	receipt =receipt.substring(receipt.indexOf("{"),p.toString().length());
    	     
    	tmpId = FParame.getThisUnixTime();
    	
    	SqlLiteComm.Iapinsertdata(signature, receipt, product_mark, tmpId); 
    	
    	// Receipt and signature are URL-encoded, while the session fields are inserted as they are
    	// from FParame._LoginData.
    	final String parame = "{receipt:"+FParame.UREncode(receipt)+
				",sign:"+FParame.UREncode(signature)+
				",sid:"+FParame._LoginData.get("sid")+
				",uid:"+FParame._LoginData.get("user_id")+
				",productmark:"+product_mark+
				",gameaccount:"+FParame._LoginData.get("game_account")+
				",mode:"+FParame._LoginData.get("mode")+
				",tmpid:"+tmpId+
				",status:"+0+"}";

		new Thread() {
		        public void run() {
		            
		            boolean sendF = MilelixService.sendIAP(parame);
                    
                    // A failed send calls MilelixService.StartIAP, and the user is then told the
                    // points will arrive later.
                    if(!sendF){
                    	MilelixService.StartIAP();
                    }
                    
                    // More owned purchases remain, so the next inventory query consumes the next
                    // one.
                    if(PurchaseCount>1){
                    	try {
							mHelper.queryInventoryAsync(mGotInventoryListener);
						} catch (IabHelper.IabAsyncInProgressException e) {
							Looper.prepare();
							processCallBack("Error querying inventory. Another async operation in progress.",0);
							Looper.loop();
						}
                    }else{
                    	Looper.prepare();
                    	if(PurchaseCount==1){
                    		processCallBack("產品已恢服 ",1);
                    	}else if(sendF){
                    		processCallBack("儲值完成 ",1);
                    	}else {
                    		processCallBack("儲值完成，點數稍后將會發送至游戲中",0);
                    	}
                    	
                    	Looper.loop();
                    }

                       
		        }
		    }.start();
    	
    	
    }
    
    
    /**
     * 查詢發票編號
     */
    
    public void GetInvoiceNum() {
    	// Reset before each request so that the listener below reports a failed invoice response.
    	iserrorProcess=0;
    	HttpConnect.register_Listener(InvoiceListener);		// 註冊監聽器
    	// The URL is built from product_mark and cooperorderCode, so both must be set before this
    	// call.
    	HttpConnect.sUrl=CreateURL.CreateInvoiceNumURL(product_mark, cooperorderCode);
    	HttpConnect.Gethttp(TAG);
   	}
    
    HttpListener InvoiceListener= new HttpListener() {
		public void onRequest(String results ,int status) {
			Log.d(TAG, results);
			if(status>0){
				processCallBack(FParame.ErrorString,0);
			}else{
				// Only an invoice response that the handler accepts starts the purchase flow.
				if(RequestHandle.RequestInvoiceNumHandleDo(results)){
					start_Purchase();
				}else if(iserrorProcess==0){
					processCallBack(FParame.ErrorString,0);
					return;
				}
					
				
			}
		}
	};
    /**
     * 回傳ADSDK 購買產品
     */
    private void SendADPURCHASED(){
    	
    	activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// Nothing is reported unless both the product and the price are set.
            	if(product_mark!=null&&_Price!=null){
            		MilelixAdvertising.AppPURCHASED(product_mark, _Price);
            	}
            }
        });
		
    }
    /**
     * 顯示結果並回CallBack
     * @param str
     * @param status
     */
   private void processCallBack(final String str,final int status) {
       // Runs on the UI thread because it shows a dialog and calls into the framework; recharge
       // mode reports the status first and waits for the OK tap before calling CallBackRootClass.
       activity.runOnUiThread(new Runnable() {
           @Override
           public void run() {
           	if(p_stat==1){
           		Funmilyframework.onRecharge(status);
        		MessageDialog(str);
        	}else{
        		CallBackRootClass(str);
        	}
           }
       });
   }
    
   
    /**
     * Ends the round: the helper is disposed only if setup succeeded, then nulled so that later
     * listener calls and IapActivityResult return early. iCallBack must already be registered, or
     * the final call throws.
     */
    public void CallBackRootClass(String str){
        if (mHelper != null) try { 
        	if(!isGoogleNoService)mHelper.dispose(); 
        	mHelper = null;
        	} catch (IabHelper.IabAsyncInProgressException e) { e.printStackTrace(); }
        	product_mark = null;
    	
		iCallBack.IapFinish(str);
    }
    

	
	// The helper object
	IabHelper mHelper;
   IabBroadcastReceiver mBroadcastReceiver; 
    
    
    
    IapCallBack iCallBack;
    
    public void registerCallBack(IapCallBack ICallBack) {
        this.iCallBack = ICallBack;
    }

    
    /**
     * Call from the Activity's onActivityResult; returns false once the helper is gone, and
     * otherwise the helper decides whether the result belongs to RC_REQUEST.
     */
    public boolean IapActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null) return false;
        return  mHelper.handleActivityResult(requestCode, resultCode, data);
    }
	  
   

	  public void ShowToast(String msg) {
		  if(activity != null)
			  Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
	    }
	  
	  /**
	   * The dialog cannot be cancelled, so in recharge mode the OK button is the only path to
	   * CallBackRootClass.
	   */
	  public void MessageDialog(final String msg){
		   AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(msg);
	    	builder.setCancelable(false);
	    	builder.setPositiveButton("O K",
			        new DialogInterface.OnClickListener() {
			          @Override
			          public void onClick(DialogInterface dialog, int which) {
			        	  dialog.dismiss();
			        	  CallBackRootClass(msg);
			          }
			        });
			builder.create().show();
		  }
	
}
