/*
 * Looks up a color resource by id, and maps a file extension to the drawable id used as that
 * file's icon.
 */
package com.galvalix.app;

import android.content.Context;

import com.galvalix.AppResources;

/**
 * 资源工具
 */

public final class ResourceUtils {

    /**
     * 获取颜色
     */
    public static int getColor2(Context context, int resId) {
        int color = context.getResources().getColor(resId);
        return color;
    }

    /**
     * 获取文件图标资源
     */
    public static int getFileIcon(String extName) {
        int resId;
        // Matches are exact and case-sensitive, so "DOC" or ".doc" falls back to iconFile; a null
        // extension throws NullPointerException.
        if (extName.equals("doc") || extName.equals("docx")) {
            resId = AppResources.DrawableIds.iconDoc;
        } else if (extName.equals("xls") || extName.equals("xlsx")) {
            resId = AppResources.DrawableIds.iconXls;
        } else if (extName.equals("ppt") || extName.equals("pptx")) {
            resId = AppResources.DrawableIds.iconPpt;
        } else if (extName.equals("pdf")) {
            resId = AppResources.DrawableIds.iconPdf;
        } else {
            resId = AppResources.DrawableIds.iconFile;
        }
        return resId;
    }
}
