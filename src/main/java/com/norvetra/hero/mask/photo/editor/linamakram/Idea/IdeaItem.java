package com.norvetra.hero.mask.photo.editor.linamakram.Idea;

/**
 * One app of the app-list server: name, logo url, package and picture url.
 */
public class IdeaItem {
    private String title;
    private String imageUrl;
    private String packageName;
    private String image;

    public IdeaItem(String name, String logo, String packageName, String image) {
        this.title = name;
        this.imageUrl = logo;
        this.packageName = packageName;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    // never null: "" when there is no logo
    public String getImageUrl() {
        return imageUrl == null ? "" : imageUrl;
    }

    public String getImage() {
        return image;
    }

    public String getPackageName() {
        return packageName;
    }
}
