/*
 * Makes an account-recovery image for a guest account and saves it to the device gallery. start
 * checks whether the shared FParame login data holds a recover code and whether a local
 * "Recover_<user_id>" marker file exists. From that it either requests a code from the server,
 * draws and saves the image right away, or does nothing. The image is the bundled account.png with
 * the user id, recover code and game name drawn on it. It is written to a temporary PNG, inserted
 * into MediaStore, then the temp file is deleted and the code is written to the marker file.
 */
package com.milelix.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.util.Log;

import com.milelix.httpconn.CreateURL;
import com.milelix.httpconn.HttpConnect;
import com.milelix.httpconn.HttpListener;
import com.milelix.httpconn.RequestHandle;
import com.milelix.main.Funmilyframework;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class MilelixCatScreenShot {
	Activity activity;
	Context context;
	Drawable logoImage = null;
	final String TAG = "MilelixCatScreenShot";
	String messageString =  "為了帳號安全，建議盡快在遊戲內綁定正式帳號，同時我們會將免註冊帳號資料保存到您的相冊，方便找回帳號！";
	/**
	 * Handles the recover-code response: it closes the loading indicator, and only when ErrorCode
	 * is zero or below and RequestHandle accepts the response does it go on to draw and save the
	 * image.
	 */
	HttpListener _GetRecoverCode = new HttpListener(){
	     @Override
	     public void onRequest(String Request, int ErrorCode) {
	    	 if (Funmilyframework.Runup_Debug){
	    		 Log.d(TAG, Request);
	    	 }
	    	 FParame.CloseLoading();
	          	if (ErrorCode <= 0) {
	          		if (RequestHandle.RequestRecoverCodeHandleDo(Request)){
	          			_StartScreenShot();	
	          		}
	          	}
	    }

	};
	
	public void start(Activity _activity){		
		activity = _activity;
		context = activity;
		boolean checkfile = CheckFile();
		Log.d(TAG, "#1");
		// Three cases: with no code and no marker, fetch a code; with a code present, delete the
		// old marker and regenerate the image whether or not a marker exists; with no code but a
		// marker, do nothing.
		if ((GetRecoverCode()==null) && (checkfile==false)){
			httpGetRecoverCode();
		} else if (GetRecoverCode()!=null) {
			DeleteRecover(context);
			_StartScreenShot();
			
		}else {
			Log.d(TAG, "#2");
		}
	}	
	
	/**
	 * On success, saves the code to the marker file, removes the temporary PNG after insertImage
	 * has already added it to the gallery, and shows the notice. The loading indicator is closed
	 * on both branches.
	 */
	public void _StartScreenShot(){
		if (startScreenShot()){
			SaveRecover(context ,GetRecoverCode());		
			Deletetmpfile(context);
			 MessageDialog(messageString);
			 FParame.CloseLoading();
		}else {
			FParame.CloseLoading();
		}
	}
	
	public boolean  startScreenShot() {
		// The indicator shown here is closed by _StartScreenShot, so calls that skip that method
		// leave it open.
		FParame.showLoading(activity, "      Wait..         ");
		
		return savePic(CutScreenDo());
		
	}

	/**
	 * Needs the asset to decode and user_id, recover_code and game_name to be present. Copies the
	 * asset 1:1 onto a new ARGB_8888 bitmap of the same size, then draws three bold black lines
	 * centred at x = width/2, with y as the text baseline. The user id goes at y 675, the code at
	 * y 920, and the game name 220 px above the bottom. For example, a 1080x1920 asset puts the
	 * game name baseline at 1700.
	 */
	public Bitmap CutScreenDo(){
		 
		Bitmap  photo = getBitmapFromAsset();
		int width = photo.getWidth();
		int hight = photo.getHeight();
		 Bitmap icon = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_8888);
		 Canvas canvas = new Canvas(icon);
		 Paint photoPaint = new Paint();
		 photoPaint.setDither(true);
		 photoPaint.setFilterBitmap(true);
		 
		 Rect src = new Rect(0, 0, width, hight);
		 Rect dst = new Rect(0, 0, width, hight);
		 canvas.drawBitmap(photo, src, dst, photoPaint);
		 
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(50f);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.BLACK);
	    String u_id = FParame._LoginData.get("user_id");
		canvas.drawText(u_id.toString(), photo.getWidth()/2 , 675, textPaint);
		canvas.drawText(GetRecoverCode().toString(), photo.getWidth()/2 , 920, textPaint);
		canvas.drawText(GetGamename().toString(),photo.getWidth()/2 ,photo.getHeight()-220, textPaint);
		 canvas.save();  
		 canvas.restore();
		 return icon;
	}
	
	/**
	 * Returns null if the asset cannot be opened or decoded.
	 */
	public Bitmap getBitmapFromAsset() {
		 AssetManager assetManager = context.getAssets();
		 Bitmap bitmap = null;
		String imgpath = "milelix/images/account.png"  ;		
		try {
		  InputStream istr = assetManager.open(imgpath );
		  bitmap = BitmapFactory.decodeStream(istr);
		
		 } catch (IOException e) { }
		
	 return bitmap;
	}
	
	/**
	 * PNG is lossless, so Android ignores the quality value 90. Returns true only when both the
	 * file write and insertImage finish without an exception; a null image returns false.
	 */
	private boolean savePic(Bitmap image) 
	{ 
		boolean SaveComplete = false;
	    if(image != null) 
	    { 
	        try { 
	            FileOutputStream fos = new FileOutputStream(GetTmpFilepath()); 
	            if(fos != null) 
	            {
	                image.compress(Bitmap.CompressFormat.PNG,90,fos);
	        		fos.flush(); 
	                fos.close(); 
	                MediaStore.Images.Media.insertImage(
		            		context.getContentResolver(),
		            		GetTmpFilepath(),
		                    "Milelix",
		                    "Account"); 
	                SaveComplete = true;
	            }
	        } catch(FileNotFoundException e)
	        { 
	            e.printStackTrace(); 
	        } catch(IOException e) { 
	            e.printStackTrace(); 
	        } 
	    }
	    return SaveComplete; 
	}
	
	/**
	 * Registers the listener on the shared static HttpConnect before setting the URL and sending,
	 * so the response reaches _GetRecoverCode.
	 */
	public void httpGetRecoverCode(){
		FParame.showLoading(activity, "      Wait..         ");
		HttpConnect.register_Listener(_GetRecoverCode);
		HttpConnect.sUrl = CreateURL.CreateRecoverCodeURL();
		HttpConnect.Gethttp("MilelixCatScreenShot");
   }
	
	/**
	 * Reads the whole marker file as UTF-8 and strips all whitespace. Returns null when the file
	 * is missing or unreadable, and CheckFile treats null as "no marker".
	 */
	public String ReadRecover(Context context ){	
	
		 File saveFile = new File(FParame.GetDir(context), GetSavefilename());
	
		   String value = null;  
		       try {  
		        FileInputStream fis = new FileInputStream(saveFile);  
		        int length = fis.available();  
		  
		        byte [] buffer = new byte[length];
		        fis.read(buffer);  
		        fis.close();  
		  
		        value = EncodingUtils.getString(buffer, "UTF-8").replaceAll("\\s*|\t|\r|\n", "");
		       } catch (Exception e) {  
		  
		       } 

		return value;
	}
	
	/**
	 * If createNewFile fails the error is only printed; the FileOutputStream creates or truncates
	 * the file anyway. Bytes use the default charset, while ReadRecover decodes them as UTF-8.
	 */
	public void SaveRecover(Context context ,String value){
		File saveFile = new File(FParame.GetDir(context), GetSavefilename());

		try {
			saveFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			System.out.println(e1.toString());
		}
		try {
			FileOutputStream fos = new FileOutputStream(saveFile);
			byte[] by = value.getBytes();
			fos.write(by);
			fos.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			System.out.println(e1.toString());
		}
	}
	
	/**
	 * The file name is built from the current user_id, so this only finds the file saved for the
	 * same logged-in user.
	 */
	public void DeleteRecover(Context context ){
		File saveFile = new File(FParame.GetDir(context), GetSavefilename());
		try {
			saveFile.delete();
         } catch (Exception e) {  
  
			System.out.println(e.toString());
		  
         } 
		
	}
	public void Deletetmpfile(Context context){
		File saveFile = new File( GetTmpFilepath());
	
		try {
			saveFile.delete();
	     } catch (Exception e) {  

		 System.out.println(e.toString());
	  
	     } 
	}
	
	/**
	 * ReadRecover catches its own exceptions, so this is true exactly when the file could be read;
	 * an empty file gives "" and still counts as present.
	 */
	public boolean CheckFile(){
		boolean fileExists=false;	
		try {
			String result = ReadRecover(context);
			if (result != null){
				fileExists = true;
			}
	 	}catch (Exception e) {  	  
	         
	 	}
		return fileExists;
	}
	
	/**
	 * For example, game_name "Cat" and user_id "123" give "Cat_123.png", which GetTmpFilepath
	 * places inside FParame.GetDir.
	 */
	private String GetImagename(){
		return   GetGamename()+"_"+FParame._LoginData.get("user_id")+".png";
	}
	
	private String GetTmpFilepath(){
		return  FParame.GetDir(context)+"/"+GetImagename() ;
	}
	
	private String GetRecoverCode(){
		return  FParame._LoginData.get("recover_code") ;
	}
	private String GetSavefilename(){
		 return "Recover"+ "_" + FParame._LoginData.get("user_id");
	}
	private String GetGamename(){
		 return FParame._appData.get("game_name");
	}
	/**
	 * Not cancelable, so only the OK button dismisses it.
	 */
	public void MessageDialog(String message){
		
		AlertDialog.Builder builder =new AlertDialog.Builder(activity);
		builder.setTitle( "將以免註冊帳號進入遊戲");
		builder.setMessage(message);
		builder.setCancelable(false);	
		builder.setPositiveButton(
			    "O K",
			    new DialogInterface.OnClickListener(){
			     @Override
			     public void onClick(DialogInterface dialog, int which) {
			      dialog.dismiss();
			     }
			    }
			   );

		builder.create().show();
	}

}
