/*
 * Extracts zip and rar archives into a folder named after the archive, and the context variant
 * lets the user browse and open the results. The text after the archive name's last dot selects an
 * ICompressFile class from a static table. That class is built by reflection and read entry by
 * entry, and each entry is checked to stay inside the target folder before it is written. The
 * asynchronous variants run the synchronous open on an AsyncTask and pass the folder or the
 * UncompressException to the listener on the main thread. When the listener does not consume the
 * event, the context variant shows an error dialog or a file list that recurses into folders and
 * nested archives.
 */
package com.velnevik.base.tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.ConfigUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/** 解压及打开压缩文件 */
public class JQOpenCompressHelper {

  /** logger */
  private static final Logger logger =
      Logger.getLogger(
          JQOpenCompressHelper.class.getSimpleName());

  /** 解压及打开压缩文件的监听器 */
  public interface OnFileUncompressListener {

    /**
     * 解压完成回调
     *
     * @param desc 解压到的文件或目录
     * @return 是否消耗掉该事件
     */
    public boolean onUncompressCompleted(File desc);

    /**
     * 解压失败
     *
     * @param ex 解压异常
     * @return 是否消耗掉该事件
     */
    public boolean onUncompressFailed(UncompressException ex);
  }

  /** 压缩文件与操作类的映射表 */
  private static final Map<String, Class<? extends ICompressFile>> mapHelperImpl =
      new HashMap<String, Class<? extends ICompressFile>>();

  static {
    // Keys are matched exactly against the text after the last dot, so "a.ZIP" is not supported.
    // Each class needs a public constructor that takes a File.
    mapHelperImpl.put("zip", ZipCompressFile.class);
    mapHelperImpl.put("rar", RarCompressFile.class);
  }

  /** 异步任务结果 */
  private static class UncompressTaskResult {

    /** 解压到的目标目录 */
    File target;

    /** 解压异常 */
    UncompressException ex;

    /**
     * Exactly one field is set: the folder on success, the exception on failure.
     */
    UncompressTaskResult(File target, UncompressException ex) {
      this.target = target;
      this.ex = ex;
    }
  }

  /**
   * 打开压缩包
   *
   * @param src 压缩包
   * @return 压缩包所在目录下的一个和压缩包名字相同的目录中
   */
  public static File open(File src) throws UncompressException {
    // A null target makes the archive extract beside itself.
    return open(src, null);
  }

  /**
   * 打开压缩包
   *
   * @param src 压缩包
   * @param desc 解压目标文件路径
   * @return 解压目标目录
   */
  public static File open(File src, File desc) throws UncompressException {
    // The archive's base name is appended below. For example, /sd/docs/report.zip with no target
    // gives /sd/docs/report.
    File targetDir =
        desc == null ? src.getParentFile() : desc; /* 解压到文件 */
    String srcFileName = src.getName();
    // The name must contain a dot; without one, lastIndexOf gives -1 and substring(0, -1) throws
    // StringIndexOutOfBoundsException.
    int first = srcFileName.lastIndexOf('.');
    String targetDirName =
        srcFileName.substring(0, first); /* 去除后缀名 */
    targetDir = new File(
        targetDir, targetDirName); /* 获取解压到的目标目录 */
    if (!targetDir.exists()) { /* 创建目标目录 */
      targetDir.mkdirs();
    }
    // Throws UncompressException before any entry is written if no class is registered for the
    // suffix.
    ICompressFile compressFile = createCompressFile(
        src); /* 获取压缩文件实现类 */
    Enumeration<? extends ICompressEntry>
        entries = compressFile
            .getEntries();
    while (entries.hasMoreElements()) { /* 遍历所有压缩项 */
      ICompressEntry entry =
          entries.nextElement(); /* 获取压缩项 */
      String entryName = entry
          .getName(); /* 获取压缩项名 */
      File targetFile = new File(targetDir,
          entryName); /* 获取目标文件 */
      try { /* 压缩项不得解压到目标目录之外 */
        // Canonical paths resolve ".." and links. With base /sd/docs/report, entry "../x" resolves
        // to /sd/docs/x and is rejected, and the added separator also rejects a sibling such as
        // /sd/docs/report2/a.
        String basePath = targetDir.getCanonicalPath();
        String entryPath = targetFile.getCanonicalPath();
        if (!entryPath.equals(basePath)
            && !entryPath.startsWith(basePath + File.separator)) {
          throw new UncompressException(
              "Illegal entry name \"" + entryName + "\"");
        }
      } catch (IOException ex) {
        throw new UncompressException(ex);
      }
      if (entry.isDirectory()) { /* 当前压缩项是目录 */
        if (!targetFile
            .exists()) { /* 不存在创建目录 */
          targetFile.mkdirs();
        }
      } else { /* 当前压缩项是文件 */
        OutputStream os = null;
        try {
          // Existing files are left untouched rather than overwritten, so extracting again keeps
          // their old contents.
          if (targetFile.exists()) { /* 已存在则跳过 */
          } else { /* 不存在，创建目标文件 */
            File dir = targetFile.getParentFile();
            if (!dir.exists()) {
              dir.mkdirs();
            }
            // The file is created before extraction, so an extract failure leaves that file behind
            // and ends the whole loop.
            targetFile.createNewFile();
            os = new FileOutputStream(
                targetFile); /* 构造输出管道 */
            compressFile.extract(entry,
                os); /* 解压压缩项并将结果输出到 os */
          }
        } catch (UncompressException ex) {
          throw ex; /* 解压异常继续上抛 */
        } catch (IOException ex) {
          throw new UncompressException(
              ex); /* 封装IO异常 */
        } finally {
          // The stream is closed even after a failure, and close errors are ignored.
          if (os != null) {
            try {
              os.close();
            } catch (IOException e) {
            }
          }
        }
      }
    }
    // Returns the folder even when the archive had no entries.
    return targetDir;
  }

  /**
   * 构造压缩文件操作实现类
   *
   * @param src 压缩文件
   * @return 对应的压缩文件操作实现类
   */
  private static ICompressFile createCompressFile(File src)
      throws UncompressException {
    String srcFileName = src.getName();
    // The suffix is the text after the last dot, or the whole name when there is no dot. For
    // example, "notes" looks up "notes" and fails.
    String superSuffix = srcFileName.substring(
        srcFileName.lastIndexOf('.') + 1);
    Class<? extends ICompressFile> cls = mapHelperImpl
        .get(srcFileName.substring(
            srcFileName.lastIndexOf('.') + 1));
    if (cls == null) {
      throw new UncompressException(
          "No implement class for suffix \""
              + superSuffix + "\"");
    }
    try {
      // Reflection needs the public (File) constructor, and any failure, including one thrown
      // inside that constructor, becomes an UncompressException.
      return cls.getConstructor(
          new Class<?>[] { File.class })
          .newInstance(new Object[] { src });
    } catch (Exception ex) {
      throw new UncompressException(ex);
    }
  }

  /**
   * 打开压缩包
   *
   * @param src 压缩包
   * @param desc 解压目标文件路径
   * @param listener 监听器
   */
  public static void open(final File src, final File desc,
      final OnFileUncompressListener listener) {
    // The checked exception cannot leave doInBackground, so it travels in the result and is
    // inspected in onPostExecute on the main thread.
    AsyncTask<Void, Void, UncompressTaskResult> task = new AsyncTask<Void, Void, UncompressTaskResult>() {

      @Override
      protected UncompressTaskResult doInBackground(
          Void... params) {
        File target = null;
        UncompressException ex = null;
        try {
          target = open(src, desc);
        } catch (UncompressException e) {
          ex = e;
        }
        return new UncompressTaskResult(target, ex);
      }

      @Override
      protected void onPostExecute(
          UncompressTaskResult result) { /* 解压完成回调 */
        // The listener's boolean return is ignored here, and with no listener the result is
        // dropped.
        if (listener != null) {
          if (result.ex != null) { /* 解压异常 */
            listener.onUncompressFailed(
                result.ex); /* 解压失败 */
          } else { /* 解压成功 */
            listener.onUncompressCompleted(
                result.target); /* 解压完成 */
          }
        }
      }
    };
    task.execute();
  }

  /**
   * 打开压缩包
   *
   * @param src 压缩文件的路径
   * @param desc 解压目标文件路径
   * @param listener 监听器
   */
  public static void open(final Context context,
      final File src, final File desc,
      final OnFileUncompressListener listener) {
    AsyncTask<Void, Void, UncompressTaskResult> task = new AsyncTask<Void, Void, UncompressTaskResult>() {

      private ProgressDialog progress;

      @Override
      protected void onPreExecute() {
        // If showing the dialog fails, the error is only logged and progress stays null, which
        // onPostExecute checks.
        try {
        progress =
            ProgressDialog.show(context,
                null,
                context.getResources().getText(
                    R.string.base_dialog_waiting_uncompress));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      protected UncompressTaskResult doInBackground(
          Void... params) {
        File target = null;
        UncompressException ex = null;
        try {
          target = open(src, desc);
        } catch (UncompressException e) {
          ex = e;
        }
        return new UncompressTaskResult(target, ex);
      }

      @Override
      protected void onPostExecute(
          UncompressTaskResult result) { /* 解压完成回调 */
        if (progress != null) {
          progress.dismiss();
        }
        // A listener that returns true consumes the event. False, or no listener, falls back to
        // the built-in error dialog or file list.
        if (result.ex != null) { /* 解压异常 */
          if (listener == null
              || !listener
              .onUncompressFailed(result.ex)) { /* 解压失败 */
            showErrorDialog(context,
                result.ex); /* 显示解压失败的异常 */
          }
        } else { /* 解压成功 */
          if (listener == null
              || !listener
              .onUncompressCompleted(result.target)) { /* 解压完成 */
            showTargetFile(context, result.target,
                listener);
          }
        }
      }
    };
    task.execute();
  }

  /**
   * 显示解压失败的异常
   *
   * @param ctx 显示用上下文
   * @param ex 解压异常
   */
  protected static void showErrorDialog(Context ctx,
      UncompressException ex) {
    // Display errors are only logged, so a failed dialog is silent.
    try {
      new AlertDialog.Builder(ctx)
          .setTitle(R.string.base_dialog_error_uncompress).setMessage(ex.getMessage())
          .setPositiveButton(android.R.string.ok, null).show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 显示解压结果文件
   *
   * @param target 解压结果文件
   * @param listener 监听器
   */
  private static void showTargetFile(
      Context context, File target,
      final OnFileUncompressListener listener) {
    final Context ctx;
    try{
      // Prefers the current top activity and uses the given context only when none is returned.
      Context cx = ConfigUtil.getInst().getTopActivity();
      ctx = (null==cx)? context:cx;
      final TargetFileListAdapter adapter =
              new TargetFileListAdapter(ctx, target);
      new AlertDialog.Builder(ctx).setTitle(target.getPath()) /* 显示解压的目录 */
              .setSingleChoiceItems(adapter, -1,
                      new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          dialog.dismiss(); /* 关闭对话框 */
                          File targetFile =
                                  (File) adapter.getItem(which); /* 获取选中的目标 */
                          // A folder reopens this list one level down, and a supported archive is
                          // extracted beside itself through the context variant with the same
                          // listener. Any other file goes to JQFileOpenHelper.
                          if (targetFile.isDirectory()) { /* 是目录 */
                            showTargetFile(ctx,
                                    (File) adapter.getItem(which), listener); /* 递归显示子目录文件 */
                          } else { /* 是文件 */
                            if (isSupportedCompressFile(targetFile)) { /* 是否是支持的压缩文件 */
                              open(ctx, targetFile, null,
                                      listener); /* 递归显示压缩文件 */
                            } else { /* 不是支持的压缩文件 */
                              showNotCompressFile(ctx, targetFile); /* 打开非压缩文件 */
                            }
                          }
                        }
                      }).show();
    }catch(Exception e){
      // Any failure while building or showing the list is only logged.
      e.printStackTrace();
    }

  }

  /**
   * 打开非压缩文件
   *
   * @param targetFile 解压结果中的非压缩文件
   */
  private static void showNotCompressFile(Context ctx,
      File targetFile) {
    JQFileOpenHelper.open(ctx, targetFile);
  }

  /**
   * 判断压缩包是否支持解压
   *
   * @param file 压缩包
   * @return 支持解压缩
   */
  public static boolean isSupportedCompressFile(File file) {
    // Uses the same suffix rule as createCompressFile, so true here means that lookup would find a
    // class.
    String srcFileName = file.getName();
    String superSuffix = srcFileName.substring(
        srcFileName.lastIndexOf('.') + 1);
    return mapHelperImpl.containsKey(superSuffix);
  }
}
