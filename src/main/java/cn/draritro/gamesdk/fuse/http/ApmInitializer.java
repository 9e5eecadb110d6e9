/*
 * Static holder for a context and config; init passes only the context on to RunLogManager, so
 * context must be set before init is called.
 */
package cn.draritro.gamesdk.fuse.http;

import android.content.Context;

import cn.draritro.gamesdk.base.util.Config;
import cn.draritro.gamesdk.base.util.log.RunLogManager;

/**
 * 融合APM组件初始化: the caller sets context and config, then init hands the context to the
 * run-log batches (RunLogManager), which drop every entry until they have one.
 */
public class ApmInitializer {

    public static Context context;

    public static Config config;

    public static void init() {
        RunLogManager.setContext(context);
    }
}
