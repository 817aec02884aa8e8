/*
 * Runs the splash screen: shows a loading image, can play an intro animation, and after showTime
 * milliseconds checks storage permissions before it opens IRMainActivity. If a permission is
 * missing, a dialog asks the user; confirming requests the permissions with code 16 and the answer
 * arrives in onRequestPermissionsResult, while cancelling finishes this activity. isClose is
 * shared by the back key, onDestroy and the delayed task. openActivity logs an MD5 of the signing
 * certificate, starts the main screen and finishes the splash.
 */
package com.norribex.ir.file.image;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.norribex.ir.file.image.tools.LoadLocalImageUtil;
import com.norribex.ir.file.imagepro.R;
import com.norribex.tools.PermissionUtils;
import com.velvonex.Tools.log;

import java.security.MessageDigest;

public class loadActivity extends Activity{

	private ImageView loadingimage;
	private ImageView loadingPoint;
	
	private boolean isClose;
	//显示的时间
	private int showTime=4000;
	//过度时间
	private int startTime=1000;
	private boolean showAnimation=true;
	
	int length=4;
    int ratio;
    int indexLength=0;
    float rotate;//旋转角度
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		log.e("启动页");
		// With the animation turned off in resources, the wait drops from 4000 ms to startTime,
		// 1000 ms.
		showAnimation=getResources().getBoolean(R.bool.showLoadAnimation);
		if(!showAnimation){
			showTime=startTime;
		}
		loadingimage=(ImageView)findViewById(R.id.loadingimage);
		loadingPoint =(ImageView)findViewById(R.id.loadingPoint);
		LoadLocalImageUtil.getInstance().displayImage(R.drawable.loading, loadingimage);
		
		loadingimage.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Back and onDestroy set isClose, so this delayed task does nothing once the
				// user has left.
				if(!isClose){
					
					String []manifestArray=new String[] {
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE
					};
					String[] permission= PermissionUtils.checkSelfPermissionArray(loadActivity.this,manifestArray);
					// A non-empty result lists the permissions not yet granted.
					if(permission.length>0){
						permissDialog();
					}else{
						//跳转到主页面
						openActivity();
					}
				}
			}
		}, showTime);
		
		if(showAnimation){
			loadAnimation();
		}
	}
	private void loadAnimation(){
		AnimationSet set=new AnimationSet(true);
		// Shrinks from 2x to 1x around the centre. It lasts startTime - 100 = 900 ms.
		ScaleAnimation animation=new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		animation.setDuration(startTime-100);
		animation.setFillAfter(true);
        
		set.addAnimation(animation);
		set.setFillAfter(true);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The point appears when the intro scale ends, about 900 ms in, and after the 100
				// ms delay its own animation starts near the 1000 ms mark.
				loadingPoint.setVisibility(View.VISIBLE);
				loadingimage.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadPointAnimation();
					}
				}, 100);
			}
		});
		loadingimage.startAnimation(set);
		log.e("显示动画");
	}
	private void loadPointAnimation(){
		// Each leg takes a quarter of the time left after the intro: (4000 - 1000) / 4 = 750 ms,
		// so four legs cover the remaining 3000 ms. This runs only when showAnimation is true, so
		// showTime is 4000 here.
		int time=(showTime-1000)/4;
		AnimationSet set=new AnimationSet(true);
		ScaleAnimation animation=new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		animation.setDuration(time);
		// Reverse repeat makes the point shrink to half size and grow back again, without end.
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		
		RotateAnimation rotate=new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(time);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setRepeatMode(-1);
		
		set.addAnimation(animation);
		set.addAnimation(rotate);
		set.setFillAfter(true);
		log.e("显示圆圈");
		loadingPoint.startAnimation(set);
	}
	

	private void checkPermissio(){
		String [] permissions=new String[] {
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};
		// Request code 16 must match the one checked in onRequestPermissionsResult.
		if(PermissionUtils.checkPermissionArray(this,permissions, 16)) {
			log.e("跳转到主界面");
			openActivity();
		}
	}
	
	private void permissDialog(){
		SweetAlertDialog dialog=new SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE);
		dialog.setTitleText(getResources().getString(R.string.accessRequest));
		dialog.setContentText(getResources().getString(R.string.FilePermission));
		dialog.showCancelButton(true);
		dialog.setCancelText(getString(cn.pedant.SweetAlert.R.string.dialog_cancel));
		dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog){
				sweetAlertDialog.dismiss();
				// Cancelling leaves the app without storage access, so the splash just finishes.
				finish();
			}
		});
		dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog){
				sweetAlertDialog.dismiss();
				checkPermissio();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.show();
	}
	
	private void openActivity(){
		byte[] byteSignature = getSignature( this);
		// The digest is only logged and has no effect on opening the main screen.
		String md5Str = md5(byteSignature);
		log.e("MD5:" + md5Str);
		
		Intent mainIntent = new Intent ();
		mainIntent.setClass(getApplicationContext(), IRMainActivity.class);
		startActivity(mainIntent);
		finish();
	}
	
	
    // Signing certificate of this package, or null if unavailable
    private byte[] getSignature(Context context) {
        try {
            String packageName = context.getPackageName();
            return context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    private String md5(byte[] source) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(source);
            byte[] result = md5.digest();
            StringBuilder temp = new StringBuilder();
            for (byte b : result) {
                // Maps the signed byte to 0..255: -1 becomes 255 and prints ff, and 10 prints 0a
                // because a leading zero is added below 16.
                int i = (b < 0 ? 256 + b : b);
                if (i < 16) temp.append("0");
                temp.append(Integer.toHexString(i));
            }
            return temp.toString();
        } catch (Exception e) {
            // Any failure, including a null signature from getSignature, ends here, and the method
            // returns an empty string.
            e.printStackTrace();
        }
        return "";
    }
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 16) {
            // When verifyPermissions rejects the results, the splash finishes instead of opening
            // the main screen.
            if (PermissionUtils.verifyPermissions(grantResults)) {
            	log.e("跳转到主界面");
            	openActivity();
            } else {
            	finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
	
	@Override
	protected void onDestroy() {
		// A splash that is gone (recreated, say) leaves the next step to the one after it.
		isClose=true;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts; held-key repeats go straight to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			isClose=true;
			loadActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event); 
	}
}
