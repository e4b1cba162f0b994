package com.minotia.logout_.modules;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.R;
import com.minotia.logout_.structures.LOPerfil;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows each perfil as a row with its name and a circle-masked thumbnail. It also sets up the
 * global ImageLoader that ModulePerfilesDetalle uses.
 */
public class ModulePerfilesAdapter extends ArrayAdapter<LOPerfil> {

    /**
     * Static, so each new adapter overwrites it with an inflater from its own activity.
     */
    private static LayoutInflater inflater = null; // LayoutInflater
    public ImageLoader imageLoader; // ImageLoader to load remote images from local storage
    private Activity activity; // Activity
    private ArrayList<LOPerfil> perfiles; // All the perfiles
    DisplayImageOptions options; // ImageLoader options

    public ModulePerfilesAdapter(Activity activity, ArrayList<LOPerfil> perfiles) {

        // The same list goes to the superclass, so the row count always follows perfiles.
        super(activity, R.layout.module_perfiles_row, perfiles);
        this.activity = activity;
        this.perfiles = perfiles;

        //LayoutInflater to call external xml layout ()
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Set imageloader
        configImageLoader();
    }

    //Method to configure the image loaders
    private void configImageLoader(){

        //Local cache folder
        File cacheDir = new File(ApplicationUtils.getModuleFilesPath());

        //Universal Image Loader Setup
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(activity)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // ModulePerfilesDetalle does not initialize the ImageLoader singleton and relies on this
        // having run. LIFO loads the most recently requested image first, so rows just scrolled
        // into view are served before older requests.
        ImageLoader.getInstance().init(config);

        //DisplayOptions are created once (before the loader) and passed to all loaders
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.generic_default) //Default
                .showImageForEmptyUri(R.drawable.generic_default) //Default
                .showImageOnFail(R.drawable.generic_default) //Default
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    //Builds a row, reusing the recycled view when there is one
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        //Inflate menu row from the local xml
        if(convertView==null)
            vi = inflater.inflate(R.layout.module_perfiles_row, parent, false);

        //Get the views we need
        ImageView imageItem = (ImageView) vi.findViewById(R.id.perfilPreviewImage);
        TextView title = (TextView) vi.findViewById(R.id.perfilTitleLabel);

        //The perfil for the current row
        LOPerfil perfil = perfiles.get(position);

        //Setting the perfil data in the views
        title.setText(perfil.getNombre());

        //Font for the texts
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/Blender-Book.ttf");
        title.setTypeface(font);

        //Setting the thumbnail
        DisplayListener displayListener = new DisplayListener();
        // Rows with no image URL start no load; a recycled row drops its earlier load and image.
        if(perfil.getImagen()!=null)
            ImageLoader.getInstance().displayImage(perfil.getImagen(), imageItem, options, displayListener);
        else {
            ImageLoader.getInstance().cancelDisplayTask(imageItem);
            imageItem.setImageResource(R.drawable.generic_default);
        }

        return vi;
    }

    //On image load complete listener
    private class DisplayListener extends SimpleImageLoadingListener{

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){

            //If the image loaded successfully
            if(loadedImage!=null){
                ImageView imageView = (ImageView)view;
                imageView.setImageBitmap(applyMask(loadedImage));
            }
        }
    }

    //Apply customized image mask
    private Bitmap applyMask(Bitmap original){

        // The result is a square whose side is the source height, with the source centered
        // horizontally. A height of 100 and a width of 160 give an x offset of 50 - 80 = -30,
        // trimming 30 pixels from each side. DST_IN keeps the drawn image only where the mask is
        // opaque.
        int dimen = original.getHeight();
        final Bitmap mask = BitmapFactory.decodeResource(activity.getResources(), R.drawable.generic_mask_circulo);
        Bitmap scaledMask = Bitmap.createScaledBitmap(mask, dimen, dimen, true);
        Bitmap result = Bitmap.createBitmap(dimen, dimen, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        c.drawBitmap(original, (dimen/2)-(original.getWidth()/2), 0f, null);
        c.drawBitmap(scaledMask, 0f, 0f, paint);
        paint.setXfermode(null);
        return result;
    }

}
