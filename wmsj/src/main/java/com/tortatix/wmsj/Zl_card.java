/*
 * Game activity that loads the native game library, registers itself with the native helper,
 * speech recognition and video playback, and forwards each lifecycle event to AndroidSdkManager
 * after the superclass handles it.
 */
package com.tortatix.wmsj;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.aispeech.delegate.CloudASR;
import com.video.playvideo;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.utils.PSNative;

public class Zl_card extends Cocos2dxActivity {

	static {
		// Runs once when the class loads, so the native library is present before any activity
		// code calls into it.
		System.loadLibrary("game");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PSNative.init(this);
		CloudASR.setContext(this);
		//============ video.设置activity
		playvideo.SetActivity(this);
		// Must follow super.onCreate and precede the other forwards, since it stores this activity
		// for them.
		AndroidSdkManager.getInstance().onCreate(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AndroidSdkManager.getInstance().onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AndroidSdkManager.getInstance().onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AndroidSdkManager.getInstance().onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AndroidSdkManager.getInstance().onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AndroidSdkManager.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidSdkManager.getInstance().onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AndroidSdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the SDK on, key events go only to AndroidSdkManager and the superclass never sees
		// them; otherwise the default Cocos2d-x handling applies.
		return AndroidSdkManager.getInstance().useSdk() ? AndroidSdkManager.getInstance().onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AndroidSdkManager.getInstance().onNewIntent(intent);
	}
	
}
