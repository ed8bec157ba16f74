package com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.response;

/**
 * Remote settings parsed with Gson; field names are the JSON keys.
 */
public class ServerResponse {
    // 1 or 2: service available, 3: unavailable
    public int status;
    // 1: no ads
    public int adFree;
    public UpdateInfo updateInfo;

    public static class UpdateInfo {
        // 1: optional, 2: forced
        public int updateType;
        public int versionCode;
        public String message;
    }
}
