/*
 * Wraps a list of MediaController album entries; getSortedAlbums returns the same list reference
 * the constructor received, so changes made through either side are shared.
 */
package com.elvatec.chatfind.events;

import com.elvatec.chatfind.helpers.MediaController;

import java.util.ArrayList;

public class GalleryPhotoAlbumsLoaded {
    ArrayList<MediaController.AlbumEntry>  sortedAlbums;

    public GalleryPhotoAlbumsLoaded(ArrayList<MediaController.AlbumEntry> sortedAlbums){
        this.sortedAlbums = sortedAlbums;
    }

    public ArrayList<MediaController.AlbumEntry> getSortedAlbums() {
        return sortedAlbums;
    }
}
