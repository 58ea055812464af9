/*
 * Routes messages for FragmentGallery back to it on the handler's thread: message code 2001 makes
 * the gallery load the captured image, and any other code is ignored.
 */
package com.peldeza.clouddevice;

import android.os.Handler;
import android.os.Message;

final class GalleryHandler extends Handler {
        final FragmentGallery gallery;

        private GalleryHandler(FragmentGallery gallery) {
                // The no-argument Handler constructor binds to the Looper of the thread that
                // builds it, so loadCapturedImage runs on that thread.
                super();
                this.gallery = gallery;
                return;
        }

        /* lets the fragment reach the private constructor */
        GalleryHandler(FragmentGallery gallery, byte unused) {
                this(gallery);
        }

	@Override
	public final void handleMessage(final Message message) {
		switch (message.what) {
			case 2001:
				this.gallery.loadCapturedImage();
		}
	}
}
