package com.milelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.milelix.qrcode.decode.DecodeImageCallback;
import com.milelix.tools.FParame;

import java.io.InputStream;

// QR code login: takes a picture of the platform's QR code, decodes it into the login URL and,
// once the player has logged in, confirms that URL in WebLogin.
public class LoginService extends Activity {
	private static String TAG = "LoginService";
	private static final int REQUEST_CODE_PICTURE = 10098762;
	private static LoginService instance;
	// 3: started from a page (LoginActivity / WebActivity), which waits for the result
	private int mode;

	DecodeImageCallback decodeCallback = new DecodeImageCallback() {
		@Override
		public void decodeSucceed(Result result) {
			FParame._sdkqrcodeLoginUrl = result.getText();
			Log.d(TAG, "decodeSucceed :" + FParame._sdkqrcodeLoginUrl);
			LoginWithQRCode();
		}

		@Override
		public void decodeFail(int type, String reason) {
			Log.d(TAG, "decodeFail :" + type + " " + reason);
			toast("無法識別 QR 碼！");
			thisClose();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		instance = this;
		mode = getIntent().getIntExtra("mode", 0);

		if (FParame._sdkqrcodeLoginUrl != null && FParame._LoginData != null) {
			// Back after login with the URL kept from the scan
			LoginWithQRCode();
			return;
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) == null) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		startActivityForResult(intent, REQUEST_CODE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CODE_PICTURE) {
			return;
		}
		Bitmap picture = null;
		if (resultCode == RESULT_OK && data != null) {
			if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
				picture = (Bitmap) data.getExtras().get("data");
			} else if (data.getData() != null) {
				try (InputStream in = getContentResolver().openInputStream(data.getData())) {
					picture = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (picture == null) {
			thisClose();
			return;
		}
		decode(picture, decodeCallback);
	}

	static void decode(Bitmap picture, DecodeImageCallback callback) {
		int width = picture.getWidth();
		int height = picture.getHeight();
		int[] pixels = new int[width * height];
		picture.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			callback.decodeSucceed(new MultiFormatReader().decode(bitmap));
		} catch (NotFoundException e) {
			callback.decodeFail(0, "no QR code in the picture");
		}
	}

	private void LoginWithQRCode() {
		if (FParame._LoginData == null) {
			// Log in first: LoginActivity asks for it while the URL is kept, then comes back here
			if (mode != 3 && FParame._appData != null) {
				startActivity(new Intent(this, LoginActivity.class));
			}
			thisClose();
			return;
		}
		if (FParame.QRCodeCheckClientKey(FParame._sdkqrcodeLoginUrl)) {
			new WebLogin().ShowWebLoginDog(this, FParame._sdkqrcodeLoginUrl);
		} else {
			FParame._sdkqrcodeLoginUrl = null;
			toast(" 驗 證 錯 誤 ！");
			thisClose();
		}
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public static void thisClose() {
		if (instance != null) {
			instance.setResult(RESULT_OK);
			instance.finish();
			instance = null;
		}
	}
}
