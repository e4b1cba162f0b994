package com.minotia.logout_.modules;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.R;
import com.minotia.logout_.structures.LOPerfil;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class ModulePerfilesDetalle extends Module {

    private ImageView perfilImageView; //The image inside the rectangle
    private TextView perfilTituloTV, perfilDescripcionTV; //The perfil attributes views
    private LOPerfil perfil; //The perfil we need to display the detail

    public ImageLoader imageLoader; // Image Loader to load remote images to local storage
    DisplayImageOptions options; //Image Loader options

    //******************************************
    //Lifecycle methods
    //******************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewById(R.layout.module_perfiles_detalle);
        //Get the selected perfil and load the views
        int posPerfil = getIntent().getIntExtra("posPerfil", 0);
        // posPerfil indexes the static list that ModulePerfiles sorted and displayed. It defaults
        // to 0 when absent. A screen restored after its process ended finds that list empty and
        // closes.
        if (posPerfil >= ModulePerfiles.perfiles.size()) {
            finish();
            return;
        }
        perfil = ModulePerfiles.perfiles.get(posPerfil);
        setViews();
    }

    //Custom method for getting the views
    private void setViews(){

        //Get the views we need
        perfilImageView = (ImageView) findViewById(R.id.perfilImage);
        perfilTituloTV = (TextView) findViewById(R.id.perfilTitle);
        perfilDescripcionTV = (TextView) findViewById(R.id.perfilDescription);

        //Setting the thumbnail

        // Local path of the image
        String localPath = ApplicationUtils.getModuleFilePathForUrl(perfil.getImagen());
        // Build up the path of the folder which contains the downloaded image
        String parentPath = new File(localPath).getParent();
        // Set the image from the local storage
        Bitmap bm = ApplicationUtils.getImageFromFile(parentPath);
        // When the perfil has an image URL, the loader call at the end of setViews replaces this
        // bitmap, first with the placeholder and then with the masked image.
        perfilImageView.setImageBitmap(bm);

        //Setting the texts
        perfilTituloTV.setText(perfil.getNombre());
        // getDescripcion must not return null, since replaceVerticalSlashes calls contains on it.
        perfilDescripcionTV.setText(replaceVerticalSlashes(perfil.getDescripcion()));

        //Font for the texts
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Blender-Book.ttf");
        perfilTituloTV.setTypeface(font);
        perfilDescripcionTV.setTypeface(font);

        // The options must be built before displayImage uses them. The ImageLoader itself must
        // already be initialized, which ModulePerfilesAdapter does when the list is built.
        configImageLoader();
        DisplayListener displayListener = new DisplayListener();
        if(perfil.getImagen()!=null)
            ImageLoader.getInstance().displayImage(perfil.getImagen(), perfilImageView, options, displayListener);
    }

    //Method to configure the image loaders
    private void configImageLoader(){

        //DisplayOptions are created once (before the loader) and passed to all loaders
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.generic_default) //Default
                .showImageForEmptyUri(R.drawable.generic_default) //Default
                .showImageOnFail(R.drawable.generic_default) //Default
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    //Individual listeners for each image
    private class DisplayListener extends SimpleImageLoadingListener {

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

        // This is the same masking as in ModulePerfilesAdapter: a square whose side equals the
        // source height, with the source centered horizontally and kept only where the mask is
        // opaque.
        int dimen = original.getHeight();
        final Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.generic_mask_circulo);
        Bitmap scaledMask = Bitmap.createScaledBitmap(mask, dimen, dimen, true);
        Bitmap result = Bitmap.createBitmap(dimen, dimen, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        c.drawBitmap(original, (dimen/2)-(original.getWidth()/2), 0f, null);
        c.drawBitmap(scaledMask, 0f, 0f, paint);
        //Removing the xfer for next time
        paint.setXfermode(null);
        return result;
    }

    //Method to replace all double "|" with actual new lines
    private String replaceVerticalSlashes(String originalMessage){

        // Each "||" pair becomes one newline, scanning left to right. An odd run keeps one pipe:
        // "a|||b" becomes "a\n|b".
        boolean hasDoublePipe = originalMessage.contains("||");
        while(hasDoublePipe){
            originalMessage = originalMessage.replace("||", "\n");
            hasDoublePipe = originalMessage.contains("||");
        }

        return originalMessage;
    }


}
