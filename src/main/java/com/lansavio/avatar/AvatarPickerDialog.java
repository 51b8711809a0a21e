/*
 * Dialog offering two ways to get an avatar image: a camera capture, or a pick from any app that
 * returns an image, through a chooser. Both start an activity for result on the owning Activity
 * with request code 1002 or 1001. Because results arrive at that Activity, handleActivityResult
 * runs only when the Activity forwards them through ActivityResultListener. On an OK result the
 * image is decoded and scaled to fit within 600x1000 pixels. A new AvatarCropDialog is then opened
 * on the UI thread, carrying the same AvatarCallback, while a non-OK result just dismisses the
 * picker.
 */
package com.lansavio.avatar;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansavio.AppMain;
import com.lansavio.util.LogUtil;
import com.lansavio.util.ViewFactory;
import com.yiauv.fuli.apps.android.R;

import java.io.IOException;
import java.io.InputStream;

public class AvatarPickerDialog extends Dialog implements ActivityResultListener {
	Activity activity;
	AppMain app;
	/**
	 * p is 10dp converted to pixels and serves as the spacing unit for the padding and widths in
	 * createView.
	 */
	int p;
	AvatarCallback callback;
	/**
	 * These request codes tell gallery results from camera results in handleActivityResult, so
	 * they must differ from any other codes the host Activity handles.
	 */
	final int requestGallery=1001;
	final int requestCamera=1002;

	public AvatarPickerDialog(final Activity activity, AvatarCallback callback) {
		super(activity, R.style.dialog_dim);;
		this.activity=activity;
		this.app=AppMain.Companion.getOrCreateInstance();
		this.p=app.dpToPx(10);
		this.callback=callback;
		// Touches outside the card do not dismiss the dialog.
		setCanceledOnTouchOutside(false);
	}

	private View createView(){
		LinearLayout ll=new LinearLayout(activity);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.setGravity(Gravity.CENTER_VERTICAL);
		// The card is screen width minus 12p wide and indented 7p from the left, e.g. with p=30px
		// on a 1080px screen it is 720px wide and starts at 210px.
		ll.setPadding(p*7, 0, 0, 0);
		
		LinearLayout ll2=new LinearLayout(activity);
		ll2.setLayoutParams(new LinearLayout.LayoutParams(app.getScreenWidth()-p*12, LinearLayout.LayoutParams.WRAP_CONTENT));
		ll2.setOrientation(LinearLayout.VERTICAL);
		ll2.setGravity(Gravity.CENTER);
		ll2.setPadding(p, p/2, p, p/2);
		ll2.setBackgroundDrawable(ViewFactory.createRoundRectDrawable(p/2, 0xffffffff));
		ll.addView(ll2);
		
		RelativeLayout viewTitle=new RelativeLayout(activity);
		viewTitle.setPadding(0, p, 0, p);
		RelativeLayout.LayoutParams lpLeftAvatar=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpLeftAvatar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpLeftAvatar.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView viewLeftTitle=new TextView(activity);
		viewLeftTitle.setPadding(p, 0, 0, 0);
		viewLeftTitle.setTextSize(16);
		viewLeftTitle.setText("设置头像");
		viewLeftTitle.setTextColor(0xff000000);
		viewTitle.addView(viewLeftTitle,lpLeftAvatar);
		
		RelativeLayout.LayoutParams lpCancel=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpCancel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpCancel.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView viewCancel=new TextView(activity);
		viewCancel.setPadding(0,0,p,0);
		viewCancel.setText("取消");
		viewCancel.setTextSize(16);
		viewCancel.setTextColor(0xff888888);
		viewTitle.addView(viewCancel,lpCancel);
		ll2.addView(viewTitle);
		ll2.addView(ViewFactory.createColorDivider(activity,Colors.dividerColor));

		TextView ll1=new TextView(activity);
		ll1.setPadding(p, p, p, p);
		ll1.setText("拍照");
		ll1.setTextSize(16);
		ll1.setTextColor(0xff888888);
		ll2.addView(ll1);
		ll2.addView(ViewFactory.createColorDivider(activity,Colors.dividerColor));

		TextView ll3=new TextView(activity);
		ll3.setPadding(p, p, p, p);
		ll3.setText("从相册选取");
		ll3.setTextSize(16);
		ll3.setTextColor(0xff888888);
		ll2.addView(ll3);
		ll2.addView(ViewFactory.createColorDivider(activity,Colors.dividerColor));

		viewCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ll1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	    		openCamera();
			}
		});
		ll3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            openGallery();
			}
		});
		return ll;
	}

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        Intent destIntent = Intent.createChooser(intent, "选择图片");
        activity.startActivityForResult(destIntent, requestGallery);
    }
    
    /**
     * The capture intent sets no output Uri, so the camera app returns only a small thumbnail
     * bitmap under the extras key "data". If no camera app is installed, the
     * ActivityNotFoundException is just logged.
     */
    void openCamera(){
      try {
    	  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	  activity.startActivityForResult(intent, requestCamera);
      } catch (ActivityNotFoundException ex) {
    	  LogUtil.log(ex);
      }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        final Activity activity = this.activity;
        // Any non-OK result, such as the user backing out, closes the picker without calling the
        // callback.
        if (resultCode != Activity.RESULT_OK) {
			dismiss();
            return;
        }
		Bitmap b = null;
        if (requestCode == requestGallery) {
        	Uri uri = data.getData();
            if (uri != null) {
                try {
                    // The gallery image is decoded at full size from the ContentResolver stream;
                    // on an IOException the error is logged and b stays null.
                    InputStream in = activity.getContentResolver().openInputStream(uri);
                    b = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException ex) {
                	LogUtil.log(ex);
                }
            }
        } else if (requestCode == requestCamera) {
        	b = (Bitmap) data.getExtras().get("data");
        }
        // If no usable bitmap was obtained, nothing else happens and the picker stays open.
        if (b != null && b.getWidth() > 0) {
        	Bitmap bitmap=b;
            // Scale down so the image fits within 600x1000
            float ratioH = 1f, ratioW = 1f;
            if (b.getHeight() > 1000) {
                ratioH = 1000f / b.getHeight();
            }
            if (b.getWidth() > 600) {
                ratioW = 600f / b.getWidth();
            }
            // Taking the smaller per-axis ratio keeps both limits while preserving the aspect
            // ratio. A 1200x1500 image gives ratioW 0.5 and ratioH 0.667, so ratio 0.5 and a
            // 600x750 result. A 400x800 image keeps ratio 1 and is passed on unscaled.
            float ratio = ratioW < ratioH ? ratioW : ratioH;
            if (ratio < 1f) {
                Matrix matrix = new Matrix();
                matrix.postScale(ratio, ratio);
                bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                        b.getHeight(), matrix, true);
            }
            final Bitmap cropSource = bitmap;
            // The hand-off is posted to the UI thread: the picker is dismissed first, and the
            // callback is passed along so the crop dialog reports to the same listener.
            activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AvatarPickerDialog.this.dismiss();
					new AvatarCropDialog(activity,cropSource,callback).show();
				}
            });
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createView());

		// The window is stretched to the full display size after the content view is set.
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = activity.getResources().getDisplayMetrics().widthPixels;
		p.height = activity.getResources().getDisplayMetrics().heightPixels;
		getWindow().setAttributes(p);
	}
}
