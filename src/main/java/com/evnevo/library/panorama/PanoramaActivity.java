package com.evnevo.library.panorama;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Bundle;
import android.view.MotionEvent;

import com.evnevo.library.panorama.enumeration.PLViewType;
import com.evnevo.library.panorama.structs.PLRange;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows a panorama on a GLSurfaceView (OpenGL ES 1.x) from its centre; dragging turns the view,
 * yaw all round, pitch within pitchRange. Subclasses set the type and hand over the texture in
 * onGLContextCreated. Only the spherical type is drawn.
 */
public class PanoramaActivity extends Activity implements GLSurfaceView.Renderer {

    private static final int STACKS = 32, SLICES = 64;
    private static final float FOV = 60;

    private GLSurfaceView glView;
    private volatile PLViewType type = PLViewType.PLViewTypeUnknown;
    private volatile PLTexture pending;
    private int textureName;
    private FloatBuffer vertices, texCoords;

    /** Degrees; yaw kept in [0, 360), pitch (looking up is positive) kept within pitchRange. */
    volatile float yaw, pitch;
    PLRange pitchRange = PLRange.PLRangeMake(-90, 90);
    private float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glView = new GLSurfaceView(this);
        glView.setPreserveEGLContextOnPause(true);
        glView.setRenderer(this);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        setContentView(glView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
    }

    @Override
    protected void onPause() {
        glView.onPause();
        super.onPause();
    }

    /** Called on the GL thread whenever a GL context has been created. */
    protected void onGLContextCreated(GL10 gl) {
    }

    protected void setType(PLViewType type) {
        this.type = type;
    }

    /** The texture is uploaded on the GL thread at the next frame and its image recycled. */
    protected void addTextureAndRelease(PLTexture texture) {
        pending = texture;
        glView.requestRender();
    }

    /** Touches the views over the panorama leave alone turn it: a drag across the view's width turns it by FOV. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float k = FOV / Math.max(1, glView.getWidth());
            rotate(-(x - lastX) * k, (y - lastY) * k);
        }
        lastX = x;
        lastY = y;
        return true;
    }

    void rotate(float dYaw, float dPitch) {
        yaw = ((yaw + dYaw) % 360 + 360) % 360;
        pitch = Math.max(pitchRange.min, Math.min(pitchRange.max, pitch + dPitch));
        glView.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0, 0, 0, 1);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        buildSphere();
        onGLContextCreated(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, FOV, (float) width / Math.max(1, height), 0.1f, 10);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        PLTexture texture = pending;
        if (texture != null) {
            pending = null;
            if (textureName != 0)
                gl.glDeleteTextures(1, new int[] { textureName }, 0);
            textureName = texture.loadAndRelease(gl);
        }
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        if (type != PLViewType.PLViewTypeSpherical)
            return;
        gl.glLoadIdentity();
        gl.glRotatef(-pitch, 1, 0, 0);
        gl.glRotatef(yaw, 0, 1, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        for (int i = 0; i < STACKS; i++)
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, i * (SLICES + 1) * 2, (SLICES + 1) * 2);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    /**
     * A unit sphere seen from inside, one triangle strip per stack. The image's centre lies ahead
     * (-z), its left edge behind, longitude growing to the right; its top row at the zenith.
     */
    private void buildSphere() {
        int n = STACKS * (SLICES + 1) * 2;
        vertices = ByteBuffer.allocateDirect(n * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoords = ByteBuffer.allocateDirect(n * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (int i = 0; i < STACKS; i++)
            for (int j = 0; j <= SLICES; j++)
                for (int k = 0; k < 2; k++) {
                    float u = (float) j / SLICES, v = (float) (i + k) / STACKS;
                    double lon = 2 * Math.PI * (u - 0.5), lat = Math.PI * (0.5 - v);
                    vertices.put((float) (Math.sin(lon) * Math.cos(lat))).put((float) Math.sin(lat))
                            .put((float) (-Math.cos(lon) * Math.cos(lat)));
                    texCoords.put(u).put(v);
                }
        vertices.position(0);
        texCoords.position(0);
    }
}
