/*
 * Downloads the image at the first URL argument on a worker thread, decodes it with BitmapFactory
 * and, back on the UI thread, hands it to the target ImageView. The view is held through a
 * WeakReference so a discarded view can be collected while the download runs.
 */
package com.jallaVia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

// URLの画像を非同期で読み込みImageViewに表示する
public class ImageManager extends AsyncTask<String,Void,Bitmap>{
	private final WeakReference<ImageView> image;
	
	public ImageManager(ImageView img){
		image = new WeakReference<ImageView>(img);
	}

	@Override
	protected Bitmap doInBackground(String... tgtUrls) {
		URL url = null;
		try {
			// 使う絵があるURL名を入力
			url = new URL(tgtUrls[0]);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		    return null;
		}

		Bitmap bitmap = null;
		
		InputStream is = null;
		try {
			is = url.openStream(); // 接続
			// decodeStream returns null for data it cannot decode, which onPostExecute skips like
			// a failed download.
			bitmap = BitmapFactory.decodeStream(is);	// 画像をビットマップで読み込む。
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap result){
		// image itself is never null here; the check that matters is get(), since the view may
		// have been collected.
		if(image != null && image.get() != null && result != null){
			image.get().setImageBitmap(result);
		}
	}
	
	
}
