/*
 * Opens the system content picker once, streams the chosen image as a multipart upload and returns
 * the server path to the caller. onCreate launches the picker only on a fresh start, so a
 * recreated activity keeps waiting for the same result. onActivityResult then builds the upload,
 * and the HTTP callback ends the activity through fail, cancel or a RESULT_OK intent.
 */
package com.prideza.doulaizu.hmd;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.utils.Utils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 选择图片并上传。Started for result with the extra "fileType" (head, cer, demand, card_logo): the
 * system picker chooses an image, it is uploaded to fileupload.aspx, and the server path comes back
 * as the String extra "image_url" with RESULT_OK. A cancel or a failure finishes with no data Intent.
 */
public class FileChooserActivity extends Activity {

	private String fileType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fileType = getIntent().getStringExtra("fileType");
		// Skipped on recreation because the pending picker result is still delivered; launching
		// again would open a second picker.
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel or an empty pick ends quietly, without the failure toast.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			cancel();
			return;
		}
		Uri uri = data.getData();
		// 扩展名：先按类型，再按路径
		String type = getContentResolver().getType(uri);
		String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
		if (TextUtils.isEmpty(extension))
			extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		// Falls back to jpg when neither the MIME type nor the URI gives an extension, e.g. a
		// content URI without a suffix and an unknown type.
		if (TextUtils.isEmpty(extension))
			extension = "jpg";
		RequestParams params = new RequestParams();
		try {
			// The part's content type is the resolver's type when known, otherwise
			// image/<extension>, so the jpg fallback sends image/jpg.
			params.put("file", getContentResolver().openInputStream(uri), "image." + extension, type != null ? type : "image/" + extension);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
			return;
		}
		String api = Api.picFileUpload(String.valueOf(Const.LoginUser.UserId), fileType, extension);
		new AsyncHttpClient().post(this, api, params, new TextHttpResponseHandler("utf-8") {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				fail();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				String path = null;
				try {
					path = new JSONObject(responseString).optString("path");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(path)) {
					fail();
				} else {
					setResult(RESULT_OK, new Intent().putExtra("image_url", path));
					finish();
				}
			}
		});
	}

	private void fail() {
		Utils.showShortToast(this, "上传失败！");
		cancel();
	}

	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
