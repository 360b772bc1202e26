/*
 * Bridges a Cocos2d-x game to a channel SDK for login, logout, payment and role reporting. The
 * private static methods forward to the single instance, and SDK results return through the native
 * methods, queued onto the GL thread with queueEvent. The host activity must call onCreate first,
 * because initSdk stores the activity, context and main-thread handler that every later lifecycle
 * forward, login, payment and user info call uses. When isUseSdk reports the SDK off, those
 * forwards do nothing and the channel id is -1.
 */
package com.tortatix.wmsj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.tortatix.sdk.core.open.SDKBase;
import com.tortatix.sdk.core.open.SDKInterface;
import com.tortatix.sdk.core.open.SDKInterface.CompleteCallBack;
import com.tortatix.sdk.core.open.SDKInterface.InitCallBack;
import com.tortatix.sdk.core.open.SDKInterface.LoginCallBack;
import com.tortatix.sdk.core.open.SDKInterface.PayCallBack;
import com.tortatix.sdk.core.open.UserInfo;
import com.tortatix.sdk.core.param.OrderParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AndroidSdkManager {
    private static final String TAG = AndroidSdkManager.class.getName();

    /**
     * App id and key handed to SDKBase.init when the SDK is on.
     */
    private static final int ONESDK_APPID = 0; // OneSDK app id
    private static final String ONESDK_APPKEY = "YOUR_ONESDK_APPKEY";

    /**
     * Eagerly created singleton; the static bridges and SDK callbacks all route through it.
     */
    private static AndroidSdkManager instance = new AndroidSdkManager();;
    /**
     * Set from the native isUseSdk in initSdk and false until then, so every forward before
     * onCreate does nothing.
     */
    private boolean useSdk = false;
    private Context mContext = null;
    private Activity mActivity = null;
    private Handler mHandler = null;
    /**
     * Time the exit toast was last shown, read by the two-press back rule in onKeyDown.
     */
    private long exitTime = 0;

    public static AndroidSdkManager getInstance() {
        return instance;
    }

    /**
     * Channel ids compared with SDKBase.getChannelId in onKeyDown.
     */
    private static final int SDK_ID_360 = 3; // 360
    private static final int SDK_ID_UC = 2; // UC
    private static final int SDK_ID_BAIDU = 5; // 百度
    private static final int SDK_ID_EVDAVAN=9	;
    private static final int SDK_ID_SG=56;


    /**
     * Implemented in native code; the on* helpers below call them on the GL thread.
     */
    private static native void loginSuccess(String userId, String token,
    		String timestamp, String sign);
	private static native void loginFailed(String errinfo);
	private static native void loginCancel();
	private static native void logoutSuccess();
	private static native void logoutFailed();
	private static native void paySucceed(String cporderid);
	private static native void payFailed(String cporderid, int errcode, String errinfo);
	private static native boolean isUseSdk();
	private static native void setLogPath(String path);
    
	private   static  void  login() {
		instance.sdkLogin();
	}
	
	private  static void logout() {
		instance.sdkLogout();
	}
	
	/**
	 * Pairs keys and values by index up to the shorter array, so keys {a,b,c} with values {1,2}
	 * give {a=1,b=2}; a repeated key keeps its last value.
	 */
	private static void pay(String[] keys, String[] values) {
		Map<String, String> payParams = new HashMap<String,String>();
		for (int i=0; i<keys.length && i<values.length; ++i) {
			payParams.put(keys[i], values[i]);
		}
		instance.sdkPay(payParams);
	}
	
	private static int getsdkid() {
		return instance.sdkgetid();
	}
	
	private static String getExtDir() {
		return instance.getExternalStorageDirectory();
	}
	
	private static  void setUserInfo(String roleId,String roleName,String roleLv , String zoneId , String zoneName)
	{
		instance.submitUserInfo(roleId, roleName, roleLv, zoneId, zoneName);
	}
	
	/**
	 * Wraps the id from getUUID as a one-field JSON object of the form {"uuid":"<id>"}.
	 */
	private static  String getDeviceModel() {
		return "{\"uuid\":\""+instance.getUUID()+"\"}";
	}
	
	/**
	 * Relaunches the app through restartApp.
	 */
	private static void test() {
		instance.restartApp();
	}
	
	public boolean useSdk() {
		return useSdk;
	}
	
	/**
	 * Returns the wmsj folder under the external storage root, creating it if needed, or null when
	 * storage is not mounted or the folder still does not exist after mkdirs.
	 */
	private  String getExternalStorageDirectory() {
		String path = null; 
		String sDStateString = android.os.Environment.getExternalStorageState(); 
		if (sDStateString.equals(android.os.Environment.MEDIA_MOUNTED)) { 
			File sDcardDir = Environment.getExternalStorageDirectory(); //获取SDCard根目录 
			String root = sDcardDir.toString();
			
			// 在根目录创建一个扩展用的子目录
			String extdir = root + "/wmsj";
			File tmp = new File(extdir);
			if (!tmp.exists()) {
				tmp.mkdirs();
			}
			if (tmp.exists()) {
				path = extdir;
			}
		}
		return path;
	}
	/**
	 * Any exception while reading the telephony or Android ids, such as a null Android id, falls
	 * back to the id kept in a file by getCachedUUID.
	 */
	private String getUUID() {
		String uuid = null;
		try {
			TelephonyManager tManager = (TelephonyManager) mActivity.getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// 1 compute DEVICE ID
			String tmDevice = "" + tManager.getDeviceId();
			// 2 compute SERIAL ID
			String tmSerial = "" + tManager.getSimSerialNumber();
			// 3 android ID
			String androidId = Settings.Secure.getString(mActivity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// The Android id hash fills the high 64 bits; the device id hash shifted up 32 is ORed
			// with the SIM serial hash for the low 64. Concatenating with "" turns a null device
			// id or serial into the text "null", so they still hash.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			uuid = deviceUuid.toString();
		} catch (Exception e) {
			uuid = getCachedUUID();
		}
		return uuid;
	}

	/**
	 * Reads the id stored in .uuid under the app files directory, or writes a random UUID there on
	 * first use; if reading or writing throws, a fresh random UUID is returned unsaved, so the
	 * next call can give a different value.
	 */
	private String getCachedUUID() {
		String uuid = null;
		try {
			File uuidFile = new File(mActivity.getBaseContext().getFilesDir(), ".uuid");
			if (uuidFile.exists()) {
				FileInputStream is;
				is = new FileInputStream(uuidFile);
				
				// The buffer is sized to the whole file and filled by one read call.
				int size = (int) is.getChannel().size();
				byte[] buf = new byte[size];
				is.read(buf);
				is.close();
				uuid = new String(buf, "UTF-8");
			} else {
				uuid = getRandomUUID();
				PrintStream stream = new PrintStream(uuidFile, "UTF-8");
				stream.print(uuid);
				stream.close();
			}
		} catch (Exception e) {
			uuid = getRandomUUID();
		}
		return uuid;
	}
	
	  private String getRandomUUID() {
			return UUID.randomUUID().toString();
	  }
	
	/**
	 * useSdk and the stored activity, context and handler must be set before the SDK calls below
	 * and before any later method that reads them.
	 */
	private void initSdk(Activity activity) {
		Log.d(TAG, "android sdk init!");
		
        useSdk = isUseSdk();        
        mActivity = activity;
        mContext = activity.getApplicationContext();
        // Handler on the main looper; sdkPay posts doPay through it so payment starts on the UI
        // thread.
        mHandler=new Handler(mContext.getMainLooper());
        
        String path = getExternalStorageDirectory();
        if (path != null) {
        	setLogPath(path);
        }
        
        if (useSdk) {
        	Log.d(TAG, "use android sdk login!");
        	// Init results are only logged; nothing waits on them or changes useSdk.
        	SDKBase.getInstance(activity).init(ONESDK_APPID, ONESDK_APPKEY, new InitCallBack(){

				@Override
				public void initSucceed(String extraJson) {
					Log.d(TAG, "sdk initSucceed");
					
				}

				@Override
				public void initFailed(String reason) {
					Log.d(TAG, "sdk initFailed");
					
				}
        		
        	});
        	
        	// Logout results from the SDK are relayed to native code on the GL thread.
        	SDKBase.getInstance(activity).setLogoutCallBack(new SDKInterface.LogoutCallBack() {
        	    public void succeed() {
        	        instance.onLogoutSuccess();
        	    }

        	    public void failed(String reason) {
        	        instance.onLogoutFailed();
        	    }
        	});
			Log.d(TAG, "sdk init end!");

			// 输出ChannelId
			int channelId = sdkgetid();
			Log.d(TAG, "sdk ChannelId = " + channelId);
        }
	}
	/**
	 * Entry point for the host activity; must run before the other lifecycle forwards, which read
	 * mActivity.
	 */
	public void onCreate(Activity activity) {
		initSdk(activity);
        
        if (useSdk) {
        	SDKBase.getInstance(activity).onCreate(new CompleteCallBack() {
				@Override
				public void onComplete() {
				}	        		
			});
        }
	}



	public void onStart() {
		if (useSdk) {
			SDKBase.getInstance(mActivity).onStart(new CompleteCallBack() {
				@Override
				public void onComplete() {
				}	        		
			});
		}
	}

	public void onPause() {
		if (useSdk) {
			SDKBase.getInstance(mActivity).onPause(new CompleteCallBack() {
				@Override
				public void onComplete() {
				}	        		
			});
		}
	}

	public void onResume() {
		if (useSdk) {
			SDKBase.getInstance(mActivity).onResume(new CompleteCallBack() {
				@Override
				public void onComplete() {
				}	        		
			});
		}
	}

	public void onRestart() {
		if (useSdk) {
			SDKBase.getInstance(mActivity).onRestart(new CompleteCallBack() {
				@Override
				public void onComplete() {
				}	        		
			});
		}
	}

	public void onStop() {
		if (useSdk) {
			SDKBase.getInstance(mActivity).onStop(new CompleteCallBack() {
				@Override
				public void onComplete() {
				}	        		
			});
		}
	}

	/**
	 * Once the SDK reports its destroy work complete, the whole process is killed.
	 */
	public void onDestroy() {
		if (useSdk) {
			SDKBase.getInstance(mActivity).onDestroy(new CompleteCallBack() {
				@Override
				public void onComplete() {
					android.os.Process.killProcess(android.os.Process.myPid());
				}	        		
			});
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (useSdk) {
        	SDKBase.getInstance(mActivity).onActivityResult(requestCode, resultCode, data, new CompleteCallBack() {
				@Override
				public void onComplete() {
				}	        		
			});
        }
	}

	/**
	 * Returns false without the SDK; otherwise returns what SDKBase.onKeyDown returns, while the
	 * back-key exit logic runs in its completion callback.
	 */
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
        if (!useSdk) {
            return false;
        }
		
        return SDKBase.getInstance(mActivity).onKeyDown(keyCode, event, new CompleteCallBack() {
			@Override
			public void onComplete() {
				// 返回键：部分渠道直接退出，部分渠道需在2秒内再按一次才退出
				if(keyCode == KeyEvent.KEYCODE_BACK){  
			         // Back key handling by channel. SDK_ID_360 and SDK_ID_UC finish at once.
			         // SDK_ID_EVDAVAN and SDK_ID_SG need a second press within 2000 ms: presses at
			         // t=0 and t=1500 exit, while presses at t=0 and t=2500 show the toast again.
			         // exitTime starts at 0, so the first press always shows the toast. Other
			         // channels do nothing here.
			         switch(sdkgetid()){
			        	case SDK_ID_360://360
			        	case SDK_ID_UC:   /*UC sdk 2*/
			        		mActivity.finish();
			        		break;
			        	case SDK_ID_EVDAVAN:
			        	case SDK_ID_SG:
			        		if((System.currentTimeMillis()-exitTime) > 2000){  
			         			Toast.makeText(mActivity.getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();                                
			         			exitTime = System.currentTimeMillis();   
			         		} 
			        		else {
			        			mActivity.finish();
			        		}
			        		break;
			        	}
				}
			}
        });
	}

	public void onNewIntent(Intent intent) {
        if (useSdk) {
        	SDKBase.getInstance(mActivity).onNewIntent(intent, new CompleteCallBack(){
				@Override
				public void onComplete() {
				}
        	});
        }
	}
	
	/**
	 * Each outcome is relayed to native code: success with user id, token, timestamp and sign,
	 * failure with its message, or cancel.
	 */
	protected void sdkLogin() {
        if (useSdk) {
    		SDKBase.getInstance(mActivity).doLogin(new LoginCallBack() {
				
				@Override
				public void succeed(String userId, String token, String timeStamp, String sign) {
					instance.onLoginSuccess(userId, token, timeStamp, sign);
				}
				
				@Override
				public void failed(String msg) {
					Log.v(TAG, "login failed, msg:"+msg);
					instance.onLoginFailed(msg);
				}

				@Override
				public void cancelled() {
					Log.v(TAG, "login cancelled");
					instance.onLoginCancel();
				}				
			});
        }
	}
	
	protected void sdkLogout() {
        if (useSdk) {
        	SDKBase.getInstance(mActivity).doLogout();
        }
	}
	
	/**
	 * -1 means the SDK is off; otherwise the channel id reported by SDKBase.
	 */
	protected int sdkgetid() {
		return useSdk ? SDKBase.getInstance(mActivity).getChannelId() : -1;
	}
	
	/**
	 * Fills an OrderParams from the map, returning without a result if a required key is missing,
	 * then starts doPay on the main thread. Outcomes reach native code on the GL thread: success
	 * as paySucceed, failure with code 0, cancel with code 1 and ordered with code 2012, each
	 * passing ext as the error text.
	 */
	protected void sdkPay(Map<String, String> payParam) {
        if (useSdk) {
            String trade_no;
        	
        	// This timestamp is only logged; the order number sent comes from orderSerial.
        	trade_no = ""+System.currentTimeMillis();
        	Log.v(TAG, "GAME ORDER ID :"+trade_no);
            final OrderParams orderParams = new OrderParams();       
          	if (!setParamValues(orderParams, payParam)) {
          		return;
          	}
          	
          	mHandler.post(new Runnable() {
				
				@Override
				public void run() {
		        	SDKBase.getInstance(mActivity).doPay(orderParams, new PayCallBack() {
						@Override
						public void succeed(String productOrderId, String ext) {
							Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
								@Override
								public void run() {
									paySucceed(productOrderId);		
								}
							});
						}

						@Override
						public void failed(String productOrderId, String ext) {
							Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
								@Override
								public void run() {
									payFailed(productOrderId, 0, ext);
								}
							});
						}

						@Override
						public void cancelled(String productOrderId, String ext) {
							Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
								@Override
								public void run() {
									payFailed(productOrderId, 1, ext);
								}
							});
						}

						@Override
						public void ordered(String productOrderId, String ext) {
							Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
								@Override
								public void run() {
									payFailed(productOrderId, 2012, ext);
								}
							});
						}									
					});
				}
			});
        }
	}

	
	/**
	 * zoneId must be base-10 digits, so "12" becomes 12; other text makes parseInt throw
	 * NumberFormatException to the caller and nothing is submitted.
	 */
	protected void submitUserInfo(String roleId, String roleName, String roleLv, String zoneId, String zoneName) {
        if (useSdk) {
        	Log.v(TAG, "java submit:"+roleId+","+roleName+","+roleLv+","+zoneId+","+zoneName);
        	UserInfo userInfo = new UserInfo();
        	userInfo.setRoleId(roleId);    // 玩家角色id
        	userInfo.setRoleName(roleName);  // 玩家角色名
        	userInfo.setLv(roleLv);        // 玩家等级
        	int zid = Integer.parseInt(zoneId, 10);
        	userInfo.setZoneId(zid);   // 游戏区服id
        	userInfo.setZoneName(zoneName);  // 游戏区服名
        	SDKBase.getInstance(mActivity).submitUserInfo(userInfo, new CompleteCallBack() {
				@Override
				public void onComplete() {
				}	        		
			});
        }
	}
	
	/**
	 * Returns true only when orderSerial, productPrice, gameServerId, productName, extInfo and
	 * roleId are all present, checked in that order; the first missing key is logged and ends the
	 * chain. productId and desc are optional, defaulting to "null" and "desc". Fields set before a
	 * failed check stay on orderParams, but sdkPay then drops it. Example: a map lacking only
	 * roleId returns false after every other field is filled.
	 */
	private boolean setParamValues(OrderParams orderParams, Map<String, String> param) {
		boolean success = false;
		
		if (!useSdk)
			return success;
		
        if (param.get("orderSerial") != null) {
       	 orderParams.setOrderNum(param.get("orderSerial"));
       	 
        	Log.d(TAG, param.get("orderSerial"));        	
        	if (param.get("productPrice") != null) {
               	Log.d(TAG, param.get("productPrice"));
               	
        		// productPrice and gameServerId must parse as int; a bad value throws
        		// NumberFormatException out of sdkPay.
        		orderParams.setPrice(Integer.parseInt(param.get("productPrice")));
        		
        		if (param.get("gameServerId") != null) {
            		orderParams.setServerId(Integer.parseInt(param.get("gameServerId")));
            		
            		// Same exchange rate of 100 for every order.
            		orderParams.setExchangeRate(100);
        			
                	String productId = param.get("productId");
                	if ((productId != null) && productId.length() > 0) {
                        orderParams.setProductId(productId);
                	} else {
                		orderParams.setProductId("null");
                		Log.d(TAG, "Pay params(productId) is null!");
                	}
                	
                	if (param.get("productName") != null) {
                		int chanId = SDKBase.getInstance(mActivity).getChannelId();
                		// Channels 8, 50 and 51 also get a product count of 1 and the name
                		// prefixed with 个, so "gold" becomes "个gold"; other channels keep the name
                		// unchanged.
                		switch(chanId) {
                		case 8:
                		case 50:
                		case 51:
        		             orderParams.setProductCount(1);
        		             orderParams.setProductName("个" + param.get("productName"));
        		        break;
                		default:
                			orderParams.setProductName(param.get("productName"));
                    		break;
                		}
                    	
                    	if (param.get("desc") != null) {
                            orderParams.setProductDesc(param.get("desc"));                    		
                    	} else {
                    		Log.d(TAG, "Pay params(desc) is null!");
                    		orderParams.setProductDesc("desc");
                    	}
                    	
                    	if (param.get("extInfo") != null) {
                            orderParams.setExt(param.get("extInfo"));
                        	
                            // Balance, VIP, level, party, role name and server name get fixed text
                            // rather than values from the map.
                            orderParams.setBalance("0");
                            orderParams.setVip("0");
                            orderParams.setLv("0");
                            orderParams.setPartyName("0");

                            orderParams.setRoleName("null");   
                        	if (param.get("roleId") != null) {                        		                        		
                                orderParams.setRoleId(param.get("roleId"));
                                orderParams.setServerName("null");

                            	success = true;
                        	} else {
                        		Log.d(TAG, "Error! Pay params(roleId) is null!");
                        	}
                    	} else {
                    		Log.d(TAG, "Error! Pay params(extInfo) is null!");
                    	}
                    	
                	} else {
                		Log.d(TAG, "Error! Pay params(productName) is null!");
                	}                	
        		} else {
        			Log.d(TAG, "Error! Pay params(gameServerId) is null!");
        		}
        	} else {
        		Log.d(TAG, "Error! Pay params(productPrice) is null!");
        	}
        } else {
       		Log.d(TAG, "Error! Pay params(orderSerial) is null!");
       	}

		return success;
	}

	/**
	 * queueEvent hands the native call to the Cocos2d-x GL thread instead of running it on the
	 * caller's thread; the four helpers below follow the same pattern.
	 */
	private void onLoginSuccess(final String userId, final String token,
			final String timestamp, final String sign) {
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					loginSuccess(userId, token, timestamp, sign);		
				}
			});
	}

    private void onLoginFailed(final String errinfo) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable(){
			@Override
			public void run() {
				loginFailed(errinfo);
			}
		});
	}

	private void onLoginCancel() {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable(){
			@Override
			public void run() {
				loginCancel();
			}
		});
	}
	
	private void onLogoutSuccess() {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable(){
			@Override
			public void run() {
				logoutSuccess();
			}
		});
	}

	private void onLogoutFailed() {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable(){
			@Override
			public void run() {
				logoutFailed();
			}
		});
	}
	
	// 重启APP
	private void restartApp() {
		// Launch intent for this package with FLAG_ACTIVITY_CLEAR_TOP, so activities above an
		// existing instance of the launch activity are cleared.
		Intent i = mActivity.getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(mActivity.getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(i);
	}	
}
