/*
 * Lets the user pick a gallery image, resize it, confirm it, and upload it with session fields to
 * FParame.UpLoadMainURL. Control runs from start, through the picker result to ProPic, then
 * savePhoto, then the confirm dialog. Post then starts a background thread that runs postFile and
 * hands its message string to MessageHandler on the UI thread. Postfinish shows that string, frees
 * both bitmaps, calls the registered WebViewCallBack with FParame.upLoadReturnURL, and closes the
 * activity. The upload reads the JPEG back from the path savePhoto wrote, so the steps must run in
 * this order.
 */
package com.milelix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.milelix.tools.FParame;
import com.milelix.webview.WebViewCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class UploadFile extends Activity {
	static final int RC_REQUEST = 10001;

	public static RelativeLayout rootlayout;

	/**
	 * Request code for the gallery picker; onActivityResult only proceeds when it matches.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	public static String photoName = "image.jpg";
	public static Uri selectedImage;
	public static String pathString;
	public static String TAG = "UploadFile";
	private static final int REQUEST_TIMEOUT = 10 * 1000;// 設置請求超時10秒鐘
	private static final int SO_TIMEOUT = 100 * 1000; // 設置等待數據超時時間100秒鐘
	/**
	 * Parsed form of FParame.Upload_User_Data. postFile reads sessionid, basic_id and sign, plus
	 * reply_id when present.
	 */
	public static HashMap<String, String> uploaduserdata;
	/**
	 * bitmap is the full-size decode and newBitmap the scaled copy. Both are recycled on Cancel or
	 * after the upload finishes.
	 */
	public Bitmap newBitmap, bitmap;
	private Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		Integer resId = Integer.valueOf(FParame.getThisUnixTime());
		rootlayout = new RelativeLayout(this);
		rootlayout.setBackgroundResource(android.R.color.transparent);
		rootlayout.setId(resId);
		RelativeLayout.LayoutParams rootlayoutparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Alpha 0 makes the layout fully see-through, so only the picker and dialogs are visible.
		// The touch listener returns false so touches are not consumed.
		rootlayout.getBackground().setAlpha(0);
		addContentView(rootlayout, rootlayoutparams);
		rootlayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			} // onTouch
		});

		// All three values are needed later (user data, the callback URL, the upload URL), so if
		// any is null the activity closes before the picker opens.
		if (FParame.Upload_User_Data == null || FParame.upLoadReturnURL == null || FParame.UpLoadMainURL == null) {
			finish();
			return;
		}
		start();
	}

	public void start() {
		
		try
		{
				// A null result or an exception while parsing both show the same toast and close
				// the activity. Only after this check is the data parsed again and kept.
				if(FParame.GetJSONObject(FParame.Upload_User_Data) == null)
				{
						Toast.makeText(this, "User Data Error", Toast.LENGTH_SHORT).show();
						System.gc();
						finish();
						return;
				}
		}
		catch(Exception e)
		{
			Toast.makeText(this, "User Data Error", Toast.LENGTH_SHORT).show();
			System.gc();
			finish();
			return;
		}
		
		uploaduserdata = FParame.GetJSONObject(FParame.Upload_User_Data);

		// The chosen image's URI comes back through onActivityResult with RESULT_LOAD_IMAGE.
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, RESULT_LOAD_IMAGE);
	}

	public void ShowImageView() {

		ImageView image = new ImageView(this);
		image.setImageBitmap(newBitmap);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed by Back or an outside tap, so the user must choose Upload
		// or Cancel.
		builder.setCancelable(false);
		builder.setMessage("Confirm Upload this image?").setPositiveButton("Upload", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Post();
			}
		}).setView(image);

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				bitmap.recycle();
				newBitmap.recycle();
				System.gc();
				finish();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void Post() {
		// The loading indicator stays up while the thread runs; Postfinish or the handler's catch
		// closes it.
		FParame.showLoading(this, "uploading.......");
		GoThread();
	}

	public void Postfinish(Message message) {

		// message.obj is the string from postFile or GoThread: "Upload Success", the server's msg,
		// "Upload Failure", or the exception text.
		Toast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT).show();
		FParame.CloseLoading();
		bitmap.recycle();
		newBitmap.recycle();
		System.gc();
		CallBack(FParame.upLoadReturnURL);
		finish();

	}

	/**
	 * Created while the activity is constructed, so it handles messages on the main thread. Any
	 * exception in Postfinish, such as when no callback was registered, still closes the loading
	 * indicator and the activity.
	 */
	Handler MessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				Postfinish(msg);
			} catch (Exception e) {
				FParame.CloseLoading();
				finish();
			}
			thread.interrupt();
		}
	};

	public void savePhoto(Bitmap photoBitmap) {
		String pkName = this.getPackageName();
		File ExternalDir = Environment.getExternalStorageDirectory();
		// The folder is the package name under external storage; mkdir creates only that last
		// level.
		pathString = ExternalDir + "/" + pkName;
		System.out.println(pathString);
		File Dcheck = new File(pathString);
		if (Dcheck.exists() == false)
		{
			Dcheck.mkdir();
		}

		File photoFile = new File(pathString, photoName);
		try {
			// createNewFile leaves an existing file alone; the stream below overwrites it, so each
			// upload reuses image.jpg.
			photoFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			System.out.println(e1.toString());
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Compressed as JPEG at quality 60 before writing.
		photoBitmap.compress(CompressFormat.JPEG, 60, bos);
		byte[] bitmapdata = bos.toByteArray();

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(photoFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println(e.toString());
			finish();
			return;
		}
		try {
			fos.write(bitmapdata);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e.toString());
		}

		ShowImageView();

	}

	public void ProPic() {
		System.out.println("selectedImage    = " + selectedImage.toString());

		String yourRealPath = null;
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			yourRealPath = cursor.getString(columnIndex);
		} else {
			finish();
		}
		cursor.close();

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sample size of 1 decodes at full resolution; the Matrix below does the downscaling.
		opts.inSampleSize = 1;
		
		
		bitmap = BitmapFactory.decodeFile(yourRealPath, opts);
		if(bitmap == null)
		{
			finish();
			return;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 设置想要的大小
		int newWidth = 0, newHeight = 0;
		// The target box follows the orientation; a square image uses 600x1024. Example: 4000x3000
		// gives scales 0.256 and 0.2, so 0.2 applies and the result is 800x600. Example: 500x400
		// gives scales 2.048 and 1.5, so it is enlarged to 750x600.
		if (width > height) {
			newWidth = 1024;
			newHeight = 600;
		} else {
			newWidth = 600;
			newHeight = 1024;
		}
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		// one scale for both sides, so the photo fits the size without being stretched
		float scale = Math.min(scaleWidth, scaleHeight);
		matrix.postScale(scale, scale);
		// 得到新的图片
		newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		savePhoto(newBitmap);
	}

	/**
	 * Set through registerCallBack; CallBack passes it the return URL once an upload ends.
	 */
	static WebViewCallBack mWebViewCallBack;

	public static void registerCallBack(WebViewCallBack mListener) {
		mWebViewCallBack = mListener;
	}

	public static void CallBack(String URL) {
		 mWebViewCallBack.WebViewReload(URL);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or a result with no data closes the activity without uploading.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			selectedImage = data.getData();
			ProPic();
		} else {
			finish();
		}
	}

	public HttpClient getHttpClient() {
		HttpParams httpParameters = new BasicHttpParams();
		// 設置連接超時和Socket超時
		HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParameters);
		return client;
	}

	public void GoThread() {
		// The network work runs off the UI thread. A thrown exception becomes the message text, so
		// the handler always receives a string.
		thread = new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = postFile();
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = "Exception Error : " + e;
				}
				MessageHandler.sendMessage(msg);
			}
		};
		thread.start();
	}

	public String postFile() throws UnsupportedEncodingException {


		// Reads back the JPEG that savePhoto wrote to the same folder and name.
		File file = new File(pathString, photoName);
		String sessionid = uploaduserdata.get("sessionid");
		String basic_id = uploaduserdata.get("basic_id");
		String sign = uploaduserdata.get("sign");
		
		HttpClient httpclient = getHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(FParame.UpLoadMainURL);
		MultipartEntity mpEntity = new MultipartEntity();
		ContentBody cbFile = new FileBody(file);
		// The image goes in the "attach[]" part. reply_id is added only when the user data
		// contains it.
		mpEntity.addPart("attach[]", cbFile);
		
		mpEntity.addPart("sessionid", new StringBody(sessionid));
		mpEntity.addPart("basic_id", new StringBody(basic_id));
		String reply_id = uploaduserdata.get("reply_id");
		if(reply_id != null)
		{
			mpEntity.addPart("reply_id", new StringBody(reply_id));
		}
		mpEntity.addPart("sign", new StringBody(sign));

		httppost.setEntity(mpEntity);
		System.out.println("executing request " + httppost.getRequestLine());
		 String mess;
		 try
		 {
		     HttpResponse response = httpclient.execute(httppost);
	         HttpEntity resEntity = response.getEntity();
	         System.out.println(response.getStatusLine());
	         String content = EntityUtils.toString(resEntity, "utf-8");
	         // Connections are shut down after the body has been read into content.
	         httpclient.getConnectionManager().shutdown();
	         HashMap<String, String> userinfo = FParame.GetJSONObject(content);
	         String status = userinfo.get("status");
	         // A status of "1" means success; otherwise the server's msg is shown. A reply without
	         // status throws a NullPointerException, which GoThread turns into the "Exception
	         // Error" text.
	         if(status.equals("1") == true)
	         {
	        	   mess=  "Upload Success";
	         }else{
	        	String msg = userinfo.get("msg");
				 System.out.println(msg);
				 mess = msg;
	         } 
	         
		  } catch (IOException e) { 
			  // Any IOException, including a timeout, becomes "Upload Failure".
			  System.out.println("time out : " + e.toString()); 
			  httpclient.getConnectionManager().shutdown();
			  mess = "Upload Failure";
		  }
		
		return mess;
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged : ");
    }
}
