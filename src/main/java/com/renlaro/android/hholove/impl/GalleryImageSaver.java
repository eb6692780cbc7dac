/*
 * On subscription, copies the file at filePath into the device gallery, emits the string form of
 * what ImageGallerySaver returns, then completes. Mode 0 calls saveFileToGallery with the path,
 * and any other mode calls saveImageToGallery with a File. Both name the entry after the last path
 * segment, so "/a/b/c.jpg" gives "c.jpg".
 */
package com.renlaro.android.hholove.impl;

import com.renlaro.android.hholove.impl.util.ImageGallerySaver;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;

public final class GalleryImageSaver implements ObservableOnSubscribe {
    public final int mode;
    public final String filePath;

    public GalleryImageSaver(String filePath, int mode) {
        this.mode = mode;
        this.filePath = filePath;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        switch (this.mode) {
            case 0:
                try {
                    emitter.onNext(ImageGallerySaver.saveFileToGallery(this.filePath, new File(this.filePath).getName()).toString());
                    emitter.onComplete();
                    return;
                } catch (IOException e) {
                    emitter.onError(e);
                    return;
                }
            default:
                File file = new File(this.filePath);
                try {
                    emitter.onNext(ImageGallerySaver.saveImageToGallery(file, file.getName()).toString());
                    emitter.onComplete();
                    return;
                } catch (IOException e) {
                    emitter.onError(e);
                    return;
                }
        }
    }
}
