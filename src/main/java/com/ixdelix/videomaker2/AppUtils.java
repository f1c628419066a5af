package com.ixdelix.videomaker2;

/**
 * Names shared by the screens and services.
 */
public class AppUtils {
    /**
     * Folder under external storage that holds what the app creates: muteVideo/ for the rendered
     * videos, .muteVideo/ for cut songs, and the working folders of AppFolders.
     */
    public static final String folderName = "VideoMaker";
}
