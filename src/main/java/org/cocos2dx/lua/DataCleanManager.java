/*
 * Empties the internal and external cache directories by walking each tree depth first, so
 * children are deleted before their parent and the two top directories themselves are kept.
 */
package org.cocos2dx.lua;

import android.content.Context;

import java.io.File;

/*
 * 清理应用缓存：内部与外部缓存目录下的所有文件，目录本身保留。
 */
public class DataCleanManager {

    public static void cleanApplicationData(Context context) {
        deleteFilesIn(context.getCacheDir());
        deleteFilesIn(context.getExternalCacheDir());
    }

    private static void deleteFilesIn(File directory) {
        // Stops on a missing external cache (null) and on plain files, which ends the recursion.
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        for (File item : directory.listFiles()) {
            // Recursing first empties a subdirectory so the following delete can succeed, since a
            // directory must be empty to be deleted.
            deleteFilesIn(item);
            item.delete();
        }
    }
}
