/*
 * Backs a list of saved events. Each row shows the event's name and subName, a thumbnail, and
 * share and delete buttons. getView inflates a fresh row for the event at that position and wires
 * its click listeners. Tapping the text, the icon or the show image opens the event with
 * shareSelected false, and the share button opens it with shareSelected true when sharing is
 * allowed. Delete removes the event through InterAppTionSDK, from SQL storage and from the list
 * held by reference, so the caller's list shrinks too. It finishes the activity once the list is
 * empty.
 */
package com.minotia.logout_.modules;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.models.TWEvent;

import java.io.File;
import java.util.ArrayList;

public class EventsAdapter extends BaseAdapter {
  private final Activity actividad;
  private final ArrayList<TWEvent> events;

  public EventsAdapter(Activity actividad, ArrayList<TWEvent> events) {
    super();
    this.actividad = actividad;
    this.events = events;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = actividad.getLayoutInflater();
    // convertView is ignored, so a new row is inflated on every call.
    View view = inflater.inflate(R.layout.lista_eventos_elemento, null, true);
    TWEvent event = events.get(position);

    Bitmap bm = null;

    TextView textView = (TextView) view.findViewById(R.id.titulo);

    textView.setText(event.name);

    textView = (TextView) view.findViewById(R.id.descripcionReceta);
    textView.setText(event.subName);

    ImageView image = (ImageView) view.findViewById(R.id.icono);

    // The thumbnail is loaded only when the file's parent folder exists. It is then the first
    // entry listed in the content folder, whose order File.listFiles leaves unspecified. An empty
    // folder or a null bitmap leaves the icon blank.
    if (event.eventThumbnailFile != null) {
      File file = new File(event.eventThumbnailFile.getFullPath());
      if (file.getParentFile().exists()) {
        // use the first file found in the thumbnail's content folder
        String folder = event.eventThumbnailFile.getFolderContentForFile();
        File dir = new File(folder);
        // an empty folder (an interrupted download) leaves the icon blank
        File[] files = dir.listFiles();
        if (files.length > 0)
          bm = BitmapFactory.decodeFile(files[0].getAbsolutePath());
      }
    }
    image.setImageBitmap(bm);

    // Only events that disallow sharing get the "off" share image; other rows keep the layout's
    // default.
    if (!event.allowsSharing) {
      image = (ImageView) view.findViewById(R.id.imageShare);
      bm = BitmapFactory.decodeResource(actividad.getResources(), R.drawable.events_share_off);
      image.setImageBitmap(bm);
    }

    setOnClickButton(view, event);

    return view;
  }

  public int getCount() {
    return events.size();
  }

  public Object getItem(int position) {
    return events.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  /**
   * Draws the original at the origin, then the mask with DST_IN, which keeps the original's pixels
   * only where the mask is opaque. The result takes the mask's size, so a larger original is
   * cropped to it.
   */
  private Bitmap applyMask(Bitmap original) {
    Bitmap maskImage = BitmapFactory.decodeResource(actividad.getResources(),
        R.drawable.events_mask);

    Bitmap resultImage =
        Bitmap.createBitmap(maskImage.getWidth(), maskImage.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas mCanvas = new Canvas(resultImage);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

    // draw original
    mCanvas.drawBitmap(original, 0, 0, null);
    // masks
    mCanvas.drawBitmap(maskImage, 0, 0, paint);

    paint.setXfermode(null);
    return resultImage;
  }

  /**
   * One listener is shared by the four content views. The event is captured as final for it and
   * for the share and delete handlers.
   */
  public void setOnClickButton(View view, final TWEvent event) {

    View.OnClickListener lis = new View.OnClickListener() {

      public void onClick(View v) {
        // The event object persists across taps, so this clears a true value left by an earlier
        // share tap.
        event.shareSelected = false;
        InterAppTionSDK.dispatchViewControllerForEvent(event);
      }
    };

    TextView textView;
    ImageView imageView;
    ImageView imageSelect;

    textView = (TextView) view.findViewById(R.id.titulo);
    TextView textView2 = (TextView) view.findViewById(R.id.descripcionReceta);
    imageView = (ImageView) view.findViewById(R.id.icono);
    imageSelect = (ImageView) view.findViewById(R.id.imageShow);



    textView.setOnClickListener(lis);
    textView2.setOnClickListener(lis);
    imageView.setOnClickListener(lis);
    imageSelect.setOnClickListener(lis);

    imageView = (ImageView) view.findViewById(R.id.imageShare);
    HandleOnClickShare myLis = new HandleOnClickShare(event);
    imageView.setOnClickListener(myLis);

    imageView = (ImageView) view.findViewById(R.id.imageDelete);
    HandleOnClickDelete myLisDelete = new HandleOnClickDelete(event);
    imageView.setOnClickListener(myLisDelete);
  }

  private class HandleOnClickShare implements View.OnClickListener {
    private TWEvent event;

    public HandleOnClickShare(TWEvent _event) {
      event = _event;
    }

    public void onClick(View v) {

      if (event.allowsSharing) {
        event.shareSelected = true;

        InterAppTionSDK.dispatchViewControllerForEvent(event);
      } else {
        Toast.makeText(actividad, "No se puede compartir", Toast.LENGTH_SHORT).show();
      }
    }
  }

  private class HandleOnClickDelete implements View.OnClickListener {

    private TWEvent event;

    public HandleOnClickDelete(TWEvent _event) {
      event = _event;
    }

    /**
     * The event is reported and removed from storage before it leaves the in-memory list. When the
     * list becomes empty the activity is finished, and notifyDataSetChanged still runs after that.
     */
    public void onClick(View v) {

      Toast.makeText(actividad, "Borrado", Toast.LENGTH_SHORT).show();
      InterAppTionSDK.eventDidDelete(event);
      InterAppTionSDK.deleteEventFromSQL(event);
      events.remove(event);

      if (events.size() == 0) actividad.finish();
      notifyDataSetChanged();

    }
  }
}
