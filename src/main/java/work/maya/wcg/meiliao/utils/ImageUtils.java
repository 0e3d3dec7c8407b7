/*
 * Helpers for the gallery-pick flow: pickPhoto starts the picker, and getPhotoPath turns its
 * result into a file Uri. That Uri is the MediaStore path when the file exists; otherwise the
 * picked content is copied into the cache dir. The remaining helpers decode a downsampled bitmap,
 * correct the EXIF rotation and write a JPEG that is shrunk toward 200 KB.
 */
package work.maya.wcg.meiliao.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片工具:选图、取路径、压缩、旋转
 */
public class ImageUtils {

	/**
	 * 打开相册选择图片,结果在 onActivityResult 的 data 中
	 */
	public static void pickPhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 选图返回的 data 转成本地文件的 Uri(getPath 为文件路径);取不到时返回路径为空的 Uri
	 */
	public static Uri getPhotoPath(Context context, Intent data) {
		if (data == null || data.getData() == null) {
			// Callers get Uri.EMPTY rather than null, both for a missing result and for any
			// failure below.
			return Uri.EMPTY;
		}
		Uri uri = data.getData();
		if (!"content".equals(uri.getScheme())) {
			// Non-content schemes, such as a file Uri, are returned unchanged.
			return uri;
		}
		try {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null) {
				String path = null;
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
				// The DATA column may be null or name a file that is gone, so only an existing
				// path is used.
				if (path != null && new File(path).exists()) {
					return Uri.fromFile(new File(path));
				}
			}
			// 没有真实路径时复制一份到缓存目录
			InputStream in = context.getContentResolver().openInputStream(uri);
			// Each call writes a new timestamp-named copy; nothing here deletes old copies.
			File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return Uri.fromFile(file);
		} catch (Exception e) {
			e.printStackTrace();
			return Uri.EMPTY;
		}
	}

	/**
	 * 按格子大小缩小后读出图片,用于九宫格显示
	 */
	public static Bitmap getbitmapfrompath(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The target cell is a third of the screen width, for example 360 px on a 1080 px screen.
		int size = context.getResources().getDisplayMetrics().widthPixels / 3;
		int sample = 1;
		// Doubles the sample while the next halving would still cover the cell on both sides. With
		// a 360 px cell, a 4000x3000 image goes 2, 4, then 8 (500x375), and stops before 16
		// (250x187).
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// RGB_565 uses 2 bytes per pixel and drops alpha, halving memory compared with ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 压缩成 jpg 写入文件(大于200K时逐步降低质量),目录不存在时创建
	 */
	public static void compressBmpToFile(Bitmap bmp, File file) {
		if (bmp == null) {
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality steps down from 90 by 10 and stops at 10 even if the result is still over 200
		// KB. Integer KB means up to 200 KB plus 1023 bytes still passes.
		while (baos.size() / 1024 > 200 && quality > 10) {
			baos.reset();
			quality -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		try {
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取照片 exif 中的旋转角度
	 */
	public static int getBitmapDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Flipped or transposed orientations, and any read error, all give 0.
		return 0;
	}

	/**
	 * 按角度旋转图片
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		if (degree == 0) {
			// With no rotation, the same bitmap comes back; otherwise a new one is made, and the
			// original is not recycled here.
			return bm;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}
}
