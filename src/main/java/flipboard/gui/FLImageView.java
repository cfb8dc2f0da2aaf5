package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import flipboard.io.Download;
import flipboard.io.DownloadManager;

import java.io.IOException;

/** The app's image view: shows the image at a URL, fetched through DownloadManager. */
public class FLImageView extends ImageView {
    private String url;

    public FLImageView(Context context) {
        super(context);
    }

    public FLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the image at url once it is fetched; null clears the view. */
    public void setImage(final String url) {
        this.url = url;
        setImageDrawable(null);
        if (url == null) {
            return;
        }
        DownloadManager.instance.download(url, true, false).addObserver(new Download.Observer(0) {
            @Override
            public void notify(Object sender, Object status, Object arg) {
                // A later setImage wins over a fetch still under way.
                if (status == Download.Status.Ready && url.equals(FLImageView.this.url)) {
                    try {
                        byte[] bytes = ((Download.Data) arg).getBytes();
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        setImageBitmap(bitmap);
                    } catch (IOException e) {
                        setImageDrawable(null);
                    }
                }
            }
        });
    }
}
