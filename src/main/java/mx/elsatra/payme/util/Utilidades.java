package mx.elsatra.payme.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

public class Utilidades {

    /** The bitmap scaled to exactly width x height. */
    public Bitmap ajustarImagen(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** A file of that name in the PayMe folder on external storage; the folder is made if missing. */
    public File crearArchivo(String nombre) {
        File dir = new File(Environment.getExternalStorageDirectory(), "PayMe");
        dir.mkdirs();
        return new File(dir, nombre);
    }
}
