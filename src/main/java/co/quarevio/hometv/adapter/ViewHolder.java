/*
 * Keeps references to a row's channel logo, title, start time, cover image, their two image
 * download tasks and a progress indicator, read through public fields.
 */
package co.quarevio.hometv.adapter;

import android.widget.ImageView;

import co.quarevio.hometv.davor.ProgressIndicator;
import co.quarevio.hometv.widget.base.TextField;

import com.koushikdutta.urlimageviewhelper.PictureTask;

class ViewHolder {
    public ImageView channelLogo;
    public TextField programmeTitle;
    public TextField startTime;
    public ImageView coverImage;
    public PictureTask logoImageDownload;
    public PictureTask coverImageDownload;
    public ProgressIndicator progressIndicator;
}
