package com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.uri;

import android.content.Context;

import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.model.PhotoItem;

public class ImageUriBuilder {
    public static String assetsUri(Context context, String baseUri, String end) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("assets://");
        stringBuilder.append(baseUri);
        stringBuilder.append(end);
        return stringBuilder.toString();
    }

    public static String fileUri(Context context, PhotoItem photoItem) {
        String str = "";
        if (photoItem.path != null && photoItem.path.length() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("file://");
            stringBuilder.append(photoItem.path);
            str = stringBuilder.toString();
        }
        return str;
    }
}
