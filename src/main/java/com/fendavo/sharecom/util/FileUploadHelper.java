/*
 * Maps file names and extensions to type codes, MIME types and readable sizes, opens a local file
 * in whatever app handles its type, and downloads a URL into a folder under external storage. The
 * static helpers do string work, except openFile, checkFileIsExist and checkDir, which touch the
 * file system or start an activity. An instance carries one download at a time. downloadFile
 * writes into the file field on a worker thread, and the flag field lets stopDownload end the copy
 * loop. deleteFile then removes whatever file the last download targeted.
 */
package com.fendavo.sharecom.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.fendavo.sharecom.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FileUploadHelper {

    /**
     * Type codes returned by getFileTypeByName; TYPE_UNKNOW is the result for empty names and
     * unlisted extensions.
     */
    public static final int TYPE_UNKNOW = 0;

    public static final int TYPE_PDF = 1;

    public static final int TYPE_EXCEL = 2;

    public static final int TYPE_TXT = 3;

    public static final int TYPE_WORD = 4;

    public static final int TYPE_IMAGE = 5;

    public static final int TYPE_PPT = 6;

    public static final int TYPE_ZIP = 7;

    /**
     * Target of the most recent downloadFile call on this instance, kept so deleteFile can remove
     * it; stays null until a download thread starts.
     */
    private File file;

    /**
     * Copy-loop guard that starts true and is set false only by stopDownload.
     */
    private boolean flag = true;

    /**
     * Root of all downloads; the trailing slash lets getFilePath and checkFileIsExist append a
     * subfolder and name by plain concatenation.
     */
    public static final String FILE_DIR = FileUtil.getSDCardPath()
            + "/Hhxh/files/";

    public FileUploadHelper() {
    }

    /**
     * 根据文件路径获得文件名称
     */
    public static String getFileNameByPath(String url) {
        String fileName = "";
        if (url != null && !url.equals("")) {
            // split drops trailing empty strings, so "a/b/c.pdf" gives "c.pdf" and "a/b/" gives
            // "b"; a path with no slash comes back whole.
            String[] subStr = url.split("/");
            fileName = subStr[subStr.length - 1];
        }
        return fileName;
    }

    /**
     * 根据文件名称获得文件格式
     */
    public static String getFileTailByName(String url) {
        if (url == null || url.equals("")) {
            return null;
        }
        // Everything after the last dot; with no dot lastIndexOf is -1, so "readme" comes back
        // whole, and "a.tar.gz" gives "gz".
        return url.substring(url.lastIndexOf(".") + 1);
    }

    /**
     * 根据文件名称判断文件是电子版格式
     */
    public static int getFileTypeByName(String url) {
        int type = TYPE_UNKNOW;
        if (url == null || url.equals("")) {
            return TYPE_UNKNOW;
        }
        // Comparisons ignore case, so "Report.PDF" gives TYPE_PDF; anything unmatched stays
        // TYPE_UNKNOW.
        String tail = getFileTailByName(url);
        if (tail.equalsIgnoreCase("pdf")) {
            type = TYPE_PDF;
        } else if (tail.equalsIgnoreCase("xls") || tail.equalsIgnoreCase("xlsx")) {
            type = TYPE_EXCEL;
        } else if (tail.equalsIgnoreCase("txt")) {
            type = TYPE_TXT;
        } else if (tail.equalsIgnoreCase("doc") || tail.equalsIgnoreCase("docx")) {
            type = TYPE_WORD;
        } else if (isImage(tail)) {
            type = TYPE_IMAGE;
        } else if (tail.equalsIgnoreCase("ppt") || tail.equalsIgnoreCase("pptx")) {
            type = TYPE_PPT;
        } else if (tail.equalsIgnoreCase("zip") || tail.equalsIgnoreCase("rar")) {
            type = TYPE_ZIP;
        }
        return type;
    }

    /**
     * 根据文件大小判断文件大小给出不同格式
     */
    public static String getStringByFileSize(long fileSize) {
        DecimalFormat fnum = new DecimalFormat("0.00");
        String newSize;
        double size;
        String unit;
        // Thresholds are checked from largest down and shown with two decimals: 1536 gives
        // "1.50K", 5242880 gives "5.00M", and anything under 1024 is printed whole, e.g. "500B".
        if (fileSize >= 1024 * 1024 * 1024) {
            size = fileSize * 1.0 / 1024 / 1024 / 1024;
            unit = "G";
            newSize = fnum.format(size) + unit;
        } else if (fileSize >= 1024 * 1024) {
            size = fileSize * 1.0 / 1024 / 1024;
            unit = "M";
            newSize = fnum.format(size) + unit;
        } else if (fileSize >= 1024) {
            size = fileSize * 1.0 / 1024;
            unit = "K";
            newSize = fnum.format(size) + unit;
        } else {
            newSize = fileSize + "B";
        }
        return newSize;
    }

    /**
     * 获得文件路径
     *
     * @return String
     */
    public static String getFilePath(String url, String name) {
        // No separator is added, so url must end with "/" to act as a subfolder:
        // getFilePath("12/", "a.pdf") gives FILE_DIR + "12/a.pdf".
        String path = FILE_DIR + url + name;
        return path;
    }

    /**
     * 文件是否存在
     */
    public static boolean checkFileIsExist(String url, String name) {
        boolean result = false;
        try {
            // Same path as getFilePath, which is where downloadFile saves for a matching fileId
            // and fileName; any exception reads as not present.
            String filePath = FILE_DIR + url + name;
            File file = new File(filePath);
            result = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 打开下载好的文件
     */
    public static void openFile(String filePath, final Activity activity) {
        if (filePath == null || filePath.equals("")) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(filePath));
        // Extension taken the same way as getFileTailByName and compared without case.
        String fileType = filePath.substring(filePath.lastIndexOf(".") + 1);
        String type = null;
        if (fileType.equalsIgnoreCase("doc") || fileType.equalsIgnoreCase("docx")) {
            type = "application/msword";
        } else if (fileType.equalsIgnoreCase("xls") || fileType.equalsIgnoreCase("xlsx")) {
            type = "application/vnd.ms-excel";
        } else if (fileType.equalsIgnoreCase("ppt") || fileType.equalsIgnoreCase("pptx")) {
            type = "application/vnd.ms-powerpoint";
        } else if (fileType.equalsIgnoreCase("txt")) {
            type = "text/plain";
        } else if (fileType.equalsIgnoreCase("APK")) {
            type = "application/vnd.android.package-archive";
        } else if (fileType.equalsIgnoreCase("pdf")) {
            type = "application/pdf";
        }
        // The image, video and audio checks run after the chain and override it; an extension none
        // of them knows leaves type null, so the intent carries the URI with no MIME type.
        if (isImage(fileType)) {
            type = "image/*";
        }
        if (isVideo(fileType)) {
            type = "video/*";
        }
        if (isAudio(fileType)) {
            type = "audio/*";
        }
        intent.setDataAndType(uri, type);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // When starting the activity throws, e.g. because no app takes the intent, a
            // one-button dialog names the extension and its button just dismisses it.
            OpenDialog.getInstance().showOneBtnListenerDialog(activity, activity.getResources().getString(R.string.new_no_open)
                    + fileType + activity.getResources().getString(R.string.new_file_procedure) + activity.getResources().getString(R.string.download), activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            e.printStackTrace();
        }
    }

    public static boolean isImage(String filetail) {
        // The list is rebuilt on each call and matched case-insensitively, so "JPG" and "jpg" both
        // count; the tail must be non-null.
        List<String> list = new ArrayList<String>();
        list.add("jpeg");
        list.add("jpg");
        list.add("jpe");
        list.add("png");
        list.add("bmp");
        list.add("gif");
        list.add("pcx");
        list.add("tif");
        list.add("tiff");
        for (String temp : list) {
            if (filetail.equalsIgnoreCase(temp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same case-insensitive lookup as isImage, over video extensions.
     */
    public static boolean isVideo(String filetail) {
        List<String> list = new ArrayList<String>();
        list.add("mp4");
        list.add("avi");
        list.add("wmv");
        list.add("3gp");
        list.add("flv");
        list.add("h261");
        list.add("h263");
        list.add("h264");
        list.add("mkv");
        list.add("mov");
        list.add("mpeg");
        list.add("mpg");
        for (String temp : list) {
            if (filetail.equalsIgnoreCase(temp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same lookup over audio extensions; openFile checks it last, so it would win over the other
     * two if the lists overlapped.
     */
    public static boolean isAudio(String filetail) {
        List<String> list = new ArrayList<String>();
        list.add("aac");
        list.add("mp3");
        list.add("wav");
        list.add("wma");
        list.add("m2a");
        list.add("m3a");
        for (String temp : list) {
            if (filetail.equalsIgnoreCase(temp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every early rejection calls onResult(false): a url not starting with "http", external
     * storage not mounted, a null fileId or fileName, or a FILE_DIR that cannot be made. A null
     * downloadIfc returns with no callback at all.
     */
    public void downloadFile(final String url, final String fileId, final String fileName,
                             final MyDownloadIfc downloadIfc) {
        // Checked first, since every later rejection reports through it.
        if (downloadIfc == null) {
            return;
        } else if (url == null || !url.startsWith("http")) {
            downloadIfc.onResult(false);
            return;
        }
        // An unmounted card fails before any directory or thread is made.
        if (!Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            downloadIfc.onResult(false);
            return;
        }
        if (fileId == null || fileName == null) {
            downloadIfc.onResult(false);
            return;
        } else if (!checkDir(FILE_DIR)) {
            downloadIfc.onResult(false);
            return;
        }
        // Saved as getFilePath(fileId, fileName). onProgress gets the bytes read so far; a failed or
        // stopped download answers onResult(false) and leaves its part for deleteFile. Both
        // callbacks come on the download thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stored in the field before the connection opens, so deleteFile can find the
                    // file when the download fails midway.
                    file = new File(getFilePath(fileId, fileName));
                    file.getParentFile().mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buf = new byte[4096];
                    int len;
                    int currentSize = 0;
                    // flag is tested before each read, so stopDownload takes effect at the next
                    // chunk of at most 4096 bytes.
                    while (flag && (len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        currentSize += len;
                        // currentSize is the running total, not the chunk size: reads of 4096,
                        // 4096 and 1200 bytes report 4096, 8192 and 9392.
                        downloadIfc.onProgress(currentSize);
                    }
                    fos.close();
                    is.close();
                    // True only when the loop reached end of stream with flag still set.
                    downloadIfc.onResult(flag);
                } catch (Exception e) {
                    e.printStackTrace();
                    downloadIfc.onResult(false);
                }
            }
        }).start();
    }

    /**
     * Returns true when the directory exists or mkdirs created it, with its missing parents. Any
     * failure returns false.
     */
    public static boolean checkDir(String dirPath) {
        boolean result = false;
        try {
            File dir = new File(dirPath);
            if (dir.exists() == false) {
                result = dir.mkdirs();
            } else {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Only clears flag; the worker notices at its next read and then reports onResult(false).
     */
    public void stopDownload() {
        flag = false;
    }

    /**
     * Does nothing when no download has started or its file was never created.
     */
    public void deleteFile() {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Early rejections in downloadFile call onResult on the caller's thread, before any worker
     * starts.
     */
    public interface MyDownloadIfc {
        /**
         * 下载进度
         */
        public void onProgress(int currentSize);

        /**
         * 结果
         *
         */
        public void onResult(boolean result);
    }
}
