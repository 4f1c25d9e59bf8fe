/*
 * Lets the user pick a gallery image, shrink it to fit a 1024x600 or 600x1024 box, save it as a
 * JPEG and upload it after confirming. Control runs ShowDog → start (picker) → onActivityResult →
 * ProPic → savePhoto → ShowImageView → Post → GoThread → postFile, then back through
 * MessageHandler to Postfinish. Postfinish reloads the web view with FParame.upLoadReturnURL
 * through the listener given to registerCallBack. Several steps share static fields: activity from
 * ShowDog, uploaduserdata from start, and pathString from savePhoto, which postFile reads.
 * registerCallBack must be called before an upload finishes.
 */
package com.milelix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class UploadLayout extends Activity {

	private static final int REQUEST_TIMEOUT = 10 * 1000; // 設置請求超時10秒鐘
	private static final int SO_TIMEOUT = 100 * 1000;

	public static Uri selectedImage;

	public static int RESULT_LOAD_IMAGE = 1;
	private static Context context;
	private static Activity activity;
	public static RelativeLayout rootlayout;

	public static String photoName = "image.jpg";
	public static String TAG = "UploadLayout";
	static WebViewCallBack mWebViewCallBack;

	public static boolean isruning = false;

	public static HashMap<String, String> uploaduserdata;

	public static String pathString;

	public Bitmap bitmap;
	public Bitmap newBitmap;

	private Thread thread;

	/**
	 * This Handler is built without a Looper, so it binds to the looper of the thread that creates
	 * this object; Postfinish runs there. Exceptions from Postfinish are swallowed, and the worker
	 * thread is interrupted whatever happens.
	 */
	Handler MessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 取出传递过来的数据.
			try {
				Postfinish(msg);
			} catch (Exception e) {
			}

			thread.interrupt();
		}
	};

	/**
	 * Stores the caller as the shared activity and context, then shows the loading indicator.
	 * Picking starts only when the user data and both upload URLs in FParame are all set;
	 * otherwise the method returns with the indicator still shown.
	 */
	public void ShowDog(Activity _activity) {

		activity = _activity;
		context = _activity;

		FParame.showLoading(_activity, "    Please wait ......  ");

		if (FParame.Upload_User_Data != null && FParame.upLoadReturnURL != null && FParame.UpLoadMainURL != null) {
			start();
		}

	}

	public void start() {

		// Checks that the user data parses before anything else. A null result or an exception
		// closes the loader, shows a toast and stops.
		try {
			HashMap<String, String> data = FParame.GetJSONObject(FParame.Upload_User_Data);

			if (data == null) {
				FParame.CloseLoading();
				Toast.makeText(activity, "User Data Error", Toast.LENGTH_SHORT).show();
				System.gc();
				return;
			}
		} catch (Exception e) {
			FParame.CloseLoading();
			Toast.makeText(activity, "User Data Error", Toast.LENGTH_SHORT).show();
			System.gc();
			return;
		}

		// Set here and cleared in onActivityResult, whatever the picker's outcome.
		isruning = true;

		FParame.CloseLoading();

		// Parsed a second time to keep the map that postFile reads sessionid, basic_id, sign and
		// reply_id from.
		uploaduserdata = FParame.GetJSONObject(FParame.Upload_User_Data);

		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		// The result comes back with request code RESULT_LOAD_IMAGE (1), which onActivityResult
		// checks.
		activity.startActivityForResult(i, RESULT_LOAD_IMAGE);

	}

	/**
	 * Shows newBitmap in a dialog that can't be cancelled, so the user must choose. Upload hands
	 * off to Post; Cancel recycles both bitmaps, so they can't be used again afterwards.
	 */
	public void ShowImageView() {

		FParame.CloseLoading();

		ImageView image = new ImageView(activity);

		image.setImageBitmap(newBitmap);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false).setMessage("Confirm Upload this image?")
				.setPositiveButton("Upload", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

						Post();
					}
				}).setView(image);

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				bitmap.recycle();
				newBitmap.recycle();

				dialog.dismiss();

			}
		});

		builder.create().show();

	}

	private void Post() {

		FParame.showLoading(activity, "uploading.......");

		GoThread();

	}

	/**
	 * message.obj holds either the string postFile returned or the exception text from GoThread.
	 * Both bitmaps are recycled before the web view reloads.
	 */
	public void Postfinish(Message message) {

		Toast.makeText(activity, message.obj.toString(), Toast.LENGTH_SHORT).show();

		FParame.CloseLoading();

		bitmap.recycle();
		newBitmap.recycle();

		CallBack(FParame.upLoadReturnURL);
	}

	/**
	 * Writes to <external storage>/<package name>/image.jpg; mkdir creates only that last folder.
	 * FileOutputStream truncates the file, so each upload replaces the last photo. If the stream
	 * can't be opened, no preview is shown. A failed write is only logged, and the preview still
	 * appears.
	 */
	public void savePhoto(Bitmap photoBitmap) {

		String pkName = activity.getPackageName();

		File ExternalDir = Environment.getExternalStorageDirectory();

		pathString = ExternalDir + "/" + pkName;
		System.out.println(pathString);
		File Dcheck = new File(pathString);
		if (!Dcheck.exists()) {
			Dcheck.mkdir();
		}

		File photoFile = new File(pathString, photoName);
		try {
			photoFile.createNewFile();

		} catch (IOException e1) {
			e1.printStackTrace();
			System.out.println(e1.toString());
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// JPEG at quality 60; the preview dialog shows the scaled bitmap, not these compressed
		// bytes.
		photoBitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
		byte[] bitmapdata = bos.toByteArray();

		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(photoFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println(e.toString());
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

	/**
	 * Turns the picked content URI into a file path through the MediaStore DATA column. The cursor
	 * is closed on both branches. If decoding returns null, the flow stops silently.
	 */
	public void ProPic() {

		System.out.println("selectedImage    = " + selectedImage.toString());

		// 讀照片
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		if (cursor.moveToFirst()) {

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String yourRealPath = cursor.getString(columnIndex);

			cursor.close();

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 1 decodes at full resolution before scaling.
			opts.inSampleSize = 1;

			bitmap = BitmapFactory.decodeFile(yourRealPath, opts);

			if (bitmap != null) {

				int width = bitmap.getWidth();
				int height = bitmap.getHeight();

				int newWidth = 0;
				int newHeight = 0;

				// The box follows the image's orientation. A square image (width == height) takes
				// the portrait box: 2000x2000 gives min(600/2000, 1024/2000) = 0.3, which is
				// 600x600.
				if (width > height) {
					newWidth = 1024;
					newHeight = 600;
				} else {
					newWidth = 600;
					newHeight = 1024;
				}

				// For example, a 4000x3000 photo gives 1024/4000 = 0.256 and 600/3000 = 0.2; the
				// smaller one, 0.2, produces 800x600.
				float scaleWidth = ((float) newWidth) / width; // 這邊是設定水平尺寸
				float scaleHeight = ((float) newHeight) / height;// 這邊是設定垂直尺寸

				Matrix matrix = new Matrix();

				// one scale for both sides, so the photo fits the size without being stretched
				float scale = Math.min(scaleWidth, scaleHeight);
				matrix.postScale(scale, scale);

				// The last argument turns on filtering, which smooths the downscaled pixels.
				newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

				savePhoto(newBitmap);

			}

		} else {
			cursor.close();
		}
	}

	public static void registerCallBack(WebViewCallBack mListener) {
		mWebViewCallBack = mListener;

	}

	/**
	 * Needs mWebViewCallBack to be set by registerCallBack first.
	 */
	public static void CallBack(String URL) {
		mWebViewCallBack.WebViewReload(URL);

	}

	/**
	 * Only RESULT_OK with non-null data for request code RESULT_LOAD_IMAGE goes on to processing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		isruning = false;

		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {

			selectedImage = data.getData();

			ProPic();
		}
	}

	/**
	 * Connect timeout is 10 s and socket read timeout is 100 s, both in milliseconds.
	 */
	public HttpClient getHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client;
	}

	/**
	 * Runs the upload off the calling thread. Any exception becomes text in msg.obj, so the
	 * handler always receives a string to show.
	 */
	public void GoThread() {

		thread = new Thread() {

			@Override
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

	/**
	 * Sends the saved file as part "attach[]" with sessionid, basic_id and sign, plus reply_id
	 * only when the map has one. A reply whose "status" is "1" counts as success; otherwise the
	 * server's "msg" is returned. An IOException gives "Upload Failure". Other exceptions reach
	 * the catch in GoThread.
	 */
	public String postFile() throws UnsupportedEncodingException {

		File file = new File(pathString, photoName);

		String sessionid = uploaduserdata.get("sessionid");
		String basic_id = uploaduserdata.get("basic_id");
		String sign = uploaduserdata.get("sign");

		HttpClient httpclient = getHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(FParame.UpLoadMainURL);

		MultipartEntity mpEntity = new MultipartEntity();
		ContentBody cbFile = new FileBody(file);
		mpEntity.addPart("attach[]", cbFile);

		mpEntity.addPart("sessionid", new StringBody(sessionid));

		mpEntity.addPart("basic_id", new StringBody(basic_id));
		String reply_id = uploaduserdata.get("reply_id");
		if (reply_id != null) {
			mpEntity.addPart("reply_id", new StringBody(reply_id));
		}

		mpEntity.addPart("sign", new StringBody(sign));

		httppost.setEntity(mpEntity);

		System.out.println("executing request " + httppost.getRequestLine());

		String mess;

		try {
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();

			System.out.println(response.getStatusLine());

			String content = EntityUtils.toString(resEntity, HTTP.UTF_8);

			// Shuts the client down on the success path; the IOException branch does the same.
			httpclient.getConnectionManager().shutdown();

			HashMap<String, String> userinfo = FParame.GetJSONObject(content);

			String status = userinfo.get("status");

			if (status.equals("1")) {
				mess = "Upload Success";
			} else {

				String msg = userinfo.get("msg");
				System.out.println(msg);
				mess = msg;

			}

		} catch (IOException e) {
			System.out.println("time out : " + e.toString());
			httpclient.getConnectionManager().shutdown();
			mess = "Upload Failure";
		}

		return mess;
	}

}
