/*
 * Queues an MP3 download through the system DownloadManager into the public Downloads folder,
 * gated by a storage-permission check on older Android versions. checkPermissionRequest picks a
 * branch by SDK level. When it may proceed, it shows a progress dialog and then calls
 * downloadMp3file. If the permission is missing, it only requests it with code 21, and that call
 * starts no download.
 */
package com.ixviro.utils;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixviro.R;
import com.ixviro.modalClasses.DownloadFileModel;
import com.ixviro.requestAPI.NewNewResponse;

public class CommonDataBase {

    /**
     * Used for the DownloadManager service and for string resources, separate from the context
     * passed to checkPermissionRequest.
     */
    private final Context mContext;
    NewNewResponse.Data.NewsListItem item;
    String name;
    public CommonDataBase(Context _context) {
        mContext = _context;
    }
    public void downloadMp3file(DownloadFileModel model){

        DownloadManager.Request request=new DownloadManager.Request(Uri.parse(model.getHref()));
        request.setDescription("Downloading");
        request.setMimeType("audio/MP3");
        request.setTitle("File :"  );
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file lands in Downloads under the "articily" subfolder, named by getAudio(), while
        // getHref() is the source URL.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"/articily/"+model.getAudio());
        DownloadManager manager= (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download id returned by enqueue is not kept, so this class cannot query or cancel
        // the download later.
        manager.enqueue(request);
    }
    public void checkPermissionRequest(Context context, Activity activity, DownloadFileModel model, CommonFunctions commonFunctions){
        // Up to API 29, read and write storage are both requested together.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            boolean readpermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!readpermission) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 21);
            } else {
                commonFunctions.ShowProgressDialog(mContext.getString(R.string.downloading));
                downloadMp3file(model);
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            boolean readpermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!readpermission) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 21);
            } else {
                commonFunctions.ShowProgressDialog(mContext.getString(R.string.downloading));
                downloadMp3file(model);
            }
        }else {
            commonFunctions.ShowProgressDialog(mContext.getString(R.string.downloading));
            downloadMp3file(model);
        }
    }

}
