// Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif): the library is served, but
// its GIF decoder is a native library that can't load on the JVM. This view is a plain ImageView:
// a GIF resource shows its first frame, decoded by the platform, and is not animated.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
}
