package com.elvatec.chatfind.helpers;

/**
 * What the picture preview hands back: the photo's file path, whether the user accepted it (1) or
 * cancelled (0), and where it came from (a PicturePreviewActivity.PICTURE_SOURCE ordinal).
 */
public class SelectedPhoto {

    private final String selectedPhotoPath;
    private final int actionResult;
    private final int selectedPhotoChannelSource;

    /**
     * actionResult is 1 for accepted and 0 for cancelled. The source is an enum ordinal, so
     * reordering PICTURE_SOURCE changes what existing values mean.
     */
    public SelectedPhoto(String selectedPhotoPath, int actionResult, int selectedPhotoChannelSource) {
        this.selectedPhotoPath = selectedPhotoPath;
        this.actionResult = actionResult;
        this.selectedPhotoChannelSource = selectedPhotoChannelSource;
    }

    public String getSelectedPhotoPath() {
        return selectedPhotoPath;
    }

    public int getActionResult() {
        return actionResult;
    }

    public int getSelectedPhotoChannelSource() {
        return selectedPhotoChannelSource;
    }
}
