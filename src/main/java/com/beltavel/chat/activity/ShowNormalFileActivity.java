/*
 * Downloads the file attached to a chat message, shows progress, then opens it through FileUtils
 * and closes. The message body arrives as the "msgbody" parcelable extra. Its local path is the
 * download target and also the file that is later opened or deleted.
 */
package com.beltavel.chat.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.beltavel.R;
import com.beltavel.base.BaseActivtiy;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShowNormalFileActivity extends BaseActivtiy {
	private ProgressBar progressBar;
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);
		progressBar = findViewById(R.id.progressBar);
		FileMessageBody fileBody = getIntent().getParcelableExtra("msgbody");
		file = new File(fileBody.getLocalUrl());
		Map<String,String> maps = new HashMap<String, String>();
		// The share-secret header is sent only when the body carries a secret.
		if (!TextUtils.isEmpty(fileBody.getSecret())){
			maps.put("share-secret",fileBody.getSecret());
		}
		EMChatManager.getInstance().downloadFile(fileBody.getRemoteUrl(), fileBody.getLocalUrl(),maps, new EMCallBack() {

			@Override
			public void onSuccess() {
				// Each callback posts its work to the UI thread, since views, toasts and finish
				// must run there.
				runOnUiThread(new Runnable() {
					public void run() {
						FileUtils.openFile(file, ShowNormalFileActivity.this);
						finish();
					}
				});
			}

			@Override
			public void onProgress(final int progress, final String status) {
				runOnUiThread(new Runnable() {
					public void run() {
						progressBar.setProgress(progress);
					}
				});

			}

			@Override
            public void onError(int error, String msg) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A partly written file is removed so a later attempt does not find an
                        // incomplete copy at the local path.
                        if (file != null && file.exists() && file.isFile())
                            file.delete();
                        Toast.makeText(ShowNormalFileActivity.this, getResources().getString(R.string.Failed_to_download_file) + msg, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });

            }
		});
	}

}
