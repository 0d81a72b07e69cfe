/*
 * Downloads a file from a URL to a local path on a worker thread, shows progress in a custom
 * dialog, and then opens the file with an app chosen by its extension. Either downFile overload
 * may first ask the user to open, re-download or share. The worker reports each stage by posting a
 * status code through sendMsg to the Handler. The Handler updates the dialog views and notifies
 * the optional AppUpgradesListener. The worker writes fileSize, downLoadFileSize and stopDownload,
 * which the Handler and the dialog's cancel button also use.
 */
package com.fendavo.sharecom.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.impl.AppUpgradesListener;
import com.fendavo.sharecom.view.custom.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/** 
 * 文件下载 ,打开文件等操作
 */
public class DownloadFileForRead {

	private Context context = null;
	private ProgressDialog pBar = null;
	// A flag to indicate if we want to cancel the download
	private boolean stopDownload = false;
	/**
	 * Status codes sent from the worker to the Handler; each selects one branch of handleMessage.
	 */
	private static final int DOWNLOAD_START = 0;
	private static final int DOWNLOAD_STEP = 1;
	private static final int DOWNLOAD_CANCEL = 2;
	private static final int DOWNLOAD_ERROR = 3;
	private static final int DOWNLOAD_SUCCESS = 4;
	private static final int DOWNLOAD_FILESIZE_ERROR= 5;
	private static final int DOWNLOAD_GETFILE_ERROR = 6;
	/**
	 * Bytes written so far. The worker adds each chunk's length, and the Handler reads it to set
	 * the progress.
	 */
	private int downLoadFileSize;
	/**
	 * Content length reported by the server; it becomes the progress bar maximum.
	 */
	private long fileSize;
	private String filePath;
	private String url;
	// 回调接口
	private AppUpgradesListener appUpgradesListener ;
	private CustomDialog dialog;
	private ProgressBar downloadDialogProgress;
	private TextView fileSizeText;
	private TextView downloadSizeText;
	private TextView progressText;
	private Button progressDialogCancleButton;
	private View progressView;
	
	/**
	 * The dialog and its views are built here, so they exist before any message reaches the
	 * Handler.
	 */
	public DownloadFileForRead(Context context) {
		super();
		this.context = context;
		progressDialog();
	}
	
	/**
	 * Nothing happens unless both url and filePath are non-empty. With isShareFile false, the
	 * download starts at once and overwrites any existing file.
	 */
	public void downFile(String url,String filePath,boolean isShareFile){
		this.filePath = filePath;
		if((!TextUtils.isEmpty(url))
	    		&&(!TextUtils.isEmpty(filePath))){
		  this.url = url;
		  if(isShareFile){
			  // Passing the existence check makes the chooser add an Open button and the same-file
			  // message.
			  operateDialog(FileUtil.isExistFile(filePath));
		  }else{
			  downThread.start();
		  }
		}
	}

	/**
	 * 下载并打开文件
	 * @param url
	 * @param filePath
	 */
	public void downFile(String url,final String filePath) {
		// Before downloading, the user is asked whether to download again or open the existing
		// copy.
		this.filePath = filePath;
		if((!TextUtils.isEmpty(url))
				&&(!TextUtils.isEmpty(filePath))){
			this.url = url;
			if (FileUtil.isExistFile(filePath)) {
				OpenDialog.getInstance().showTwoBtnListenerDialog(context, context.getResources()
						.getString(R.string.new_same_files), context.getResources().getString(R.string.new_download), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
						downThread.start();
					}
				},context.getResources().getString(R.string.new_open), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
						openFile(filePath);
					}
				});
			}else{
				downThread.start();
			}
		}
	}
	
	/**
	 * fileExists is true when the file already exists. That adds the Open button and the same-file
	 * message.
	 */
	private void operateDialog(boolean fileExists) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(context.getResources().getString(R.string.prompt));
		if(fileExists){
			dialog.setNegativeButton(context.getResources().getString(R.string.new_open),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
                          openFile(filePath);
					}
				});
			dialog.setMessage(context.getResources().getString(R.string.new_same_files));
		}else{
			dialog.setMessage(context.getResources().getString(R.string.new_operate_choose));
		}
		// Download is offered whether or not the file exists, so choosing it overwrites the local
		// copy.
		dialog.setPositiveButton(context.getResources().getString(R.string.new_download),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						downThread.start();
					}
				});
		// Share sends the local file as a stream when it exists; otherwise it sends the URL as
		// plain text.
		dialog.setNeutralButton(context.getResources().getString(R.string.new_share),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						// Existence is checked again at click time rather than reusing fileExists.
						if (FileUtil.isExistFile(filePath)) {
							intent.setType("*/*");
							intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
						} else {
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, url);
						}
						context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_to)));
					}
				});
		dialog.create();
		dialog.show();
	}
	
	/**
	 * 打开文件
	 * @param path
	 */
	private void openFile(String path) {
		//通过Intent传递给系统，由系统打开对应的程序
		Intent intent = new Intent(Intent.ACTION_VIEW);  
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
		intent.addCategory(Intent.CATEGORY_DEFAULT);  
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		File file = new File(path);
		Uri uri = Uri.fromFile(file); 
		String type = "";
		// The text after the last dot is the extension, so "a/report.PDF" gives "PDF". Without a
		// dot, lastIndexOf returns -1 and the whole path is used, which falls through to the
		// unsupported message.
		String filformatName = path.substring(path.lastIndexOf(".")+1);
		// doc, xls and ppt match only in lower case, while txt, apk and pdf also match all upper
		// case; mixed case such as "Pdf" matches nothing.
		if(filformatName.equals("doc")
				||filformatName.equals("docx")){
			type = "application/msword";
			intent.setDataAndType(uri, type);
		}else if(filformatName.equals("xls")
				||filformatName.equals("xlsx")){
			type = "application/vnd.ms-excel";
			intent.setDataAndType(uri, type);
		}else if(filformatName.equals("ppt")
				||filformatName.equals("pptx")){
			type = "application/vnd.ms-powerpoint";
			intent.setDataAndType(uri, type);
		}else if(filformatName.equals("TXT")
				||filformatName.equals("txt")){
			type = "text/plain";
			intent.setDataAndType(uri, type);
		}else if(filformatName.equals("APK")
				||filformatName.equals("apk")){
			type = "application/vnd.android.package-archive";
			intent.setDataAndType(uri, type);
		}else if(filformatName.equals("pdf")
				||filformatName.equals("PDF")){
			type = "application/pdf";
			intent.setDataAndType(uri, type);
		}else{
			Toast.makeText(context, context.getResources().getString(R.string.new_no_open) + filformatName
					+ context.getResources().getString(R.string.new_file_procedure), Toast.LENGTH_LONG).show();
			// For unknown types a toast is shown and no intent is sent.
			return ;
		}
		// startActivity throws when no installed app handles the MIME type; that case shows a
		// one-button dialog instead.
		try{
			context.startActivity(intent);
			Toast.makeText(context, context.getResources().getString(R.string.open_file), Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			OpenDialog.getInstance().showOneBtnListenerDialog(context, context.getResources().getString(R.string.new_no_open) + filformatName
					+ context.getResources().getString(R.string.new_file_procedure) + context.getResources().getString(R.string.download),
					context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			});
			e.printStackTrace();
			HhxhLog.e("file:",e+"");
		}
	}
	/***
	 * 下载用到的线程：取得文件大小后显示进度框，每读一段发一次进度；取消时删除已下载的部分
	 */
	private Thread downThread = new Thread() {
		// The worker connects, checks the status and length, streams the body to filePath in
		// 4096-byte chunks, and then reports success, cancellation or an error.
		@Override
		public void run() {
			try {
				File file = new File(filePath);
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				// A non-200 response ends the run before DOWNLOAD_START, so the progress dialog
				// never appears.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					sendMsg(DOWNLOAD_GETFILE_ERROR);
					return;
				}
				// getContentLength returns -1 when the length is unknown, which is rejected just
				// below.
				fileSize = conn.getContentLength();
				if (fileSize <= 0) {
					sendMsg(DOWNLOAD_FILESIZE_ERROR);
					return;
				}
				// Missing parent directories are created so that FileOutputStream can create the
				// file.
				file.getParentFile().mkdirs();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				// START is sent only after the connection and the output file are ready, so the
				// dialog shows only for a real transfer.
				sendMsg(DOWNLOAD_START);
				byte[] buf = new byte[4096];
				int len;
				// stopDownload is checked before each read, so a cancel takes effect after the
				// current chunk at most.
				while (!stopDownload && (len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
					downLoadFileSize += len;
					// One STEP message goes out per chunk; a 1 MB body read in full 4096-byte
					// chunks sends 256 messages.
					sendMsg(DOWNLOAD_STEP);
				}
				fos.close();
				is.close();
				// On cancel, the partly written file is deleted so no truncated copy remains at
				// filePath.
				if (stopDownload) {
					file.delete();
					sendMsg(DOWNLOAD_CANCEL);
				} else {
					sendMsg(DOWNLOAD_SUCCESS);
				}
			} catch (Exception e) {
				HhxhLog.e("download:", e + "");
				// Any exception, whether from the URL, the connection or the stream, is reported
				// as DOWNLOAD_ERROR.
				sendMsg(DOWNLOAD_ERROR);
			}
		}
	};

	// 定义处理下载情况的handler
	private Handler handler  = new Handler() {
    	
		@Override
		public void handleMessage(Message msg) {
			if(!Thread.currentThread().isInterrupted()){
				switch(msg.what){
				case DOWNLOAD_START:
					// The dialog is shown first, and then its maximum is set to the length,
					// narrowed to int.
					dialog.show();
					
					downloadDialogProgress.setMax((int) fileSize);
					fileSizeText.setText(context.getResources().getString(R.string.sprit)+ getFileSize(fileSize));
					downloadSizeText.setText(downloadSize(fileSize, downLoadFileSize));
					// Percent uses integer math, progress*100/max: 2048 of 8192 bytes gives 25.
					progressText.setText(downloadDialogProgress.getProgress()*100 / downloadDialogProgress.getMax() + "");
					dialog.setContentView(progressView);
					break;
				case DOWNLOAD_STEP:
					downloadDialogProgress.setProgress(downLoadFileSize);
					downloadSizeText.setText(downloadSize(fileSize, downLoadFileSize));
					progressText.setText(downloadDialogProgress.getProgress()*100 / downloadDialogProgress.getMax() + "");
					break;
				// Cancel closes the dialog here, after the worker has stopped and deleted the
				// file.
				case DOWNLOAD_CANCEL:
				{
					//用户取消下载
					if(dialog != null && dialog.isShowing()){
						dialog.cancel();
					}
					if(appUpgradesListener != null){
						appUpgradesListener.upgradeFail();
					}
				}
					break;
				case DOWNLOAD_ERROR:
				{
					// 显示提示下载失败
					if(dialog != null && dialog.isShowing()){
						dialog.cancel();
					}
					if(appUpgradesListener != null){
						appUpgradesListener.upgradeFail();
					}
				}
					break;
				// Success closes the dialog, reports success, and then tries to open the
				// downloaded file.
				case DOWNLOAD_SUCCESS:
				{
					// 下载完成，通知回调并打开文件
					if(dialog != null && dialog.isShowing()){
						dialog.cancel();
					}
					if(appUpgradesListener != null){
						appUpgradesListener.upgradeSuccess();
					}
					openFile(filePath);
				}
					
					break;
				// The two early errors only notify the listener, because the dialog was never
				// shown.
				case DOWNLOAD_FILESIZE_ERROR:{
					if(appUpgradesListener != null){
						appUpgradesListener.upgradeFail();
					}
				}
					break;
				case DOWNLOAD_GETFILE_ERROR:{
					if(appUpgradesListener != null){
						appUpgradesListener.upgradeFail();
					}
				}
					break;
					
			
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 点击取消按钮回调接口
	 */
	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface paramDialogInterface, int paramInt) {
			stopDownload = true;
		}
	};

	/**
	 * The worker thread calls this; delivery happens on the Handler's thread, where the views may
	 * be touched.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

   /**
    * It must be set before downFile for the outcome callbacks to fire.
    */
   public void setAppUpgradesListener(AppUpgradesListener appUpgradesListener) {
		this.appUpgradesListener = appUpgradesListener;
	}
   
   /**
    * The cancel button only sets stopDownload. The dialog closes later, when the worker's
    * DOWNLOAD_CANCEL reaches the Handler.
    */
   private void progressDialog(){
	   dialog = new CustomDialog(context, R.style.Dialog);
	   progressView = LayoutInflater.from(context).inflate(R.layout.progress_dialog,  null);
	   dialog.addContentView(progressView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	   downloadDialogProgress = (ProgressBar)progressView.findViewById(R.id.downloadDialogProgress);
	   progressDialogCancleButton = (Button)progressView.findViewById(R.id.progressDialogCancleButton);
       progressText = (TextView)progressView.findViewById(R.id.progressText);
       downloadSizeText = (TextView)progressView.findViewById(R.id.downLoadSizeText);
       fileSizeText = (TextView)progressView.findViewById(R.id.fileSizeText);
       progressDialogCancleButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			stopDownload = true;
		}
       });
   }
   /**
	 * 
	 * @param fileS
	 * @return
	 */
	public static String getFileSize(long fileS) {// 将对应的字节换算为GB，MB等单位
		DecimalFormat df = new DecimalFormat("0.00");// 保留小数点后两位数点，只保留两位
		String fileSizeString = "0B";
		if (fileS != 0) {
			if (fileS < 1024) {
				fileSizeString = df.format((double) fileS) + "B";
			} else if (fileS < 1048576) {
				fileSizeString = df.format((double) fileS / 1024) + "KB";
			} else if (fileS < 1073741824) {
				fileSizeString = df.format((double) fileS / 1048576) + "MB";
			} else {
				fileSizeString = df.format((double) fileS / 1073741824) + "GB";
			}
		}
		return fileSizeString;
	}
	
	/**
	 * The unit is chosen from totalSize, not from the bytes done, so both figures share one unit.
	 * With a 2 MB total, 524288 bytes shows "0.50MB".
	 */
	public static String downloadSize(long totalSize, int fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		String fileSizeString = "";
		if (totalSize < 1024) {// 将对应的字节换算为GB，MB等单位
			fileSizeString = df.format((double) fileS) + "B";
		} else if (totalSize < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (totalSize < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}
}
