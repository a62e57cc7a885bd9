/*
 * Converts Android bitmaps into PNG or JPEG bytes and files, reads bytes from URLs, streams and
 * files, and scales images. Saving to the cache directory goes through saveCompressedToCache,
 * which lowers JPEG quality step by step until the file fits a size limit; the async variants run
 * it through TaskExecutor and report through a listener or SaveCallback. compressToLimitAsync runs
 * on its own thread and can feed saveBitmapToSdcard, which writes under the zhuyili folder of
 * external storage that loadBitmapFromSdcard reads. Several methods recycle the bitmap they are
 * given, so callers must not use it afterwards. No state is kept between calls.
 */
package com.rensavan.schurter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import callback.SaveCallback;

/**
 * UI图像处理工具类
 *
 */
public class BitmapUtil {

	/**
	 * Result of saveBitmapToCacheAsync, with the request id the caller passed in.
	 */
	public interface SaveCacheListener {
		/**
		 * Called once per request with the save outcome. When the bitmap is null, it is called
		 * right away on the caller's thread with success false.
		 */
		void onResult(boolean success, int requestId, String fileName);
	}

	private static final int MAX_BITMAP_SIZE = 1920*1440;
	private static final String TAG = "BitmapUtil";
	/**
	 * 位图转换为PNG后的字节数组
	 * @param isRecycle 是否回收位图
	 */
	public static byte[] bitmapToPngBytes(Bitmap bit,boolean isRecycle){
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output.
		bit.compress(Bitmap.CompressFormat.PNG, 100, bao);
		// Recycles only after compress has copied the pixels into bao, so the returned bytes stay
		// valid.
		if(isRecycle){
			bit.recycle();
		}
		byte[] result = bao.toByteArray();
		try {
			bao.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 异步压缩图片后保存为JPEG到SD卡
	 */
	public static void saveJpegAsync(Bitmap bit,final String path){
		// compressToLimitAsync recycles the original bitmap, and the compressed copy is written on
		// the worker thread. path is a file name relative to the zhuyili folder, and the returned
		// path is discarded.
		compressToLimitAsync(bit, new ScreenshotUtil.ResultCallback() {
			
			@Override
			public void onResult(Bitmap value) {
				BitmapUtil.saveBitmapToSdcard(value, path);
			}
		});
	}
	
	/**
	 * 异步压缩图片到指定体积，结果在子线程中回调
	 */
	public static void compressToLimitAsync(final Bitmap bitmap, final ScreenshotUtil.ResultCallback callback) {
		// Starts a new thread per call. The callback also runs on that thread, so any UI work in
		// it has to be posted to the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A null or recycled bitmap yields a null result instead of being compressed.
					if(bitmap == null || bitmap.isRecycled()){
						if(callback !=null)callback.onResult(null);
						return;
					}
					final int SIZE_LIMIT = 100 * 1024;
					final int QUALITY_START = 100;
					final int QUALITY_STEP = 20;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int currentQuality = QUALITY_START;
					bitmap.compress(Bitmap.CompressFormat.JPEG, currentQuality, baos);
					// Tries qualities 100, 80, 60, 40, 20 and 0, stopping at the first output
					// within 100 KB. At quality 0 the output is used even if it is still larger.
					while (baos.toByteArray().length > SIZE_LIMIT && currentQuality > 0) {
						currentQuality -= QUALITY_STEP;
						baos.reset(); // 重置输出流
						bitmap.compress(Bitmap.CompressFormat.JPEG, currentQuality, baos);
					}

					// The input bitmap is recycled here, so the caller must not use it after this
					// call.
					bitmap.recycle(); //释放原图内存

					ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
					// Decodes the JPEG bytes back into a new Bitmap, which carries the compression
					// loss of the chosen quality.
					Bitmap compressedBitmap = BitmapFactory.decodeStream(bais, null, null);
					bais.close();
					
					if(callback !=null)callback.onResult(compressedBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Returns null when the file is missing or decoding fails. It also returns null when filePath
	 * is null, because new File(null) throws and the exception is caught.
	 */
	public static Bitmap decodeBitmapFile(String filePath){
		try {
			Bitmap map = null;
			if(new File(filePath).exists()){
				return BitmapFactory.decodeFile(filePath);
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取缓存目录中的图片
	 */
	public static Drawable loadCachedDrawable(Context context, String uriString){
		// ImageCache maps the URI string to its cache file. null is returned when that file has
		// not been written yet.
		String imagePath = ImageCache.getInstance(context).getCacheFile(uriString).getPath();

		boolean isFileExist = (new File(imagePath)).exists(); //判断文件是否存在
		if(!isFileExist){
			return null;
		}
		return Drawable.createFromPath(imagePath);
	}

	/**
	 * 读取URL指定的数据到字节数组中，注意此函数是耗时操作，要在子线程中使用
	 */
	public static byte[] downloadBytes(String urlpath){
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlpath);  
			conn = (HttpURLConnection)url.openConnection();

			// Only an HTTP 200 response opens the stream. Otherwise is stays null, and
			// readAllBytes fails on it and returns null, so any failure gives null.
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)is = conn.getInputStream();
		} catch(MalformedURLException e){
			e.printStackTrace();
		} catch(IOException e){
			e.printStackTrace();
		}
		try {
			return readAllBytes(is);
		} finally {
			// Closes the stream and the connection whether or not reading succeeded.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) conn.disconnect();
		}
	}
	
	
	/**
	 * 根据图片名从SD卡获取图片
	 */
	public static Bitmap loadBitmapFromSdcard(String imgName){
		// Reads from the same zhuyili folder that saveBitmapToSdcard writes to.
		String filePath = Environment.getExternalStorageDirectory().getPath() + "/zhuyili/"+imgName;
		if(!new File(filePath).exists()){
			return null;
		}
		return BitmapFactory.decodeFile(filePath);
	}

	/**
	 * 读取流中所有数据，使用时注意要在子线程中调用
	 * @param is 字节输入流
	 * @return 字节数组内容，出错时返回null
	 */
	public static byte[] readAllBytes(InputStream is) {
		byte[] result = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int int8 = -1;
			while ((int8 = is.read()) != -1)baos.write(int8);
			result = baos.toByteArray();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 从系统文件中读取数据到字节数组中，肯定要IO操作，要在子线程中使用
	 * @param len 读取长度，-1表示整个文件
	 */
	public static byte[] readFileBytes(final String filePath,int offset,int len) {
		if (filePath == null) return null;
		File fp = new File(filePath);
		if (!fp.exists()) return null;
		RandomAccessFile raf = null;
		byte[] result = null;

		// len -1 becomes the whole file length, so it passes the bounds check below only with
		// offset 0.
		if (len == -1) len = (int) fp.length();
		if (offset < 0) {
			AppUtils.logTagged(TAG, "readFromFile invalid offset:" + offset);
			return null;
		}
		if (len <= 0) {
			AppUtils.logTagged(TAG, "readFromFile invalid len:" + len);
			return null;
		}
		// The requested range must lie inside the file. For a 100-byte file, offset 90 with len 20
		// reaches 110 and returns null.
		if ((offset + len) > (int) fp.length()) {
			AppUtils.logTagged(TAG, "readFromFile invalid file len:" + fp.length());
			return null;
		}
		try {
			raf = new RandomAccessFile(filePath, "r");
			result = new byte[len];
			raf.seek(offset);
			// readFully either fills all len bytes or throws, so a short read ends as null.
			raf.readFully(result);
			raf.close();
		} catch (Exception e) {
			AppUtils.logTagged(TAG, "readFromFile : errMsg = " + e.getMessage());
			e.printStackTrace();
			result = null;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 逐步降低JPEG质量保存位图到缓存目录，直到文件不超过指定大小或质量降到最低
	 * @param qualityStep 每次降低的质量
	 * @param maxFileSizeBytes 允许生成的图片最大长度/bytes
	 * @return 是否保存成功
	 */
	private static boolean saveCompressedToCache(Context context, Bitmap bitmap, String fileName, int qualityStep, long maxFileSizeBytes) {
		if (bitmap == null || bitmap.isRecycled()) {
			AppUtils.logTagged(TAG, "Invalid bitmap: null or recycled");
			return false;
		}
		File cacheDir = ImageCache.getInstance(context).getCacheDirectory(context);
		if (cacheDir == null) {
			AppUtils.logTagged(TAG, "Cache directory is null");
			return false;
		}
		// Creates the cache directory on first use. If creating it fails, the save ends with
		// false.
		if (!cacheDir.exists()) {
			cacheDir.getAbsolutePath();
			if (!cacheDir.mkdirs()) {
				AppUtils.logTagged(TAG, "Failed to create cache directory: " + cacheDir.getAbsolutePath());
				return false;
			}
		}
		File file = new File(cacheDir, fileName);
		boolean saved = false;
		try {
			int quality = 100;
			// Each pass deletes and recreates the file, writes the JPEG at the current quality and
			// measures it on disk. With qualityStep 10 it tries 100, 90 and so on down to 10. If
			// even 10 is too large, the quality-10 file is kept and true is still returned.
			// qualityStep must be positive, or the loop never ends while the file stays too large.
			do {
				if (file.exists() && !file.delete()) {
					AppUtils.logTagged(TAG, "Failed to delete existing file: " + file.getAbsolutePath());
					return false;
				}
				if (!file.createNewFile()) {
					AppUtils.logTagged(TAG, "Failed to create new file: " + file.getAbsolutePath());
					return false;
				}
				// The stream is closed before file.length() is read, so the size counts every
				// written byte.
				try (FileOutputStream fos = new FileOutputStream(file)) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
					fos.flush();
				}
				long length = file.length();
				String.format("Quality: %d, Size: %d/%d bytes", quality, length, maxFileSizeBytes);
				if (length <= maxFileSizeBytes) {
					saved = true;
					return true;
				}
				quality -= qualityStep;
			} while (quality >= 10);
			Log.w(TAG, "Reached minimum quality (10)");
			saved = true;
			return true;
		} catch (IOException e) {
			AppUtils.logTagged(TAG, "IO Error: " + e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			// 保存失败时删除残留文件
			if (!saved && file.exists()) {
				// saved is false on every false return and on IOException, so any partial file is
				// removed. The oversize quality-10 file is kept because saved is set before
				// returning.
				file.delete();
			}
		}
	}
	
	/**
	 * 保存位图到缓存文件夹下，如果文件已经存在则覆盖，异步线程中执行
	 * 图片会逐步降低质量压缩
	 * @param requestId 回调时带回的请求标识
	 * @param bitmap 位图对象，完成后会被回收
	 * @param fileName 保存的文件名
	 * @param listener 保存结果回调
	 */

	public static void saveBitmapToCacheAsync(final Context context, final int requestId, final Bitmap bitmap, final String fileName, final SaveCacheListener listener) {
		// A null bitmap fails at once on the caller's thread, without starting a task.
		if(bitmap != null){
			TaskExecutor taskExecutor = new TaskExecutor();
			taskExecutor.executeInBackground(context.getApplicationContext(), new TaskExecutor.BackgroundTask() {

				@Override
				public void onResult(Object result) {
					try {
						AppUtils.logTagged(TAG, "--->saveBitmap2FileInThread onFinish:" + fileName);
						// The bitmap is recycled before the listener learns the outcome, whether
						// or not the save worked.
						bitmap.recycle(); //回收图片
						// result is cast to Boolean, matching the Boolean that compute returns.
						if ((Boolean) result) {
							if(listener != null)listener.onResult(true, requestId, fileName);
						} else {
							if(listener != null)listener.onResult(false, requestId, fileName);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public Object compute() { //耗时操作
					try {
						AppUtils.logTagged(TAG, "--->saveBitmap2FileInThread onExcute:" + fileName);
						// Lowers quality in steps of 10 against a limit of 8192000 bytes.
						return Boolean.valueOf(saveCompressedToCache(context, bitmap, fileName, 10, 8192000L));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Any exception during saving is reported as failure.
					return Boolean.FALSE;
				}
			});
		}else{
			if(listener != null)listener.onResult(false, requestId, fileName);
		}
	}

	/**
	 * Follows the same flow as saveBitmapToCacheAsync but with a 1024000-byte limit, no request id
	 * and a SaveCallback. It writes into the ImageCache cache directory, and the bitmap is
	 * recycled before the callback runs.
	 */
	public static void saveBitmapToFileAsync(final Context context, final Bitmap bitmap, final String fileName, final SaveCallback callback) {
		if (bitmap != null) {
			TaskExecutor executor = new TaskExecutor();
			executor.executeInBackground(context.getApplicationContext(), new TaskExecutor.BackgroundTask() {
				@Override
				public void onResult(Object result) {
					try {
						bitmap.recycle(); //回收图片
						if ((Boolean) result) {
							if(callback != null)callback.onSaved(true, fileName);
						} else {
							if(callback != null)callback.onSaved(false, fileName);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public Object compute() { //耗时操作
					try {
						boolean isOk = saveCompressedToCache(context, bitmap, fileName, 10, 1024000L);
						AppUtils.logTagged(TAG, "saveBitmap2File:" + isOk);
						return Boolean.valueOf(isOk);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return Boolean.FALSE;
				}
			});
		}else{
			if(callback != null)callback.onSaved(false, fileName);
		}
	}
	
	/**
	 * 以100质量保存JPEG图片到缓存目录中，已存在的文件会被覆盖
	 * @param fileName 文件名
	 * @return 是否保存成功
	 */
	private static boolean saveJpegToFile(Context context, Bitmap map, String fileName, int maxQuality, long maxImageFileSizeBytes) {
		// Deletes any existing cache file for fileName, even when map is null and false is
		// returned. It then writes map as a quality-100 JPEG in a single pass and returns true
		// only after the stream is closed. Any exception gives false.
		File file = null;
		FileOutputStream fos = null;
		try {
			File cacheFile = ImageCache.getInstance(context).getCacheFile(fileName);
			if (cacheFile.isFile()) cacheFile.delete();
			if (map == null) return false;
			File tmpFile = ImageCache.getInstance(context).getCacheFile(fileName);
			if (tmpFile.isFile()) tmpFile.delete();

			file = ImageCache.getInstance(context).getCacheFile(fileName);
			file.createNewFile();
			fos = new FileOutputStream(file);
			map.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			AppUtils.logTagged(TAG, "压缩后大小为：" + new File(ImageCache.getImageCachePath(context), fileName).length());

			fos.close();
			fos = null;
			AppUtils.logTagged(TAG, "----->quality:" + 100 + "------->final file size:" + new File(ImageCache.getImageCachePath(context), fileName).length());

			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Writes bitmap as a quality-100 JPEG to filePath inside the zhuyili folder, replacing any
	 * existing file. Returns the folder path when bitmap is null, "" when writing throws, and the
	 * full file path on success. The bitmap is not recycled.
	 */
	public static String saveBitmapToSdcard(Bitmap bitmap, String filePath){
		//设置文件保存路径
		File dir = new File(Environment.getExternalStorageDirectory()+ "/zhuyili");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String path = dir.getPath();
		if(null == bitmap){
			return path;
		}
		path += "/"+filePath;

		// 判断文件是否已存在
		boolean isFileExist = (new File(path)).exists();
		File f = new File(path);
		if (isFileExist) {
			f.delete();
		} 

		OutputStream os = null;
		try {
			os = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.flush();
			os.close();
		} catch (IOException e) {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ignored) {
				}
			}
			return "";
		}
		return path;
	}
	
	/**
	 * 按指定的倍数对图片等比例缩放
	 * @param bitmap 原始图片
	 * @param dstScale 缩放倍数
	 * @return 生成的新图片
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap,float dstScale) {
		AppUtils.logTagged(TAG, "缩放倍数为："+dstScale);
		Matrix matrix = new Matrix(); 
		matrix.postScale(dstScale, dstScale); //长和宽放大缩小的比例
		// Scales both sides by dstScale with filtering, so 0.5 turns 800x600 into 400x300. The
		// source bitmap is not recycled.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

}
