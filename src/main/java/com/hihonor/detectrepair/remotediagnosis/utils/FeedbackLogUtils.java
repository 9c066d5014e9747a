/*
 * Static helpers for the log feedback screens. They convert HiView result codes into server codes,
 * locate captured and Wi-Fi-pending log zips, keep a history file of log records, write the user
 * remark, and resolve attachment paths, types, media ids and thumbnails. The history file holds
 * one record per line as name#size#state#date. updateLogFile adds records on a caller's executor,
 * and clearUnUploadLogRecord removes pending records together with their files in the Wi-Fi
 * directory. Most helpers return null, -1, 0, false or an empty Optional rather than throwing when
 * input is missing or a query fails.
 */
package com.hihonor.detectrepair.remotediagnosis.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.logcollection.remotelog.RemoteLogProcesser;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.remotediagnosis.R;
import com.hihonor.detectrepair.remotediagnosis.been.HistoricalLogInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ExecutorService;

/**
 * 日志反馈页面的工具方法：HiView结果码转换、日志文件与历史记录、附件信息
 */
public class FeedbackLogUtils {
    private static final String TAG = "FeedbackLogUtils";

    /**
     * Only the presence of this key is checked, never its value.
     */
    private static final String KEY_OPEN = "OPEN";

    private static final String WIFI_AUTO_DIR = "/data/log/remote_debug/wifiauto/";

    private static final String USER_HISTORICAL_LOG_DIR = "log/detectrepair/";

    private static final String USER_HISTORICAL_LOG_FILE = "historicallogfile.txt";

    private static final String USER_REMARK_FILE = "data/log/note.txt";

    /**
     * Records with this state in their third field are the ones clearUnUploadLogRecord deletes.
     */
    private static final String STATE_PENDING = "pending";

    private static final String SPLIT = "#";

    /**
     * A record line has exactly four fields; lines with more or fewer are left untouched by
     * clearUnUploadLogRecord.
     */
    private static final int RECORD_FIELDS = 4;

    private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm";

    private static final int TRANSITION_CODE_BASE = 99;

    private static final int TRANSITION_TYPE_BASE = 10;

    private static final int HI_VIEW_ERROR_CODE_UNKNOWN = -1;

    private static final int HI_VIEW_ERROR_CODE_MIN = -10;

    private static final int HI_VIEW_ERROR_CODE_MAX = 1;

    private static final int TYPE_IMAGE = 1;

    private static final int TYPE_VIDEO = 2;

    private static final int TYPE_AUDIO = 3;

    private static final int TYPE_OTHER = 0;

    private static final int DEFAULT_BITMAP_SIZE = 96;

    private static final float CORNER_RATIO = 0.125f;

    private FeedbackLogUtils() {
    }

    /**
     * HiView结果码转成上报服务器的原因码：超出 -10..1 的视为 -1，负数变为 99 + 10 × 类型 − 结果码
     *
     * @param hiViewCode HiView结果码
     * @param type 4 打开开关，5 抓取，7 上传
     * @return 原因码
     */
    public static int transitionWebCode(int hiViewCode, int type) {
        int code = hiViewCode;
        // Out-of-range codes collapse to -1 first: -20 with type 7 becomes -1 and then 99 + 70 + 1
        // = 170.
        if (hiViewCode < HI_VIEW_ERROR_CODE_MIN || hiViewCode > HI_VIEW_ERROR_CODE_MAX) {
            code = HI_VIEW_ERROR_CODE_UNKNOWN;
        }
        // Non-negative codes pass through unchanged, so 0 and 1 keep their values. A negative code
        // is subtracted, which makes the result positive: -3 with type 5 gives 99 + 50 + 3 = 152.
        if (code < 0) {
            code = TRANSITION_CODE_BASE + TRANSITION_TYPE_BASE * type - code;
        }
        return code;
    }

    /**
     * 日志开关任务的超时（分钟）
     *
     * @param json 任务json
     * @return 超时分钟数
     */
    public static int getTimeOut(String json) {
        return RemoteLogProcesser.getTimeOut(json);
    }

    /**
     * 是否维修模式
     *
     * @return true in repair mode
     */
    public static boolean isRepairMode() {
        return CommonUtils.isRepairMode();
    }

    /**
     * 启动参数是否带有日志开关任务的键
     *
     * @param bundle 启动参数
     * @return true if the bundle carries the task keys
     */
    public static boolean isIntentContainsKey(Bundle bundle) {
        // A null bundle counts as not carrying the key.
        return bundle != null && bundle.containsKey(KEY_OPEN);
    }

    /**
     * 抓取的日志是否存在
     *
     * @param path 目录
     * @param name 文件名
     * @return true if the file exists
     */
    public static boolean hasCaptLogs(String path, String name) {
        // path and name are concatenated directly, so path needs a trailing separator.
        return path != null && name != null && new File(path + name).exists();
    }

    /**
     * 等待Wi-Fi上传的日志是否存在
     *
     * @param name 文件名
     * @return true if the file exists
     */
    public static boolean hasWifiAutoLogs(String name) {
        return name != null && new File(WIFI_AUTO_DIR + name).exists();
    }

    /**
     * 按修改时间从早到晚排序
     *
     * @param files 文件
     * @return 排序后的文件，null 时为 null
     */
    public static File[] listFileInOrder(File[] files) {
        if (files == null) {
            return null;
        }
        // The sort works on a copy, which leaves the caller's array in its given order; files with
        // equal modification times keep their input order, because the object sort is stable.
        File[] ordered = Arrays.copyOf(files, files.length);
        Arrays.sort(ordered, Comparator.comparingLong(File::lastModified));
        return ordered;
    }

    /**
     * 在线程池中把日志记录追加到历史记录文件，每行 "名称#大小#状态#时间"
     *
     * @param logInfos 日志记录
     * @param executor 线程池
     */
    public static void updateLogFile(List<HistoricalLogInfo> logInfos, ExecutorService executor) {
        // A null list or executor skips the write without any log.
        if (logInfos == null || executor == null) {
            return;
        }
        // Copied on the calling thread, so changes to the caller's list after this call do not
        // reach the background write.
        List<HistoricalLogInfo> infos = new ArrayList<>(logInfos);
        executor.execute(() -> {
            // One timestamp in year/month/day hour:minute form is taken per batch and used for
            // every record that has no date of its own.
            String now = DateTimeFormatter.ofPattern(DATE_PATTERN).format(LocalDateTime.now());
            ZipFileUtil.createDirIfNotExist(USER_HISTORICAL_LOG_DIR);
            for (HistoricalLogInfo info : infos) {
                String date = info.getDate() == null ? now : info.getDate();
                ZipFileUtil.writeLineFile(USER_HISTORICAL_LOG_DIR + USER_HISTORICAL_LOG_FILE,
                    info.getFileName() + SPLIT + info.getSize() + SPLIT + info.getState() + SPLIT + date);
            }
        });
    }

    /**
     * 清除未上传的日志：删除等待Wi-Fi上传的日志文件及其历史记录
     */
    public static void clearUnUploadLogRecord() {
        String historyFile = USER_HISTORICAL_LOG_DIR + USER_HISTORICAL_LOG_FILE;
        List<String> lines = ZipFileUtil.readLineFile(historyFile);
        if (lines == null || lines.isEmpty()) {
            return;
        }
        List<String> kept = new ArrayList<>(lines.size());
        for (String line : lines) {
            String[] fields = line.split(SPLIT);
            // Pending records with exactly four fields lose both their Wi-Fi upload file and their
            // line; every other line, including malformed ones, is kept in order.
            if (fields.length == RECORD_FIELDS && STATE_PENDING.equals(fields[2])) {
                ZipFileUtil.deleteFile(WIFI_AUTO_DIR + fields[0]);
            } else {
                kept.add(line);
            }
        }
        // The history file is deleted and the kept lines are written back one by one, so if every
        // record was pending, no lines are written back.
        ZipFileUtil.deleteFile(historyFile);
        for (String line : kept) {
            ZipFileUtil.writeLineFile(historyFile, line);
        }
    }

    /**
     * 写入用户备注
     *
     * @param remark 备注
     */
    public static void writeFile(String remark) {
        File file = new File(USER_REMARK_FILE);
        File parent = file.getParentFile();
        // The parent directory is created when missing; if that fails, the remark is not written.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.e(TAG, "can not create remark dir");
            return;
        }
        // false opens the file in overwrite mode, so each call replaces the previous remark; a
        // null remark writes an empty file.
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file, false),
            StandardCharsets.UTF_8)) {
            writer.write(remark == null ? "" : remark);
        } catch (IOException e) {
            Log.e(TAG, "write remark failed");
        }
    }

    /**
     * 选中附件的文件路径
     *
     * @param context 上下文
     * @param uri 附件uri
     * @return 文件路径，取不到时为 null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // file uris carry the path directly; other uris are resolved through the DATA column of
        // their content provider.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                // missing, and the catch below turns that into a null result.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "can not read attachment path");
        }
        return null;
    }

    /**
     * 附件类型
     *
     * @param context 上下文
     * @param path 文件路径
     * @return 1 图片，2 视频，3 音频，其他 0
     */
    public static int getContentType(Context context, String path) {
        if (path == null) {
            return TYPE_OTHER;
        }
        // The extension is taken from the file uri and lowercased before lookup. A path ending in
        // .mp4, for example, maps to a video/ type and returns 2, while a path with no extension
        // or an unknown one returns 0.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
        String mimeType = extension == null ? null
            : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        if (mimeType == null) {
            return TYPE_OTHER;
        }
        if (mimeType.startsWith("image/")) {
            return TYPE_IMAGE;
        }
        if (mimeType.startsWith("video/")) {
            return TYPE_VIDEO;
        }
        return mimeType.startsWith("audio/") ? TYPE_AUDIO : TYPE_OTHER;
    }

    /**
     * 媒体库中文件的ID
     *
     * @param context 上下文
     * @param path 文件路径
     * @param isVideo 是否视频
     * @return ID，找不到时为 -1
     */
    public static long getDbId(Context context, String path, boolean isVideo) {
        // Only the video table or the image table is searched, chosen by isVideo, so audio and
        // other files get -1.
        Uri uri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns._ID};
        try (Cursor cursor = context.getContentResolver().query(uri, projection,
            MediaStore.MediaColumns.DATA + "=?", new String[] {path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // When several rows share the path, the first match's id is returned.
                return cursor.getLong(0);
            }
        } catch (IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "can not query media id");
        }
        return -1L;
    }

    /**
     * 附件缩略图，没有时为按类型的默认图
     *
     * @param context 上下文
     * @param thumbnail 缩略图
     * @param type 附件类型
     * @return 图片
     */
    public static Bitmap getDefaultBitmapId(Context context, Bitmap thumbnail, int type) {
        if (thumbnail != null) {
            return thumbnail;
        }
        // type is only logged; every type gets the same default icon.
        Log.i(TAG, "default attachment icon for type " + type);
        Drawable drawable = context.getDrawable(R.drawable.rd_ic_attachment);
        // A 96 × 96 ARGB bitmap, which is returned fully transparent if the drawable is missing.
        Bitmap bitmap = Bitmap.createBitmap(DEFAULT_BITMAP_SIZE, DEFAULT_BITMAP_SIZE, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            drawable.setBounds(0, 0, DEFAULT_BITMAP_SIZE, DEFAULT_BITMAP_SIZE);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    /**
     * 圆角图片
     *
     * @param bitmap 原图
     * @return 圆角图片，原图为 null 时为空
     */
    public static Optional<Bitmap> getRoundedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return Optional.empty();
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The corner radius is one eighth of the shorter side: a 96 × 64 image gets a radius of 8.
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) * CORNER_RATIO;
        // The rounded rectangle is drawn first and serves as the mask.
        canvas.drawRoundRect(rect, radius, radius, paint);
        // SRC_IN keeps source pixels only where the mask is opaque, which clips the bitmap to the
        // rounded shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return Optional.of(output);
    }
}
