/*
 * Renders the camera preview with OpenGL ES 2. The camera fills a SurfaceTexture made here, and
 * each new frame asks for a render. onDrawFrame then draws one full-screen quad through a shader
 * driven by the current effect uniforms. setEffect rewrites those uniforms under a lock that the
 * GL thread also takes while uploading them.
 */
package net.prisario.camera.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.prisario.camera.data.filter.FilterList;
import net.prisario.config.FilterConfig;
import net.prisario.core.camera.CameraController;

/**
 * The camera preview: draws the camera's frames from a SurfaceTexture with the current filter,
 * vignette and lens blur. A horizontal swipe moves to the next or previous filter.
 */
public class SwitchGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    /**
     * Called after a swipe has changed and applied the filter, on the thread that dispatches
     * touches.
     */
    public interface OnSwitchFilterListener {
        void onSwitchFilter();
    }

    /**
     * Maps the quad's clip-space corners -1..1 to vPos 0..1, which the fragment shader uses for
     * the distance to the centre, and through the SurfaceTexture's transform to the frame's
     * texture coordinate vTex.
     */
    private static final String VERTEX_SHADER = "attribute vec4 aPos; uniform mat4 uTex;\n"
            + "varying vec2 vPos; varying vec2 vTex;\n"
            + "void main() { gl_Position = aPos; vPos = aPos.xy * 0.5 + 0.5;\n"
            + "  vTex = (uTex * vec4(vPos, 0.0, 1.0)).xy; }";

    // The same effects as CameraController applies to pictures.
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES uSampler; uniform mat4 uColor; uniform vec4 uOffset;\n"
            + "uniform float uVignette; uniform float uBlur; varying vec2 vPos; varying vec2 vTex;\n"
            + "void main() {\n"
            + "  vec4 c = texture2D(uSampler, vTex); float d = distance(vPos, vec2(0.5));\n"
            + "  if (uBlur > 0.0) { vec4 sum = vec4(0.0);\n"
            + "    for (int i = -2; i <= 2; i++) for (int j = -2; j <= 2; j++)\n"
            + "      sum += texture2D(uSampler, vTex + vec2(float(i), float(j)) * uBlur);\n"
            + "    c = mix(c, sum / 25.0, smoothstep(0.2, 0.3, d)); }\n"
            + "  c = uColor * c + uOffset;\n"
            + "  c.rgb *= 1.0 - uVignette * smoothstep(0.4, 0.75, d);\n"
            + "  gl_FragColor = vec4(c.rgb, 1.0);\n"
            + "}";

    /**
     * Four corners of two floats at 4 bytes each make 32 bytes, in triangle-strip order covering
     * the viewport; put leaves the position at the end, so onDrawFrame rewinds it before use.
     */
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});

    private OnSwitchFilterListener switchFilterListener;
    private CameraController controller;
    private float downX, downY;

    /**
     * Column-major 4 × 4 colour part for uColor, with colorOffset as the fifth column in 0..1
     * units; this array is also the lock shared by setEffect and onDrawFrame.
     */
    private final float[] colorMatrix = new float[16];
    private final float[] colorOffset = new float[4];
    private float vignette, blur;

    private SurfaceTexture surfaceTexture;
    private final float[] texMatrix = new float[16];
    private int program;

    public SwitchGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwitchFilter(OnSwitchFilterListener listener) {
        switchFilterListener = listener;
    }

    public void start(CameraController cameraController) {
        controller = cameraController;
        // The client version must be set before setRenderer, and setRenderer may run only once per
        // view, so start is called once.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * @param blurLevel the lens blur level, -1 for none
     */
    public void setEffect(int filterType, boolean vignetteOn, int blurLevel) {
        float[] m = FilterList.getColorMatrix(filterType).getArray();
        synchronized (colorMatrix) {
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 4; col++) {
                    // ColorMatrix is 4 × 5 row-major while GL reads mat4 column-major, so entry
                    // (row, col) goes to col × 4 + row; shader colours run 0..1, hence the
                    // division by 255, turning noir's -61.2 into about -0.24.
                    colorMatrix[col * 4 + row] = m[row * 5 + col];
                }
                colorOffset[row] = m[row * 5 + 4] / 255f;
            }
            vignette = vignetteOn ? 1 : 0;
            // Level -1 gives 0, which skips the shader's blur; 0 gives 0.004 and 1 gives 0.008,
            // the step between the 5 × 5 samples, which keep the frame sharp within 0.2 of the
            // centre and fully blurred beyond 0.3.
            blur = (blurLevel + 1) * 0.004f;
        }
        requestRender();
    }

    // Seen here before any OnTouchListener, which takes every touch on the preview.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            // A swipe needs more than 100 px across and more across than down: dx -150 with dy 40
            // counts, dx -150 with dy 200 does not.
            if (Math.abs(dx) > 100 && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                // Right to left gives the next filter, left to right the previous one.
                FilterConfig.setFilterType((FilterConfig.getFilterType() + (dx < 0 ? 1 : 24)) % 25);
                // Adding 24 before the modulo steps back one without going negative, so filter 0
                // goes to 24; updateFilter hands the new type back to setEffect.
                controller.updateFilter();
                if (switchFilterListener != null) {
                    switchFilterListener.onSwitchFilter();
                }
            }
        }
        // The event is always passed on, so the touch listener still receives swipes.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread each time an EGL context is made, creating a new external texture,
        // program and SurfaceTexture for that context.
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        // Binding aPos to location 0 before linking lets onDrawFrame feed it as attribute 0.
        GLES20.glBindAttribLocation(program, 0, "aPos");
        GLES20.glLinkProgram(program);
        surfaceTexture = new SurfaceTexture(texture[0]);
        surfaceTexture.setOnFrameAvailableListener(this);
        controller.setPreviewTexture(surfaceTexture);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // updateTexImage latches the newest camera frame and must run on this GL thread; the
        // transform then maps vPos into that frame.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTex"), 1, false, texMatrix, 0);
        // Uploading all four uniforms under the lock keeps a half-finished setEffect from mixing
        // two filters in one frame.
        synchronized (colorMatrix) {
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uColor"), 1, false, colorMatrix, 0);
            GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "uOffset"), 1, colorOffset, 0);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uVignette"), vignette);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uBlur"), blur);
        }
        QUAD.position(0);
        GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, QUAD);
        GLES20.glEnableVertexAttribArray(0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // Comes from whatever thread the SurfaceTexture calls back on; requestRender may be called
        // from any thread.
        requestRender();
    }
}
