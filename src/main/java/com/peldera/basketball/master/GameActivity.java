/*
 * Hosts the Unity player and gives it a native side for ads, Google Play Games sign-in and
 * leaderboards, in-app billing, sharing and Umeng analytics, answering through UnitySendMessage to
 * the object named in UnityObject. onCreate must run first: it stores this activity in the static
 * mInstance and mContext that nearly every other method uses, builds the ad plugin, the Google API
 * client and the billing processor, then starts Umeng and crash reporting. Sign-in state lives in
 * mGoogleLoginStatus and the static login flags, and purchase progress in mIAPStatus. Several of
 * these are polled rather than pushed, so the Unity side reads them through googleLoginStatus and
 * GetBillingStatus.
 */
package com.peldera.basketball.master;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.supertrampers.ad.AdPlugin;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class GameActivity extends UnityPlayerActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    
    private String Tag = "Basketball Master";
    
	/**
	 * Both are set to this activity in onCreate and stay null before it, so static helpers such as
	 * PostMsg and every UI-thread runnable below depend on onCreate having run.
	 */
	private static Activity mInstance = null;
	private static Context mContext = null;
	
	public static final String GOOGLE_MARKET_PREFIX = "market://details?id=";
	
	
	/**
	 * Name of the Unity GameObject that receives every UnitySendMessage call in this class.
	 */
	private String UnityObject = "GlobalData";
	
	
	//ads
	private static AdPlugin mAdPlugin;
    //googleplus
    public static GoogleApiClient mGoogleApiClient = null;
    /**
     * 1 after connected runs; set back to 0 on suspension, connection failure, googleLogout and
     * onStop.
     */
    public int mGoogleLoginStatus = 0;
    /**
     * Set by googleLB when it has to connect first, so that connected opens the leaderboards once
     * sign-in finishes; connected clears it.
     */
    public static Boolean mIsLoginFromLB = false;
    /**
     * Static, so the auto-connect in onStart happens at most once while the class stays loaded.
     */
    public static Boolean mIsAutoLogin = true;
    protected static BillingProcessor mBillingP = null;
    /**
     * DoBilling resets it before each attempt and the billing handler sets the final value later,
     * so callers poll GetBillingStatus until it leaves 0.
     */
    public static int mIAPStatus = 0;  //0: init 1: success 2: fail
    /**
     * False from InitBillData until the billing handler reports onBillingInitialized; DoBilling
     * refuses to purchase while it is false.
     */
    private static boolean mIsInit = false;
    
    /**
     * Read by GoogleGetReward and cleared by GoogleResetReward.
     */
    public static int sReward = 0;

    /**
     * googleUploadLB indexes this array with its leaderboardID, so the order is the contract: 0
     * challenge, 1 arcade, 2 time attack, 3 not miss, 4 free throw, 5 three-point game. An index
     * outside 0..5 throws inside the UI-thread runnable.
     */
    public static int[] Leaderboard_ids = {
            R.string.leaderboard_challenge,
            R.string.leaderboard_arcade,
            R.string.leaderboard_time_attack,
            R.string.leaderboard_not_miss,
            R.string.leaderboard_free_throw,
            R.string.leaderboard_3_point_game
    };
    private Player mPlayer = null;

    /**
     * Looks up this app's signatures by the package name in resources and takes a SHA digest of
     * each in Base64. Only the last signature's value survives the loop. Any exception leaves the
     * result null. Base64.DEFAULT adds a trailing newline to the string.
     */
    public String getHashKey()
    {
    	String hashKey = null;
    	try
		{
			PackageInfo info = mInstance.getPackageManager().getPackageInfo(getResources().getString(R.string.package_name), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d("KeyHash:", hashKey);
			}
		}
		catch (Exception e)
		{
			
		}
		return hashKey;
    }
	
	//Facebook
	public void facebookLogin()
	{
		

	}

	public void facebookShare()
	{

		
	}
	
	public void facebookInvite(){
		
	}
	
	/**
	 * Opens a fixed web page with a VIEW intent; if no app can handle it, the exception is caught
	 * and nothing happens.
	 */
	public void facebookLike(){
		String url = "https://www.facebook.com/ExampleStudioPage/";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        try {
            mContext.startActivity(i);
        } catch (ActivityNotFoundException e) {
        }
	}
	
	public void facebookUpload(int data){

	}
	
	public void facebookGetFriendList(){

		
	}
	
	public void facebookGetScore(){

		
	}
	
	public void facebookGetUserInfo(String strID){

		
	}
	
    
	
	/**
	 * The flag only toggles banner visibility; where the banner sits is left to the ad plugin.
	 */
	public void showBanner(boolean showBottom){
        if (showBottom) {
            mAdPlugin.showBanner();
        } else {
            mAdPlugin.hideBanner();
        }
	}
	
	public void showBannerToTop(boolean showBottom){

	}

    /**
     * Maps 0 to "pause", 1 to "win" and 2 to "lose". Any other value keeps the "win" default, so 7
     * gives "win".
     */
    public String GetInterstitialPage(int nType)
    {
        String page = "win";
        switch(nType)
        {
        case 0:
            page = "pause";
            break;
        case 1:
            page = "win";
            break;
        case 2:
            page = "lose";
            break;
        }
        return page;
    }

	public void showPauseInterstitial(int n)
	{
        String strPage = GetInterstitialPage(n);
        mAdPlugin.showInterstitial(strPage);
	}
	
	public void showNativeAds(int x, int y, int w, int h){

	}
	
	public void hideNativeAds(){

	}

    public void showOffer()
    {
    }

    public void showMore()
    {
    }
	/**
	 * The answer is not returned; it is sent asynchronously as the string "true" or "false"
	 * through OnMessageCheckVideo.
	 */
	public void checkHasVideo()
	{
	    if (mAdPlugin.canShowVideo())
	    {
            UnityPlayer.UnitySendMessage(UnityObject, "OnMessageCheckVideo", "true");
	    }
	    else
	    {
            UnityPlayer.UnitySendMessage(UnityObject, "OnMessageCheckVideo", "false");
	    }
		
	}
	
	/**
	 * The reward is reported only when the plugin's finish status is 1 or 2. type then picks the
	 * message: 1 reward, 2 relive, 3 double-up, and any other type sends nothing. For example,
	 * type 2 with reward 50 sends "50" to OnMessageVideoRelive.
	 */
	public void showVideo(final int type,final int reward)
	{		
		mAdPlugin.showVideoAd(new AdPlugin.adShowListener() {
			
            @Override
            public void onShowFinish(int videoShowStatus) {
            	if (1 == videoShowStatus || 2 == videoShowStatus)
            	{
            		if (type == 1)
            		{
            			UnityPlayer.UnitySendMessage(UnityObject, "OnMessageVideoReward", "" + reward);
            		}
            		if (type == 2)
            		{
            			UnityPlayer.UnitySendMessage(UnityObject, "OnMessageVideoRelive", "" + reward);
            		}
                    if (type == 3)
                    {
                        UnityPlayer.UnitySendMessage(UnityObject, "OnMessageVideoDoubleUp", "" + reward);
                    }
            		
            	}
            }
        });

	}

    public void showIcon(int type,int pos,int x,int y)
    {

    }

    public void hideIcon()
    {

    }

    public void clickIcon()
    {

    }


    public int hasIcon()
    {

        return 0;
    }

	/**
	 * Gives the ad plugin first claim on the back action; only if it does not consume it is the
	 * quit view shown, on the UI thread.
	 */
	public void exitGame()
	{
        if (!mAdPlugin.onBackPressed())
        {
            mAdPlugin.switchQuitViewInUIThread();
        }

	}
	
	//gplus
	@Override
	public void onConnected(Bundle bundle) {
		connected();
	}

	@Override
	public void onConnectionSuspended(int i) {
		mGoogleLoginStatus = 0;
	}

    /**
     * A resolvable failure is started with request code 6001, which onActivityResult watches for
     * so it can reconnect after RESULT_OK. If the resolution intent cannot be sent, a direct
     * reconnect is tried instead.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    	mGoogleLoginStatus = 0;
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 6001);
            } catch (IntentSender.SendIntentException e) {
                // Try connecting again.
            	if (!mGoogleApiClient.isConnected())
				{
            		mGoogleApiClient.connect();
				}
            }
            catch(Exception e){
            	
            }
        }

    }
    
    /**
     * Builds the client with this activity as both the connection and the failure callback, but
     * does not connect. Connecting is left to googleLogin, googleLB, the auto-login in onStart and
     * the retry paths.
     */
    public void initGooglePlus()
	{
		Games.GamesOptions gamesApiOptions;
		GoogleApiClient.Builder googleApiClientBuilder = new GoogleApiClient.Builder(this,this,this);

		gamesApiOptions = Games.GamesOptions.builder().build();
		googleApiClientBuilder.addApi(Games.API, gamesApiOptions);
		googleApiClientBuilder.addScope(Games.SCOPE_GAMES);
		mGoogleApiClient = googleApiClientBuilder.build();
	}
	
	//check that Google Play services are available
	public boolean checkPlayServices()
	{
		// Returns true only for SUCCESS. A user-resolvable error also shows the platform error
		// dialog, using request code 9000.
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(mInstance);
        boolean flag = result == ConnectionResult.SUCCESS;
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
            	googleAPI.getErrorDialog(mInstance, result, 9000).show();
            }
            flag = false;
        }
        return flag;	
        
	}
	
    /**
     * Marks the session as signed in, tells Unity, and sends the player name. If the sign-in came
     * from googleLB, it also opens all leaderboards with request code 5001. The leaderboard flag
     * is cleared on both branches, so a later sign-in does not reopen them.
     */
    public void connected()
    {
    	mGoogleLoginStatus = 1;
        UnityPlayer.UnitySendMessage(UnityObject, "OnMessageGoogleLogin", "true");
        PlayerName();
        if (mIsLoginFromLB)
        {
        	if (mGoogleApiClient.isConnected())
    		{
    			Intent allLeaderboardIntent = Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient);
    			mInstance.startActivityForResult(allLeaderboardIntent, 5001);        
    		}
    		else
    		{
    			mGoogleApiClient.connect();
    		}
        	mIsLoginFromLB = false;
        }
        
       
    }
    

    /**
     * commit writes synchronously. GetIsAutoLogin reads the same file and key with default false,
     * so auto-login stays off until this stores true.
     */
    public void AutoLogin(Boolean bAutoLogin)
    {
        SharedPreferences prefs = mInstance.getSharedPreferences("GoogleAutoLogin", MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();

        ed.putBoolean("GoogleAutoLoginFlag", bAutoLogin);
        ed.commit();
    }
    
    
    public Boolean GetIsAutoLogin()
    {
        SharedPreferences prefs = mInstance.getSharedPreferences("GoogleAutoLogin", MODE_PRIVATE);
        return prefs.getBoolean("GoogleAutoLoginFlag", false);
    }

    /**
     * Sends "???" when the Games API returns no current player.
     */
    public void PlayerName()
    {
        mPlayer = Games.Players.getCurrentPlayer(mGoogleApiClient);
        if (mPlayer != null)
        {
            UnityPlayer.UnitySendMessage(UnityObject, "OnMessageGoogleUserName", mPlayer.getName());
        }
        else
        {
            UnityPlayer.UnitySendMessage(UnityObject, "OnMessageGoogleUserName", "???");
        }
    }

	/**
	 * Runs on the UI thread. If already connected it only shows a toast. Otherwise it connects
	 * only when Play services are available, and the outcome arrives later in onConnected or
	 * onConnectionFailed.
	 */
	public void googleLogin()
	{
		mInstance.runOnUiThread(new Runnable(){
			public void run() 
			{
				Boolean alreadyLogin = false;
				if(mGoogleApiClient.isConnected())
				{
					alreadyLogin = true;
				}
				else
				{
	    	  		if(checkPlayServices())
					{
						mGoogleApiClient.connect();
					}				
				}
				
				if(alreadyLogin)
				{
					Toast.makeText(mContext, "You've already logged in Google Play.", Toast.LENGTH_SHORT).show();
				}
			}
		
		});
	}
	
	/**
	 * Polled by the caller because the connection completes asynchronously.
	 */
	public int googleLoginStatus()
	{
		return mGoogleLoginStatus;
	}
	
	/**
	 * Does nothing unless connected. Clearing the auto-login preference keeps the next onStart
	 * from signing back in.
	 */
	public void googleLogout()
	{
		mInstance.runOnUiThread(new Runnable(){
			public void run() 
			{
	    	  		if(mGoogleApiClient.isConnected())
					{
						Games.signOut(mGoogleApiClient);
						mGoogleApiClient.disconnect();
						mGoogleLoginStatus = 0;
                        AutoLogin(false);
					}				
				}
		});
	}

	
	/**
	 * If not connected, it sets mIsLoginFromLB before connecting so that connected opens the
	 * leaderboards once sign-in completes.
	 */
	public void googleLB()
	{
		mInstance.runOnUiThread(new Runnable(){
			public void run() 
			{
	    	  		if(mGoogleApiClient.isConnected())
					{
						Intent allLeaderboardIntent = Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient);
						mInstance.startActivityForResult(allLeaderboardIntent, 5001);						
					}
	    	  		else
					{
	    	  			if(checkPlayServices())
	    	  			{
	    	  				mIsLoginFromLB = true;
	    	  				mGoogleApiClient.connect();
	    	  			}
					}
				}
		});
	}
	
	/**
	 * Scores are dropped without notice when the client is not connected.
	 */
	public void googleUploadLB(final int data, final int leaderboardID)
	{
		mInstance.runOnUiThread(new Runnable(){
			public void run() 
			{
	    	  		if(mGoogleApiClient.isConnected())
					{
						Games.Leaderboards.submitScore(mGoogleApiClient, 
                                mInstance.getString(Leaderboard_ids[leaderboardID]), data);
					}
				}
		});
	}

    /**
     * Fills the placeholders by plain string replacement: a title "Hoops" gives the subject "Hoops
     * - Play Free!", and the text becomes "Tap " plus the store URL for this package plus " to
     * start.".
     */
    public void share(Context context,String title) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        String subject = "%s - Play Free!";
		
        
        String pkgName = context.getPackageName();
        String url =  GOOGLE_MARKET_PREFIX + pkgName;
		subject=subject.replace("%s",title);
		String text=	"Tap %u to start.";
		text=text.replace("%u",url);

        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);

        try {
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
        }
    }
	
	public void googleShare()
	{
		share(mContext, mInstance.getString(R.string.app_name));
	}

	/**
	 * A null marketPkg lets any app that handles the URL open it; a non-null value restricts the
	 * intent to that package.
	 */
	public void viewInMarket(Context context,String pkgName,String marketPkg) {

        String url = GOOGLE_MARKET_PREFIX + pkgName;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if(marketPkg!=null)intent.setPackage(marketPkg);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }

    }

    public void googleLike()
    {
       viewInMarket(mContext,mInstance.getPackageName(),null);
    }

    //IAP
    public void InitBillData()
    {
		// Cleared before the processor is built so DoBilling waits for onBillingInitialized from
		// this new instance.
		mIsInit = false;
        mBillingP = new BillingProcessor(this, mInstance.getString(R.string.base64EncodedPublicKey), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {

                // Consuming right after purchase lets the same product be bought again.
                if(mBillingP.isPurchased(productId))
                {
                    mBillingP.consumePurchase(productId);
                }
				mIAPStatus = 1;
				UnityPlayer.UnitySendMessage(UnityObject, "OnMessageBillingSuccess", productId);
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {

				mIAPStatus = 2;
            }

            @Override
            public void onBillingInitialized() {

                mIsInit = true;
            }

            @Override
            public void onPurchaseHistoryRestored() {

            }
        });
    }

    /**
     * Resets the status, then either starts the purchase flow, whose result arrives in the billing
     * handler, or fails at once with status 2. The toast is shown only when the billing service
     * itself is missing.
     */
    public void DoBilling(String iapStr)
    {
    	mIAPStatus = 0;
    	if (mIsInit)
		{
    		mBillingP.purchase(mInstance,iapStr);			    		
		}
    	else
		{
    		if (!BillingProcessor.isIabServiceAvailable(mInstance)){
    			mInstance.runOnUiThread(new Runnable() {
    	            @Override
    	            public void run() {
    	            	Toast.makeText(mContext, "In-app billing service is unavailable, please upgrade Android Market/Play to new version.", Toast.LENGTH_SHORT).show();
    	            }
    		    });
    		}
			mIAPStatus = 2;
		}
    }
    
    public static int GetBillingStatus()
    {
    	return mIAPStatus;
    }
    
    public static int GoogleGetReward() {
    	return sReward;
    }

    public static void GoogleResetReward(){
		sReward = 0;
	}

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
    	// The billing processor sees every result first, and the superclass is called on both
    	// branches of handleActivityResult.
    	if (mBillingP != null) 
    	{
    	    if (!mBillingP.handleActivityResult(requestCode, resultCode, data))
    	        super.onActivityResult(requestCode, resultCode, data);
    	    else
    	    	super.onActivityResult(requestCode, resultCode, data);
    	}
    	else
    	{
    	    super.onActivityResult(requestCode, resultCode, data);
    	}
    	// The sign-in resolution that onConnectionFailed started: connect again once it succeeded.
    	if (requestCode == 6001 && resultCode == RESULT_OK)
    	{
    	    mGoogleApiClient.connect();
    	}
    }
    
    /**
     * Sends a one-entry map of v1 to v2 with v3 as the event's numeric value, echoing all
     * arguments to standard output.
     */
    public void umengOnEventValue(String key, String v1, String v2, int v3) 
    {
    	Map<String, String> m = new HashMap<String, String> ();
    	m.put(v1, v2);
    	System.out.println("===========================");
    	System.out.println(key);
    	System.out.println(v1);
    	System.out.println(v2);
    	System.out.println(v3);
    	System.out.println("===========================");
    	MobclickAgent.onEventValue(mInstance, key, m, v3);
    }
    
    public void umengStartLv(String level) {
    	UMGameAgent.startLevel(level);
    	System.out.println("====umengStartLv====");
    	System.out.println(level);
    	System.out.println("====umengStartLv====");
    }
    
    public void umengFailLv(String level, String cause) {
    	UMGameAgent.failLevel(level);
    	System.out.println("====umengFailLv====");
    	System.out.println(level);
    	System.out.println("====umengFailLv====");
    }
    
    public void umengFinishLv(String level) {
    	UMGameAgent.finishLevel(level);
    	System.out.println("====umengFinishLv====");
    	System.out.println(level);
    	System.out.println("====umengFinishLv====");
    	
    }
    
    public void umengSetPlayerLevel(int level) {
    	UMGameAgent.setPlayerLevel(level);
    	System.out.println("====umengSetPlayerLevel====");
    	System.out.println(level);
    	System.out.println("====umengSetPlayerLevel====");
    	
    }
    public void umengPay(float cost, String item, int amount) {
    	UMGameAgent.pay(cost, item, amount, 1.0, 1);
    	System.out.println("====umengPay====");
    	System.out.println(cost);
    	System.out.println(item);
    	System.out.println(amount);
    	System.out.println("====umengPay====");
    	
    }
    public void umengUse(String item, int amount) {
    	UMGameAgent.use(item, amount, 1.0);
    	System.out.println("====umengUse====");
    	System.out.println(item);
    	System.out.println(amount);
    	System.out.println("====umengUse====");
    }
    public void umengBuy(String item, int amount, int cost) {
    	UMGameAgent.buy(item, amount, cost);
    }

    /**
     * Static, so it relies on mInstance and mContext from onCreate; the toast is posted to the UI
     * thread.
     */
    public static void PostMsg(final String msg)
    {
    	mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
	    });
    }
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come first: InitBillData and the other helpers read mInstance, and the Google
        // client must exist before onStart may connect it.
        mInstance = this;
        mContext = this;

        mAdPlugin = new AdPlugin(this);
        mAdPlugin.showSplashInterstitial();
        mAdPlugin.hideBanner();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        //googleplus
        initGooglePlus();
        InitBillData();
        UMGameAgent.init(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

    }

    


	@Override
    protected void onStart() {
        super.onStart();
        mAdPlugin.onStart();
        // Connects only if the stored preference is true, and only on the first start while
        // mIsAutoLogin stays cleared.
        if (GetIsAutoLogin() && mIsAutoLogin)
        {
            mIsAutoLogin = false;
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onDestroy() {
    	// The billing processor is released before the superclass tears the activity down.
    	if (mBillingP != null) 
    	{
    		mBillingP.release();
    	}
        super.onDestroy();
        mAdPlugin.onDestroy();
    }
  
    @Override
    protected void onPause() {
        super.onPause();
        mAdPlugin.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mAdPlugin.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAdPlugin.onStop();
        // Because mIsAutoLogin was cleared at the first auto-login, a later onStart does not
        // reconnect, and the user signs in again through googleLogin.
        if (mGoogleApiClient.isConnected()) 
		{
            mGoogleApiClient.disconnect();
            mGoogleLoginStatus = 0;
        }
    }
    /**
     * Left empty so the system back action does nothing; leaving the game goes through exitGame.
     */
    @Override  
    public void onBackPressed() 
    {
    }  

}
