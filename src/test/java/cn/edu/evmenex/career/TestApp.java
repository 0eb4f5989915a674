/*
 * Runs the app's own Application setup, then replaces Fresco with an instance built without native
 * code so images load under Robolectric. SoLoader's test mode is set before super.onCreate. The
 * rebuild follows it, so whatever Fresco setup super did is shut down first.
 */
package cn.edu.evmenex.career;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import cn.edu.evmenex.career.base.App;

/**
 * The app's Application as Robolectric hosts it: Fresco without its native libraries.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.shutDown();
        ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
        config.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, config.build());
    }
}
