/*
 * Reads a whole asset into memory and decodes it as UTF-8, returning an empty string on failure.
 */
package com.alvatix.selectarealib.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * assets 文件读取
 */
public class FileUtil {

	/**
	 * 读出 assets 下 fileName 的全部文字（UTF-8）；读不到时返回 ""
	 */
	public static String readAssets(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoding only after all bytes are collected keeps a multi-byte character whole when
			// it spans two 4096-byte reads.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// The stream is closed whether reading succeeded or not, and a failure on close is
			// only logged.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
