package com.seldator.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectInstallTask extends AsyncTask<Void, Integer, String> {
	private Activity mContext;
	private boolean mShowProgressDialog;

	DirectInstallTask(Activity context, boolean showProgressDialog) {
		mContext = context;
		mShowProgressDialog = showProgressDialog;
		Log.v("DirectInstallTask showProgressDialog:", "" + showProgressDialog);
	}
	private ProgressDialog dialog;

	@Override
	protected void onPreExecute() {
		if (mShowProgressDialog) {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(Constants.LOAD_UPDATE_INFO_STRING);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.show();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (mShowProgressDialog) {
			dialog.setProgress(progress[0]);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if ((dialog != null) && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (!TextUtils.isEmpty(result)) {
			parseJson(result);
		}
	}

	@Override
	protected String doInBackground(Void... args) {
		return getUpdateInfo(Constants.UPDATE_JSON_URL);
	}

	private void parseJson(final String result) {
		try {
			JSONObject obj = new JSONObject(result);
			String updateMessage = obj.getString("updateMessage");
			String apkUrl = obj.getString("url");
			int apkCode = obj.getInt("versionCode");
			downLoadAndInstallApk(mContext, apkUrl, mShowProgressDialog);
			Log.v(updateMessage, apkCode + "");
		} catch (JSONException e) {
			Log.e("UpdateChecker", "parse json error");
		}
	}
	
	
	
	public String getUpdateInfo(String urlStr) {
		HttpURLConnection urlConnection = null;
		InputStream is = null;
		BufferedReader buffer = null;
		String result = null;

		try {
			Log.d("UpdateChecker", urlStr);
			URL url = new URL(urlStr);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			if (mShowProgressDialog) {
				dialog.setMax(urlConnection.getContentLength());
			}
			is = urlConnection.getInputStream();
			buffer = new BufferedReader(new InputStreamReader(is));
			StringBuilder strBuilder = new StringBuilder();
			String line;
			while ((line = buffer.readLine()) != null) {
				strBuilder.append(line);
				publishProgress(line.length());
			}
			result = strBuilder.toString();
		} catch (Exception e) {
			networkConnectDialog(mContext);
			Log.e("UpdateChecker", "url Connection error" + e);
		} finally {

			if (buffer != null) {
				try {
					buffer.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return result;
	}

	private static void networkConnectDialog(final Activity context) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
			       .setTitle(Constants.NET_CON_TITLE_STRING)
		           .setMessage(Constants.NET_CON_MSG_STRING)
			       .setPositiveButton(Constants.NET_CON_OK_STRING, new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        dialog.cancel();
				       }   
			          });
		        AlertDialog alert = builder.create();
		        alert.show();
			}
	    });
	}

	protected static void downLoadAndInstallApk(final Activity context,
			final String downloadUrl, final boolean bShowDialog) {
		final ProgressDialog pd = new ProgressDialog(context); // 进度条对话框
		if (bShowDialog) {
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage(Constants.DOWNLOAD_SDK_STRING);
			pd.show();
		}
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(downloadUrl, pd);
					if (file == null) {
						throw new IOException("no apk downloaded");
					}
					sleep(500);
					installApk(file, context);
					if (bShowDialog) {
						pd.dismiss(); // 结束掉进度条对话框
					}
					context.finish();
				} catch (Exception e) {
					e.printStackTrace();
					if (bShowDialog) {
						pd.dismiss();
					}
				}
			}
		}.start();
	}

	//检查builtin silent_installer是否存在
	protected static void installApk(File file, Activity context) {
		PackageManager pm = context.getPackageManager();
		ServiceInfo updateService = null;
		Intent intentQuery = new Intent();
		intentQuery.setAction(Constants.SILENT_INSTALLER_SERVICE_ACTION_NAME);
		List<ResolveInfo> silentInstallers = pm.queryIntentServices(
				intentQuery, 0);
		if (silentInstallers != null && !silentInstallers.isEmpty()) {
			updateService = silentInstallers.get(0).serviceInfo;
		}
		boolean hasUpdateService = updateService != null;
		if (hasUpdateService) {
			Log.v("UpdateChecker", "start silent installer service here");
			Intent intent = new Intent();
			intent.setAction(Constants.SILENT_INSTALLER_SERVICE_ACTION_NAME);
			intent.setPackage(updateService.packageName);
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.v("UpdateChecker", Environment
						.getExternalStorageDirectory()
						+ File.separator
						+ "seldator_sdk.apk");
				intent.putExtra("InstallPath", Environment
						.getExternalStorageDirectory()
						+ File.separator + "seldator_sdk.apk");
				context.startService(intent);
			} else {
				Log.v("UpdateChecker", Environment.getExternalStorageState());
			}
		} else {
			Intent intent = new Intent();
			Uri uri = Uri.fromFile(file);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	/**
	 * 从服务器获取文件
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = null;
	        URL url;
			InputStream is = null;
			FileOutputStream fos = null;
			BufferedInputStream bis = null;
			try {
				url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(1000 * 5);
				pd.setMax(conn.getContentLength());
				is = conn.getInputStream();
				file = new File(Environment.getExternalStorageDirectory(),
						"seldator_sdk.apk");
				File dirPath = file.getParentFile();
		        if(!dirPath.exists()) {
		            if(!dirPath.mkdirs()) {
		                Log.d("DirectInstall:getFileFromServer", "create directory fail" + dirPath.getName());
		            }
		        }
		            
				fos = new FileOutputStream(file);
				bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					pd.setProgress(total);
				}
				
			} catch (Exception e) {
				file = null;
				networkConnectDialog((Activity) ((ContextWrapper) pd.getContext()).getBaseContext());
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (bis != null) {
						bis.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return file;
		} else {
			return null;
		}
	}
}
