/*
 * Watches a folder on shared storage for file events while the service runs, picking the folder
 * and the event mask from the product type in the init settings. Each entry point (onCreate,
 * onStartCommand and onStartJob) runs startObserver, which builds an EMMFileObserver and starts
 * it. The observer is kept in mFileObserver so that onDestroy can stop it.
 */
package com.lanretia.base.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.base.entity.EMMProductType;
import com.lanretia.base.observer.EMMFileObserver;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.log.DebugLogger;

import java.io.File;

/**
 * 文件监听服务
 */
public class FileListenService
  extends JobService
{
   private EMMFileObserver mFileObserver;
  /**
   * Narrower mask for the KLB photo path: files created, files moved in and content writes. ABC
   * watching uses ALL_EVENTS instead.
   */
  public static final int MY_EVENTS = FileObserver.CREATE |
    FileObserver.MOVED_TO |
    FileObserver.MODIFY;
  @Override
  public void onCreate() {
    super.onCreate();
    startObserver();
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    startObserver();
    return super.onStartCommand(intent, flags, startId);
  }
  
  private void startObserver(){
    try{
        // Any exception, including one from reading settings or login data, is caught below and
        // only printed, so no observer starts in that call.
        int type = EMMInitSettingUtil.getInstance().getInitSettings().getEMMProductType();
        if(type == EMMProductType.ABC.getValue()){
                File file = new File("/storage/emulated/0/emmdata");
                // The folder is made first so the observer has an existing path to watch.
                if(!file.exists()){
                    file.mkdirs();
                }
                mFileObserver = new EMMFileObserver("/storage/emulated/0/emmdata", FileObserver.ALL_EVENTS, getApplicationContext());
                mFileObserver.startWatching();
        }
        String s = EMMLoginDataUtil.getInstance(getApplicationContext()).getBJPhotoPath();
        // The KLB path is taken relative to external storage, and an empty value skips watching.
        if(type == EMMProductType.KLB.getValue() && !TextUtils.isEmpty(s)){
            mFileObserver = new EMMFileObserver(Environment.getExternalStorageDirectory().getPath() + "/"+s, MY_EVENTS,getApplicationContext());
            mFileObserver.startWatching();
            DebugLogger.log(Log.DEBUG,"start to observe : ",s);
        }
    }catch (Exception e){
        e.printStackTrace();
    }
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mFileObserver != null) {
      mFileObserver.stopWatching();
    }
  }
  
  @Override
  public boolean onStartJob(JobParameters params) {
    startObserver();
    // Returning false tells the scheduler the job's work is done. Events still reach the observer
    // started above.
    return false;
  }
  
  @Override
  public boolean onStopJob(JobParameters params) {
    // Returning false asks the scheduler not to reschedule a stopped job.
    return false;
  }
}
