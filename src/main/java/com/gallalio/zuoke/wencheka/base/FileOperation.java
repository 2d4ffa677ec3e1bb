/*
 * Static helpers for an Android app that place, size, delete, read and write files, mostly images.
 * getFilesPath picks the app's external or internal files area depending on storage state,
 * getFileDir turns that path into a directory that exists, and getFile builds a File inside it,
 * supplying a fallback name. Bitmaps are written either as plain PNG bytes (saveBitmap, read by
 * getBitmap) or as one serialized byte array through Java object streams (saveBitmapInvisible,
 * read by getBitmapInvisible), so a file must be read back with the partner of the method that
 * wrote it. Failures are logged and returned as null or false rather than thrown; readInt is the
 * only helper that throws.
 */
package com.gallalio.zuoke.wencheka.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileOperation {
    public static String bitmap = "bitmap";
    /**
     * Default top directory name, substituted by getFile and by the external branch of
     * getFilesPath whenever the given unique name is null or empty.
     */
    private static String noUniqueName = "WCK";


    /**
     * Detection file or file dir is exist
     */

    public static boolean isFileExist(File filePath) {
        if (filePath.exists()) return true;
        else {
            Log.i("target file", "target file not there");
            return false;
        }
    }

    /**
     * Same check as the File overload, after building a File from the string path.
     */
    public static boolean isFileExist(String filePath) {
        File targetFile = new File(filePath);
        if (targetFile.exists()) return true;
        else {
            Log.i("target file", "target file not there");
            return false;
        }
    }

    /**
     * @param targetFile targetFile
     * @return delete Success return true
     * delete Failed returen false
     * delete listener
     */
    public static boolean deleteFile(File targetFile, deleteListener listener) {
        // Walks the tree depth first and calls listener.onDelete with the path text of every file
        // and directory it visits, recursive calls included, before that entry is deleted.
        if (!isFileExist(targetFile)) {
            Log.i("targetFile", "target file not there so delete Failure");
            return false;
        } else {
            listener.onDelete(targetFile == null ? "file is null" : targetFile.toString());
            if (targetFile.isFile()) {
                if (!targetFile.delete()) {
                    Log.e("deleteFile", "file delete Failure");
                    return false;
                }
            } else if (targetFile.isDirectory()) {
                //check child file
                File files[] = targetFile.listFiles();
                if (files == null || files.length == 0) {
                    // An empty directory, or one whose listing comes back null, is deleted
                    // directly and that delete result becomes the return value.
                    return targetFile.delete();
                }
                // Each child goes through the same method and listener; the children's boolean
                // results are not checked, and true is returned after the loop.
                for (File file : files) {
                    deleteFile(file, listener);
                }
            }
            return true;
        }
    }

    public static boolean deleteFile(File targetFile) {
        if (!isFileExist(targetFile)) {
            Log.i("target file", "target file not there so delete Failure");
            return false;
        } else {
            // A plain file is removed with a single delete call; its failure becomes false.
            if (targetFile.isFile()) {
                if (!targetFile.delete()) {
                    Log.e("delete file dir or dirs", "file dir or dirs delete Failure");
                    return false;
                }
            } else if (targetFile.isDirectory()) {
                //check child file
                File files[] = targetFile.listFiles();

                // Empty directories, or listings that come back null, are removed at once and the
                // delete result is returned.
                if (files == null || files.length == 0) {
                    return targetFile.delete();
                }
                // Children are removed first because File.delete only succeeds on an empty
                // directory; their individual results are ignored here.
                for (File file : files) {
                    deleteFile(file);
                }
                //delete
                if (!targetFile.delete()) {
                    Log.e("delete file dir or dirs", "file dir or dirs delete Failure");
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Delegates with no child directory, giving the unique-name directory path itself.
     */
    public static String getFilesPath(String uniqueName, Context c) {
        return getFilesPath(uniqueName, null, c);
    }

    /**
     * Uses the external cache directory when external media is mounted and the internal cache
     * directory otherwise.
     */
    public static String getCachePath(Context c) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? c.getExternalCacheDir().getPath() : c.getCacheDir().getPath();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String getFilesPath(String uniqueName, String dirChild, Context c) {
        String cachePath;

        // Internal storage is chosen only when external storage is both not mounted and removable;
        // every other combination uses getExternalFilesDir, which returns a subdirectory named by
        // its argument. Example: uniqueName "img", dirChild "thumbs", media mounted gives the
        // external files area plus /img/thumbs.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            cachePath = c.getFilesDir().getPath() + File.separator + uniqueName;
        } else {
            cachePath = c.getExternalFilesDir(uniqueName == null || uniqueName.length() == 0 ? noUniqueName : uniqueName).getPath();
        }
        // The child directory is appended only when non-empty; nothing is created on disk here.
        if (dirChild != null && dirChild.length() > 0) {
            cachePath += File.separator + dirChild;
        }
        return cachePath;
    }

    /**
     * @param uniqueName the top dir name
     * @param dirChild   the child dir, may be null
     * @return the dir, created if missing; null if it can not be created
     */
    public static File getFileDir(String uniqueName, String dirChild, Context c) {
        String dirPath;
        // Both branches end in the three-argument getFilesPath, which also skips an empty child
        // itself.
        if (dirChild == null || dirChild.length() == 0) {
            dirPath = getFilesPath(uniqueName, c);
        } else {
            dirPath = getFilesPath(uniqueName, dirChild, c);
        }
        File file = new File(dirPath);
        // Only existence is checked, so an existing plain file at this path is returned as if it
        // were the directory.
        if (isFileExist(file)) {
            return file;
        } else if (!file.mkdir() && !file.mkdirs()) {
            Log.e("get file dir or dirs", "file dir or dirs create Failure");
            return null;
        } else return file;
    }

    /**
     * Uses the default directory name and a generated file name.
     */
    public static File getFile(Context c) {
        return getFile(noUniqueName, null, null, c);
    }

    public static File getFile(String uniqueName, Context c) {
        return getFile(uniqueName, null, null, c);
    }

    public static File getFile(String uniqueName, String fileName, Context c) {
        return getFile(uniqueName, null, fileName, c);
    }

    public static File getFile(String uniqueName, String dirChild, String fileName, Context c) {
        // An empty or null unique name is replaced by the default name before the directory is
        // looked up and created.
        File dir = getFileDir(uniqueName == null || uniqueName.length() == 0 ? noUniqueName : uniqueName, dirChild, c);
        File file;
        // A directory that could not be created yields a null File rather than an exception.
        if (dir == null || dir.toString().length() == 0) {
            Log.e("file dir or dirs", "file dir or dirs get Failure");
            file = null;
        } else {
            if (fileName == null || fileName.length() <= 0) {
                // Without a name, the current time in milliseconds is passed to Encrypt.MD5 and
                // ".jpg" is appended, so two calls in the same millisecond give the same name.
                fileName = Long.toString(System.currentTimeMillis());
                fileName = Encrypt.MD5(fileName) + ".jpg";
            } else {
                // keep only the last path segment
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                // A name is replaced by Encrypt.MD5 of itself plus ".jpg" when it has no dot after
                // its first character or ends in a dot. Examples: "a/b/photo.png" keeps
                // "photo.png"; "photo", ".hidden" and "photo." are all replaced.
                if (fileName.lastIndexOf(".") <= 0 || fileName.lastIndexOf(".") == fileName.length() - 1) {
                    fileName = Encrypt.MD5(fileName) + ".jpg";
                }
            }
            // Only the File object is built; nothing is written to disk.
            file = new File(dir, fileName);
        }
        return file;
    }

    /**
     * @return bytes
     */

    public static long getFileSize(File file) {
        // Sums lengths recursively; a missing path counts as 0, and a directory whose listing is
        // null adds nothing. Example: a directory holding files of 10 and 20 bytes returns 30.
        long size = 0;
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] subFiles = file.listFiles();
                if (subFiles != null) {
                    // for loop recursion
                    for (int i = 0, num = subFiles.length; i < num; i++) {
                        size += getFileSize(subFiles[i]);
                    }
                }
            } else {
                size += file.length();
            }
        }
        return size;
    }

    /**save file
     * the bitmap is stored as a serialized PNG byte array
     * */

    public static File saveBitmapInvisible(Bitmap mBitmap, File filePath) {
        // A null or empty path returns null before the bitmap is touched.
        if (filePath == null || filePath.toString().length() == 0){
            Log.e("save file", "filePath is null");
            return null;}
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole PNG encoding is held in memory before any file is opened.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        byte[] byteArray = baos.toByteArray();

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(filePath);
            oos = new ObjectOutputStream(fos);
            // The array is written as a serialized Java object, so the file starts with a
            // serialization header rather than a PNG signature; only getBitmapInvisible reads it
            // back.
            oos.writeObject(byteArray);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("保存文件产生异常", e.toString());
            // On a write failure the partly written file is removed and null is returned.
            deleteFile(filePath);
            filePath = null;
        } finally {
            // The object stream is closed before the file stream because it wraps it and must push
            // its buffered bytes through first.
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException ex) {
                    Log.e("oos流关闭异常", ex.toString());
                    ex.printStackTrace();
                    deleteFile(filePath);
                    filePath = null;
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    Log.e("fos流关闭异常", ex.toString());
                    ex.printStackTrace();
                    deleteFile(filePath);
                    filePath = null;
                }
            }
        }
        return filePath;
    }


    public static Bitmap getBitmapInvisible(File file) {
        if (file == null || file.toString().length() == 0){
            Log.e("get file", "filePath is null");
            return null;
        }

        // A missing file returns null without opening any stream.
        if (!isFileExist(file)) {
            Log.e("get file", "file is not to here");
            return null;
        } else {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            Bitmap bitmap = null;
            try {
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(fis);
                // The file must hold exactly one serialized byte array; any other content ends in
                // the catch block and null is returned.
                byte[] byteArray = (byte[]) ois.readObject();
                // Decodes with default options; getPicFromBytes gives null when the bytes are not
                // a decodable image.
                bitmap = getPicFromBytes(byteArray);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("读取文件产生异常", e.toString());
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        Log.e("fis流关闭异常", ex.toString());
                        ex.printStackTrace();
                    }
                }
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException ex) {
                        Log.e("ois流关闭异常", ex.toString());
                        ex.printStackTrace();
                    }
                }
            }
            return bitmap;
        }
    }


    /**Bitmap zu File*/

    public static File saveBitmap(Bitmap mBitmap, File filePath) {
        // A null or empty path returns null before anything is written.
        if (filePath == null || filePath.toString().length() == 0){
            Log.e("save file", "filePath is null");
            return null;}

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            // PNG bytes go straight into the file, so getBitmap or any image decoder can read it.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e("保存文件产生异常", e.toString());
            e.printStackTrace();
            // A failed write deletes the partial file and returns null from inside the catch.
            deleteFile(filePath);
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    Log.e("fos流关闭异常", ex.toString());
                    ex.printStackTrace();
                    deleteFile(filePath);
                    return null;
                }
            }
        }
        return filePath;
    }

    /**File zu Bitmap*/

    public static Bitmap getBitmap(File file) {
        if (file == null || file.toString().length() == 0){
            Log.e("filePath", "filePath is null");
            return null;
        }
        // A missing file returns null without opening a stream.
        if (!isFileExist(file)) {
            Log.e("get file", "file is not to here");
            return null;
        } else {
            FileInputStream fis = null;
            Bitmap bitmap = null;
            try {
                fis = new FileInputStream(file);
//              将输入流转换成字节数组
                byte[] b = new byte[fis.available()];//数据加载到内存
                // The whole file is read with one call into a buffer sized by available(); a file
                // written by saveBitmapInvisible should be read with getBitmapInvisible instead.
                fis.read(b);
                fis.close();
                // decodeByteArray returns null when the bytes are not a decodable image, so null
                // covers both read and decode failures.
                if (b != null) bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            } catch (Exception e) {
                Log.e("读取文件产生异常", e.toString());
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        Log.e("fis流关闭异常", ex.toString());
                        ex.printStackTrace();
                    }
                }
            }
            return bitmap;
        }
    }


    /**
     * @param bytes    byte []
     * @param filePath 需要complete路径
     * @return the saved file, or null on failure   byte zu File*/

    public static File saveBitmap(byte[] bytes, File filePath) {
        if (filePath == null || filePath.toString().length() == 0){
            Log.e("save file", "file is null");
            return null;
        }

        // Any existing file is deleted first, so the result holds only the new bytes.
        if (filePath.exists()) filePath.delete(); //已存在的文件删除

        FileOutputStream fos = null;
        BufferedOutputStream oos = null;
        try {
            fos = new FileOutputStream(filePath); //覆盖已存在的文件
            oos = new BufferedOutputStream(fos);//字节流缓冲器
            // Bytes pass through a buffer, so they reach the file only when the buffered stream is
            // flushed or closed.
            oos.write(bytes); //将bytes值存入filePath指定文件
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("保存文件产生异常", e.toString());
            deleteFile(filePath);
            filePath = null;
        } finally {
            // The buffered stream must be closed before the file stream so its remaining bytes are
            // written out; reversing the order could lose them.
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException ex) {
                    Log.e("oos流关闭异常", ex.toString());
                    ex.printStackTrace();
                    filePath = null;
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    Log.e("fos流关闭异常", ex.toString());
                    ex.printStackTrace();
                    deleteFile(filePath);
                    filePath = null;
                }
            }
        }
        return filePath;
    }



    /**
     * @param bytes    byte []
     * @param fileDir  the dir where the file is saved
     * @param fileName the file name, stored as "MD5(fileName)" plus its extension; if it is null the name is "MD5(fileDir + time)"
     * @return the saved file, or null on failure */

    public static File saveBitmap(byte[] bytes, File fileDir, String fileName) {
        if (fileDir == null || fileDir.toString().length() == 0){
            Log.e("save file", "file is null");
            return null;
        }

        // The directory is created if missing; mkdirs covers missing parents, and null is returned
        // when neither call succeeds.
        if (!isFileExist(fileDir) && !fileDir.mkdir() && !fileDir.mkdirs()) {
            Log.e("save file", "file dir or dirs create Failure");
            return null;
        } else {
            // A name is derived only when the path is a directory; an existing plain file is
            // overwritten directly.
            if (fileDir.isDirectory()) {//路径为文件夹时
                if (fileName != null && fileName.length() > 0) {//指定文件名
                    // The extension is everything from the last dot. Examples: "cat.png" becomes
                    // Encrypt.MD5("cat.png") plus ".png", "archive" becomes Encrypt.MD5("archive")
                    // with no extension, and a null name uses the directory path plus the current
                    // milliseconds.
                    int i = fileName.lastIndexOf(".");
                    if (i >= 0)
                        fileDir = new File(fileDir, Encrypt.MD5(fileName) + fileName.substring(i));//将文件名转化成 MD5()格式, 保留扩展名
                    else fileDir = new File(fileDir, Encrypt.MD5(fileName));
                } else //文件名为null
                    fileDir = new File(fileDir, Encrypt.MD5(fileDir.toString() + System.currentTimeMillis()));
            }
            FileOutputStream fos = null;
            BufferedOutputStream oos = null;
            try {
                // fileDir now names the target file, so it is the value returned on success and
                // deleted on failure.
                fos = new FileOutputStream(fileDir);
                oos = new BufferedOutputStream(fos);
                oos.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("保存文件产生异常", e.toString());
                deleteFile(fileDir);
                fileDir = null;
            } finally {
                // As in the other byte writer, the buffered stream is closed first so its
                // remaining bytes reach the file.
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException ex) {
                        Log.e("oos流关闭异常", ex.toString());
                        ex.printStackTrace();
                        fileDir = null;
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                        Log.e("fos流关闭异常", ex.toString());
                        ex.printStackTrace();
                        deleteFile(fileDir);
                        fileDir = null;
                    }
                }
            }
            return fileDir;
        }
    }
    /**
     * @param file file
     * @return this file byte[] */

    public static byte[] getByteArray(File file) {

        if (file == null || file.toString().length() == 0){
            Log.e("filePath", "filePath is null");
            return null;
        }

        // A missing file returns null without opening a stream.
        if (!isFileExist(file)) {
            Log.e("get file", "file is not to here");
            return null;
        } else {
            FileInputStream fis = null;
            BufferedInputStream ois = null;
            byte[] b = null;
            try {
                fis = new FileInputStream(file);
                //建立一个输入流缓冲区
                ois = new BufferedInputStream(fis);
//                将输入流转换成字节数组
                b = new byte[(int) file.length()];
                // One read call fills a buffer sized by the file length cast to int; any exception
                // during reading turns the result into null.
                ois.read(b);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("读取文件产生异常", e.toString());
                b = null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        Log.e("fis流关闭异常", ex.toString());
                        ex.printStackTrace();
                    }
                }
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException ex) {
                        Log.e("ois流关闭异常", ex.toString());
                        ex.printStackTrace();
                    }
                }
            }
            return b;
        }
    }

    /**
     * @param in 需要被转换的输入流
     */
    public static int readInt(InputStream in) throws IOException {
        // Reads four bytes and joins them with the first byte as the most significant, so bytes 0,
        // 0, 1, 2 give 258, and 255, 255, 255, 255 give -1.
        int ch1 = in.read();
        int ch2 = in.read();
        int ch3 = in.read();
        int ch4 = in.read();
        // read returns -1 at end of stream and 0 to 255 otherwise, so the OR is negative only if
        // some byte was missing, which raises EOFException.
        if ((ch1 | ch2 | ch3 | ch4) < 0)//读到文件末尾
            throw new EOFException();
        return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
    }


    public static Bitmap getPicFromBytes(byte[] bytes) {
        // Delegates with no decode options.
        return getPicFromBytes(bytes, null);
    }

    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        // Null bytes give null; non-null options are passed through, for example to decode a
        // scaled-down image.
        if (bytes != null) {
            if (opts != null) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            } else {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }
        return null;
    }


    /**
     * Callback used by the two-argument deleteFile; onDelete receives the path text of each entry
     * just before that entry's deletion is attempted.
     */
    public interface deleteListener {
        // called with the name of the file about to be deleted
        void onDelete(String fileString);

        // called when deleting is finished
        void finish();
    }
}
