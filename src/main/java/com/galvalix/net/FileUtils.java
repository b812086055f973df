package com.galvalix.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;

import com.tools.util.Strings;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

/**
 * 文件类,getFile=>获得文件
 * decodeBitmap=>获得位图
 * saveBitmap
 * writeString/readString
 */
public final class FileUtils {

    //获得扩展名
    public static String getFileExtension(String path) {
        // Returns the text after the last dot, e.g. "a/b.tar.gz" gives "gz"; a null path or one
        // with no dot gives an empty string, never null.
        String r;
        if (path == null) {
            r = "";
        } else {
            int index = path.lastIndexOf(".");
            if (index == -1) {
                r = "";
            } else {
                r = path.substring(index + 1);
            }
        }
        return r;
    }

    // 获得小写扩展名
    public static String getLowerCaseExtension(String url) {
        // getFileExtension never returns null, so callers can call equals on this result directly;
        // a fixed locale keeps the result the same whatever the device language.
        String ext = getFileExtension(url).toLowerCase(Locale.CHINA);
        return ext;
    }

    public static String getMimeType(String url) {
        String ext = getLowerCaseExtension(url);
        // Fallback for unknown or missing extensions; matching uses the lowercased extension, so
        // "Photo.JPEG" yields image/jpeg and "notes.txt" yields this default.
        String tp = "application/force-download";
        if (ext.equals("doc")) {
            tp = "application/msword";
        } else if (ext.equals("docx")) {
            tp = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else if (ext.equals("xls")) {
            tp = "application/vnd.ms-excel";
        } else if (ext.equals("xlsx")) {
            tp = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        } else if (ext.equals("ppt")) {
            tp = "application/vnd.ms-powerpoint";
        } else if (ext.equals("pptx")) {
            tp = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        } else if (ext.equals("pdf")) {
            tp = "application/pdf";
        } else if (ext.equals("jpg") || ext.equals("jpeg")) {
            tp = "image/jpeg";
        } else if (ext.equals("gif")) {
            tp = "image/gif";
        } else if (ext.equals("png")) {
            tp = "image/png";
        } else if (ext.equals("bmp")) {
            tp = "image/bmp";
        } else if (ext.equals("zip")) {
            tp = "application/zip";
        }
        return tp;
    }

    //获得文件夹下所有文件
    public static void listFilesRecursive(List<String> paths, String dir) {
        // listFiles returns null when dir does not exist, is not a directory or cannot be read,
        // and then nothing is added.
        File file = new File(dir);
        File files[] = file.listFiles();
        if (files != null) {
            // Depth-first: subdirectories are descended into, and only non-directory entries are
            // appended as absolute paths to the caller's list, which is never cleared.
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    listFilesRecursive(paths, files[i].getAbsolutePath());
                } else {
                    paths.add(files[i].getAbsolutePath());
                }
            }
        }
    }

    /*
     * assets
     */
    public static String getAssetUri(String path) {
        // Builds the asset form that openInputStream recognises; path is relative to the assets
        // root.
        return "file:///android_asset/" + path;
    }

    //data目录
    private static String getAppPath(String url) {
        String root = "file:///android_app/";
        // Strips the prefix; a string without it yields an empty path rather than null.
        String path = url.startsWith(root) ? url.substring(root.length()) : "";
        return path;
    }

    public static String getAppUri(String path) {
        // Inverse of getAppPath: getAppPath(getAppUri("a.txt")) is "a.txt".
        return "file:///android_app/" + path;
    }

    private static String getSdPath(String url) {
        String root = "file:///android_sd/";
        String path = url.startsWith(root) ? url.substring(root.length()) : "";
        return path;
    }

    private static String getSdCardPath(String path) {
        // Joins with a slash onto the external storage root, so "x/y.png" becomes the root path
        // followed by /x/y.png.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + path;
    }

    /**
     * Only builds a File and never touches the disk; asset strings are not special-cased and
     * become a File named by the literal string. A null url throws inside the try, so the result
     * is null.
     */
    public static File getFile(Context context, String url) {
        File file = null;
        try {
            if (url.startsWith("file:///android_app/")) {
                String path = getAppPath(url);
                // Unlike the openFileInput branch of openInputStream, this path may contain
                // subdirectories below the files directory.
                file = new File(context.getFilesDir() + "/" + path);
            } else if (url.startsWith("file:///android_sd/")) {
                String path = getSdPath(url);
                file = new File(getSdCardPath(path));
            } else {
                file = new File(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    private static InputStream openInputStream(Context context, String url) {
        InputStream is = null;
        try {
            // Asset reads go through the AssetManager, using the part after the prefix as the
            // asset name.
            if (url.startsWith("file:///android_asset/")) {
                String root = "file:///android_asset/";
                String path = url.startsWith(root) ? url.substring(root.length()) : "";
                is = context.getAssets().open(path);
            } else if (url.startsWith("file:///android_app/")) {
                // openFileInput takes only a bare file name, so an app string naming a
                // subdirectory throws here and the method returns null.
                String path = getAppPath(url);
                is = context.openFileInput(path);
            } else if (url.startsWith("file:///android_sd/")) {
                String path = getSdPath(url);
                is = new FileInputStream(new File(getSdCardPath(path)));
            } else {
                is = new FileInputStream(new File(url));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null on any failure, including a missing file; callers must check before reading.
        return is;
    }

    /**
     * Truncates and overwrites, because MODE_PRIVATE and append=false both replace existing
     * content. Asset strings are not writable and fall through to the plain-path branch.
     */
    private static OutputStream openOutputStream(Context context, String url) {
        OutputStream os = null;
        try {
            if (url.startsWith("file:///android_app/")) {
                String path = getAppPath(url);
                os = context.openFileOutput(path, Context.MODE_PRIVATE);
            } else if (url.startsWith("file:///android_sd/")) {
                String path = getSdPath(url);
                os = new FileOutputStream(new File(getSdCardPath(path)), false);
            } else {
                os = new FileOutputStream(new File(url), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return os;
    }

    //获得旋转角度
    public static int getExifRotation(String path) {
        // Reads the EXIF orientation tag from a plain filesystem path, not a prefixed string, and
        // converts it to degrees.
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int or_code = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (or_code) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                // Normal, mirrored or transposed orientations and a missing tag all leave 0.
                default:
                    break;
            }
        } catch (IOException e) {
            // An unreadable file also yields 0, the same result as an unrotated one.
            e.printStackTrace();
        }
        return orientation;
    }

    /*
     * bitmap位图,解码
     */
    public static Bitmap decodeBitmap(Context context, String path) {
        Bitmap bitmap = null;
        try {
            InputStream is = openInputStream(context, path);
            try {
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                // Closed in finally so the stream is released even if decoding throws; the null
                // check is needed because openInputStream returns null on failure.
                if (is != null) is.close();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //按采样率解码位图
    public static Bitmap decodeBitmapSampled(Context context, String path, int inSampleSize) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size of 4 keeps every fourth pixel in each direction, giving a quarter of
            // the width and height and a sixteenth of the memory.
            opts.inSampleSize = inSampleSize;
            InputStream is = openInputStream(context, path);
            try {
                bitmap = BitmapFactory.decodeStream(is, null, opts);
            } finally {
                if (is != null) is.close();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /*
     * 按确定尺寸加载
     */
    public static Bitmap decodeBitmapScaled(Context context, String path, int w, int h) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // First pass fills only opts.outWidth and opts.outHeight, without allocating pixels.
            opts.inJustDecodeBounds = true;
            InputStream is = openInputStream(context, path);
            try {
                BitmapFactory.decodeStream(is, null, opts);
            } finally {
                if (is != null) is.close();
            }
            // w * h is a pixel budget, not a box: a 4000x3000 source with w=1000 and h=1000 gives
            // a sample size of 4 and a 1000x750 result.
            opts.inSampleSize = calculateInSampleSize(opts, w * h);
            opts.inJustDecodeBounds = false;
            // ARGB_8888 uses four bytes per pixel, so the 1000x750 example takes about 3,000,000
            // bytes.
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The first stream was consumed by the bounds pass, so a new one is opened for the
            // real decode.
            InputStream is1 = openInputStream(context, path);
            try {
                bitmap = BitmapFactory.decodeStream(is1, null, opts);
            } finally {
                if (is1 != null) is1.close();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /*
     * save bitmap
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String path) {
        // Quality 100 is the highest JPEG quality; PNG output ignores the value.
        return saveBitmapQuality(context, bitmap, path, 100);
    }

    public static boolean saveBitmapQuality(Context context, Bitmap bitmap, String path, int quality) {
        boolean r = false;
        try {
            // getFile resolves the prefixed forms. The FileOutputStream overwrites any existing
            // file, and it throws if the parent directory is missing, which makes the result
            // false.
            File file = getFile(context, path);
            BufferedOutputStream bis = new BufferedOutputStream(new FileOutputStream(file));
            String ext = getLowerCaseExtension(path);
            // Format follows the target name: only a .png extension (any case) gives PNG, and
            // every other name, including .webp or none, is written as JPEG.
            if (ext.equals("png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, bis);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bis);
            }
            bis.flush();
            bis.close();
            // True once the stream is flushed and closed without an exception.
            r = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    /* 
    *  写入一个内容为content的文件到指定路径,text 
    */
    public static boolean writeString(Context context, String path, String content) {
        boolean r = false;
        try {
            OutputStream os = openOutputStream(context, path);
            // getBytes uses the platform default charset. A null stream from openOutputStream or a
            // null content throws here, and the method returns false.
            os.write(content.toString().getBytes());
            os.close();
            r = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     *  内容=>String from FileUtils
     */
    public static String readString(Context context, String path, String charset) {
        // An empty string comes back both for an empty file and for any failure, so the two cannot
        // be told apart.
        String r = "";
        try {
            InputStream is = openInputStream(context, path);
            // With an empty charset the reader uses the platform default; an unknown charset name
            // throws and yields the empty string.
            InputStreamReader ir = Strings.isEmpty(charset) ? new InputStreamReader(is) : new InputStreamReader(is, charset);
            BufferedReader br = new BufferedReader(ir);
            StringBuilder builder = new StringBuilder();
            char[] buf = new char[1024];
            int r1 = 0;
            // Reads in 1024-char chunks and appends only the count actually read, so a short last
            // chunk adds no stale characters.
            while ((r1 = br.read(buf)) != -1) {
                builder.append(buf, 0, r1);
            }
            r = builder.toString();
            br.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    /*
     *  按目标像素数计算采样率
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqSize) {
        // Raw height and width of image
        final double width = options.outWidth;
        final double height = options.outHeight;
        int inSampleSize = 1;
        // The side ratio is the square root of the pixel ratio: a 4000x3000 image with reqSize
        // 1000000 gives sqrt(12), about 3.46, which rounds up to 4.
        double length = Math.sqrt(width * height / reqSize);
        // reqSize -1 asks for no reduction and forces a sample size of 1.
        if (reqSize == -1) {
            length = 1;
        }
        inSampleSize = (int) Math.ceil(length);
        if (128 >= inSampleSize && reqSize == -1) {
            inSampleSize = 1;
        }
        // Small sizes round up to a power of two (3 becomes 4, 5 becomes 8); larger ones round up
        // to a multiple of 8 (10 becomes 16, 17 becomes 24).
        if (inSampleSize <= 8) {
            int i = 1;
            while (i < inSampleSize) {
                i <<= 1;
            }
            inSampleSize = i;
        } else {
            inSampleSize = ((inSampleSize + 7) / 8) * 8;
        }
        return inSampleSize;
    }
}
