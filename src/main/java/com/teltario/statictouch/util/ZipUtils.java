/*
 * Extracts a zip archive into a directory. Any extracted file ending in .zip is unpacked
 * recursively into a folder beside it, named without the extension. The source archive is deleted
 * only after every entry succeeds. An entry whose canonical path falls outside the target
 * directory aborts the run. Errors inside the loop are caught and turned into a false result, but
 * an exception while closing the streams still propagates.
 */
package com.teltario.statictouch.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压缩工具.
 */
public class ZipUtils {
  /**
   * 解压缩zip文件, 成功后删除原zip文件.
   * 
   * @param zipPath zip文件的全路径
   * @param destDir 解压的目标文件地址
   * @return 是否解压缩成功
   * @throws IOException
   */
  public static boolean unzip(String zipPath, String destDir) throws IOException {
    boolean success = false;
    FileOutputStream os = null;
    ZipInputStream zis = null;
    FileInputStream fis = null;
    ZipEntry entry = null;
    try {
      fis = new FileInputStream(zipPath);
      zis = new ZipInputStream(fis);
      byte[] buf = new byte[2048];
      // 循环对压缩包里的每一个文件进行解压
      while ((entry = zis.getNextEntry()) != null) {
        // 构建压缩包中一个文件解压后保存的文件全路径
        String entryName = entry.getName();
        // File collapses the doubled separator, so this is destDir joined with the entry name.
        File f = new File(destDir + "//" + entryName);
        // Canonical paths resolve "../" and absolute entry names, so an entry landing outside
        // destDir aborts the whole unzip.
        if (!isInsideDir(new File(destDir + "//"), f)) {
          throw new IOException("Entry is outside of the target dir: " + entryName);
        }
        File parentDir = f.getParentFile();
        if (entry.isDirectory()) { // 如果是文件夹
          if (!f.exists()) { // 创建文件夹
            f.mkdirs();
          }
          zis.closeEntry();
        } else {
          if (!parentDir.exists()) {// 创建目录
            parentDir.mkdirs();
          }
          // 写入文件
          int readLen;
          // os is reassigned for each entry; the finally block only sees the last one, which
          // matters when a write throws partway through.
          os = new FileOutputStream(f);
          String filename = f.getAbsolutePath();
          while ((readLen = zis.read(buf)) != -1) {
            os.write(buf, 0, readLen);
          }
          os.close();
          zis.closeEntry();
          // 解压内部zip包
          if (filename.endsWith(".zip")) {
            int index = filename.lastIndexOf(".zip");
            String prefix = filename.substring(0, index);
            // On success the recursive call deletes the nested archive itself; on failure the
            // exception thrown here is caught below, so this call returns false.
            if (!unzip(filename, prefix)) {
              throw new IOException("内部压缩包解压失败: " + filename);
            }
          }
        }

      }
      File file = new File(zipPath);
      // The result of delete is ignored, so success stays true even if the file remains.
      file.delete();
      success = true;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (os != null) {
        os.close();
      }
      if (zis != null) {
        zis.close();
      }
      if (fis != null) {
        fis.close();
      }
    }
    return success;
  }

  /**
   * A path counts as inside when it equals base or starts with base plus a separator. The
   * separator stops /data/out2 from matching /data/out.
   */
  private static boolean isInsideDir(File base, File f) throws IOException {
    String basePath = base.getCanonicalPath();
    String path = f.getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return path.equals(basePath) || path.startsWith(prefix);
  }
}
