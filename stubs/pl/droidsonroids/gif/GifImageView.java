// Stand-in for android-gif-drawable's GifImageView, whose served build decodes every image with a
// native Android library that cannot load on the JVM. It shows its image as a plain ImageView.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    /**
     * Unlike the library, this stub has no one-argument constructor.
     */
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
