/*
 * A custom ImageView that plays a short capsule animation. startAnimation picks one random row of
 * the frame table and shows its first frame. advanceFrame then reposts itself on the main thread
 * every 300 ms, stepping through the row until frame index 8. frameIndex, setIndex and animating
 * are shared by both methods and are touched only on the main thread, since the steps run through
 * ThreadUtils.postDelayedOnMain. When the last frame is shown, animating is cleared and the
 * listener, if any, is told the run has finished.
 */
package org.garvivo.android.pesodxclock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.garvivo.android.pesodxclock.R;
import org.garvivo.android.pesodxclock.util.AppUtils;
import org.garvivo.android.pesodxclock.util.ThreadUtils;

public class GachaAnimImageView extends ImageView {
    /**
     * Twenty rows of nine drawable IDs each: one row is one animation, indexed by setIndex, and
     * each entry is the image for one 300 ms step, indexed by frameIndex 0 to 8. Images 01 to 03
     * each appear twice in a row, so each stays on screen for 600 ms. Image 04 fills entries 6 to
     * 8 and stays visible after the end. advanceFrame reads up to index 8, so every row needs at
     * least nine entries. startAnimation sizes its random pick by capsuleImages.length.
     */
    private static final int[][] capsuleImages = new int[][] {
            new int[] {
                    R.drawable.img_capsule_01_01,
                    R.drawable.img_capsule_01_01,
                    R.drawable.img_capsule_01_02,
                    R.drawable.img_capsule_01_02,
                    R.drawable.img_capsule_01_03,
                    R.drawable.img_capsule_01_03,
                    R.drawable.img_capsule_01_04,
                    R.drawable.img_capsule_01_04,
                    R.drawable.img_capsule_01_04,
            },
            new int[] {
                    R.drawable.img_capsule_02_01,
                    R.drawable.img_capsule_02_01,
                    R.drawable.img_capsule_02_02,
                    R.drawable.img_capsule_02_02,
                    R.drawable.img_capsule_02_03,
                    R.drawable.img_capsule_02_03,
                    R.drawable.img_capsule_02_04,
                    R.drawable.img_capsule_02_04,
                    R.drawable.img_capsule_02_04,
            },
            new int[] {
                    R.drawable.img_capsule_03_01,
                    R.drawable.img_capsule_03_01,
                    R.drawable.img_capsule_03_02,
                    R.drawable.img_capsule_03_02,
                    R.drawable.img_capsule_03_03,
                    R.drawable.img_capsule_03_03,
                    R.drawable.img_capsule_03_04,
                    R.drawable.img_capsule_03_04,
                    R.drawable.img_capsule_03_04,
            },
            new int[] {
                    R.drawable.img_capsule_04_01,
                    R.drawable.img_capsule_04_01,
                    R.drawable.img_capsule_04_02,
                    R.drawable.img_capsule_04_02,
                    R.drawable.img_capsule_04_03,
                    R.drawable.img_capsule_04_03,
                    R.drawable.img_capsule_04_04,
                    R.drawable.img_capsule_04_04,
                    R.drawable.img_capsule_04_04,
            },
            new int[] {
                    R.drawable.img_capsule_05_01,
                    R.drawable.img_capsule_05_01,
                    R.drawable.img_capsule_05_02,
                    R.drawable.img_capsule_05_02,
                    R.drawable.img_capsule_05_03,
                    R.drawable.img_capsule_05_03,
                    R.drawable.img_capsule_05_04,
                    R.drawable.img_capsule_05_04,
                    R.drawable.img_capsule_05_04,
            },
            new int[] {
                    R.drawable.img_capsule_06_01,
                    R.drawable.img_capsule_06_01,
                    R.drawable.img_capsule_06_02,
                    R.drawable.img_capsule_06_02,
                    R.drawable.img_capsule_06_03,
                    R.drawable.img_capsule_06_03,
                    R.drawable.img_capsule_06_04,
                    R.drawable.img_capsule_06_04,
                    R.drawable.img_capsule_06_04,
            },
            new int[] {
                    R.drawable.img_capsule_07_01,
                    R.drawable.img_capsule_07_01,
                    R.drawable.img_capsule_07_02,
                    R.drawable.img_capsule_07_02,
                    R.drawable.img_capsule_07_03,
                    R.drawable.img_capsule_07_03,
                    R.drawable.img_capsule_07_04,
                    R.drawable.img_capsule_07_04,
                    R.drawable.img_capsule_07_04,
            },
            new int[] {
                    R.drawable.img_capsule_08_01,
                    R.drawable.img_capsule_08_01,
                    R.drawable.img_capsule_08_02,
                    R.drawable.img_capsule_08_02,
                    R.drawable.img_capsule_08_03,
                    R.drawable.img_capsule_08_03,
                    R.drawable.img_capsule_08_04,
                    R.drawable.img_capsule_08_04,
                    R.drawable.img_capsule_08_04,
            },
            new int[] {
                    R.drawable.img_capsule_09_01,
                    R.drawable.img_capsule_09_01,
                    R.drawable.img_capsule_09_02,
                    R.drawable.img_capsule_09_02,
                    R.drawable.img_capsule_09_03,
                    R.drawable.img_capsule_09_03,
                    R.drawable.img_capsule_09_04,
                    R.drawable.img_capsule_09_04,
                    R.drawable.img_capsule_09_04,
            },
            new int[] {
                    R.drawable.img_capsule_10_01,
                    R.drawable.img_capsule_10_01,
                    R.drawable.img_capsule_10_02,
                    R.drawable.img_capsule_10_02,
                    R.drawable.img_capsule_10_03,
                    R.drawable.img_capsule_10_03,
                    R.drawable.img_capsule_10_04,
                    R.drawable.img_capsule_10_04,
                    R.drawable.img_capsule_10_04,
            },
            new int[] {
                    R.drawable.img_capsule_11_01,
                    R.drawable.img_capsule_11_01,
                    R.drawable.img_capsule_11_02,
                    R.drawable.img_capsule_11_02,
                    R.drawable.img_capsule_11_03,
                    R.drawable.img_capsule_11_03,
                    R.drawable.img_capsule_11_04,
                    R.drawable.img_capsule_11_04,
                    R.drawable.img_capsule_11_04,
            },
            new int[] {
                    R.drawable.img_capsule_12_01,
                    R.drawable.img_capsule_12_01,
                    R.drawable.img_capsule_12_02,
                    R.drawable.img_capsule_12_02,
                    R.drawable.img_capsule_12_03,
                    R.drawable.img_capsule_12_03,
                    R.drawable.img_capsule_12_04,
                    R.drawable.img_capsule_12_04,
                    R.drawable.img_capsule_12_04,
            },
            new int[] {
                    R.drawable.img_capsule_13_01,
                    R.drawable.img_capsule_13_01,
                    R.drawable.img_capsule_13_02,
                    R.drawable.img_capsule_13_02,
                    R.drawable.img_capsule_13_03,
                    R.drawable.img_capsule_13_03,
                    R.drawable.img_capsule_13_04,
                    R.drawable.img_capsule_13_04,
                    R.drawable.img_capsule_13_04,
            },
            new int[] {
                    R.drawable.img_capsule_14_01,
                    R.drawable.img_capsule_14_01,
                    R.drawable.img_capsule_14_02,
                    R.drawable.img_capsule_14_02,
                    R.drawable.img_capsule_14_03,
                    R.drawable.img_capsule_14_03,
                    R.drawable.img_capsule_14_04,
                    R.drawable.img_capsule_14_04,
                    R.drawable.img_capsule_14_04,
            },
            new int[] {
                    R.drawable.img_capsule_15_01,
                    R.drawable.img_capsule_15_01,
                    R.drawable.img_capsule_15_02,
                    R.drawable.img_capsule_15_02,
                    R.drawable.img_capsule_15_03,
                    R.drawable.img_capsule_15_03,
                    R.drawable.img_capsule_15_04,
                    R.drawable.img_capsule_15_04,
                    R.drawable.img_capsule_15_04,
            },
            new int[] {
                    R.drawable.img_capsule_16_01,
                    R.drawable.img_capsule_16_01,
                    R.drawable.img_capsule_16_02,
                    R.drawable.img_capsule_16_02,
                    R.drawable.img_capsule_16_03,
                    R.drawable.img_capsule_16_03,
                    R.drawable.img_capsule_16_04,
                    R.drawable.img_capsule_16_04,
                    R.drawable.img_capsule_16_04,
            },
            new int[] {
                    R.drawable.img_capsule_17_01,
                    R.drawable.img_capsule_17_01,
                    R.drawable.img_capsule_17_02,
                    R.drawable.img_capsule_17_02,
                    R.drawable.img_capsule_17_03,
                    R.drawable.img_capsule_17_03,
                    R.drawable.img_capsule_17_04,
                    R.drawable.img_capsule_17_04,
                    R.drawable.img_capsule_17_04,
            },
            new int[] {
                    R.drawable.img_capsule_18_01,
                    R.drawable.img_capsule_18_01,
                    R.drawable.img_capsule_18_02,
                    R.drawable.img_capsule_18_02,
                    R.drawable.img_capsule_18_03,
                    R.drawable.img_capsule_18_03,
                    R.drawable.img_capsule_18_04,
                    R.drawable.img_capsule_18_04,
                    R.drawable.img_capsule_18_04,
            },
            new int[] {
                    R.drawable.img_capsule_19_01,
                    R.drawable.img_capsule_19_01,
                    R.drawable.img_capsule_19_02,
                    R.drawable.img_capsule_19_02,
                    R.drawable.img_capsule_19_03,
                    R.drawable.img_capsule_19_03,
                    R.drawable.img_capsule_19_04,
                    R.drawable.img_capsule_19_04,
                    R.drawable.img_capsule_19_04,
            },
            new int[] {
                    R.drawable.img_capsule_20_01,
                    R.drawable.img_capsule_20_01,
                    R.drawable.img_capsule_20_02,
                    R.drawable.img_capsule_20_02,
                    R.drawable.img_capsule_20_03,
                    R.drawable.img_capsule_20_03,
                    R.drawable.img_capsule_20_04,
                    R.drawable.img_capsule_20_04,
                    R.drawable.img_capsule_20_04,
            },
    };

    /**
     * Index of the frame shown within the chosen row; reset to 0 on each start and raised by one
     * on each 300 ms step, up to 8.
     */
    private int frameIndex = 0;
    /**
     * Row of capsuleImages chosen at random by startAnimation, kept fixed for the whole run.
     */
    private int setIndex = 0;

    /**
     * True from startAnimation until the step that shows frame 8; while true, further
     * startAnimation calls are ignored, so only one chain of delayed steps advances frameIndex at
     * a time.
     */
    private boolean animating = false;

    // アニメーション終了の通知先
    public interface OnFinishListener {
        /**
         * Called once per run on the main thread, right after the final frame has been set.
         */
        void onFinished();
    }

    /**
     * Only one listener is kept; setOnListener replaces it, and null means the end of a run is not
     * reported.
     */
    private OnFinishListener listener = null;

    public GachaAnimImageView(Context context, AttributeSet attributeSet) {
        // This two-argument form is the constructor layout inflation uses, so the view can be
        // declared in layout XML.
        super(context, attributeSet);
    }

    private void advanceFrame() {
        // Each call schedules exactly one step 300 ms later on the main thread, and that step
        // calls advanceFrame again until the end. A run is therefore a chain of eight delayed
        // posts: frames 1 to 8 appear at 300, 600 and so on up to 2400 ms after startAnimation
        // drew frame 0. Nothing in this class removes a pending step, so once started the chain
        // runs to frame 8.
        ThreadUtils.postDelayedOnMain(new ThreadUtils.Task() {
            @Override
            public void execute() {
                // The index is raised before the image is set, so the first step shows entry 1
                // rather than redrawing entry 0, which startAnimation already drew.
                frameIndex++;
                setImageResource(capsuleImages[setIndex][frameIndex]);
                // Index 8 is the last entry of each nine-entry row; reaching it ends the run
                // instead of scheduling another step, so no step ever reads index 9.
                if (frameIndex >= 8) {
                    // Cleared before the listener runs, so a listener that calls startAnimation
                    // again starts a new run instead of being ignored.
                    animating = false;
                    if (listener != null) {
                        listener.onFinished();
                    }
                } else {
                    setImageResource(capsuleImages[setIndex][frameIndex]);
                    // Frames 1 to 7 lead here; posting the next step instead of looping leaves the
                    // main thread free between frames.
                    advanceFrame();
                }
            }
        }, 300);
    }

    public void startAnimation() {
        // A call during a running animation is dropped, not queued or restarted; the current run
        // keeps its row and timing.
        if (animating) {
            return;
        }

        // Reset before the row is chosen so the first image drawn below is entry 0 of the new row.
        frameIndex = 0;
        // The result is used directly as the row index, so it must fall in 0 to
        // capsuleImages.length - 1, here 0 to 19; any other value throws
        // ArrayIndexOutOfBoundsException when the frame is drawn.
        setIndex = AppUtils.getRandomIndex(capsuleImages.length, -1);
        // Set before the first frame and before the step chain starts, so the guard above rejects
        // any call made while the chain is pending.
        animating = true;

        // Frame 0 is drawn at once; advanceFrame then shows the remaining eight frames at 300 ms
        // intervals, ending the run after 2400 ms.
        setImageResource(capsuleImages[setIndex][frameIndex]);
        advanceFrame();
    }

    public void setOnListener(OnFinishListener onFinishListener) {
        // Can be called at any time; the step that shows frame 8 reads the field only then, so a
        // listener set during a run is still notified for that run.
        this.listener = onFinishListener;
    }
}
