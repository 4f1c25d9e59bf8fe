/*
 * Drives two retry loops, one for queued API events and one for stored purchases. Each loop is a
 * Runnable posted on a Handler. When its running flag is clear and a context exists, it sets the
 * flag and starts a worker thread that reads every stored record from SqlLiteComm and sends each
 * one; it then reschedules itself. The worker clears the flag when it finishes, and until then
 * later ticks start no new pass. Delays are 6 seconds for the first 20 reschedules of a loop and
 * 30 seconds after that.
 */
package com.milelix.main;

import android.content.Context;
import android.os.Handler;

import com.milelix.tools.FParame;
import com.milelix.tools.GooglemTracker;
import com.milelix.tools.SqlLiteComm;

import java.util.HashMap;
import java.util.TreeMap;

public class MilelixService {

	public static Context context;
	public static String TAG = "MilelixService";

	//API
	public static boolean Iapruning = false;
	public static boolean Apiruning = false;
	/**
	 * Attempt limit per API record; APIConnHttp deletes a record once its status has reached this
	 * value.
	 */
	static int retryCountSetting = 120;

    /**
     * new Handler() binds to the looper of the thread that first initializes this class, so that
     * thread needs a looper and runs the ticks of both loops.
     */
    public static Handler apihandler = new Handler();
    private static Runnable RunapiSendData = new Runnable() {
        public void run() {
            // Removing pending callbacks first keeps a single scheduled tick even if StartAPI
            // posted another.
            apihandler.removeCallbacks(RunapiSendData);
            if(Apiruning==false && Getcontext()!=null)
            {
            	Apiruning = true;
            	SelectAPIData(Getcontext());
            }

    		// Reschedules on every tick, whether or not a pass was started.
    		apihandler.postDelayed(RunapiSendData, GetTime());
        }
    };
    
    static int tryCount = 0 ;
    
    /**
     * Falls back to GooglemTracker.getInstance() when no context is set; if that also yields null,
     * ticks start nothing.
     */
    public static Context Getcontext(){
    	
		if (context == null)
			context = GooglemTracker.getInstance();
		
		return context;		 
    }
    
    public static int GetTryCount(){
    	if(tryCount ==0){
    		tryCount = 1;
    	}else{
    		tryCount += 1;
    	}
    	return tryCount;    	
    }
    /**
     * Each call advances tryCount, so the first 20 calls return 6000 ms and later calls 30000 ms.
     */
    public static int GetTime(){
    	int _time = 30000;
    	
    	if(GetTryCount()<= 20 ){
    		_time = 6000;
    	}
    	return _time;    	
    }
	public static void StartAPI(){	
		 // Posts only when no pass is running; after that the tick keeps rescheduling itself.
		 if(Apiruning==false){
			 apihandler.postDelayed(RunapiSendData, 1);			 
		 }
	}
	
    public static void SelectAPIData(final Context cont){
    	

        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
            	
            	if (FParame.checkNetwork(cont)){
                TreeMap<Integer,String> apilist = SqlLiteComm.GetApiData();
                
                if(apilist.size()>0)
                {
                	// Records are looked up by index 0 to size-1, so this relies on GetApiData
                	// keying them that way; a missing key gives a null value.
                	for(int i= 0; i<=apilist.size()-1;i++)
                	{
                		String value = apilist.get(i);
    					HashMap<String, String> _value = FParame.GetJSONObject(value);	

						APIConnHttp apihttp = new APIConnHttp();
						apihttp.SendAPIData(_value);
                	}

            		// The flag is cleared on each normal outcome so the next tick can start a new
            		// pass.
            		Apiruning =false;
                }
                else{
                	Apiruning =false;
                }
            }
            else{
				Apiruning =false;

            }
            }
            });
        thread.start();
    }
    
	static int IaptryCount ;
    
    public static int IapGetTryCount(){
    	if(IaptryCount ==0){
    		IaptryCount = 1;
    	}else{
    		IaptryCount += 1;
    	}
    	return IaptryCount;    	
    }
    public static int IapGetTime(){
    	int _time = 30000;
    	
    	if(IapGetTryCount()<= 20 ){
    		_time = 6000;
    	}
    	
    	return _time;    	
    }
    
	public static void StartIAP(){	

		 // Unlike StartAPI, this always replaces the context with the GooglemTracker instance.
		 context = GooglemTracker.getInstance();

		 if(Iapruning==false)
		 {
			 iaphandler.postDelayed(RunIapSendData, 1);
		 }
		 	
	}
	
	private static Handler iaphandler = new Handler();
   
    private static Runnable RunIapSendData = new Runnable() {
        public void run() {
            iaphandler.removeCallbacks(RunIapSendData);           
        	
            if(Iapruning==false && Getcontext()!=null)
            {
              	Iapruning = true;
            	SelectIapData(Getcontext());
            }
            
    		iaphandler.postDelayed(RunIapSendData, IapGetTime());
        }
    };
    
    /**
     * Sends one purchase at once on the calling thread, outside the loop, and returns whether the
     * server verified it.
     */
    public static boolean sendIAP(String param)
    {
		HashMap<String, String> _value = FParame.GetJSONObject(param);	

    	IAPConnHttp iaphttp = new IAPConnHttp();
		return iaphttp.SendPurchase(_value);
    }

	 public static void  SelectIapData(final Context cont){
	     	
	        Thread thread = new Thread(new Runnable(){
	            @Override
	            public void run() {
	            	
	            	if (FParame.checkNetwork(cont)){
	                TreeMap<Integer,String> iaplist = SqlLiteComm.GetIapData();
	                	                
	                if(iaplist.size()>0)
	                {
	                	// The same index-based lookup as the API loop, relying on GetIapData
	                	// keying records 0 to size-1.
	                	for(int i= 0; i<=iaplist.size()-1;i++)
	                	{
	                		String value = iaplist.get(i);
	                		
	    					HashMap<String, String> _value = FParame.GetJSONObject(value);	

							IAPConnHttp iaphttp = new IAPConnHttp();
	    					iaphttp.SendPurchase(_value);
	                	}

	            		Iapruning =false;
	                }
	                else{
	                	Iapruning =false;
	                }
	            }
	            else{
	                Iapruning =false;

	            }
	            }
	            });
	        thread.start();
	    }	
}
