/*
 * Static helpers for image files: naming a timestamped JPEG file on external pictures storage or
 * in the cache directory, deleting directory trees, hashing files to lowercase hex with MD5 or
 * SHA-256, and saving a bitmap into the image directory and the media store. Both hash methods
 * share toHex for their output.
 */
package com.selrotia.pet.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
	public static File createImageFile(Context context) {
		File imageDirFile;
		File file;
		String sdState = Environment.getExternalStorageState();
		// Without mounted external storage the app cache directory is used; only a File path is
		// built, nothing is created, and two calls within the same second get the same name.
		if (sdState.equals(Environment.MEDIA_MOUNTED)) {
			imageDirFile = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES);
			String imageFileName = "multi_image_" +
					new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
			file = new File(imageDirFile, imageFileName + ".jpg");
		} else {
			imageDirFile = context.getCacheDir();
			String imageFileName = "multi_image_" +
					new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
			file = new File(imageDirFile, imageFileName + ".jpg");
		}


		return file;
	}

	/**
	 * 递归删除文件夹下全部文件(夹)
	 *
	 * @param f
	 */
	public static void deleteRecursively(File f) {
		if (!f.exists())
			return;

		if (f.isFile()) {
			f.delete();
		} else if (f.isDirectory()) {
			File[] childs = f.listFiles();
			for (int i = 0; i < childs.length; ++i) {
				deleteRecursively(childs[i]);
			}
		}

		// A directory can only be deleted once empty, so this runs after its children; for a plain
		// file it is a second call on an already removed file.
		f.delete();
	}

	/**
	 * 获取MD5值
	 */
	public static String fileMd5(String fileName) {
		MessageDigest msgDigest = null;

		int len = 0;
		String result = null;
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(fileName);
			byte[] buffer = new byte[1024];
			msgDigest = MessageDigest.getInstance("MD5");

			// len starts at 0 so the loop runs at least once and stops when read returns -1;
			// zero-length reads are not fed to the digest.
			while (len != -1) {
				len = inputStream.read(buffer);
				if (len > 0) {
					msgDigest.update(buffer, 0, len);
				}
			}
			byte[] mdByte = msgDigest.digest();
			// Any exception skips this, so a null result means the file could not be opened, read
			// or hashed.
			result = toHex(mdByte);
		} catch (Exception e) {

		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
		return result;

	}

	/**
	 * 获取SHA-256值
	 */
	public static String fileSha256(String fileName) {
		MessageDigest msgDigest = null;
		int len = 0;
		String result = null;
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(fileName);
			byte[] buffer = new byte[1024];
			msgDigest = MessageDigest.getInstance("SHA-256");
			// Same read loop as fileMd5, differing only in the digest algorithm.
			while (len != -1) {
				len = inputStream.read(buffer);
				if (len > 0) {
					msgDigest.update(buffer, 0, len);
				}
			}
			byte[] mdByte = msgDigest.digest();
			result = toHex(mdByte);
		} catch (Exception e) {

		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {

				}
			}
		}
		return result;

	}

	/**
	 * 将2进制数组转为16进制字符串
	 */
	static String toHex(byte[] input) {
		String output = "";
		String temp = "";
		for (int i = 0; i < input.length; i++) {
			// Adding 0x100 forces three hex digits and substring drops the leading 1, so every
			// byte gives two: 0x0A becomes 0x10A, "10a", then "0a".
			temp = Integer.toString((input[i] & 0xFF) + 0x100, 16).substring(1);
			output = output + temp;
		}
		return output.toLowerCase();
	}


	public static void saveToGallery(Context context, Bitmap bmp, String filename) throws IOException {
		File appDir = new File(BitmapUtil.getImageDirectory());
		if (!appDir.exists()) {
			// mkdir creates only the last path level, not missing parents.
			appDir.mkdir();
		}
		// The filename is appended with no separator, so the directory string must end with one.
		File file = new File(BitmapUtil.getImageDirectory() + filename);
		FileOutputStream fos = new FileOutputStream(file);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		// Flushed and closed before the media scan so the scanner sees the whole JPEG.
		bos.flush();
		bos.close();
		//保存图片后发送广播通知更新数据库
		String path = BitmapUtil.getImageDirectory() + filename;
		ContentResolver resolver = context.getContentResolver();
		// The picture is also added to MediaStore (which takes no file path since Android 10) and
		// the file announced to the media scanner so galleries list it.
		MediaStore.Images.Media.insertImage(resolver, bmp, filename, filename);
		Uri uri = Uri.parse("file:///" + path);
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	}
}
