/*
 * Static helpers built around one current Activity: onStart stores it, checks available memory and
 * allocates a 256x256 scratch bitmap, and onEnd releases both, so the other helpers rely on
 * onStart having run first. Loaders read raw asset or resource bytes, and loadPngJpeg decodes
 * PNG/JPEG data into ARGB int arrays by way of the scratch bitmap. Other helpers start intents for
 * browsers, mail, settings and installed packages, read free storage and memory, set the
 * clipboard, and route character names to the framework. A purchase trace is XOR-encoded and sent
 * by HTTP POST on its own thread, with server URLs and strings supplied by native methods.
 */
package jp.co.obranix.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.ClipboardManager;

import com.milelix.activity.WebActivity;
import com.milelix.main.Funmilyframework;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;

public final class Utils
{
	private Utils() {}

	/**
	 * Keys passed to getSystemString; the returned text is the server prefix that gotoMarket,
	 * gotoReviewPage and the purchase trace put in front of a getSystemUrlNDK path.
	 */
	static final String WebSrvNmeKey = "U:webSrv";
	static final String ApiSrvNmeKey = "U:apiSrv";

	public static void onStart(Activity activity)
	{
		// Every helper that reads activity_ depends on this assignment; before it, those without a
		// catch throw NullPointerException, and those with one return -1 or null.
		activity_ = activity;
		{
			ActivityManager am = (ActivityManager)activity_.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			// 空きメモリが512MB以下なら省メモリモード
			isPoor_ = (512L * 1024L * 1024L) >= mi.availMem;
		}
		// The scratch bitmap stays allocated until onEnd, and loadPngJpeg draws every tile into
		// it, so decoding needs onStart first.
		backBuffer4Image_ = Bitmap.createBitmap(BackBufferWidth4Image, BackBufferHeight4Image, Bitmap.Config.ARGB_8888);
	}

	public static void onEnd()
	{
		// The null check lets onEnd run twice, or without onStart, without failing.
		if(backBuffer4Image_ != null)
		{
			backBuffer4Image_.recycle();
			backBuffer4Image_ = null;
		}
		activity_ = null;
	}

	public static Activity getActivity()
	{
		return activity_;
	}

	/**
	 * Selectors for getSystemUrlNDK: gotoMarket and gotoReviewPage pass SysUrlMarket, and the
	 * purchase trace passes SysUrlInAppPurchaseTrace.
	 */
	public static final int SysUrlVersionCgi			= 0;
	public static final int SysUrlIndividualCgi		= 1;
	public static final int SysUrlAuthCgi				= 2;
	public static final int SysUrlNicknameCgi			= 3;
	public static final int SysUrlUpdateProfileCgi		= 4;
	public static final int SysUrlInAppPurchaseTrace	= 5;
	public static final int SysUrlInAppPurchase		= 6;
	public static final int SysUrlGenerateUidCgi		= 7;
	public static final int SysUrlWebLoginPage			= 8;
	public static final int SysUrlPassbookPage			= 9;
	public static final int SysUrlContactpage			= 10;
	public static final int SysUrlKickbanPage			= 11;
	public static final int SysUrlKick01Page			= 12;
	public static final int SysUrlKick02Page			= 13;
	public static final int SysUrlKick03Page			= 14;	
	public static final int SysUrlRulePage				= 15;
	public static final int SysUrlMarket				= 16;
	public static final int SysUrlLogin				= 17;
	
	private static Bitmap backBuffer4Image_ = null;
	private static final int BackBufferWidth4Image = 256;
	private static final int BackBufferHeight4Image = 256;
	private static boolean isPoor_ = false;
	private static Activity activity_ = null;

	/**
	 * Returns ARGB pixels in row-major order and writes width and height into size[0] and size[1];
	 * if decoding fails on both tries or yields null, size becomes 0,0 and null is returned.
	 */
	static int[] loadPngJpeg(int[] size, byte[] data, int length)
	{
		int[] pixels = null;
		Bitmap image = null;
		int texWidth = 0;
		int texHeight = 0;
		int tryNum;
		// デコード失敗時はGCしてもう一度だけ試す
		for(tryNum = 0 ; tryNum < 2 ; ++tryNum)
		{
			try
			{
				// In low-memory mode the image is decoded as RGB_565 to halve its bitmap memory;
				// getPixels still hands back ARGB ints.
				if(isPoor_)
				{
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					opt.inPurgeable = true;
					image = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
				}
				else
				{
					image = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
				// Leaving on the first try that throws nothing means a null result from a corrupt
				// image is not retried.
				break;
			}
			catch(Throwable e)
			{
				System.gc();
			}
		}
		if(image != null)
		{
			texWidth = image.getWidth();
			texHeight = image.getHeight();
			pixels = new int[texWidth * texHeight];
			
			Canvas canvas = new Canvas(backBuffer4Image_);
			Paint paint = new Paint();
			// replace the back buffer's pixels (alpha included) rather than blend over what an earlier tile left
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			// The image is copied in tiles no bigger than the 256x256 scratch bitmap; for 600x300
			// the columns are x=0, 256, 512 with widths 256, 256, 88 and the rows are y=0, 256
			// with heights 256, 44.
			for(int y = 0 ; y < texHeight ; y += BackBufferHeight4Image)
			{
				int drawH = texHeight - y;
				if(BackBufferHeight4Image < drawH)
				{
					drawH = BackBufferHeight4Image;
				}
				for(int x = 0 ; x < texWidth ; x += BackBufferWidth4Image)
				{
					int drawW = texWidth - x;
					if(BackBufferWidth4Image < drawW)
					{
						drawW = BackBufferWidth4Image;
					}
					Rect src = new Rect(x, y, x+ drawW, y + drawH);
					Rect dst = new Rect(0, 0, drawW ,drawH);
					canvas.drawBitmap(image, src, dst, paint);
					// Each tile goes to offset y*texWidth+x with stride texWidth, so for the tile
					// at x=512, y=256 of a 600-wide image it starts at 154112.
					backBuffer4Image_.getPixels(pixels, y * texWidth + x, texWidth, 0, 0, drawW, drawH);
				}
			}
			// Freed right away because only the int array is returned.
			image.recycle();
		}
		size[0] = texWidth;
		size[1] = texHeight;
		return pixels;
	}

	/**
	 * Finds the size by reading the whole asset in 1 KB chunks, as the stream gives no length; a
	 * missing asset or any read error returns -1.
	 */
	public synchronized static int getAssetSize(String fname)
	{
		int size = -1;
		InputStream is = null; 
		try
		{
			byte[] tmp = new byte[1024];
			int fsize = 0;
			is = activity_.getResources().getAssets().open(fname);
			while(true)
			{
				int n = is.read(tmp);
				if(n <= 0)
				{
					break;
				}
				fsize += n;
			}
			size = fsize;
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch(Exception e)
				{
				}
			}
		}
		return size;
	}

	/**
	 * Fills buf from offset 0 and returns the bytes read, or -1 on error; once buf is full, the
	 * read length is 0, read returns 0 and the loop stops, so longer assets are cut to buf.length.
	 */
	public static synchronized int loadAssets(String fname, byte[] buf)
	{
		int size = -1;
		InputStream is = null; 
		try
		{
			is = activity_.getResources().getAssets().open(fname);
			int ofs = 0;
			while(true)
			{
				int n = is.read(buf, ofs, buf.length - ofs);
				if(n <= 0)
				{
					break;
				}
				ofs += n;
			}
			size = ofs;
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch(Exception e)
				{
				}
			}
		}
		return size;
	}

	/**
	 * Unlike the two-argument form, this grows its buffer to fit the asset and returns null on any
	 * error.
	 */
	public static byte[] loadAssets(String name)
	{
		InputStream is = null; 
		byte[] data = null;
		try
		{
			is = activity_.getResources().getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while((n = is.read(buf)) > 0)
			{
				out.write(buf, 0, n);
			}
			data = out.toByteArray();
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch(Exception e)
				{
				}
			}
		}
		return data;
	}

	private final static String DEF_TYPE = "raw";

	/**
	 * Drops everything from the first dot and looks the rest up as a raw resource, so "bg.png"
	 * becomes raw resource "bg".
	 */
	public synchronized static int getResourceSize(String fname)
	{
		int size = -1;
		InputStream is = null;
		try
		{
			byte[] tmp = new byte[1024];
			int fsize = 0;
			int n = fname.indexOf('.');
			String s = (n >= 0) ? fname.substring(0, n) : fname;
			Resources r = activity_.getResources();
			// For an unknown name getIdentifier returns 0, openRawResource then throws
			// NotFoundException, and the catch turns that into -1.
			int id = r.getIdentifier(s, DEF_TYPE, activity_.getPackageName());
			is = r.openRawResource(id);
			while(true)
			{
				n = is.read(tmp);
				if(n <= 0)
				{
					break;
				}
				fsize += n;
			}
			size = fsize;
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch(Exception e)
				{
				}
			}
		}
		return size;
	}

	/**
	 * Same name lookup as getResourceSize and the same filling and truncation rules as
	 * loadAssets(String, byte[]).
	 */
	public static synchronized int loadResource(String fname, byte[] buf)
	{
		int size = -1;
		InputStream is = null;
		try
		{
			int n = fname.indexOf('.');
			String s = (n >= 0) ? fname.substring(0, n) : fname;
			Resources r = activity_.getResources();
			int id = r.getIdentifier(s, DEF_TYPE, activity_.getPackageName());
			is = r.openRawResource(id);
			int ofs = 0;
			while(true)
			{
				n = is.read(buf, ofs, buf.length - ofs);
				if(n <= 0)
				{
					break;
				}
				ofs += n;
			}
			size = ofs;
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch(Exception e)
				{
				}
			}
		}
		return size;
	}

	public static long getFreeStorage()
	{
		long size = -1;
		try
		{
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			// The block count is cast to long before multiplying, since 1,000,000 blocks of 4096
			// bytes is 4,096,000,000, which is past the int range.
			size = (long)stat.getAvailableBlocks() * stat.getBlockSize();
		}
		catch(Throwable e)
		{
		}
		return size;
	}

	public static long getFreeMemory()
	{
		// -1 means the query failed, for example when activity_ is null.
		long size = -1;
		try
		{
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			ActivityManager am = (ActivityManager)activity_.getSystemService(Context.ACTIVITY_SERVICE);
			am.getMemoryInfo(info);
			size = info.availMem;
		}
		catch(Throwable e)
		{
		}
		return size;
	}

	@SuppressLint("NewApi")
	public static void setClipboardText(String msg)
	{
		try
		{
			// Before API 11 only the text-only android.text.ClipboardManager exists, and later the
			// android.content one is used; both come from CLIPBOARD_SERVICE.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				ClipboardManager cm = (ClipboardManager)activity_.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(msg);
			}
			else
			{
				android.content.ClipboardManager cm = (android.content.ClipboardManager)activity_.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(msg);
			}
		}
		catch(Throwable e){}
	}

	public static native String getSystemStringNDK(byte[] key);
	public static native String getSystemUrlNDK(int urlType);
	public native static boolean isAccessibleSite(byte[] site);
	public native static String getUIDNDK();
	public native static String[] getOfferwallSeatingNDK();

	public static String getSystemString(String s)
	{
		// Native strings mark line breaks with '|', so "a|b" comes back as "a" and "b" on two
		// lines.
		return getSystemStringNDK(s.getBytes()).replace('|', '\n');
	}
	
	
	public static byte[] genUUID() {
		// The 36-character textual UUID, encoded with the platform default charset.
		return UUID.randomUUID().toString().getBytes();
	}
	
	public static byte[] GetRunupCooperId()
	{
		// Returns "NO" for one specific package name and "YES" for every other.
		return GameActivity.getActivity().getPackageName().equals("us.com.gamekini.hmn") ? "NO".getBytes() : "YES".getBytes();
	}
	
	public static byte[] GetMilelixUId()
	{
		return GameActivity.MilelixGameAccount.getBytes();
	}

	
	static String serverIdCommand = "mmmmmmmnnnnnnn_aaaaaaabbbbbbb_zzzzzzz";
	static String playWebCommand = "aaaaaaaa_wwwwwwww_qqqqqqqq"; 
	
	public static void OpenPlayWeb()
	{
		//このパッケージ用のポイント購入ページをWebActivityで開く
				final Activity act = GameActivity.getActivity();
				// The Activity launch is posted to the UI thread, so callers on other threads can
				// use this.
				GameActivity.getActivity().runOnUiThread(new Runnable(){
					public void run() 
					{			
				String pkname = GameActivity.getActivity().getPackageName();
						
						// WebActivity.StartUrl is a static field set just before the intent starts
						// WebActivity, and the package name is added as a query parameter.
						WebActivity.StartUrl ="https://mobile.milelix.com/points/pay?package="+ pkname;
			Intent intent = new Intent(act, WebActivity.class);
			act.startActivity(intent);
					}
					
				});
	}

	
	
	
	/**
	 * The name picks the action: the two command strings are compared first and set the server id
	 * or open the points page, and every other name creates a character with that uid.
	 */
	public static void charaCreatw(String name,int uid)
	{
		System.out.println("charaCreatw id : "+uid);
		System.out.println("charaCreatw name : "+name);
		if(name.equals(serverIdCommand))
		{
			Funmilyframework.SetActionServerId(GameActivity.getActivity(), String.valueOf(uid));
		}
		//プレイ中アピール利用時
		else if(name.equals(playWebCommand))
		{
			OpenPlayWeb();
		}
		//それ以外
		else
		{
			Funmilyframework.CreateCharacter(GameActivity.getActivity(), name, uid);
		}
		
	}
	
	public static void MilelixPurchase(String _PurchaseID)
	{
		System.out.println("MilelixPurchase : AppPurchase");
		Funmilyframework.Recharge(_PurchaseID, GameActivity.getActivity());
	}
	
	public static synchronized void gotoMarket(String pkg)
	{
		// The market URL is built from native server parts plus fixed query parameters o=app, id,
		// os and p=a; gotoReviewPage differs only in o=review.
		String url = getSystemString(WebSrvNmeKey) + getSystemUrlNDK(SysUrlMarket) + "?o=app&id=" + pkg + "&os=" + Build.VERSION.RELEASE + "&p=a";
		launchNativeBrowser(url);
	}
	public static synchronized void gotoReviewPage(String pkg)
	{
		String url = getSystemString(WebSrvNmeKey) + getSystemUrlNDK(SysUrlMarket) + "?o=review&id=" + pkg + "&os=" + Build.VERSION.RELEASE + "&p=a";
		launchNativeBrowser(url);
	}

	/**
	 * If pkg is installed, launchOp is opened as a VIEW URI; otherwise the user goes to the market
	 * page for pkg.
	 */
	public static synchronized void launch(String pkg, String launchOp)
	{
		PackageManager pm = activity_.getPackageManager();
		// A linear scan over all installed applications; isInstalled below uses the same test
		// without launching anything.
		List<ApplicationInfo> list = pm.getInstalledApplications(0);
		for(ApplicationInfo ai : list)
		{
			if(ai.packageName.equals(pkg))
			{
				Uri uri = Uri.parse(launchOp);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				activity_.startActivity(i);
				return;
			}
		}
// not exists
		gotoMarket(pkg);
	}

  public static synchronized boolean isInstalled(String pkg)
  {
    PackageManager pm = activity_.getPackageManager();
    List<ApplicationInfo> list = pm.getInstalledApplications(0);
    for(ApplicationInfo ai : list)
    {
        if(ai.packageName.equals(pkg))
        {
          return true;

        }
    }
// not exists
      return false;
  }

	public static synchronized String getPackageName()
	{
		return activity_.getPackageName();
	}

	public static synchronized void launchMailer(String address, String subject, String content)
	{
		Uri uri = Uri.parse("mailto:" + address);
		// Mail and browser launches catch nothing, so a missing handler's exception reaches the
		// caller, unlike the settings launchers below.
		Intent i = new Intent(Intent.ACTION_SENDTO, uri);
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, content);
		activity_.startActivity(i);
	}

	public static synchronized void launchNativeBrowser(String url)
	{
		Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		activity_.startActivity(i);
	}

	static synchronized void terminate()
	{
		// Termination is posted as a UI event rather than done here directly.
		EventQueue.postUIEvent(new UIEvent(UIEvent.TypeTerminate));
	}

	/**
	 * Returns the response body only for HTTP 200; any other code gives null. responseCode[0] gets
	 * the status when read, but an exception, including the IOException getInputStream raises for
	 * 4xx and 5xx codes, leaves it unchanged and returns null.
	 */
	private static byte[] httpPost(String address, String contentType, byte[] send, int[] responseCode, int connectTimeoutMs, int readTimeoutMs)
	{
		byte[] data = null;
		HttpURLConnection c = null;
		InputStream in = null;
		ByteArrayOutputStream out = null;
		try
		{
			byte[] tmp = new byte[100 * 1024];

			URL url = new URL(address);
			c = (HttpURLConnection)url.openConnection();
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", contentType);
			// Content-Length comes from send, so a null send throws and the catch returns null.
			c.setRequestProperty("Content-Length", "" + send.length);
			c.setConnectTimeout(connectTimeoutMs);
			c.setReadTimeout(readTimeoutMs);
			c.setDoOutput(true);
			c.setDoInput(true);
			c.setUseCaches(false);
			OutputStream out_ = c.getOutputStream();
			out_.write(send, 0, send.length);
			out_.close();
			c.connect();

			in = c.getInputStream();
			out = new ByteArrayOutputStream();
			while(true)
			{
				int size = in.read(tmp);
				if(size <= 0)
				{
					break;
				}
				out.write(tmp, 0, size);
			}
			data = out.toByteArray();

			out.close();
			in.close();

			// The status is read after the body is drained; a non-200 response that still had a
			// body is thrown away here.
			int response = c.getResponseCode();
			if(response != HttpURLConnection.HTTP_OK)
			{
				data = null;
			}
			if(responseCode != null && responseCode.length > 0)
			{
				responseCode[0] = response;
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(c != null)
			{
				try
				{
					c.disconnect();
				}
				catch(Exception e)
				{
				}
			}
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(Exception e)
				{
				}
			}
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch(Exception e)
				{
				}
			}
		}
		return data;
	}

	public static synchronized void traceInAppBilling(String param)
	{
		// Runs on its own thread so the network call never blocks the caller; the synchronized
		// lock covers only starting the thread.
		class Reporter implements Runnable
		{
			private String param_;

			public Reporter(String param)
			{
				param_ = param;
			}

			@Override
			public void run()
			{
				try
				{
					String uid = getUIDNDK();
					String url = getSystemString(ApiSrvNmeKey) + Utils.getSystemUrlNDK(SysUrlInAppPurchaseTrace);
					// The uid is appended as " @ uid=<uid>" before encoding, so the server gets it
					// with the parameter.
					param_ = param_ + " @ uid=" + uid;
					byte[] bin = param_.getBytes();
					// 送信データをキーでXORして難読化する
					final byte[] key = "TRACE_XOR_KEY_PLACEHOLDER".getBytes();
					for(int i = 0 ; i < bin.length ; ++i)
					{
						// The key repeats over the data: with a 4-byte key, byte 5 is XORed with
						// key[1].
						bin[i] ^= key[i % key.length];
					}
					int[] responseCode = new int[1];
					// The result and the response code are ignored; the trace is sent once, with a
					// 10 s connect timeout and a 5 s read timeout.
					Utils.httpPost(url, "application/octet-stream", bin, responseCode, 10000, 5000);
				}
				catch(Throwable e)
				{
				}
			}
		}

		Thread thread = new Thread(new Reporter(param));
		thread.start();
	}

	/**
	 * Any failure, including no settings screen to handle the intent, is swallowed and nothing is
	 * opened.
	 */
	public static void launchPositioningSetting()
	{
		try
		{
//	GPS設定画面を開く
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			activity_.startActivity(intent);
		}
		catch(Throwable e)
		{
		}
	}

	public static void launchDebugModeSetting()
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
			activity_.startActivity(intent);
		}
		catch(Throwable e)
		{
		}
	}
}
