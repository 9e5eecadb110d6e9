/*
 * Reads the game page URL from the init answer's h5_config object; no object gives null, and a
 * missing url key gives an empty string.
 */
package cn.draritro.gamesdk.fuse.bean.init;

import org.json.JSONObject;

/**
 * init 返回的 H5 游戏配置 ("h5_config"): the game's page.
 */
public class H5Config {

    public String url;

    public static H5Config parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        H5Config config = new H5Config();
        config.url = json.optString("url");
        return config;
    }

    @Override
    public String toString() {
        return "H5Config{url='" + url + "'}";
    }
}
