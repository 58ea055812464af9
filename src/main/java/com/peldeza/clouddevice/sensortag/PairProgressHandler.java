/*
 * On message 0, sets a SearchPairProgress view to its first loading icon and attaches the
 * progress_circle animation; every message then also reaches the base Handler.
 */
package com.peldeza.clouddevice.sensortag;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.peldeza.clouddevice.R;

final class PairProgressHandler extends Handler {
    final SearchPairProgress progress;

    PairProgressHandler(final SearchPairProgress progress) {
        // The no-argument Handler constructor binds to the calling thread's looper, so this must
        // be built on a thread that has one.
        super();
        this.progress = progress;
    }

    @Override
    public final void handleMessage(final Message message) {
        switch (message.what) {
        case 0:
            progress.setImageResource(R.drawable.bluetooth_search_loading_icon01);

            final Animation animation =
                AnimationUtils.loadAnimation(progress.getContext(), R.anim.progress_circle);
            animation.setInterpolator(new LinearInterpolator());
            progress.setAnimation(animation);
            break;
        }
        super.handleMessage(message);
    }
}
