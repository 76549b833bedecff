/*
 * Keeps a static handle to the running application and sets up Fresco and Universal Image Loader
 * once in onCreate, which the platform runs before any activity is created.
 */
package garlavex.suzuki.com.garlavex;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: kept for getInstance, and sets up the two image libraries the views use.
 */
public class DJTApplication extends Application {

    private static DJTApplication sInstance;

    public static DJTApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        sInstance = this;
        // Fresco is set to use buffer memory chunks, with its native code turned off through the
        // experiment options.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true).build());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
